/*
 * Describes how acknowledgements are requested for outgoing messages: whether they must be signed,
 * which MIC algorithm to use and an optional URL for asynchronous replies. A class-level
 * constraint validates the object as a whole, and null fields are omitted from the JSON.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as123;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.callalor.xmlpipe.rest.cpa.packaging.as123.data.MICAlgorithm;
import de.callalor.xmlpipe.rest.cpa.packaging.validation.RequestAcknowledgementsConstraint;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.NullOrNotBlank;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@RequestAcknowledgementsConstraint
@Schema(description = "Packaging options for requesting acknowledgements", name = "Agreement.AS123.RequestAcknowledgements")
public class RequestAcknowledgementsDto {

    /**
     * A primitive, so it is false when absent from the JSON and always written out, since NON_NULL
     * only skips nulls.
     */
    private boolean requestSignedAcknowledgements;

    /**
     * The JSON key is "MICAlgorithm", not the "micAlgorithm" that the getter name would give. No
     * field-level NotNull, so null passes here.
     */
    @JsonProperty("MICAlgorithm")
    @Schema(description = "The message integrity code (MIC) algorithm. This is used to verify that the received content is correct.")
    private MICAlgorithm micAlgorithm;

    /**
     * Null is accepted and then omitted from the JSON; a present value is checked by
     * NullOrNotBlank.
     */
    @NullOrNotBlank
    @Schema(description = "when this URL is set, then the receiver of a message is expected to send the acknowledgement (MDN) to this URL")
    @TrimmedField
    private String asynchronousReplyURL;

    public boolean isRequestSignedAcknowledgements() {
        return requestSignedAcknowledgements;
    }

    /**
     * Setters return this for chaining.
     */
    public RequestAcknowledgementsDto setRequestSignedAcknowledgements(boolean requestSignedAcknowledgements) {
        this.requestSignedAcknowledgements = requestSignedAcknowledgements;
        return this;
    }

    public MICAlgorithm getMicAlgorithm() {
        return micAlgorithm;
    }

    public RequestAcknowledgementsDto setMicAlgorithm(MICAlgorithm micAlgorithm) {
        this.micAlgorithm = micAlgorithm;
        return this;
    }

    public String getAsynchronousReplyURL() {
        return asynchronousReplyURL;
    }

    public RequestAcknowledgementsDto setAsynchronousReplyURL(String asynchronousReplyURL) {
        this.asynchronousReplyURL = asynchronousReplyURL;
        return this;
    }

}
