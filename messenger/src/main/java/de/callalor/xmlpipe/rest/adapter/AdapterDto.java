/*
 * Carries an adapter's description across the REST layer as a plain bean: an id and an address
 * that must not be null, seven boolean capability flags and two integer limits. Every setter
 * returns the same instance, so a caller such as the factory can build a complete object in one
 * chained expression. Swagger schema annotations document each field for the API description. The
 * validation annotations take effect when Spring validates the bean.
 */
package de.callalor.xmlpipe.rest.adapter;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Describes details of an adapter")
public class AdapterDto {

  /**
   * Both id and address carry NotNull, so a validated instance is rejected when either is missing.
   * The project's own TrimmedField marker is applied to both string fields as well.
   */
  @NotNull
  @Schema(description = "The id of the adapter")
  @TrimmedField
  private String id;
  @NotNull
  @Schema(description = "The address of adapter as url")
  @TrimmedField
  private String address;
  /**
   * The capability flags are primitives, so a flag that is never set reads as false rather than
   * null.
   */
  @Schema(description = "The adapter supports acknowledgements")
  private boolean supportsAcknowledgements;
  @Schema(description = "The adapter supports attachments")
  private boolean supportsAttachments;
  @Schema(description = "The adapter accepts partner change events")
  private boolean acceptsPartnerChangeEvents;
  @Schema(description = "The adapter accepts partner certificate change events")
  private boolean acceptsPartnerCertificateChangeEvents;
  @Schema(description = "The adapter accepts agreements change events")
  private boolean acceptsAgreementChangeEvents;
  @Schema(description = "The adapter supports status responses")
  private boolean supportsStatusResponses;
  @Schema(description = "The adapter supports error notifications")
  private boolean supportsErrorNotifications;

  /**
   * Primitive ints start at zero, so a timeout or thread limit that is never set yields 0. No
   * range check is applied to either value.
   */
  @Schema(description = "The processing timeout for this adapter")
  private int processingTimeout;

  @Schema(description = "The adapter's maximum number of parallel receiving threads")
  private int maximumThreads;

  public String getId() {
    return id;
  }

  /**
   * Returns this instead of void so setters can be chained, as in new
   * AdapterDto().setId(a).setAddress(b). Every setter below follows the same pattern.
   */
  public AdapterDto setId(String id) {
    this.id = id;
    return this;
  }

  public String getAddress() {
    return address;
  }

  public AdapterDto setAddress(String address) {
    this.address = address;
    return this;
  }

  /**
   * The boolean properties use the is-prefixed accessor form, while the string and int properties
   * use get.
   */
  public boolean isSupportsAcknowledgements() {
    return supportsAcknowledgements;
  }

  public AdapterDto setSupportsAcknowledgements(boolean supportsAcknowledgements) {
    this.supportsAcknowledgements = supportsAcknowledgements;
    return this;
  }

  public boolean isSupportsAttachments() {
    return supportsAttachments;
  }

  public AdapterDto setSupportsAttachments(boolean supportsAttachments) {
    this.supportsAttachments = supportsAttachments;
    return this;
  }

  public boolean isAcceptsPartnerChangeEvents() {
    return acceptsPartnerChangeEvents;
  }

  public AdapterDto setAcceptsPartnerChangeEvents(boolean acceptsPartnerChangeEvents) {
    this.acceptsPartnerChangeEvents = acceptsPartnerChangeEvents;
    return this;
  }

  public boolean isAcceptsPartnerCertificateChangeEvents() {
    return acceptsPartnerCertificateChangeEvents;
  }

  public AdapterDto setAcceptsPartnerCertificateChangeEvents(boolean acceptsPartnerCertificateChangeEvents) {
    this.acceptsPartnerCertificateChangeEvents = acceptsPartnerCertificateChangeEvents;
    return this;
  }

  public boolean isAcceptsAgreementChangeEvents() {
    return acceptsAgreementChangeEvents;
  }

  public AdapterDto setAcceptsAgreementChangeEvents(boolean acceptsAgreementChangeEvents) {
    this.acceptsAgreementChangeEvents = acceptsAgreementChangeEvents;
    return this;
  }

  public boolean isSupportsStatusResponses() {
    return supportsStatusResponses;
  }

  public AdapterDto setSupportsStatusResponses(boolean supportsStatusResponses) {
    this.supportsStatusResponses = supportsStatusResponses;
    return this;
  }

  public boolean isSupportsErrorNotifications() {
    return supportsErrorNotifications;
  }

  public AdapterDto setSupportsErrorNotifications(boolean supportsErrorNotifications) {
    this.supportsErrorNotifications = supportsErrorNotifications;
    return this;
  }

  public int getProcessingTimeout() {
    return processingTimeout;
  }

  public AdapterDto setProcessingTimeout(int processingTimeout) {
    this.processingTimeout = processingTimeout;
    return this;
  }

  public int getMaximumThreads() {
    return maximumThreads;
  }

  public AdapterDto setMaximumThreads(int maximumThreads) {
    this.maximumThreads = maximumThreads;
    return this;
  }

}
