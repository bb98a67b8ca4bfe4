package de.callalor.xmlpipe.rest.cpa.communication;

import com.fasterxml.jackson.annotation.JsonIgnore;

import de.seldadex.xmlpipe.cp.Authentication;
import de.seldadex.xmlpipe.cpa.IAgreement;

import io.swagger.v3.oas.annotations.media.Schema;

import javax.validation.constraints.NotBlank;
import javax.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * A configuration for the communication via the messenger.
 * A communication depends on the following parts:
 * {@link #senderRefId}: Sending partner for the communication.
 * {@link #receiverRefId}: Receiving partner for the communication.
 * {@link #transportURL}: Endpoint of the receiving partner; often a messenger.
 * {@link #transportFallbackURL}: Fallback endpoint of the receiving partner, if present.
 * {@link #transportId}: The id of the transport to use.
 * Optional authentication configuration for the transport.
 * {@link #packagingId}: Title of the {@link de.seldadex.xmlpipe.cpp.IPackager}.
 * {@link #packagingOptions}: A list of available options based on the specific {@link #packagingId}.
 */
@Validated
@Schema(description = "Defines the communication between two partners and holds the technical configuration.")
public class CommunicationDto {

    /**
     * Agreement the communication belongs to.
     */
    @JsonIgnore
    private IAgreement agreement;

    /**
     * The sending partners identifier.
     */
    @NotBlank
    @Schema(description = "The local id of the sender.")
    private String senderRefId;

    /**
     * The receiving partners identifier.
     */
    @NotBlank
    @Schema(description = "The local id of the receiver.")
    private String receiverRefId;

    /**
     * The URL of the receiving messenger.
     */
    @NotBlank
    @Schema(description = "The messenger url of the receiver.")
    private String transportURL;

    /**
     * The fallback URL of the receiving messenger, if present.
     */
    @Schema(description = "The fallback messenger url of the receiver if present.")
    private String transportFallbackURL;

    /**
     * The id of the messenger transport channel.
     */
    @NotBlank
    @Schema(description = "The id of the communication transport channel.")
    private String transportId;

    /**
     * The authentication data used for the transport.
     */
    private Authentication transportAuthentication;

    /**
     * The id of the protocol used to package the message.
     */
    @NotBlank
    @Schema(description = "The id of the message packaging format.",
            allowableValues = {"AS1", "AS2", "AS3", "AS4", "EbXml20", "Plain"})
    private String packagingId;

    /**
     * The concrete subtype comes from the "packagingId" property inside this JSON object. It
     * should agree with the outer packagingId, because CommunicationDtoFactory.parse casts
     * according to that outer value.
     */
    @NotNull
    @Schema(description = "Packaging options.",
            oneOf = {AS1PackagingDto.class, AS2PackagingDto.class, AS3PackagingDto.class,
                    AS4PackagingDto.class, EbXml20PackagingDto.class, PlainPackagingDto.class})
    private IPackagingDto packagingOptions;

    public String getSenderRefId() {
        return senderRefId;
    }

    /**
     * Together with receiverRefId, this is the key for finding the communication within the
     * agreement. Setters return this so calls can be chained.
     */
    public CommunicationDto setSenderRefId(String senderRefId) {
        this.senderRefId = senderRefId;
        return this;
    }

    public String getReceiverRefId() {
        return receiverRefId;
    }

    public CommunicationDto setReceiverRefId(String receiverRefId) {
        this.receiverRefId = receiverRefId;
        return this;
    }

    public String getTransportURL() {
        return transportURL;
    }

    public CommunicationDto setTransportURL(String transportURL) {
        this.transportURL = transportURL;
        return this;
    }

    public String getTransportFallbackURL() {
        return transportFallbackURL;
    }

    public CommunicationDto setTransportFallbackURL(String transportFallbackURL) {
        this.transportFallbackURL = transportFallbackURL;
        return this;
    }

    public Authentication getTransportAuthentication() {
        return transportAuthentication;
    }

    public CommunicationDto setTransportAuthentication(Authentication transportAuthentication) {
        this.transportAuthentication = transportAuthentication;
        return this;
    }

    public String getTransportId() {
        return transportId;
    }

    public CommunicationDto setTransportId(String transportId) {
        this.transportId = transportId;
        return this;
    }

    public String getPackagingId() {
        return packagingId;
    }

    /**
     * Must be one of the cases in CommunicationDtoFactory; any other value makes create and parse
     * throw.
     */
    public CommunicationDto setPackagingId(String packagingId) {
        this.packagingId = packagingId;
        return this;
    }

    public IPackagingDto getPackagingOptions() {
        return packagingOptions;
    }

    /**
     * The DTO type must match packagingId, or parse fails with a ClassCastException that is
     * rewrapped as IllegalArgumentException.
     */
    public CommunicationDto setPackagingOptions(IPackagingDto packagingOptions) {
        this.packagingOptions = packagingOptions;
        return this;
    }

    public IAgreement getAgreement() {
        return agreement;
    }

    /**
     * Not serialized to JSON. It must be set before CommunicationDtoFactory.parse, which calls it
     * without a null check.
     */
    public CommunicationDto setAgreement(IAgreement agreement) {
        this.agreement = agreement;
        return this;
    }
}
