/*
 * Holds the settings for sending mail: sender address, protocol, host URI and optional
 * credentials, each set through a setter that returns this for chaining. equals, hashCode and
 * toString cover all four fields, so instances with matching values compare equal and hash alike.
 */
package de.seldadex.xmlpipe.config.model.messenger.email;

import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;

import jakarta.annotation.Nullable;

import java.net.URI;
import java.util.Objects;

public class XpEmailOutboundDto {
    private String from;
    private XpEmailOutboundProtocol protocol;
    private URI host;

    /**
     * Null when no credentials are configured; the getter carries the same annotation, so callers
     * must check for null.
     */
    @Nullable
    private XpAuthenticationDto authentication;

    public String getFrom() {
        return from;
    }

    public XpEmailOutboundDto setFrom(String from) {
        this.from = from;
        return this;
    }

    public XpEmailOutboundProtocol getProtocol() {
        return protocol;
    }

    public XpEmailOutboundDto setProtocol(XpEmailOutboundProtocol protocol) {
        this.protocol = protocol;
        return this;
    }

    public URI getHost() {
        return host;
    }

    public XpEmailOutboundDto setHost(URI host) {
        this.host = host;
        return this;
    }

    @Nullable
    public XpAuthenticationDto getAuthentication() {
        return authentication;
    }

    /**
     * Accepts null, which leaves the settings without credentials.
     */
    public XpEmailOutboundDto setAuthentication(XpAuthenticationDto authenticationDto) {
        this.authentication = authenticationDto;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XpEmailOutboundDto that)) {
            return false;
        }
        // Objects.equals lets a null authentication on both sides count as equal, and the protocol
        // is compared with == because enum constants are single instances.
        return Objects.equals(from, that.from) &&
                protocol == that.protocol &&
                Objects.equals(host, that.host) &&
                Objects.equals(authentication, that.authentication);
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, protocol, host, authentication);
    }

    @Override
    public String toString() {
        return
                "XpEmailOutboundDto{" +
                        "from='" + from + '\'' +
                        ", protocol=" + protocol +
                        ", host=" + host +
                        ", authentication=" + authentication +
                        '}';
    }
}
