/*
 * A mutable value holder for a host, an optional port and an authentication object, filled by
 * chaining its setters. Equality, hashing and the text form all use the same three fields. So two
 * instances built with equal values match, and they can serve as map keys while they stay
 * unchanged.
 */
package de.seldadex.xmlpipe.config.model.messenger.communication;

import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;

import java.util.Objects;

public class XpFtpProxyConfigDto {

    private String host;

    /**
     * The port is boxed, so a missing port stays null instead of becoming 0.
     */
    private Integer port;

    private XpAuthenticationDto authentication;

    public XpFtpProxyConfigDto() {
    }

    public String getHost() {
        return host;
    }

    public XpFtpProxyConfigDto setHost(String host) {
        this.host = host;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public XpFtpProxyConfigDto setPort(Integer port) {
        this.port = port;
        return this;
    }

    public XpAuthenticationDto getAuthentication() {
        return authentication;
    }

    public XpFtpProxyConfigDto setAuthentication(XpAuthenticationDto authentication) {
        this.authentication = authentication;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The pattern match rejects null and binds the cast; Objects.equals lets a field be null
        // on both sides and still match.
        if (!(o instanceof XpFtpProxyConfigDto that)) return false;
        return Objects.equals(host, that.host) && Objects.equals(port, that.port) && Objects.equals(authentication, that.authentication);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port, authentication);
    }

    @Override
    public String toString() {
        return "XpFtpProxyConfigDto{" + "host='" + host + '\'' + ", port=" + port + ", authentication=" + authentication + '}';
    }
}
