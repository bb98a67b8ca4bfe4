/*
 * Carries the HTTP proxy settings of the communication configuration: one or more proxy hosts in a
 * single comma-separated string, a shared port, optional authentication and NT domain, and a list
 * of addresses that bypass the proxy. Bean Validation annotations on the fields define what a
 * valid value looks like, and HttpProxyHostsValidator checks the host string further. The fluent
 * setters return the same instance, so calls can be chained.
 */
package de.callalor.xmlpipe.rest.settings.communication;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;
import de.callalor.xmlpipe.rest.settings.validation.HttpProxyHostsConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(
    description = "Holds the information about HTTP proxy configuration for the communication configuration of the messenger.")
public class HttpProxyConfigDto {
    /**
     * Besides the 1024-character cap, the host constraint splits the string into tokens. It
     * rejects more than 10 tokens, any token over 253 characters, case-insensitive repeats such as
     * "Proxy1,proxy1", and tokens that are neither a host name, an IPv4 address nor a parseable
     * IPv6 literal.
     */
    @NotBlank
    @Size(max = 1024)
    @HttpProxyHostsConstraint
    @Schema(description = "One or more IP addresses or host names of your HTTP proxy servers, separated by commas "
                                  + "(at most 10, without port). All proxy servers share the port, authentication, "
                                  + "NT domain and bypass list. Requests are distributed round-robin over the "
                                  + "reachable proxy servers; an unreachable proxy server is skipped and the "
                                  + "transmission is retried on another proxy server.")
    @TrimmedField
    private String host;

    @NotNull
    @Min(1)
    @Max(65535)
    @Schema(description = "The port of your HTTP proxy server, shared by all proxy servers.")
    private Integer port;

    @Valid
    @Schema(description = "The authentication information of your HTTP proxy server if required.")
    private AuthenticationDto authentication;

    @Size(max = 1024)
    @Schema(description = "The NT domain of your HTTP proxy server.")
    @TrimmedField
    private String ntDomain;

    @NotNull
    @Schema(description = "A list of IPs or fully qualified hostnames which shall be ignored for the communication "
                                  + "via proxy.")
    private List<@NotBlank @Size(max = 1024) String> bypassProxyFor;

    public String getHost() {
        return host;
    }

    public HttpProxyConfigDto setHost(final String host) {
        this.host = host;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public HttpProxyConfigDto setPort(final Integer port) {
        this.port = port;
        return this;
    }

    public AuthenticationDto getAuthentication() {
        return authentication;
    }

    public HttpProxyConfigDto setAuthentication(final AuthenticationDto authentication) {
        this.authentication = authentication;
        return this;
    }

    public String getNtDomain() {
        return ntDomain;
    }

    public HttpProxyConfigDto setNtDomain(final String ntDomain) {
        this.ntDomain = ntDomain;
        return this;
    }

    public List<String> getBypassProxyFor() {
        return bypassProxyFor;
    }

    public HttpProxyConfigDto setBypassProxyFor(final List<String> bypassProxyFor) {
        // Stores a copy, so later changes to the caller's list do not reach this object; a null
        // argument makes the ArrayList constructor throw NullPointerException.
        this.bypassProxyFor = new ArrayList<>(bypassProxyFor);
        return this;
    }

    @Override
    public boolean equals(final Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof final HttpProxyConfigDto that) {
            // bypassProxyFor is compared with List.equals, so the same entries in another order
            // make the objects unequal.
            return Objects.equals(host, that.host) &&
                           Objects.equals(port, that.port) &&
                           Objects.equals(authentication, that.authentication) &&
                           Objects.equals(ntDomain, that.ntDomain) &&
                           Objects.equals(bypassProxyFor, that.bypassProxyFor);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Hashes the same five fields that equals compares, which keeps equal objects at equal
        // hash codes.
        return Objects.hash(host, port, authentication, ntDomain, bypassProxyFor);
    }

    @Override
    public String toString() {
        return "HttpProxyConfigDto{" +
                       "host='" + host + '\'' +
                       ", port=" + port +
                       ", authentication=" + authentication +
                       ", ntDomain='" + ntDomain + '\'' +
                       ", bypassProxyFor=" + bypassProxyFor +
                       '}';
    }
}
