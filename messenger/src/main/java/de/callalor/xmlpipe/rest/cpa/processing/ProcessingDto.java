/*
 * Groups the agreement processing options for sent and received payloads: signing, compression,
 * encryption and XML modification, each as an optional nested settings object, plus boolean
 * switches for XML validation, ENERGYlink format handling and custom validation. Nested objects
 * are annotated with Valid, so their own constraints are checked whenever they are present, and a
 * null section passes. The booleans are false until set. Each setter returns this, so the whole
 * options object can be built in one chain.
 */
package de.callalor.xmlpipe.rest.cpa.processing;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.modification.XmlModificationDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import org.springframework.validation.annotation.Validated;

/**
 * NON_NULL drops only null nested sections from JSON output; the primitive booleans can never be
 * null, so all six are always written, as false when unset.
 */
@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "Processing options", name = "Agreement.Processing")
public class ProcessingDto {

    /**
     * Options come in pairs, one for outgoing payloads and one for what is expected on incoming
     * payloads; no constraint here links the two sides, so signing outgoing payloads does not
     * require expecting signed ones.
     */
    @Valid
    private SignPayloadsDto signPayloads;

    @Valid
    private ExpectSignedPayloadsDto expectSignedPayloads;

    @Valid
    private CompressPayloadsDto compressPayloads;

    @Valid
    private ExpectCompressedPayloadsDto expectCompressedPayloads;

    /**
     * A primitive boolean rather than Boolean, so a request that omits it leaves it false and XML
     * validation of outgoing messages stays off.
     */
    @Schema(description = "Enable xml validation for outgoing messages.")
    private boolean validateTransmittedPayloads;

    @Schema(description = "Enable xml validation for incoming messages.")
    private boolean validateReceivedPayloads;

    /**
     * Only the outgoing encryption settings carry a partner certificate identifier; the expected
     * settings need only the algorithm and format.
     */
    @Valid
    private EncryptPayloadsDto encryptPayloads;

    @Valid
    private ExpectEncryptedPayloadsDto expectEncryptedPayloads;

    /**
     * The same XmlModificationDto type configures both directions, so a change to its constraints
     * applies to sending and receiving alike.
     */
    @Valid
    private XmlModificationDto modifySendingXmlPayloads;

    @Valid
    private XmlModificationDto modifyReceivedXmlPayloads;

    /**
     * No constraint here ties this switch to the signPayloads or encryptPayloads sections; each is
     * set on its own.
     */
    @Schema(description = "converting transmitted payloads to the ENERGYlink format. It will apply XML signature and XML encryption.")
    private boolean createEnergylinkXmlFormat;

    @Schema(description = "process received payloads in ENERGYlink format. It will process the XML signed and XML encrypted content..")
    private boolean processEnergylinkXmlFormat;

    /**
     * The received and transmitted flags are separate, so custom validation can be turned on for
     * one direction only.
     */
    @Schema(description = "apply custom validation to received messages. it will have no effect if no custom validators are installed.")
    private boolean customValidationOnReceivedPayloads;

    @Schema(description = "apply custom validation to transmitted messages. it will have no effect if no custom validators are installed.")
    private boolean customValidationOnTransmittedPayloads;

    public SignPayloadsDto getSignPayloads() {
        return signPayloads;
    }

    /**
     * Setters store the reference they are given without copying it, so later changes to the
     * passed nested object show through this options object.
     */
    public ProcessingDto setSignPayloads(SignPayloadsDto signPayloads) {
        this.signPayloads = signPayloads;
        return this;
    }

    public ExpectSignedPayloadsDto getExpectSignedPayloads() {
        return expectSignedPayloads;
    }

    public ProcessingDto setExpectSignedPayloads(ExpectSignedPayloadsDto expectSignedPayloads) {
        this.expectSignedPayloads = expectSignedPayloads;
        return this;
    }

    public CompressPayloadsDto getCompressPayloads() {
        return compressPayloads;
    }

    public ProcessingDto setCompressPayloads(CompressPayloadsDto compressPayloads) {
        this.compressPayloads = compressPayloads;
        return this;
    }

    public ExpectCompressedPayloadsDto getExpectCompressedPayloads() {
        return expectCompressedPayloads;
    }

    public ProcessingDto setExpectCompressedPayloads(ExpectCompressedPayloadsDto expectCompressedPayloads) {
        this.expectCompressedPayloads = expectCompressedPayloads;
        return this;
    }

    public boolean isValidateTransmittedPayloads() {
        return validateTransmittedPayloads;
    }

    public ProcessingDto setValidateTransmittedPayloads(boolean validateTransmittedPayloads) {
        this.validateTransmittedPayloads = validateTransmittedPayloads;
        return this;
    }

    public boolean isValidateReceivedPayloads() {
        return validateReceivedPayloads;
    }

    public ProcessingDto setValidateReceivedPayloads(boolean validateReceivedPayloads) {
        this.validateReceivedPayloads = validateReceivedPayloads;
        return this;
    }

    public EncryptPayloadsDto getEncryptPayloads() {
        return encryptPayloads;
    }

    public ProcessingDto setEncryptPayloads(EncryptPayloadsDto encryptPayloads) {
        this.encryptPayloads = encryptPayloads;
        return this;
    }

    public ExpectEncryptedPayloadsDto getExpectEncryptedPayloads() {
        return expectEncryptedPayloads;
    }

    public ProcessingDto setExpectEncryptedPayloads(ExpectEncryptedPayloadsDto expectEncryptedPayloads) {
        this.expectEncryptedPayloads = expectEncryptedPayloads;
        return this;
    }

    public XmlModificationDto getModifySendingXmlPayloads() {
        return modifySendingXmlPayloads;
    }

    public ProcessingDto setModifySendingXmlPayloads(XmlModificationDto modifySendingXmlPayloads) {
        this.modifySendingXmlPayloads = modifySendingXmlPayloads;
        return this;
    }

    public XmlModificationDto getModifyReceivedXmlPayloads() {
        return modifyReceivedXmlPayloads;
    }

    public ProcessingDto setModifyReceivedXmlPayloads(XmlModificationDto modifyReceivedXmlPayloads) {
        this.modifyReceivedXmlPayloads = modifyReceivedXmlPayloads;
        return this;
    }

    public boolean isCreateEnergylinkXmlFormat() {
        return createEnergylinkXmlFormat;
    }

    public ProcessingDto setCreateEnergylinkXmlFormat(boolean createEnergylinkXmlFormat) {
        this.createEnergylinkXmlFormat = createEnergylinkXmlFormat;
        return this;
    }

    public boolean isProcessEnergylinkXmlFormat() {
        return processEnergylinkXmlFormat;
    }

    public ProcessingDto setProcessEnergylinkXmlFormat(boolean processEnergylinkXmlFormat) {
        this.processEnergylinkXmlFormat = processEnergylinkXmlFormat;
        return this;
    }

    public boolean isCustomValidationOnReceivedPayloads() {
        return customValidationOnReceivedPayloads;
    }

    public ProcessingDto setCustomValidationOnReceivedPayloads(boolean customValidationOnReceivedPayloads) {
        this.customValidationOnReceivedPayloads = customValidationOnReceivedPayloads;
        return this;
    }

    public boolean isCustomValidationOnTransmittedPayloads() {
        return customValidationOnTransmittedPayloads;
    }

    public ProcessingDto setCustomValidationOnTransmittedPayloads(boolean customValidationOnTransmittedPayloads) {
        this.customValidationOnTransmittedPayloads = customValidationOnTransmittedPayloads;
        return this;
    }
}
