/*
 * Holds the REST-facing options for the Plain packaging type: an inbound password and a flag that
 * makes the transport result count as the acknowledgement. PlainPackagingDtoFactory fills it from
 * a CommunicationsTuple and writes it back, so the fields here mirror the "/password" and
 * "/RequestACK" packaging options.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.ObfuscatedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "Plain Packaging options", name = "Agreement.Plain")
public class PlainPackagingDto implements IPackagingDto {

    /**
     * Final and initialized to a constant, so no setter can change it; getType returns the same
     * literal.
     */
    @NotBlank
    private final String type = "Plain";

    /**
     * PlainPackagingDtoFactory.parse leaves the stored password unchanged when this holds "***",
     * and removes it when it is null or blank.
     */
    @Schema(description = "all received messages will have to be authenticated with this password.")
    @ObfuscatedField
    private String password;

    /**
     * A primitive, so it defaults to false when absent and is always serialized, since NON_NULL
     * only drops null references.
     */
    @Schema(description = "the transport level result for transmitted messages will be used as acknowledgement.")
    private boolean convertTransmissionResultToAcknowledgements;

    public String getPassword() {
        return password;
    }

    public PlainPackagingDto setPassword(String password) {
        this.password = password;
        return this;
    }

    public boolean getConvertTransmissionResultToAcknowledgements() {
        return convertTransmissionResultToAcknowledgements;
    }

    public PlainPackagingDto setConvertTransmissionResultToAcknowledgements(boolean convertTransmissionResultToAcknowledgements) {
        this.convertTransmissionResultToAcknowledgements = convertTransmissionResultToAcknowledgements;
        return this;
    }

    @Override
    public String getType() {
        return "Plain";
    }

}
