/*
 * Describes how messages to and from one partner are packaged for AS1, and reports the type AS1
 * through IPackagingDto. Optional features follow two patterns: primitive flags that default to
 * false, and nested structures whose presence switches the feature on. Absent structures stay null
 * and are omitted from JSON. Most features come in pairs, one for what is sent and one for what is
 * expected on receipt. Nested structures are validated only when present, and every setter except
 * setSimulateAcknowledgements returns this for chaining.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.EncryptMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectEncryptedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectSignedAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectSignedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.MailClientFormatDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.RequestAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.SignAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.SignMessagesDto;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(
        description = "AS1 packaging options",
        name = "Agreement.AS1"
)
public class AS1PackagingDto implements IPackagingDto {

    /**
     * A compile-time constant with no setter, so getType always returns AS1 and the NotBlank check
     * always passes.
     */
    @NotBlank
    private final String type = "AS1";

    /**
     * Has no schema description, so generated API docs list it without explanation.
     */
    private boolean simulateAcknowledgements;

    @Valid
    @Schema(description = "For reliable messaging it is highly recommended to activate the request acknowledgements. " +
            "This will force ALL outbound messages to this partner to require MDNs. ")
    private RequestAcknowledgementsDto requestAcknowledgements;

    @Valid
    @Schema(description = "When this structure exists, then all MDNs will be signed.")
    private SignAcknowledgementsDto signAcknowledgements;

    /**
     * Counterpart of signAcknowledgements for MDNs received from the partner; the two are set
     * independently.
     */
    @Valid
    @Schema(description = "When this structure exists, then all received MDNs are expected to be signed.")
    private ExpectSignedAcknowledgementsDto expectSignedAcknowledgements;

    @Valid
    @Schema(description = "When this structure exists, then all send messages will be signed.")
    private SignMessagesDto signMessages;

    /**
     * Receive-side partner of signMessages; neither one implies the other.
     */
    @Valid
    @Schema(description = "When this structure exists, then all received messages are expected to be signed.")
    private ExpectSignedMessagesDto expectSignedMessages;

    /**
     * As a primitive flag, it reads false when absent from the request body.
     */
    @Schema(description = "all transmitted messages will be compressed when this flag is enabled.")
    private boolean compressMessages;

    @Schema(description = "all received messages are expected to be compressed when this flag is enabled.")
    private boolean expectCompressedMessages;

    /**
     * Outbound encryption is set independently of signing, so a partner can have either, both or
     * neither.
     */
    @Valid
    @Schema(description = "When this structure exists, then all send messages will be encrypted.")
    private EncryptMessagesDto encryptMessages;

    /**
     * Receive-side partner of encryptMessages; as with the other structures, null means the
     * feature is off.
     */
    @Valid
    @Schema(description = "When this structure exists, then all received messages are expected to be encrypted.")
    private ExpectEncryptedMessagesDto expectEncryptedMessages;

    /**
     * Covers received mail only; the sending side is controlled by sendMessagesInMailClientFormat.
     */
    @Schema(description = "received email messages are accepted even if they are not strictly AS1 conformant. " +
            "This allows to receive emails sent by a regular email client."
    )
    private boolean acceptMailClientFormat;

    @Schema(description = "this is a static text that will be used as email subject when sending our AS1 messages.")
    @TrimmedField
    private String mailSubject;

    /**
     * Sending counterpart of acceptMailClientFormat; null means the mail client format is not used
     * for outgoing messages.
     */
    @Valid
    @Schema(description = "When this structure exists, all transmitted messages will use a mail structure that can be processed by email clients. " +
            "This will result in emails that are not strictly AS1 conformant.")
    private MailClientFormatDto sendMessagesInMailClientFormat;

    /**
     * Primitive flag, so duplicate filtering stays off unless true is sent.
     */
    @Schema(description = "when this flag is enabled, then all received mails with the same message id are ignored.")
    private boolean ignoreDuplicateMessages;

    @Override
    public String getType() {
        return type;
    }

    public boolean isSimulateAcknowledgements() {
        return simulateAcknowledgements;
    }

    /**
     * Unlike every other setter here, it returns nothing, so it cannot take part in a call chain.
     */
    public void setSimulateAcknowledgements(final boolean simulateAcknowledgements) {
        this.simulateAcknowledgements = simulateAcknowledgements;
    }

    public RequestAcknowledgementsDto getRequestAcknowledgements() {
        return requestAcknowledgements;
    }

    public AS1PackagingDto setRequestAcknowledgements(final RequestAcknowledgementsDto requestAcknowledgements) {
        this.requestAcknowledgements = requestAcknowledgements;
        return this;
    }

    public SignAcknowledgementsDto getSignAcknowledgements() {
        return signAcknowledgements;
    }

    public AS1PackagingDto setSignAcknowledgements(final SignAcknowledgementsDto signAcknowledgements) {
        this.signAcknowledgements = signAcknowledgements;
        return this;
    }

    public ExpectSignedAcknowledgementsDto getExpectSignedAcknowledgements() {
        return expectSignedAcknowledgements;
    }

    public AS1PackagingDto setExpectSignedAcknowledgements(final ExpectSignedAcknowledgementsDto expectSignedAcknowledgements) {
        this.expectSignedAcknowledgements = expectSignedAcknowledgements;
        return this;
    }

    public SignMessagesDto getSignMessages() {
        return signMessages;
    }

    public AS1PackagingDto setSignMessages(final SignMessagesDto signMessages) {
        this.signMessages = signMessages;
        return this;
    }

    public ExpectSignedMessagesDto getExpectSignedMessages() {
        return expectSignedMessages;
    }

    public AS1PackagingDto setExpectSignedMessages(final ExpectSignedMessagesDto expectSignedMessages) {
        this.expectSignedMessages = expectSignedMessages;
        return this;
    }

    public boolean isCompressMessages() {
        return compressMessages;
    }

    public AS1PackagingDto setCompressMessages(final boolean compressMessages) {
        this.compressMessages = compressMessages;
        return this;
    }

    public boolean isExpectCompressedMessages() {
        return expectCompressedMessages;
    }

    public AS1PackagingDto setExpectCompressedMessages(final boolean expectCompressedMessages) {
        this.expectCompressedMessages = expectCompressedMessages;
        return this;
    }

    public EncryptMessagesDto getEncryptMessages() {
        return encryptMessages;
    }

    public AS1PackagingDto setEncryptMessages(final EncryptMessagesDto encryptMessages) {
        this.encryptMessages = encryptMessages;
        return this;
    }

    public ExpectEncryptedMessagesDto getExpectEncryptedMessages() {
        return expectEncryptedMessages;
    }

    public AS1PackagingDto setExpectEncryptedMessages(final ExpectEncryptedMessagesDto expectEncryptedMessages) {
        this.expectEncryptedMessages = expectEncryptedMessages;
        return this;
    }

    public boolean isAcceptMailClientFormat() {
        return acceptMailClientFormat;
    }

    public AS1PackagingDto setAcceptMailClientFormat(final boolean acceptMailClientFormat) {
        this.acceptMailClientFormat = acceptMailClientFormat;
        return this;
    }

    /**
     * Returned as stored; a null subject is left out of JSON output because of the class-level
     * NON_NULL rule.
     */
    public String getMailSubject() {
        return mailSubject;
    }

    public AS1PackagingDto setMailSubject(final String mailSubject) {
        this.mailSubject = mailSubject;
        return this;
    }

    public MailClientFormatDto getSendMessagesInMailClientFormat() {
        return sendMessagesInMailClientFormat;
    }

    public AS1PackagingDto setSendMessagesInMailClientFormat(final MailClientFormatDto sendMessagesInMailClientFormat) {
        this.sendMessagesInMailClientFormat = sendMessagesInMailClientFormat;
        return this;
    }

    public boolean isIgnoreDuplicateMessages() {
        return ignoreDuplicateMessages;
    }

    /**
     * Stores the value without any check, like the other setters, and returns this for chaining.
     */
    public AS1PackagingDto setIgnoreDuplicateMessages(final boolean ignoreDuplicateMessages) {
        this.ignoreDuplicateMessages = ignoreDuplicateMessages;
        return this;
    }

}
