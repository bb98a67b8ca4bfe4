/*
 * Inbound variant of XpBaseMessage, selected for rows whose INBOUND column is 1. It adds the
 * REFERENCE_ID column, taken from the XpMessage with -1 stored as null and read back as -1, plus a
 * transient reference id string. It also answers whether the message is a status response from its
 * processing directives.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import de.seldadex.xmlpipe.message.XpMessage;

import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorValue;
import jakarta.persistence.Entity;

import java.util.Objects;

@Entity
@DiscriminatorValue("1")
public class XpInboundMessage extends XpBaseMessage {
    private static final long serialVersionUID = 3408196931160292144L;

    @Column(name = "REFERENCE_ID")
    private Long referenceDatabaseId;

    private transient String referenceId;

    public XpInboundMessage() {}

    public XpInboundMessage(final XpMessage xpMessage) {
        super(xpMessage);
    }

    /**
     * Called from the base constructor; the subclass fields have no initializers, so the values
     * set here are not overwritten later.
     */
    @Override
    protected void setMessageProperties(final XpMessage xpMessage) {
        super.setMessageProperties(xpMessage);
        this.referenceDatabaseId =
                xpMessage.getReferenceDatabaseId() == -1 ? null : xpMessage.getReferenceDatabaseId();
        this.referenceId = xpMessage.getReferenceId();
    }

    public String getReferenceId() {
        return this.referenceId;
    }

    public void setReferenceId(final String referenceId) {
        this.referenceId = referenceId;
    }

    public long getReferenceDatabaseId() {
        return Objects.isNull(referenceDatabaseId) ? -1L : referenceDatabaseId;
    }

    public boolean isStatusResponse() {
        // Boolean.parseBoolean gives false for a missing directive (null) and true only for "true"
        // in any letter case.
        return Boolean.parseBoolean(this.getProcessingDirective("IsStatusResponse"));
    }
}
