/*
 * Carries the address and port a listener binds to, checked by Jakarta Bean Validation when a
 * caller validates it: the ip must be non-blank, at most 1024 characters and pass the
 * IP-or-asterisk constraint, and the port must be present and lie in 1..65535. The HTTP, HTTPS and
 * FTP listener DTOs here embed it with @Valid, so these rules run when those are validated.
 * Setters return this for chaining, and equals and hashCode use both fields.
 */
package de.callalor.xmlpipe.rest.listener.common;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.IpAddressOrAsteriskConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * Holds the configuration of a connection to a listener.
 */
@Validated
@Schema(description = "Holds the configuration of a connection to a listener.")
public class ListenerIpConnectionDto {

    @NotBlank
    @Size(max = 1024)
    @IpAddressOrAsteriskConstraint
    @Schema(description = "The IP address of the listener to connect. The asterisk (*) as value for the ip accepts incoming connections " +
            "on all available IP addresses on the specified port number.")
    @TrimmedField
    private String ip;

    @NotNull
    @Min(1)
    @Max(65535)
    @Schema(description = "The port of the listener to connect.")
    private Integer port;

    public String getIp() {
        return ip;
    }

    public ListenerIpConnectionDto setIp(String ip) {
        this.ip = ip;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public ListenerIpConnectionDto setPort(Integer port) {
        this.port = port;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof ListenerIpConnectionDto that) {
            return Objects.equals(ip, that.ip) && Objects.equals(port, that.port);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(ip, port);
    }

    @Override
    public String toString() {
        return "ListenerIpConnectionDto{" +
                "ip='" + ip + '\'' +
                ", port=" + port +
                '}';
    }
}
