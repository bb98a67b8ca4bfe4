/*
 * Holds the messenger's server configuration as a list of connectors. At least one connector is
 * required, and validation cascades into each connector's own constraints.
 */
package de.callalor.xmlpipe.rest.settings.server;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the server configuration of the messenger.")
public class ServerDto {

    @NotNull
    @Size(min = 1)
    @Valid
    @Schema(description = "The connector configuration for the listeners, adapters and the GUI services. You can create several connectors.")
    private List<@NotNull @Valid ConnectorDto> connectors;

    public List<ConnectorDto> getConnectors() {
        return connectors;
    }

    public ServerDto setConnectors(List<ConnectorDto> connectors) {
        // Copies into a new ArrayList so later changes to the caller's list do not affect this
        // object; a null argument throws NullPointerException here, before validation can report
        // it.
        this.connectors = new ArrayList<>(connectors);
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ServerDto serverDto)) return false;
        return Objects.equals(connectors, serverDto.connectors);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connectors);
    }

    @Override
    public String toString() {
        return "ServerDto{" +
                "connector=" + connectors +
                '}';
    }
}
