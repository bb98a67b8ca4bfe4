/*
 * Holds the metadata of one exchanged message for the message monitor's search results, with
 * Swagger schema text on each field for the generated API description. Jackson reads the getters
 * to build the JSON, so each getter's name sets the property name and the two Date fields are
 * printed through their string pattern. The fluent setters let a caller fill a fresh instance in
 * one chain. Fields marked @NotNull are required, and the unmarked ones may stay null.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.seldadex.xmlpipe.messenger.database.MessageFailureCode;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Date;

import org.springframework.validation.annotation.Validated;

/**
 * Read-side view of one message's metadata as returned by the search. Setters return this for
 * chaining.
 */
@Validated
@Schema(description = "Describes meta data of an exchanged message")
public class MessageDto {

    @Schema(description = "The technical ID of the message")
    @NotNull
    private Long id;

    /**
     * Boxed like the other flags, so null, true and false are three distinct states; Jackson
     * derives the property name "inbound" from getInbound.
     */
    @Schema(description = "Determines if this message is inbound (true) or outbound (false)")
    @NotNull
    private Boolean inbound;

    @Schema(description = "The status of the message")
    @NotNull
    private MessageStatus status;

    /**
     * Its type lives in the messenger database package rather than in this REST package.
     */
    @Schema(description = "The reason why the message failed, if it failed")
    private MessageFailureCode failureCode;

    @Schema(description = "Determines if this message is a test message (true) or not (false)")
    @NotNull
    private Boolean test;

    /**
     * The 'Z' in the pattern is a quoted literal. It is printed whatever time zone the formatter
     * uses, so the text reads as UTC only if the mapper formats in UTC. Example output:
     * 2024-01-02T03:04:05.678Z.
     */
    @Schema(description = "Timestamp, which is set by an adapter (for outbound messages) or by the sender (for inbound messages)")
    @NotNull
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date creationTime;

    /**
     * Same pattern and caveat as creationTime.
     */
    @Schema(description = "Timestamp, which is set by the local messenger while message registration")
    @NotNull
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
    private Date registrationTime;

    @Schema(description = "The technical ID of the sending partner")
    @TrimmedField
    private String senderId;

    @Schema(description = "The technical ID of the receiving partner")
    @TrimmedField
    private String receiverId;

    /**
     * A string message ID, separate from the numeric technical id above; both are required.
     */
    @Schema(description = "The message ID")
    @NotNull
    @TrimmedField
    private String messageId;

    @Schema(description = "The conversation ID")
    @NotNull
    @TrimmedField
    private String conversationId;

    /**
     * Optional and not trimmed, because it is numeric.
     */
    @Schema(description = "The sequence number of the message")
    private Long sequenceNumber;

    @Schema(description = "The name of the schema set")
    @TrimmedField
    private String schemaSet;

    @Schema(description = "The name of the message type")
    @TrimmedField
    private String messageType;

    @Schema(description = "The used protocol while message transmission")
    @TrimmedField
    private String transmissionProtocol;

    @Schema(description = "The used packager while message transmission")
    @TrimmedField
    private String packager;

    @Schema(description = "The technical ID of the sending adapter")
    @TrimmedField
    private String adapterId;

    /**
     * Boxed and optional, so null means no acknowledgement information rather than false.
     */
    @Schema(description = "Determines if a ACK received for the messages")
    private Boolean ackReceived;

    @Schema(description = "The log info of the messages")
    @TrimmedField
    private String logInfo;

    /**
     * Integer node id; must be set.
     */
    @Schema(description = "The technical ID of the processing messenger instance")
    @NotNull
    private Integer clusterNodeId;

    /**
     * Required; together with status it is one of the two enum-typed required fields.
     */
    @Schema(description = "The archive status of the message")
    @NotNull
    private MessageArchiveStatus archiveStatus;

    /**
     * Getters feed serialization: renaming one changes the JSON property name that clients read.
     */
    public Long getId() {
        return id;
    }

    /**
     * Returning this lets a caller chain calls, for example new
     * MessageDto().setId(7L).setInbound(true).setTest(false), which leaves id 7, inbound true and
     * test false.
     */
    public MessageDto setId(Long id) {
        this.id = id;
        return this;
    }

    public Boolean getInbound() {
        return inbound;
    }

    public MessageDto setInbound(Boolean inbound) {
        this.inbound = inbound;
        return this;
    }

    public MessageStatus getStatus() {
        return status;
    }

    public MessageDto setStatus(MessageStatus status) {
        this.status = status;
        return this;
    }

    public MessageFailureCode getFailureCode() {
        return failureCode;
    }

    public MessageDto setFailureCode(MessageFailureCode failureCode) {
        this.failureCode = failureCode;
        return this;
    }

    public Boolean getTest() {
        return test;
    }

    public MessageDto setTest(Boolean test) {
        this.test = test;
        return this;
    }

    /**
     * Returns the stored Date object itself, not a copy, so a caller that mutates it also changes
     * this DTO.
     */
    public Date getCreationTime() {
        return creationTime;
    }

    /**
     * Keeps the caller's Date reference, so later changes to that object show up in this DTO and
     * in its JSON.
     */
    public MessageDto setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
        return this;
    }

    public Date getRegistrationTime() {
        return registrationTime;
    }

    /**
     * Same reference semantics as setCreationTime.
     */
    public MessageDto setRegistrationTime(Date registrationTime) {
        this.registrationTime = registrationTime;
        return this;
    }

    public String getSenderId() {
        return senderId;
    }

    public MessageDto setSenderId(String senderId) {
        this.senderId = senderId;
        return this;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public MessageDto setReceiverId(String receiverId) {
        this.receiverId = receiverId;
        return this;
    }

    public String getMessageId() {
        return messageId;
    }

    public MessageDto setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    public String getConversationId() {
        return conversationId;
    }

    public MessageDto setConversationId(String conversationId) {
        this.conversationId = conversationId;
        return this;
    }

    public Long getSequenceNumber() {
        return sequenceNumber;
    }

    /**
     * Null is allowed and means no sequence number; no default is filled in.
     */
    public MessageDto setSequenceNumber(Long sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
        return this;
    }

    public String getSchemaSet() {
        return schemaSet;
    }

    public MessageDto setSchemaSet(String schemaSet) {
        this.schemaSet = schemaSet;
        return this;
    }

    public String getMessageType() {
        return messageType;
    }

    public MessageDto setMessageType(String messageType) {
        this.messageType = messageType;
        return this;
    }

    public String getTransmissionProtocol() {
        return transmissionProtocol;
    }

    public MessageDto setTransmissionProtocol(String transmissionProtocol) {
        this.transmissionProtocol = transmissionProtocol;
        return this;
    }

    public String getPackager() {
        return packager;
    }

    public MessageDto setPackager(String packager) {
        this.packager = packager;
        return this;
    }

    public String getAdapterId() {
        return adapterId;
    }

    public MessageDto setAdapterId(String adapterId) {
        this.adapterId = adapterId;
        return this;
    }

    public Boolean getAckReceived() {
        return ackReceived;
    }

    /**
     * Passing null is distinct from false and leaves the acknowledgement state unknown.
     */
    public MessageDto setAckReceived(Boolean ackReceived) {
        this.ackReceived = ackReceived;
        return this;
    }

    public String getLogInfo() {
        return logInfo;
    }

    public MessageDto setLogInfo(String logInfo) {
        this.logInfo = logInfo;
        return this;
    }

    public Integer getClusterNodeId() {
        return clusterNodeId;
    }

    public MessageDto setClusterNodeId(Integer clusterNodeId) {
        this.clusterNodeId = clusterNodeId;
        return this;
    }

    public MessageArchiveStatus getArchiveStatus() {
        return archiveStatus;
    }

    /**
     * Last setter in the chain; like the others it does no validation of its own.
     */
    public MessageDto setArchiveStatus(MessageArchiveStatus archiveStatus) {
        this.archiveStatus = archiveStatus;
        return this;
    }
}
