/*
 * Maps the MESSAGE table as a read-only entity that sits outside the XpBaseMessage hierarchy, so
 * it reads inbound and outbound rows alike. It exposes extra columns and eagerly joins the related
 * rows: sender and receiver partner profiles, FILE_REF attachments, processing directives, the
 * referenced message and the conversation. Its getters turn absent associations into -1 or null
 * and read integer flags as true only when they equal 1. Since the entity is marked Immutable,
 * Hibernate does not write changes made through its setters back to the row.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.Id;
import jakarta.persistence.JoinColumn;
import jakarta.persistence.ManyToOne;
import jakarta.persistence.MapKey;
import jakarta.persistence.OneToMany;
import jakarta.persistence.OneToOne;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.hibernate.annotations.Immutable;
import org.hibernate.annotations.SQLRestriction;

@Entity
@Table(name = "MESSAGE")
@Immutable
public class XpDatabaseMessage implements Serializable {
    private static final long serialVersionUID = -985620285544001583L;

    /**
     * Read from existing rows only, with no generator, which matches the read-only use of this
     * entity.
     */
    @Id
    @Column(name = "ID")
    private long id;

    @Column(name = "MESSAGE_ID")
    private String messageId;

    @Column(name = "TRANSFER_ID")
    private String transferId;

    @Column(name = "DESTINATION_URL")
    private String destinationUrl;

    @Column(name = "FOLDER")
    private String folder;

    @Column(name = "CONTENT_REFERENCE_FILE")
    private String contentReferenceFile;

    @Column(name = "CONTENT_TYPE")
    private String contentType;

    @Column(name = "CREATION_TIME")
    private Long creationTime;

    /**
     * Read here as a plain column, because outside the XpBaseMessage hierarchy it is not a
     * discriminator; getInbound treats 1 as inbound.
     */
    @Column(name = "INBOUND")
    private int inbound;

    @Column(name = "SEQUENCE_NUMBER")
    private Long sequenceNumber;

    @Column(name = "MESSAGE_TYPE")
    private String messageType;

    @Column(name = "SCHEMA_VERSION")
    private String schemaVersion;

    @Column(name = "SCHEMA_SET")
    private String schemaSet;

    @Column(name = "SCHEMA_LOCATION")
    private String schemaLocation;

    @Column(name = "SCHEMA_NAMESPACE")
    private String schemaNamespace;

    @Column(name = "PROTOCOL")
    private String protocol;

    /**
     * RECEIVER_ID is also the join column of the receiver association. Marking this field not
     * insertable and not updatable leaves the association as the only writer of the shared column.
     */
    @Column(name = "RECEIVER_ID", insertable = false, updatable = false)
    private String receiverLocalId;

    /**
     * The same shared-column rule as RECEIVER_ID, here for the sender association.
     */
    @Column(name = "SENDER_ID", insertable = false, updatable = false)
    private String senderLocalId;

    @Column(name = "MESSAGE_TIME")
    private Long messageTime;

    @Column(name = "TTL")
    private Long ttl;

    @Column(name = "PACKAGING_ID")
    private String packageId;

    /**
     * Holds 1 for true; getSignedAckRequested reads it.
     */
    @Column(name = "SIGNED_ACK_REQUESTED")
    private Integer signedAckRequested;

    @Column(name = "TESTFLAG")
    private Integer testFlag;

    @Column(name = "STATUS")
    private Integer status;

    @Column(name = "ACK_REQUESTED")
    private Boolean ackRequested;

    @Column(name = "ACK_RECEIVED")
    private Integer ackReceived;

    @Column(name = "ADAPTER_ID")
    private String adapterId;

    @Column(name = "MESSENGER_ID")
    private Integer messengerId;

    /**
     * The SENDER_ID column joins to the sender's partner profile, loaded eagerly so
     * getSenderInternalId works without a session.
     */
    @OneToOne(fetch = FetchType.EAGER, cascade = { CascadeType.ALL })
    @JoinColumn(name = "SENDER_ID")
    private PartnerProfile sender;

    @OneToOne(fetch = FetchType.EAGER, cascade = { CascadeType.ALL })
    @JoinColumn(name = "RECEIVER_ID")
    private PartnerProfile receiver;

    /**
     * The join is one-way through FILE_REF.MESSAGE_ID and loads only FILE_TYPE 6 rows, a narrower
     * filter than the 5 or 6 used by XpBaseMessage.
     */
    @OneToMany(cascade = { CascadeType.ALL }, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "MESSAGE_ID", referencedColumnName = "ID")
    @SQLRestriction("FILE_TYPE = 6")
    private List<FileRef> attachments;

    /**
     * Keyed by each directive's id.type, the same key getProcessingDirective looks up.
     */
    @OneToMany(cascade = { CascadeType.ALL }, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "MESSAGE_ID", referencedColumnName = "ID")
    @MapKey(name = "id.type")
    private Map<String, MessageProcessingDirective> processingDirectives;

    /**
     * The REFERENCE_ID column joins to the referenced message; getReferenceId and
     * getReferenceMessageId give -1 or null when there is none.
     */
    @ManyToOne(cascade = { CascadeType.ALL })
    @JoinColumn(name = "REFERENCE_ID", referencedColumnName = "ID")
    private MessageReference messageReference;

    @ManyToOne(cascade = { CascadeType.ALL })
    @JoinColumn(name = "CONVERSATION", referencedColumnName = "ID")
    private ConversationReference conversation;

    /**
     * Exists only for JPA, which creates instances when loading rows.
     */
    protected XpDatabaseMessage() {}

    public String getSchemaSet() {
        return this.schemaSet;
    }

    public long getId() {
        return this.id;
    }

    public String getMessageId() {
        return this.messageId;
    }

    public String getFolder() {
        return folder;
    }

    public Long getCreationTime() {
        return this.creationTime;
    }

    /**
     * Any INBOUND value other than 1 reads as false.
     */
    public boolean getInbound() {
        return 1 == inbound;
    }

    /**
     * -1 stands for "no conversation", matching the sentinel that XpBaseMessage uses.
     */
    public long getConversationDbId() {
        return Objects.isNull(conversation) ? -1L : conversation.getId();
    }

    public String getConversationId() {
        return Objects.isNull(conversation) ? null : conversation.getConversationId();
    }

    public Long getSequenceNumber() {
        return sequenceNumber;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public String getSchemaVersion() {
        return this.schemaVersion;
    }

    public String getProtocol() {
        return protocol;
    }

    public String getReceiverLocalId() {
        return receiverLocalId;
    }

    public String getSenderLocalId() {
        return senderLocalId;
    }

    public Long getMessageTime() {
        return this.messageTime;
    }

    public long getReferenceId() {
        return Objects.isNull(messageReference) ? -1L : messageReference.getId();
    }

    public String getReferenceMessageId() {
        return Objects.isNull(messageReference) ? null : messageReference.getMessageId();
    }

    public Long getTtl() {
        return ttl;
    }

    public String getPackageId() {
        return packageId;
    }

    /**
     * Unboxes with intValue, so SIGNED_ACK_REQUESTED must be non-null; 1 gives true and any other
     * number false. isTestMessage and getAckReceived follow the same rule.
     */
    public boolean getSignedAckRequested() {
        return 1 == signedAckRequested.intValue();
    }

    public boolean isTestMessage() {
        return 1 == testFlag.intValue();
    }

    public Integer getStatus() {
        return this.status;
    }

    public boolean getAckReceived() {
        return 1 == ackReceived.intValue();
    }

    /**
     * For example, a stored "A1\tB2" gives "A1", and a value without a tab comes back whole.
     */
    public String getAdapterId() {
        if (Objects.isNull(adapterId)) {
            return null;
        }
        // the column may hold tab-separated values; only the first one is returned
        return this.adapterId.split("\t")[0];
    }

    public void setAdapterId(String adapterId) {
        this.adapterId = adapterId;
    }

    public Integer getMessengerId() {
        return messengerId;
    }

    /**
     * Returns the live mapped list itself, not a read-only view.
     */
    public List<FileRef> getAttachments() {
        return this.attachments;
    }

    public Map<String, MessageProcessingDirective> getProcessingDirectives() {
        return processingDirectives;
    }

    public String getSchemaLocation() {
        return schemaLocation;
    }

    public String getSchemaNamespace() {
        return this.schemaNamespace;
    }

    /**
     * Expects the directive map to be loaded; a type with no entry gives null.
     */
    public String getProcessingDirective(final String type) {
        MessageProcessingDirective processingDirective = this.processingDirectives.get(type);
        return Objects.isNull(processingDirective) ? null : processingDirective.getValue();
    }

    public String getContentReference() {
        return this.contentReferenceFile;
    }

    public String getContentType() {
        return this.contentType;
    }

    /**
     * Checks only the message type, without the schema set that XpBaseMessage.isAck also requires.
     */
    public boolean isAck() {
        return "ACK".equals(this.messageType);
    }

    public boolean isAckRequested() {
        return Objects.nonNull(this.ackRequested) && this.ackRequested;
    }

    public String getDestinationUrl() {
        return destinationUrl;
    }

    public String getTransferId() {
        return transferId;
    }

    /**
     * Gives the backend partner id of the first entry the sender profile returns, or null when
     * there is no sender or it has no backend ids. getReceiverInternalId does the same for the
     * receiver.
     */
    public String getSenderInternalId() {
        return Objects.isNull(this.sender)
                ? null
                : this.sender.getBackendPartnerIds().stream().findFirst().map(BackendPartnerId::getBackendPartnerId).orElse(null);
    }

    public String getReceiverInternalId() {
        return Objects.isNull(this.receiver)
                ? null
                : this.receiver.getBackendPartnerIds().stream().findFirst().map(BackendPartnerId::getBackendPartnerId).orElse(null);
    }

    /**
     * The list is swapped instead of cleared; an empty list is left as it is.
     */
    public void removeAllAttachments() {
        if (!this.attachments.isEmpty()) {
            this.attachments = Collections.emptyList();
        }
    }
}
