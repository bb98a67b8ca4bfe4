/*
 * Top-level REST form of the messenger's email settings, split into an inbound part for receiving
 * and an outbound part for sending. Either part may be null, and NON_NULL inclusion leaves a null
 * part out of the JSON instead of writing it as null. @Valid cascades bean validation into each
 * part that is present. The setters return this, so MessengerConfigurationEmailFactory can build
 * the whole object in one chain.
 */
package de.callalor.xmlpipe.rest.settings.email;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "Holds the email configuration of the messenger.")
public class EmailDto {

    @Valid()
    @Schema(description = "The email inbound configuration for receiving emails")
    private EmailInboundDto inbound;

    @Valid()
    @Schema(description = "The email outbound configuration for sending emails")
    private EmailOutboundDto outbound;

    public EmailDto() {
    }

    public EmailInboundDto getInbound() {
        return inbound;
    }

    public EmailDto setInbound(EmailInboundDto inbound) {
        this.inbound = inbound;
        return this;
    }

    public EmailOutboundDto getOutbound() {
        return outbound;
    }

    public EmailDto setOutbound(EmailOutboundDto outbound) {
        this.outbound = outbound;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern-matching instanceof also rejects null and foreign types. equals and hashCode
        // both use just the two parts, so they stay consistent.
        if (!(o instanceof EmailDto that)) return false;
        return Objects.equals(inbound, that.inbound) && Objects.equals(outbound, that.outbound);
    }

    @Override
    public int hashCode() {
        return Objects.hash(inbound, outbound);
    }

    @Override
    public String toString() {
        return "EmailDto{" +
                "inbound=" + inbound +
                ", outbound=" + outbound +
                '}';
    }
}
