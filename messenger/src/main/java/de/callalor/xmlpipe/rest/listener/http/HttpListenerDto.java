/*
 * Holds the plain HTTP listener's settings: a required address and port plus an on/off switch. The
 * connection is validated through @Valid with the ListenerIpConnectionDto rules, so "*" is
 * accepted as the ip and a port outside 1..65535 is rejected. Both fields take part in equals and
 * hashCode.
 */
package de.callalor.xmlpipe.rest.listener.http;

import de.callalor.xmlpipe.rest.listener.common.ListenerIpConnectionDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * Holds the configuration of the HTTP listener.
 */
@Validated
@Schema(description = "Holds the configuration of the HTTP listener.")
public class HttpListenerDto {

    @NotNull
    @Valid
    @Schema(description = "The listener IP address and the port number is used to receive messages from communication partners.")
    private ListenerIpConnectionDto connection;

    @Schema(description = "Set to 'true' to enable the HTTP listener, set to 'false' to disable it.")
    private boolean enabled;

    public ListenerIpConnectionDto getConnection() {
        return connection;
    }

    public HttpListenerDto setConnection(ListenerIpConnectionDto connection) {
        this.connection = connection;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public HttpListenerDto setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // Compares the boolean first, then the connection through its own equals.
        if (o instanceof HttpListenerDto that) {
            return enabled == that.enabled && Objects.equals(connection, that.connection);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(connection, enabled);
    }

    @Override
    public String toString() {
        return "HttpListenerDto{" +
                "connection=" + connection +
                ", enabled=" + enabled +
                '}';
    }
}
