/*
 * Carries a request to deliver one stored message to one receiving adapter, with Jakarta bean
 * validation on both fields; each setter returns the same instance so calls can be chained.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.AdapterAccessConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

public class DeliverToAdapterRequestDto {

    /**
     * Only null fails here; no range is checked, so zero or negative IDs pass validation.
     */
    @NotNull
    @Schema(description = "The technical ID of the message")
    private Long messageId;

    /**
     * Rejected when null, empty or made only of whitespace.
     */
    @NotBlank
    @Schema(description = "The technical ID of the receiving adapter")
    @TrimmedField
    @AdapterAccessConstraint
    private String adapterId;

    public Long getMessageId() {
        return messageId;
    }

    public DeliverToAdapterRequestDto setMessageId(Long messageId) {
        this.messageId = messageId;
        return this;
    }

    public String getAdapterId() {
        return adapterId;
    }

    public DeliverToAdapterRequestDto setAdapterId(String adapterId) {
        this.adapterId = adapterId;
        return this;
    }

}
