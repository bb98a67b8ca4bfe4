/*
 * Carries the AS4-specific part of an agreement as a JSON-mapped data object that the packaging
 * interface exposes through a fixed type tag. Jackson fills and writes the fields, and Bean
 * Validation checks them. Nested settings objects are validated in cascade through @Valid, and the
 * class-level constraint checks the object as a whole. Any null reference is left out of the JSON
 * output because of NON_NULL inclusion. Primitive flags and the two property lists, which start
 * out empty, are therefore always written unless a list is set to null.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as4.AgreementReferenceDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.EncryptMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ExpectEncryptedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ExpectReceiptsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ExpectSignedDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.SendReceiptsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ServiceDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.SigningDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.data.MessageProperty;
import de.callalor.xmlpipe.rest.cpa.packaging.validation.EnableCertificateUpdateConstraint;
import de.callalor.xmlpipe.rest.cpa.validation.AgreementRefConstraint;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.NullOrNotBlank;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;

import org.hibernate.validator.constraints.UniqueElements;
import org.springframework.validation.annotation.Validated;

/**
 *     Defines specific settings only relevant for AS4 CPAs. Please refer to the AS4 Profile to understand the terminology used in here.
 */
@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "AS4 Packaging options", name = "Agreement.AS4")
@EnableCertificateUpdateConstraint
public class AS4PackagingDto implements IPackagingDto {

    /**
     * Returns the constant held in the final field, so every instance reports "AS4" whatever JSON
     * it was read from.
     */
    @Override
    public String getType() {
        return type;
    }

    /**
     * Final, with no setter and an initializer, so it always equals "AS4". The NotBlank check on
     * it therefore always passes.
     */
    @NotBlank
    private final String type = "AS4";

    /**
     * Optional: a null value is accepted here, unlike the action field, which has a plain NotBlank
     * check.
     */
    @NullOrNotBlank
    @Schema(description = "This value can be used to define a business related role for the sender. The CALLALOR X/P Messenger does not process this value.")
    @TrimmedField
    private String roleFrom;

    @NullOrNotBlank
    @Schema(description = "This value can be used to define a business related role for the receiver. The CALLALOR X/P Messenger does not process this value.")
    @TrimmedField
    private String roleTo;

    /**
     * Required: NotNull rejects a missing service. Valid then applies the ServiceDto's own
     * constraints, with any violations reported under this field's path.
     */
    @Valid
    @NotNull
    private ServiceDto service;

    /**
     * NotBlank rejects null, an empty string and a string made only of whitespace, so a request
     * without a usable action fails validation.
     */
    @NotBlank
    @TrimmedField
    private String action;

    @NullOrNotBlank
    @Schema(description = "This value can be used to override MIME Content ID (cid). The CALLALOR X/P Messenger does not process this value.")
    @TrimmedField
    private String cid;

    /**
     * May be null. Valid only cascades into a non-null reference, so a missing reference skips its
     * nested checks. The separate constraint annotation checks the reference value itself.
     */
    @Valid
    @Schema(description = "This is an identifier for the agreed communication settings between sender and receiver. The CALLALOR X/P Messenger does not process this value.")
    @AgreementRefConstraint
    private AgreementReferenceDto agreementReference;

    /**
     * Primitive, so a request that omits it leaves it false, and NON_NULL never drops it from the
     * output.
     */
    @Schema(description = "This flag will add general data to the AS4 envelope like Messenger Version and Test-Flag. It will have no impact on the processing at the receiver.")
    private boolean includeMessageProperties;
    @Schema(description = "This flag will add payload dependent data to the AS4 envelope like the message type, schemaset and message type version. If the receiver uses CALLALOR X/P Messenger, then this data will be used to identify the payload.")
    private boolean includeContentProperties;

    @Schema(description = "This flag will enable the sending of standard AS4 AgreementUpdate messages, whenever a new certificate is installed. It also enabled processing of incoming AgreementUpdate messages, and installaing new certificates for communication partners. It is required that an AgreementReference is defined for this to work.")
    private boolean enableCertificateUpdateMessages;
    /**
     * The absence of the object carries meaning: null leaves signing off, and any non-null
     * instance turns it on, with its nested fields validated through Valid.
     */
    @Valid
    @Schema(description = "When this structure exists, then all send messages will be signed.")
    private SigningDto signMessages;
    /**
     * Same pattern as signing: null means no expectation, and a present object is validated in
     * cascade.
     */
    @Valid
    @Schema(description = "When this structure exists, then all received messages are expected to be signed.")
    private ExpectSignedDto expectSignedMessages;
    @Valid
    @Schema(description = "When this structure exists, then all send messages will be encrypted.")
    private EncryptMessagesDto encryptMessages;
    /**
     * Cascade validation only runs when the object is present. A null value here is not an error.
     */
    @Valid
    @Schema(description = "When this structure exists, then all received messages are expected to be encrypted.")
    private ExpectEncryptedMessagesDto expectEncryptedMessages;
    /**
     * Unlike the nested structures above, this is a primitive flag. Omitting it in JSON yields
     * false, and only an explicit true enables it.
     */
    @Schema(description = "When this structure exists, then all send messages will be compressed.")
    private boolean compressMessages;
    @Schema(description = "When this structure exists, then all received messages are expected to be compressed.")
    private boolean expectCompressedMessages;
    /**
     * Null means no receipts are expected. A present object is validated in cascade before it is
     * used.
     */
    @Valid
    @Schema(description = "When this structure exists, it is expected that the receiver sends a receipt (acknowledgement) for all transmitted messages.")
    private ExpectReceiptsDto expectReceipts;
    @Valid
    @Schema(description = "When this structure exists, a receipt (acknowledgement) will be sent for all received messages.")
    private SendReceiptsDto sendReceipts;
    /**
     * Primitive flag that defaults to false when the request omits it.
     */
    @Schema(description = "If a messages is received that has the same message id as a previously successfully received message, it will be ignored if this flag is enabled.")
    private boolean ignoreDuplicateMessages;
    @Schema(description = "If set the conversation ID in the AS4 envelope will be empty.")
    private boolean emptyConversationId;
    /**
     * UniqueElements compares entries with equals, so two MessageProperty entries that compare
     * equal make the list invalid. A null list passes that check. The empty default keeps reads
     * free of null unless the setter stores null.
     */
    @Schema(description = "List of Content Properties to be added to AS4 if enabled.")
    @UniqueElements
    private List<MessageProperty> contentProperties = new ArrayList<>();
    /**
     * Same rules as contentProperties: duplicates found by equals are rejected, and the list
     * starts empty rather than null.
     */
    @Schema(description = "List of Message Properties to be added to AS4 if enabled.")
    @UniqueElements
    private List<MessageProperty> messageProperties = new ArrayList<>();

    // Getter / Setter

    public String getRoleFrom() {
        return roleFrom;
    }

    /**
     * Stores the value and returns this, so calls can be chained, for example new
     * AS4PackagingDto().setRoleFrom(a).setRoleTo(b).
     */
    public AS4PackagingDto setRoleFrom(String roleFrom) {
        this.roleFrom = roleFrom;
        return this;
    }

    public String getRoleTo() {
        return roleTo;
    }

    public AS4PackagingDto setRoleTo(String roleTo) {
        this.roleTo = roleTo;
        return this;
    }

    public ServiceDto getService() {
        return service;
    }

    /**
     * Stores the reference as given. The NotNull check only runs when the object is validated, not
     * in this setter.
     */
    public AS4PackagingDto setService(ServiceDto service) {
        this.service = service;
        return this;
    }

    public String getAction() {
        return action;
    }

    /**
     * Accepts any string, including a blank one. The NotBlank rule is enforced only when
     * validation runs.
     */
    public AS4PackagingDto setAction(String action) {
        this.action = action;
        return this;
    }

    public String getCid() {
        return cid;
    }

    public AS4PackagingDto setCid(String cid) {
        this.cid = cid;
        return this;
    }

    public AgreementReferenceDto getAgreementReference() {
        return agreementReference;
    }

    /**
     * Accepts null. Per the schema text, certificate update messages rely on a reference being
     * present, which matters when the enable flag is true.
     */
    public AS4PackagingDto setAgreementReference(AgreementReferenceDto agreementReference) {
        this.agreementReference = agreementReference;
        return this;
    }

    public boolean isIncludeMessageProperties() {
        return includeMessageProperties;
    }

    public AS4PackagingDto setIncludeMessageProperties(boolean includeMessageProperties) {
        this.includeMessageProperties = includeMessageProperties;
        return this;
    }

    public boolean isIncludeContentProperties() {
        return includeContentProperties;
    }

    public AS4PackagingDto setIncludeContentProperties(boolean includeContentProperties) {
        this.includeContentProperties = includeContentProperties;
        return this;
    }

    public boolean isEnableCertificateUpdateMessages() {
        return enableCertificateUpdateMessages;
    }

    /**
     * The schema text ties this flag to a defined agreement reference, so setting it true without
     * one can be rejected when the class-level constraint is evaluated.
     */
    public AS4PackagingDto setEnableCertificateUpdateMessages(boolean enableCertificateUpdateMessages) {
        this.enableCertificateUpdateMessages = enableCertificateUpdateMessages;
        return this;
    }

    public SigningDto getSignMessages() {
        return signMessages;
    }

    public AS4PackagingDto setSignMessages(SigningDto signMessages) {
        this.signMessages = signMessages;
        return this;
    }

    public ExpectSignedDto getExpectSignedMessages() {
        return expectSignedMessages;
    }

    public AS4PackagingDto setExpectSignedMessages(ExpectSignedDto expectSignedMessages) {
        this.expectSignedMessages = expectSignedMessages;
        return this;
    }

    public EncryptMessagesDto getEncryptMessages() {
        return encryptMessages;
    }

    public AS4PackagingDto setEncryptMessages(EncryptMessagesDto encryptMessages) {
        this.encryptMessages = encryptMessages;
        return this;
    }

    public ExpectEncryptedMessagesDto getExpectEncryptedMessages() {
        return expectEncryptedMessages;
    }

    public AS4PackagingDto setExpectEncryptedMessages(ExpectEncryptedMessagesDto expectEncryptedMessages) {
        this.expectEncryptedMessages = expectEncryptedMessages;
        return this;
    }

    public boolean isCompressMessages() {
        return compressMessages;
    }

    public AS4PackagingDto setCompressMessages(boolean compressMessages) {
        this.compressMessages = compressMessages;
        return this;
    }

    public boolean isExpectCompressedMessages() {
        return expectCompressedMessages;
    }

    public AS4PackagingDto setExpectCompressedMessages(boolean expectCompressedMessages) {
        this.expectCompressedMessages = expectCompressedMessages;
        return this;
    }

    public ExpectReceiptsDto getExpectReceipts() {
        return expectReceipts;
    }

    public AS4PackagingDto setExpectReceipts(ExpectReceiptsDto expectReceipts) {
        this.expectReceipts = expectReceipts;
        return this;
    }

    public SendReceiptsDto getSendReceipts() {
        return sendReceipts;
    }

    public AS4PackagingDto setSendReceipts(SendReceiptsDto sendReceipts) {
        this.sendReceipts = sendReceipts;
        return this;
    }

    public boolean isIgnoreDuplicateMessages() {
        return ignoreDuplicateMessages;
    }

    public AS4PackagingDto setIgnoreDuplicateMessages(boolean ignoreDuplicateMessages) {
        this.ignoreDuplicateMessages = ignoreDuplicateMessages;
        return this;
    }

    public boolean isEmptyConversationId() {
        return emptyConversationId;
    }

    /**
     * Unlike the other setters, this one returns void, so it cannot appear in the middle of a
     * chained call sequence.
     */
    public void setEmptyConversationId(final boolean emptyConversationId) {
        this.emptyConversationId = emptyConversationId;
    }

    /**
     * Returns the stored list itself, so changes the caller makes to it change this object's
     * state.
     */
    public List<MessageProperty> getContentProperties() {
        return contentProperties;
    }

    /**
     * Keeps the caller's list reference instead of copying it. Passing null replaces the empty
     * default, and NON_NULL then omits the field from the JSON output.
     */
    public AS4PackagingDto setContentProperties(List<MessageProperty> contentProperties) {
        this.contentProperties = contentProperties;
        return this;
    }

    /**
     * Returns the live list. Adding entries here is the same as adding them to the object.
     */
    public List<MessageProperty> getMessageProperties() {
        return messageProperties;
    }

    /**
     * Stores the reference directly. Later changes to the passed list show up in this object, and
     * null removes the field from the output.
     */
    public AS4PackagingDto setMessageProperties(List<MessageProperty> messageProperties) {
        this.messageProperties = messageProperties;
        return this;
    }


}
