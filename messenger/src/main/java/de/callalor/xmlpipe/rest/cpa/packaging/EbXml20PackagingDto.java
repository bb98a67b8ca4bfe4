/*
 * Holds the EbXML 2.0 packaging settings of one agreement as a JSON-facing object, split between
 * what is applied to sent messages (signature, acknowledgement request, service, action, roles,
 * attachment roles) and what is expected of received ones (the expect-prefixed fields).
 * EbXml20PackagingDtoFactory fills it from the outbound and inbound Communication and writes it
 * back. Bean Validation checks the annotated constraints, and Jackson chooses this class when the
 * "type" property is "EbXml20". The setters return the instance so calls can be chained, except
 * the void String overloads that parse booleans.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as4.ServiceDto;
import de.callalor.xmlpipe.rest.cpa.packaging.ebxml.data.RequestAcknowledgements;
import de.callalor.xmlpipe.rest.cpa.packaging.ebxml.data.XmlSignatureEnabled;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.NullOrNotBlank;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * NON_NULL drops absent objects and strings from the JSON, but the primitive booleans always
 * appear, as false when unset.
 */
@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "EbXML 2.0 Packaging options", name = "Agreement.EbXML")
public class EbXml20PackagingDto implements IPackagingDto {

    /**
     * Only here to satisfy the annotation and the schema; getType returns its own literal and
     * never reads this field.
     */
    @NotBlank
    private final String type = "EbXml20";

    /**
     * Presence, not content, turns signing on: the factory attaches this object only when the
     * outbound "/XmlSignature" option exists, and parse removes that option when the field is
     * null.
     */
    @Valid
    @Schema(description = "When this structure exists, then all send messages will be signed.")
    private XmlSignatureEnabled xmlSignatureEnabled;

    /**
     * Presence means acknowledgements are requested; its signed flag decides whether "signed" or
     * "unsigned" is written back.
     */
    @Valid
    @Schema(description = "When this structure exists, then it is expected that the receiver will send acknowledgements for all received messages.")
    private RequestAcknowledgements requestAcknowledgements;

    /**
     * Required, but the factory sets it only when "/Service" exists, so a DTO built from a
     * communication without that option fails validation here.
     */
    @Valid
    @NotNull
    private ServiceDto service;

    @NotBlank
    @TrimmedField
    private String action;

    /**
     * Primitive, so a missing option reads as false and parse always writes an explicit value.
     */
    private boolean requestDuplicateElimination;

    private boolean requestSynchronousReply;

    @NotBlank
    @Schema(description = "This is an identifier for the agreed communication settings between sender and receiver. The CALLALOR X/P Messenger does not process this value.")
    @TrimmedField
    private String cpaId;

    @NullOrNotBlank
    @Schema(description = "This value can be used to define a business related role for the sender. The CALLALOR X/P Messenger does not process this value.")
    @TrimmedField
    private String roleFrom;

    @NullOrNotBlank
    @Schema(description = "This value can be used to define a business related role for the receiver. The CALLALOR X/P Messenger does not process this value.")
    @TrimmedField
    private String roleTo;

    @NullOrNotBlank
    @Schema(description = "This value is used to define the payload attachment, if there are multiple attachments included in the message.")
    @TrimmedField
    private String attachmentRoleForPayload;

    @NullOrNotBlank
    @Schema(description = "This value is used to define the signature attachment, if there are multiple attachments included in the message.")
    @TrimmedField
    private String attachmentRoleForSignature;

    @NullOrNotBlank
    @Schema(description = "This value is used to define any other attachment, if there are multiple attachments included in the message.")
    @TrimmedField
    private String attachmentRoleForOther;

    /**
     * Describes inbound messages only; it is filled from and written to the inbound
     * communication's "/XmlSignature" option.
     */
    @Schema(description = "received messages are expected to have an XML signature if this is enabled.")
    private boolean expectXmlSignature;

    @NullOrNotBlank
    @Schema(description = "This value is used to identify the payload attachment, if there are multiple attachments included in the message.")
    @TrimmedField
    private String expectedAttachmentRoleForPayload;

    @NullOrNotBlank
    @Schema(description = "This value is used to identify the signature attachment, if there are multiple attachments included in the message.")
    @TrimmedField
    private String expectedAttachmentRoleForSignature;

    @NullOrNotBlank
    @Schema(description = "This value is used to identify any other attachment, if there are multiple attachments included in the message.")
    @TrimmedField
    private String expectedAttachmentRoleForOther;

    public XmlSignatureEnabled getXmlSignatureEnabled() {
        return xmlSignatureEnabled;
    }

    /**
     * Takes a shared instance; the factory keeps mutating the same object after passing it in.
     */
    public EbXml20PackagingDto setXmlSignatureEnabled(XmlSignatureEnabled xmlSignatureEnabled) {
        this.xmlSignatureEnabled = xmlSignatureEnabled;
        return this;
    }

    public RequestAcknowledgements getRequestAcknowledgements() {
        return requestAcknowledgements;
    }

    public EbXml20PackagingDto setRequestAcknowledgements(RequestAcknowledgements requestAcknowledgements) {
        this.requestAcknowledgements = requestAcknowledgements;
        return this;
    }

    public ServiceDto getService() {
        return service;
    }

    public EbXml20PackagingDto setService(ServiceDto service) {
        this.service = service;
        return this;
    }

    public String getAction() {
        return action;
    }

    public EbXml20PackagingDto setAction(String action) {
        this.action = action;
        return this;
    }

    /**
     * Must return the same name as the JsonSubTypes entry in IPackagingDto, because the type id is
     * read from this existing property when serializing.
     */
    @Override
    public String getType() {
        return "EbXml20";
    }

    public boolean isRequestDuplicateElimination() {
        return requestDuplicateElimination;
    }

    public EbXml20PackagingDto setRequestDuplicateElimination(boolean requestDuplicateElimination) {
        this.requestDuplicateElimination = requestDuplicateElimination;
        return this;
    }

    /**
     * Parses with Boolean.parseBoolean, so "TRUE" or "true" gives true and any other text,
     * including null or "yes", gives false. Being void and taking String lets the factory pass it
     * as a method reference for a string option value.
     */
    public void setRequestDuplicateElimination(String requestDuplicateElimination) {
        setRequestDuplicateElimination(Boolean.parseBoolean(requestDuplicateElimination));
    }

    public boolean isRequestSynchronousReply() {
        return requestSynchronousReply;
    }

    public EbXml20PackagingDto setRequestSynchronousReply(boolean requestSynchronousReply) {
        this.requestSynchronousReply = requestSynchronousReply;
        return this;
    }

    /**
     * Same parsing as the duplicate-elimination overload: only "true" in any case gives true.
     */
    public void setRequestSynchronousReply(String requestSynchronousReply) {
        setRequestSynchronousReply(Boolean.parseBoolean(requestSynchronousReply));
    }

    public String getCpaId() {
        return cpaId;
    }

    public EbXml20PackagingDto setCpaId(String cpaId) {
        this.cpaId = cpaId;
        return this;
    }

    public String getRoleFrom() {
        return roleFrom;
    }

    public EbXml20PackagingDto setRoleFrom(String roleFrom) {
        this.roleFrom = roleFrom;
        return this;
    }

    public String getRoleTo() {
        return roleTo;
    }

    public EbXml20PackagingDto setRoleTo(String roleTo) {
        this.roleTo = roleTo;
        return this;
    }

    public String getAttachmentRoleForPayload() {
        return attachmentRoleForPayload;
    }

    public EbXml20PackagingDto setAttachmentRoleForPayload(String attachmentRoleForPayload) {
        this.attachmentRoleForPayload = attachmentRoleForPayload;
        return this;
    }

    public String getAttachmentRoleForSignature() {
        return attachmentRoleForSignature;
    }

    public EbXml20PackagingDto setAttachmentRoleForSignature(String attachmentRoleForSignature) {
        this.attachmentRoleForSignature = attachmentRoleForSignature;
        return this;
    }

    public String getAttachmentRoleForOther() {
        return attachmentRoleForOther;
    }

    public EbXml20PackagingDto setAttachmentRoleForOther(String attachmentRoleForOther) {
        this.attachmentRoleForOther = attachmentRoleForOther;
        return this;
    }

    public boolean isExpectXmlSignature() {
        return expectXmlSignature;
    }

    public EbXml20PackagingDto setExpectXmlSignature(boolean expectXmlSignature) {
        this.expectXmlSignature = expectXmlSignature;
        return this;
    }

    /**
     * Used for the inbound "/XmlSignature" option, so any value other than "true" (any case)
     * counts as not expected.
     */
    public void setExpectXmlSignature(String expectXmlSignature) {
        setExpectXmlSignature(Boolean.parseBoolean(expectXmlSignature));
    }

    public String getExpectedAttachmentRoleForPayload() {
        return expectedAttachmentRoleForPayload;
    }

    public EbXml20PackagingDto setExpectedAttachmentRoleForPayload(String expectedAttachmentRoleForPayload) {
        this.expectedAttachmentRoleForPayload = expectedAttachmentRoleForPayload;
        return this;
    }

    public String getExpectedAttachmentRoleForSignature() {
        return expectedAttachmentRoleForSignature;
    }

    public EbXml20PackagingDto setExpectedAttachmentRoleForSignature(String expectedAttachmentRoleForSignature) {
        this.expectedAttachmentRoleForSignature = expectedAttachmentRoleForSignature;
        return this;
    }

    public String getExpectedAttachmentRoleForOther() {
        return expectedAttachmentRoleForOther;
    }

    public EbXml20PackagingDto setExpectedAttachmentRoleForOther(String expectedAttachmentRoleForOther) {
        this.expectedAttachmentRoleForOther = expectedAttachmentRoleForOther;
        return this;
    }
}
