/*
 * Holds the settings for receiving mail: protocol, host URI, polling interval, credentials and
 * inbox folder name, each set through a setter that returns this so calls can be chained. Every
 * field starts out null and may stay null. equals, hashCode and toString all cover the same five
 * fields, so any two instances with matching values compare equal and hash alike.
 */
package de.seldadex.xmlpipe.config.model.messenger.email;

import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;

import java.net.URI;
import java.util.Objects;

public class XpEmailInboundDto {
    private XpEmailInboundProtocol protocol;
    private URI host;
    /**
     * A wrapper Integer, so it can be null when no interval is set.
     */
    private Integer interval;
    private XpAuthenticationDto authentication;
    private String inboxFolderName;


    public XpEmailInboundProtocol getProtocol() {
        return protocol;
    }

    public XpEmailInboundDto setProtocol(XpEmailInboundProtocol protocol) {
        this.protocol = protocol;
        return this;
    }

    public URI getHost() {
        return host;
    }

    public XpEmailInboundDto setHost(URI host) {
        this.host = host;
        return this;
    }

    public Integer getInterval() {
        return interval;
    }

    public XpEmailInboundDto setInterval(Integer interval) {
        this.interval = interval;
        return this;
    }

    public XpAuthenticationDto getAuthentication() {
        return authentication;
    }

    public XpEmailInboundDto setAuthentication(XpAuthenticationDto authentication) {
        this.authentication = authentication;
        return this;
    }

    public String getInboxFolderName() {
        return inboxFolderName;
    }

    public XpEmailInboundDto setInboxFolderName(String inboxFolderName) {
        this.inboxFolderName = inboxFolderName;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XpEmailInboundDto that)) {
            return false;
        }
        // Compares the protocol with == because enum constants are single instances, while the
        // other fields go through Objects.equals, which treats two nulls as equal.
        return protocol == that.protocol &&
                Objects.equals(host, that.host) &&
                Objects.equals(interval, that.interval) &&
                Objects.equals(authentication, that.authentication) &&
                Objects.equals(inboxFolderName, that.inboxFolderName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(protocol, host, interval, authentication, inboxFolderName);
    }

    @Override
    public String toString() {
        // Prints every field, including the authentication object through its own toString.
        return
                "XpEmailInboundDto{" +
                        "protocol=" + protocol +
                        ", host=" + host +
                        ", interval=" + interval +
                        ", authentication=" + authentication +
                        ", inboxFolderName='" + inboxFolderName + '\'' +
                        '}';
    }
}
