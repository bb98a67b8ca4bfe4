/*
 * Holds the AS2 packaging options as a validated DTO for the REST layer, with null fields left out
 * of JSON. A nullable nested section means its feature is on when present, and booleans default to
 * false. The trailing comments name the option path each field maps to; the outbound and inbound
 * variants of a feature share a path and differ by which communication holds it. Unlike the AS1
 * DTO filled by the factory above, it has no simulated acknowledgements, mail subject or mail
 * client format fields. Setters return this, so calls can be chained.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.EncryptMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectEncryptedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectSignedAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.ExpectSignedMessagesDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.RequestAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.SignAcknowledgementsDto;
import de.callalor.xmlpipe.rest.cpa.packaging.as123.SignMessagesDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

/**
 * DTO for the AS2 packaging options.
 */
@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "AS2 Packaging options", name = "Agreement.AS2")
public class AS2PackagingDto implements IPackagingDto {

    /**
     * Fixed marker for this packaging kind; getType returns the same "AS2" literal rather than
     * reading this field.
     */
    @NotBlank
    private final String type = "AS2";

    @Valid
    @Schema(description = "For reliable messaging it is highly recommended to activate the request acknowledgements. This will force ALL outbound messages to this partner to require MDNs. ")
    private RequestAcknowledgementsDto requestAcknowledgements; // /RequestMDN

    /**
     * Shares /SmimeMdnSignature with expectSignedAcknowledgements. This one belongs to the
     * outbound communication, that one to the inbound.
     */
    @Valid
    @Schema(description = "When this structure exists, then all MDNs will be signed.")
    private SignAcknowledgementsDto signAcknowledgements; // /SmimeMdnSignature

    @Valid
    @Schema(description = "When this structure exists, then all received MDNs are expected to be signed.")
    private ExpectSignedAcknowledgementsDto expectSignedAcknowledgements; // /SmimeMdnSignature

    @Valid
    @Schema(description = "When this structure exists, then all send messages will be signed.")
    private SignMessagesDto signMessages; // /SignMessage

    /**
     * Shares /SignMessage with signMessages but applies to received messages, so it has no
     * own-certificate alias.
     */
    @Valid
    @Schema(description = "When this structure exists, then all received messages are expected to be signed.")
    private ExpectSignedMessagesDto expectSignedMessages; // /SignMessage

    /**
     * A primitive flag is never null, so NON_NULL never hides it, and false is serialized
     * explicitly.
     */
    @Schema(description = "all transmitted messages will be compressed when this flag is enabled.")
    private boolean compressMessages; // /CompressMessage

    @Schema(description = "all received messages are expected to be compressed when this flag is enabled.")
    private boolean expectCompressedMessages;  // /CompressMessage

    @Valid
    @Schema(description = "When this structure exists, then all send messages will be encrypted.")
    private EncryptMessagesDto encryptMessages; // /EncryptMessage

    /**
     * Shares /EncryptMessage with encryptMessages. Its presence alone marks incoming encryption as
     * expected.
     */
    @Valid
    @Schema(description = "When this structure exists, then all received messages are expected to be encrypted.")
    private ExpectEncryptedMessagesDto expectEncryptedMessages; // /EncryptMessage

    /**
     * Applies to received messages only, like the inbound /DuplicateElimination option written by
     * the AS1 factory.
     */
    @Schema(description = "when this flag is enabled, then all received mails with the same message id are ignored.")
    private boolean ignoreDuplicateMessages; // /DuplicateElimination

    /**
     * Returns a literal rather than the field, so the result stays "AS2" regardless of the field.
     */
    @Override
    public String getType() {
        return "AS2";
    }

    public RequestAcknowledgementsDto getRequestAcknowledgements() {
        return requestAcknowledgements;
    }

    /**
     * Each setter stores the value and returns this, so several options can be set in one chained
     * expression.
     */
    public AS2PackagingDto setRequestAcknowledgements(RequestAcknowledgementsDto requestAcknowledgements) {
        this.requestAcknowledgements = requestAcknowledgements;
        return this;
    }

    public SignAcknowledgementsDto getSignAcknowledgements() {
        return signAcknowledgements;
    }

    public AS2PackagingDto setSignAcknowledgements(SignAcknowledgementsDto signAcknowledgements) {
        this.signAcknowledgements = signAcknowledgements;
        return this;
    }

    public ExpectSignedAcknowledgementsDto getExpectSignedAcknowledgements() {
        return expectSignedAcknowledgements;
    }

    public AS2PackagingDto setExpectSignedAcknowledgements(ExpectSignedAcknowledgementsDto expectSignedAcknowledgements) {
        this.expectSignedAcknowledgements = expectSignedAcknowledgements;
        return this;
    }

    public SignMessagesDto getSignMessages() {
        return signMessages;
    }

    public AS2PackagingDto setSignMessages(SignMessagesDto signMessages) {
        this.signMessages = signMessages;
        return this;
    }

    public ExpectSignedMessagesDto getExpectSignedMessages() {
        return expectSignedMessages;
    }

    public AS2PackagingDto setExpectSignedMessages(ExpectSignedMessagesDto expectSignedMessages) {
        this.expectSignedMessages = expectSignedMessages;
        return this;
    }

    public boolean isCompressMessages() {
        return compressMessages;
    }

    public AS2PackagingDto setCompressMessages(boolean compressMessages) {
        this.compressMessages = compressMessages;
        return this;
    }

    public boolean isExpectCompressedMessages() {
        return expectCompressedMessages;
    }

    public AS2PackagingDto setExpectCompressedMessages(boolean expectCompressedMessages) {
        this.expectCompressedMessages = expectCompressedMessages;
        return this;
    }

    public EncryptMessagesDto getEncryptMessages() {
        return encryptMessages;
    }

    public AS2PackagingDto setEncryptMessages(EncryptMessagesDto encryptMessages) {
        this.encryptMessages = encryptMessages;
        return this;
    }

    public ExpectEncryptedMessagesDto getExpectEncryptedMessages() {
        return expectEncryptedMessages;
    }

    public AS2PackagingDto setExpectEncryptedMessages(ExpectEncryptedMessagesDto expectEncryptedMessages) {
        this.expectEncryptedMessages = expectEncryptedMessages;
        return this;
    }

    public boolean isIgnoreDuplicateMessages() {
        return ignoreDuplicateMessages;
    }

    public AS2PackagingDto setIgnoreDuplicateMessages(boolean ignoreDuplicateMessages) {
        this.ignoreDuplicateMessages = ignoreDuplicateMessages;
        return this;
    }
}
