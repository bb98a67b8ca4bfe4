/*
 * Holds an LDAP proxy host and port, either of which may be null, with chained setters and equals,
 * hashCode and toString that use both fields.
 */
package de.seldadex.xmlpipe.config.model.messenger.communication;

import java.util.Objects;

/**
 * LDAP proxy settings: host and port only, without authentication.
 */
public class XpLdapProxyConfigDto {

    private String host;

    /**
     * An Integer rather than an int, so an unset port stays null instead of reading as 0; no range
     * check is made.
     */
    private Integer port;

    public String getHost() {
        return host;
    }

    public XpLdapProxyConfigDto setHost(String host) {
        this.host = host;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public XpLdapProxyConfigDto setPort(Integer port) {
        this.port = port;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XpLdapProxyConfigDto that)) {
            return false;
        }
        return Objects.equals(host, that.host) && Objects.equals(port, that.port);
    }

    @Override
    public int hashCode() {
        return Objects.hash(host, port);
    }

    @Override
    public String toString() {
        return "XpLdapProxyConfigDto{host='" + host + "', port=" + port + '}';
    }
}
