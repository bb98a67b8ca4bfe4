/*
 * Describes one server connector: the protocol it is reached by, the port it listens on, and the
 * non-empty set of services it serves. Constraints are checked on validation, setters return this
 * for chaining, and equality covers all three fields.
 */
package de.callalor.xmlpipe.rest.settings.server;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Objects;
import java.util.Set;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the information about a connector for the server configuration of the messenger.")
public class ConnectorDto {

    @NotNull
    @Schema(description = "The protocol to reach the connector.")
    private ServerProtocol protocol;

    @NotNull
    @Min(1)
    @Max(65535)
    @Schema(description = "The port on which the connector should run.")
    private Integer port;

    /**
     * At least one service is required, and because this is a Set a service listed twice counts
     * only once.
     */
    @NotNull
    @Size(min = 1)
    @Schema(description = "A list of services to be served by the connector.")
    private Set<Service> services;

    public ServerProtocol getProtocol() {
        return protocol;
    }

    public ConnectorDto setProtocol(ServerProtocol protocol) {
        this.protocol = protocol;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public ConnectorDto setPort(Integer port) {
        this.port = port;
        return this;
    }

    public Set<Service> getServices() {
        return services;
    }

    /**
     * Stores the caller's set reference as given, so later changes to that set show through this
     * object.
     */
    public ConnectorDto setServices(Set<Service> services) {
        this.services = services;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ConnectorDto that)) return false;
        // Enum constants are compared by identity with ==, which is enough because each constant
        // exists only once.
        return protocol == that.protocol && Objects.equals(port, that.port) && Objects.equals(services, that.services);
    }

    @Override
    public int hashCode() {
        return Objects.hash(protocol, port, services);
    }

    @Override
    public String toString() {
        return "ConnectorDto{" +
                "protocol=" + protocol +
                ", port=" + port +
                ", services=" + services +
                '}';
    }
}
