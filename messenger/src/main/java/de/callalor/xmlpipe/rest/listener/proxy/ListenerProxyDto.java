/*
 * Holds a listener proxy's settings: a connection that must be present and is validated down into
 * its own fields, and an on/off flag. Each setter returns the same instance, so calls can be
 * chained. equals and hashCode both use the two fields, so instances with equal connections and
 * the same flag compare equal and hash alike.
 */
package de.callalor.xmlpipe.rest.listener.proxy;

import de.callalor.xmlpipe.rest.listener.common.ListenerIpConnectionDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the configuration of the listener proxy.")
public class ListenerProxyDto {

    @NotNull
    @Valid
    @Schema(description = "The connection configuration of the listener proxy.")
    private ListenerIpConnectionDto connection;

    /**
     * A primitive boolean, so an instance whose flag is never set reads as false, meaning
     * disabled.
     */
    @Schema(description = "Set to 'true' to enable the proxy, set to 'false' to disable it.")
    private boolean enabled;

    public ListenerIpConnectionDto getConnection() {
        return connection;
    }

    public ListenerProxyDto setConnection(ListenerIpConnectionDto connection) {
        this.connection = connection;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public ListenerProxyDto setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern-matching instanceof returns false for null and for unrelated types.
        if (!(o instanceof ListenerProxyDto that)) return false;
        // Objects.equals lets two null connections count as equal.
        return enabled == that.enabled && Objects.equals(connection, that.connection);
    }

    @Override
    public int hashCode() {
        return Objects.hash(connection, enabled);
    }

    @Override
    public String toString() {
        return "ListenerProxyDto{" +
                "connection=" + connection +
                ", enabled=" + enabled +
                '}';
    }
}
