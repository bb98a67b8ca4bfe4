/*
 * Describes one server connector: the protocol it speaks, the port it listens on and the set of
 * services assigned to it, with chainable setters and value-based equality over all three fields.
 */
package de.seldadex.xmlpipe.config.model.messenger.server;

import java.util.Objects;
import java.util.Set;

/**
 * Representation class for Connector DTO
 */
public class XpConnectorDto {

    private XpServerProtocol protocol;
    private Integer port;
    /**
     * Stored as handed in, not copied, so later changes to the caller's set show up here and in
     * hashCode.
     */
    private Set<XpService> services;

    public XpServerProtocol getProtocol() {
        return protocol;
    }

    public XpConnectorDto setProtocol(XpServerProtocol protocol) {
        this.protocol = protocol;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public XpConnectorDto setPort(Integer port) {
        this.port = port;
        return this;
    }

    public Set<XpService> getServices() {
        return services;
    }

    public XpConnectorDto setServices(Set<XpService> services) {
        this.services = services;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpConnectorDto that)) return false;
        // protocol is an enum, so == compares it exactly; port and services go through
        // Objects.equals, where set equality ignores order.
        return protocol == that.protocol && Objects.equals(port, that.port) && Objects.equals(services, that.services);
    }

    @Override
    public int hashCode() {
        return Objects.hash(protocol, port, services);
    }

    @Override
    public String toString() {
        return "XpConnectorDto{" +
                "protocol=" + protocol +
                ", port=" + port +
                ", services=" + services +
                '}';
    }
}
