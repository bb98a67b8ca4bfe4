/*
 * Holds an adapter status and its message as an immutable pair. Both fields are final, are set
 * once by the constructor and are read only through the getters.
 */
package de.callalor.xmlpipe.rest.adapter;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Result of an adapter status request: OK or DOWN with the adapter's message.
 */
@Schema(description = "The status of an adapter")
public class AdapterStatusDto {

    public enum Status {
        OK, DOWN
    }

    @Schema(description = "The status of the adapter")
    private final Status status;

    @Schema(description = "The message the adapter returned with its status")
    private final String message;

    /**
     * Neither argument is checked, so a null status or message is stored and returned as given.
     */
    public AdapterStatusDto(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
