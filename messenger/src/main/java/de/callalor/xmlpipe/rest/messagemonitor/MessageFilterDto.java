/*
 * Carries the search criteria for the message monitor, deserialized from JSON and checked with
 * Bean Validation. Each criterion is an independent nullable field behind a fluent getter and
 * setter pair. Some constraints are tagged with ValidationGroupResend, so they are enforced only
 * when validation runs with that group. A plain search may therefore leave fields empty that a
 * resend filter must supply. Collections and dates are stored and returned by reference, so
 * callers share the same instances.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.messagemonitor.validation.ResendMessagesFilterConstraint;
import de.callalor.xmlpipe.rest.messagemonitor.validation.ValidationGroupResend;
import de.callalor.xmlpipe.rest.validation.AdapterAccessConstraint;
import de.callalor.xmlpipe.rest.validation.PartnerAccessConstraint;
import de.seldadex.xmlpipe.messenger.database.MessageFailureCode;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.Date;
import java.util.List;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Describes filter for message searching")
@ResendMessagesFilterConstraint(groups = ValidationGroupResend.class)
public class MessageFilterDto {

  /**
   * Dates are read and written as strings with exactly three millisecond digits, and the trailing
   * Z is a quoted literal rather than a parsed offset pattern. Null is allowed except under the
   * resend group.
   */
  @Schema(description = "Used to get messages, which are not older than the timestamp.")
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
  @NotNull(groups = ValidationGroupResend.class)
  private Date fromDate;
  @Schema(description = "Used to get messages, which are not younger than the timestamp.")
  @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'")
  private Date toDate;
  @Schema(description = "The list of technical IDs of potential local partners")
  private List<@PartnerAccessConstraint(groups = ValidationGroupResend.class) String> localPartnerIds;
  @Schema(description = "The list of technical IDs of potential remote partners")
  private List<String> remotePartnerIds;
  /**
   * Keep null and an empty list distinct when copying or normalizing this field, because the
   * schema gives an empty list its own meaning of excluding every inbound message.
   */
  @Schema(description = "The list of message states to filter inbound messages. Use empty list to filter out all inbound messages.")
  private List<MessageStatus> inboundStates;
  /**
   * The same rule as for inbound states applies: an empty list is documented to exclude all
   * outbound messages.
   */
  @Schema(description = "The list of message states to filter outbound messages. Use empty list to filter out all outbound messages.")
  private List<MessageStatus> outboundStates;
  @Schema(description = "The list of message categories to filter messages with one of the message category")
  private List<MessageCategory> messageCategories;
  @Schema(description = "The list of adapter IDs")
  private List<@AdapterAccessConstraint(groups = ValidationGroupResend.class) String> adapterIds;
  /**
   * No wildcards are added here, so a value without '%' is meant as an exact match; the caller
   * decides where the pattern wildcards go.
   */
  @Schema(description = "The message ID of the message. Add '%' before and/or after the value for a partial (LIKE-style) match.")
  @TrimmedField
  private String messageId;
  @Schema(description = "The conversation ID of the message. Add '%' before and/or after the value for a partial (LIKE-style) match.")
  @TrimmedField
  private String conversationId;
  @Schema(description = "The log info of the message. Add '%' before and/or after the value for a partial (LIKE-style) match.")
  @TrimmedField
  private String logInfo;
  @Schema(description = "The list of schema set names to filter messages belongs to one of the schema set")
  private List<String> schemaSets;
  @Schema(description = "The list of message type names to filter messages having one of the message type name")
  private List<String> messageTypes;
  @Schema(description = "The list of message archive states to filter messages.")
  private List<MessageArchiveStatus> archiveStatus;
  @Schema(description = "The list of failure codes to filter failed messages.")
  private List<MessageFailureCode> failureCodes;
  @Schema(description = "0-based page number for pagination. Defaults to 0 when not given.")
  @Min(value = 0, message = "must not be negative")
  private Integer pageNumber;
  @Schema(description = "Number of messages to return per page. Defaults to, and is capped by, the configured message monitor limit.")
  @Min(value = 1, message = "must be at least 1")
  private Integer pageSize;
  @Schema(description = "The fields to sort the results by. Falls back to registration time descending when empty or omitted.")
  private List<MessageSortFieldDto> sortFields;
  @Schema(description = "Whether to calculate the total result count. Defaults to true for backwards compatibility.")
  private Boolean includeTotalResultCount = true;

  /**
   * Every getter returns the field itself, so mutating a returned Date or List changes this
   * filter.
   */
  public Date getFromDate() {
    return fromDate;
  }

  /**
   * Every setter returns this so that criteria can be chained, and stores the argument without
   * copying or null checks.
   */
  public MessageFilterDto setFromDate(Date fromDate) {
    this.fromDate = fromDate;
    return this;
  }

  public Date getToDate() {
    return toDate;
  }

  public MessageFilterDto setToDate(Date toDate) {
    this.toDate = toDate;
    return this;
  }

  public List<String> getLocalPartnerIds() {
    return localPartnerIds;
  }

  public MessageFilterDto setLocalPartnerIds(List<String> localPartnerIds) {
    this.localPartnerIds = localPartnerIds;
    return this;
  }

  public List<String> getRemotePartnerIds() {
    return remotePartnerIds;
  }

  public MessageFilterDto setRemotePartnerIds(List<String> remotePartnerIds) {
    this.remotePartnerIds = remotePartnerIds;
    return this;
  }

  public List<MessageStatus> getInboundStates() {
    return inboundStates;
  }

  public MessageFilterDto setInboundStates(List<MessageStatus> inboundStates) {
    this.inboundStates = inboundStates;
    return this;
  }

  public List<MessageStatus> getOutboundStates() {
    return outboundStates;
  }

  public MessageFilterDto setOutboundStates(List<MessageStatus> outboundStates) {
    this.outboundStates = outboundStates;
    return this;
  }

  public List<MessageCategory> getMessageCategories() {
    return messageCategories;
  }

  public MessageFilterDto setMessageCategories(List<MessageCategory> messageCategories) {
    this.messageCategories = messageCategories;
    return this;
  }

  public List<String> getAdapterIds() {
    return adapterIds;
  }

  public MessageFilterDto setAdapterIds(List<String> adapterIds) {
    this.adapterIds = adapterIds;
    return this;
  }

  public String getMessageId() {
    return messageId;
  }

  public MessageFilterDto setMessageId(String messageId) {
    this.messageId = messageId;
    return this;
  }

  public String getConversationId() {
    return conversationId;
  }

  public MessageFilterDto setConversationId(String conversationId) {
    this.conversationId = conversationId;
    return this;
  }

  public String getLogInfo() {
    return logInfo;
  }

  public MessageFilterDto setLogInfo(String logInfo) {
    this.logInfo = logInfo;
    return this;
  }

  public List<String> getSchemaSets() {
    return schemaSets;
  }

  public MessageFilterDto setSchemaSets(List<String> schemaSets) {
    this.schemaSets = schemaSets;
    return this;
  }

  public List<String> getMessageTypes() {
    return messageTypes;
  }

  public MessageFilterDto setMessageTypes(List<String> messageTypes) {
    this.messageTypes = messageTypes;
    return this;
  }

  public List<MessageArchiveStatus> getArchiveStatus() {
    return archiveStatus;
  }

  public MessageFilterDto setArchiveStatus(List<MessageArchiveStatus> archiveStatus) {
    this.archiveStatus = archiveStatus;
    return this;
  }

  public List<MessageFailureCode> getFailureCodes() {
    return failureCodes;
  }

  public MessageFilterDto setFailureCodes(List<MessageFailureCode> failureCodes) {
    this.failureCodes = failureCodes;
    return this;
  }

  public Integer getPageNumber() {
    return pageNumber;
  }

  public MessageFilterDto setPageNumber(Integer pageNumber) {
    this.pageNumber = pageNumber;
    return this;
  }

  public Integer getPageSize() {
    return pageSize;
  }

  public MessageFilterDto setPageSize(Integer pageSize) {
    this.pageSize = pageSize;
    return this;
  }

  public List<MessageSortFieldDto> getSortFields() {
    return sortFields;
  }

  public MessageFilterDto setSortFields(List<MessageSortFieldDto> sortFields) {
    this.sortFields = sortFields;
    return this;
  }

  public Boolean getIncludeTotalResultCount() {
    return includeTotalResultCount;
  }

  public MessageFilterDto setIncludeTotalResultCount(Boolean includeTotalResultCount) {
    this.includeTotalResultCount = includeTotalResultCount;
    return this;
  }
}
