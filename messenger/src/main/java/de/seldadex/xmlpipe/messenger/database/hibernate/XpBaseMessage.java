/*
 * Maps one row of the MESSAGE table as an abstract single-table entity, and turns an XpMessage
 * into that row and back. The XpMessage constructor copies the message's properties. It stores -1
 * database ids as null, and builds attachment and processing-directive child entities that point
 * back at this instance so that cascading persists them with the message. The getters reverse
 * those mappings: null ids come back as -1, stored epoch millis come back as Date, and the content
 * file is rebuilt from the stored folder and file name. Transient fields are never persisted, so
 * after loading they stay null until a caller sets them.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import de.seldadex.xmlpipe.config.FoldersProvider;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.FileType;

import jakarta.persistence.CascadeType;
import jakarta.persistence.Column;
import jakarta.persistence.DiscriminatorColumn;
import jakarta.persistence.DiscriminatorType;
import jakarta.persistence.Entity;
import jakarta.persistence.FetchType;
import jakarta.persistence.GeneratedValue;
import jakarta.persistence.GenerationType;
import jakarta.persistence.Id;
import jakarta.persistence.Inheritance;
import jakarta.persistence.InheritanceType;
import jakarta.persistence.MapKey;
import jakarta.persistence.OneToMany;
import jakarta.persistence.Table;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.hibernate.annotations.GenericGenerator;
import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.SQLRestriction;

/**
 * The INBOUND integer column picks the concrete subclass for each row (XpInboundMessage uses 1),
 * so every subclass shares this table and column set.
 */
@Entity
@Table(name = "MESSAGE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(name = "INBOUND", discriminatorType = DiscriminatorType.INTEGER)
public abstract class XpBaseMessage implements Serializable {
    private static final long serialVersionUID = 2582532871147978905L;

    /**
     * Null until the row is first persisted, and then taken from ID_SEQUENCE_MESSAGE. A null here,
     * carried over from a -1 XpMessage id, is what makes the generator assign a new one.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.SEQUENCE, generator = "messageIdSeq")
    @GenericGenerator(name = "messageIdSeq", strategy = "native", parameters = {
            @Parameter(name = "sequence", value = "ID_SEQUENCE_MESSAGE") })
    @Column(name = "ID")
    private Long id;

    @Column(name = "MESSAGE_ID")
    private String messageId;

    @Column(name = "TRANSFER_ID")
    private String transferId;

    /**
     * Holds 1 for a test message and 0 otherwise; isTestMessage compares against 1.
     */
    @Column(name = "TESTFLAG")
    private Integer testFlag;

    @Column(name = "MESSAGE_TYPE")
    private String messageType;

    @Column(name = "SCHEMA_VERSION")
    private String schemaVersion;

    @Column(name = "SCHEMA_SET")
    private String schemaSet;

    @Column(name = "FOLDER")
    private String folder;

    @Column(name = "CONTENT_REFERENCE_FILE")
    private String contentReferenceFile;

    @Column(name = "CONTENT_TYPE")
    private String contentType;

    @Column(name = "SEQUENCE_NUMBER")
    private Long sequenceNumber;

    /**
     * Filled from the XpMessage's message timestamp, while MESSAGE_TIME below gets the
     * registration timestamp; both are epoch milliseconds from Date.getTime.
     */
    @Column(name = "CREATION_TIME")
    private Long creationTime;

    @Column(name = "MESSAGE_TIME")
    private Long messageTime;

    @Column(name = "ACK_REQUESTED")
    private Boolean ackRequested;

    @Column(name = "SENDER_ID")
    private String senderLocalId;

    /**
     * Not persisted, so a loaded entity returns null here unless setSenderInternalId is called.
     */
    private transient String senderInternalId;

    @Column(name = "RECEIVER_ID")
    private String receiverLocalId;

    @Column(name = "ADAPTER_ID")
    private String adapterId;

    @Column(name = "PROTOCOL")
    private String protocol;

    private transient String receiverInternalId;

    /**
     * Only FILE_REF rows with FILE_TYPE 5 or 6 are loaded into this list. Because orphanRemoval is
     * off, dropping entries from the list does not by itself delete their rows.
     */
    @OneToMany(mappedBy = "message", cascade = CascadeType.ALL, orphanRemoval = false, fetch = FetchType.EAGER)
    @SQLRestriction("FILE_TYPE = 6 OR FILE_TYPE = 5")
    private List<XpMessageAttachment> attachments;

    /**
     * Keyed by each directive's id.type. With orphanRemoval on, an entry taken out of this map has
     * its row deleted on flush.
     */
    @OneToMany(mappedBy = "message", cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @MapKey(name = "id.type")
    private Map<String, MessageProcessingDirective> processingDirectives;

    /**
     * Kept as a plain id column rather than an association; null stands for "no conversation" and
     * getConversationDatabaseId turns it back into -1.
     */
    @Column(name = "CONVERSATION")
    private Long conversationDatabaseId;

    private transient String conversationId;

    /**
     * Set only by the XpMessage constructor and never persisted. When present, it takes precedence
     * over FOLDER and CONTENT_REFERENCE_FILE in the content-reference getters.
     */
    private transient File contentRefFile;

    /**
     * Used by JPA when loading; the provider fills the columns and collections afterwards, and
     * contentRefFile stays null so paths are rebuilt from the stored columns.
     */
    protected XpBaseMessage() {
        this.contentRefFile = null;
    }

    /**
     * contentRefFile is set first. Next come the properties, through a method subclasses override.
     * The child collections come last, and each child is linked to this instance so cascading
     * saves it with the message.
     */
    protected XpBaseMessage(final XpMessage xpMessage) {
        this.contentRefFile = xpMessage.getCurrentContentReference();
        this.setMessageProperties(xpMessage);
        this.attachments = getAttachments(xpMessage);
        this.processingDirectives = getProcessingDirectives(xpMessage);
    }

    /**
     * Runs from the base constructor before any subclass constructor body. An override can safely
     * assign its own fields only because the subclass declares them without initializers, which
     * would otherwise overwrite those values afterwards.
     */
    protected void setMessageProperties(final XpMessage xpMessage) {
        // -1 is the "not stored yet" sentinel; for example, a database id of -1 becomes null,
        // while 42 stays 42.
        this.id = xpMessage.getDatabaseId() == -1 ? null : xpMessage.getDatabaseId();
        this.messageId = xpMessage.getMessageId();
        this.transferId = xpMessage.getTransferId();
        // Only the folder's string form is stored; getCurrentContentReferenceFolder converts it
        // back with convertStringToFolder.
        this.folder = FoldersProvider.convertFolderToString(xpMessage.getCurrentContentReferenceFolder());
        // Only the bare file name is stored, because the folder sits in its own column and the
        // full path is joined from both.
        this.contentReferenceFile =
                Objects.isNull(xpMessage.getCurrentContentReference()) ? null : xpMessage.getCurrentContentReference().getName();
        this.contentType = xpMessage.getCurrentContentType();
        this.messageType = xpMessage.getMessageType();
        this.schemaVersion = xpMessage.getMessageVersion();
        this.schemaSet = xpMessage.getSchemaSet();
        this.testFlag = xpMessage.isTestMessage() ? 1 : 0;
        this.senderLocalId = xpMessage.getSenderLocalId();
        this.senderInternalId = xpMessage.getSenderInternalId();
        this.receiverLocalId = xpMessage.getReceiverLocalId();
        this.receiverInternalId = xpMessage.getReceiverInternalId();
        this.conversationDatabaseId = xpMessage.getConversationDatabaseId() == -1 ? null : xpMessage.getConversationDatabaseId();
        this.conversationId = xpMessage.getConversationId();
        this.creationTime =
                Objects.isNull(xpMessage.getMessageTimestamp()) ? null : xpMessage.getMessageTimestamp().getTime();
        this.sequenceNumber = xpMessage.getInternalSequenceNumber();
        this.messageTime =
                Objects.isNull(xpMessage.getRegistrationTimestamp()) ? null : xpMessage.getRegistrationTimestamp().getTime();
        this.ackRequested = xpMessage.isAckRequested();
        this.adapterId = xpMessage.getAdapterId();
        this.protocol = xpMessage.getProtocol();
    }

    private List<XpMessageAttachment> getAttachments(XpMessage xpMessage) {
        return Objects.isNull(xpMessage.getAttachments()) ? Collections.emptyList() :
                xpMessage
                        .getAttachments()
                        .stream()
                        .map(
                                at ->
                                        new XpMessageAttachment()
                                                .setMessage(this)
                                                .setFileName(at.getAttachment().getName())
                                                .setFileType(
                                                        "xp-signature".equals(at.getRole())
                                                                ? FileType.SIGNATURE.getDbValue()
                                                                : FileType.ATTACHMENT.getDbValue()
                                                )
                                                .setMimeType(at.getType())
                                                .setLanguage(at.getLanguage())
                                                .setRole(at.getRole())
                                                .setDescription(at.getDescription())
                        )
                        .toList();
    }

    private Map<String, MessageProcessingDirective> getProcessingDirectives(XpMessage xpMessage) {
        return xpMessage
                .getProcessingDirectives()
                .entrySet()
                .stream()
                .filter(entry -> Objects.nonNull(entry.getValue()))
                .map(
                        e ->
                                new MessageProcessingDirective()
                                        .setMessage(this)
                                        .setId(xpMessage.getDatabaseId() == -1 ? null : xpMessage.getDatabaseId(), e.getKey())
                                        .setValue(e.getValue())
                )
                .collect(Collectors.toMap(MessageProcessingDirective::getType, v -> v));
    }

    /**
     * Unboxes the Long id, so it needs an id that is already set, either loaded, persisted or
     * carried over from the XpMessage.
     */
    public long getDatabaseId() {
        return id;
    }

    public String getMessageId() {
        return messageId;
    }

    public String getTransferId() {
        return transferId;
    }

    public String getSenderLocalId() {
        return senderLocalId;
    }

    public String getSenderInternalId() {
        return senderInternalId;
    }

    public void setSenderInternalId(String senderInternalId) {
        this.senderInternalId = senderInternalId;
    }

    public String getReceiverLocalId() {
        return receiverLocalId;
    }

    public String getReceiverInternalId() {
        return receiverInternalId;
    }

    public void setReceiverInternalId(String receiverInternalId) {
        this.receiverInternalId = receiverInternalId;
    }

    public String getAdapterId() {
        return adapterId;
    }

    public void setAdapterId(final String adapterId) {
        this.adapterId = adapterId;
    }

    public String getProtocol() {
        return protocol;
    }

    public boolean isTestMessage() {
        return 1 == testFlag;
    }

    public String getMessageType() {
        return this.messageType;
    }

    public String getMessageVersion() {
        return this.schemaVersion;
    }

    public String getSchemaSet() {
        return this.schemaSet;
    }

    /**
     * A null ACK_REQUESTED column counts as false.
     */
    public boolean isAckRequested() {
        return Objects.nonNull(this.ackRequested) && this.ackRequested;
    }

    /**
     * A read-only view; removeAllAttachments is the only way offered to change the list.
     */
    public List<XpMessageAttachment> getAttachments() {
        return Collections.unmodifiableList(this.attachments);
    }

    /**
     * The list is swapped rather than cleared, since the one built by Stream.toList or
     * Collections.emptyList cannot be modified. An empty list is kept as it is.
     */
    public void removeAllAttachments() {
        if (!this.attachments.isEmpty()) {
            this.attachments = Collections.emptyList();
        }
    }

    /**
     * Null-safe twice over: a missing map and a missing type both give null.
     */
    public String getProcessingDirective(final String type) {
        MessageProcessingDirective processingDirective = Objects.isNull(processingDirectives) ? null : processingDirectives.get(type);
        return Objects.isNull(processingDirective) ? null : processingDirective.getValue();
    }

    /**
     * Flattens to type-to-value pairs, drops directives whose value is null, and gives an empty
     * map when no directives were loaded.
     */
    public Map<String, String> getProcessingDirectives() {
        if (Objects.isNull(processingDirectives)) {
            return Collections.emptyMap();
        }
        return processingDirectives
                .values()
                .stream()
                .filter(mpd -> Objects.nonNull(mpd.getValue()))
                .collect(
                        Collectors.toMap(
                                MessageProcessingDirective::getType,
                                MessageProcessingDirective::getValue
                        )
                );
    }

    /**
     * After construction from an XpMessage, the captured file is returned. After loading, the path
     * is rebuilt; for example, FOLDER resolving to /work/in with CONTENT_REFERENCE_FILE a.xml
     * gives /work/in/a.xml.
     */
    public File getCurrentContentReference() {
        if (Objects.nonNull(contentRefFile)) {
            return contentRefFile;
        }
        return new File(getCurrentContentReferenceFolder(), contentReferenceFile);
    }

    public File getCurrentContentReferenceFolder() {
        if (Objects.nonNull(contentRefFile)) {
            return contentRefFile.getParentFile();
        }
        return FoldersProvider.convertStringToFolder(this.folder);
    }

    public String getCurrentContentType() {
        return this.contentType;
    }

    public String getConversationId() {
        return this.conversationId;
    }

    public void setConversationId(String conversationId) {
        this.conversationId = conversationId;
    }

    /**
     * Mirrors the constructor's mapping, turning a null column back into the -1 sentinel.
     */
    public long getConversationDatabaseId() {
        return Objects.isNull(this.conversationDatabaseId) ? -1L : this.conversationDatabaseId;
    }

    /**
     * Narrows the stored Long with intValue, so values above Integer.MAX_VALUE wrap; 2147483648
     * becomes -2147483648. A null column gives -1.
     */
    public int getSequenceNumber() {
        return Objects.isNull(this.sequenceNumber) ? -1 : this.sequenceNumber.intValue();
    }

    /**
     * Builds a Date from the stored epoch millis, so CREATION_TIME must be non-null.
     */
    public Date getMessageTimestamp() {
        return new Date(this.creationTime);
    }

    public Date getRegistrationTimestamp() {
        return new Date(this.messageTime);
    }

    /**
     * ACK, PONG and ping checks all require the "callalor" schema set. isErrorNotification checks
     * only the type.
     */
    public boolean isAck() {
        return "callalor".equals(this.schemaSet) && "ACK".equals(this.messageType);
    }

    public boolean isErrorNotification() {
        return "ErrorNotification".equals(this.messageType);
    }

    public boolean isPong() {
        return "callalor".equals(this.schemaSet) && "PONG".equals(this.messageType);
    }

    /**
     * Besides PING, a StatusRequest or a CertUpdateRequest in that schema set also counts as a
     * ping.
     */
    public boolean isPing() {
        return "callalor".equals(this.schemaSet) && (
                "PING".equals(this.messageType) ||
                        "StatusRequest".equals(this.messageType) ||
                        "CertUpdateRequest".equals(this.messageType)
        );
    }

    /**
     * True for every message in the "callalor" schema set, so it also covers ACK, PING and PONG.
     */
    public boolean isSignal() {
        return "callalor".equals(this.schemaSet);
    }

    /**
     * Also true for a message built from an XpMessage whose current content type was null, since
     * the check only looks at the stored column.
     */
    public boolean wasStoredWithMessengerVersionBelow5_0() {
        // Messages stored by older messenger versions have no content type.
        return Objects.isNull(this.contentType);
    }
}
