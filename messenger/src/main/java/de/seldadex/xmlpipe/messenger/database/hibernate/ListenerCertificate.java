package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.EmbeddedId;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Table;

import java.beans.Transient;
import java.io.Serializable;
import java.security.cert.CRLReason;
import java.time.OffsetDateTime;
import java.util.Objects;

/**
 * Contains information about certificates used by the XMLPipe Listener for TLS communication.
 */
@Entity
@Table(name = "LISTENER_CERTIFICATE")
public class ListenerCertificate implements Serializable {
    private static final long serialVersionUID = 3331333784265283677L;

    /**
     * Status of a {@linkplain ListenerCertificate listener certificate}.
     */
    public enum Status {
        /** The certificate is completely trusted. */
        TRUSTED,
        /** The certificate is temporarily disabled by your organization and should not be used for TLS. */
        TEMPORARILY_DISABLED,
        /** The certificate has been permanently revoked by your organization and should not be used for TLS. */
        REVOKED,
        /** The certificate is temporarily disabled by a partner organization and should not be used for TLS. */
        PARTNER_TEMPORARILY_DISABLED,
        /** The certificate has been permanently revoked by a partner organization and should not be used for TLS. */
        PARTNER_REVOKED,
        ;

        /**
         * @return whether the {@linkplain ListenerCertificate} with this status should be excluded from the XMLPipe Listener.
         */
        public boolean isExcludedFromListener() {
            // Every status except TRUSTED is excluded, so any status added later is excluded
            // unless this check changes.
            return this != TRUSTED;
        }

        /**
         * @return whether the {@linkplain ListenerCertificate} with this status is a record of an administrative action taken by a partner organization.
         */
        public boolean isPartnerTrackingRecord() {
            // Only the two partner statuses count; a status set by your own organization is never
            // a partner tracking record.
            return this == PARTNER_TEMPORARILY_DISABLED
                    || this == PARTNER_REVOKED;
        }
    }

    /**
     * Type of a {@linkplain ListenerCertificate listener certificate}.
     */
    public enum Type {
        CLIENT,
        CLIENT_CA,
        SERVER,
        SERVER_CA,
    }

    /**
     * The key is the pair of alias and type, so one alias can occur once for each Type.
     */
    @EmbeddedId
    private ListenerCertificateId aliasAndType;

    /**
     * Stored by ordinal, so existing rows depend on the order of the Status constants. New
     * constants must go at the end, and none may be removed or reordered.
     */
    @Column(name = "STATUS")
    @Enumerated(EnumType.ORDINAL)
    private Status status;

    @Column(name = "CERTIFICATE")
    private byte[] certificate;

    /**
     * Stored by constant name, so the value does not depend on the order of the CRLReason
     * constants.
     */
    @Column(name = "CRL_REASON")
    @Enumerated(EnumType.STRING)
    private CRLReason crlReason;

    @Column(name = "LAST_SUCCESSFUL_CHECK")
    private OffsetDateTime lastSuccessfulCheck;

    @Column(name = "LAST_CHECK")
    private OffsetDateTime lastCheck;

    /*
     * Getters and Setters
     */

    public void setId(final ListenerCertificateId idAndType) {
        this.aliasAndType = idAndType;
    }

    /**
     * Replaces the whole id; alias and type cannot be changed one at a time.
     */
    public void setAliasAndType(final String alias, final Type type) {
        setId(new ListenerCertificateId(alias, type));
    }

    public ListenerCertificateId getId() {
        return aliasAndType;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public OffsetDateTime getLastSuccessfulCheck() {
        return lastSuccessfulCheck;
    }

    public void setLastSuccessfulCheck(OffsetDateTime lastSuccessfulCheck) {
        this.lastSuccessfulCheck = lastSuccessfulCheck;
    }

    public CRLReason getCrlReason() {
        return crlReason;
    }

    public void setCrlReason(CRLReason crlReason) {
        this.crlReason = crlReason;
    }

    public OffsetDateTime getLastCheck() {
        return lastCheck;
    }

    public void setLastCheck(OffsetDateTime lastCheck) {
        this.lastCheck = lastCheck;
    }

    public byte[] getCertificate() {
        return certificate;
    }

    public void setCertificate(byte[] certificate) {
        this.certificate = certificate;
    }

    /**
     * Derived from the id and not a column of its own; null until an id is set.
     */
    @Transient
    public String getAlias() {
        return Objects.isNull(aliasAndType) ? null : aliasAndType.alias();
    }

    @Transient
    public Type getType() {
        // Null until an id is set, like the alias.
        return Objects.isNull(aliasAndType) ? null : aliasAndType.type();
    }
}
