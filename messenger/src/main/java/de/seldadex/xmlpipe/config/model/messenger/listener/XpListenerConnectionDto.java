/*
 * Carries the settings of one listener connection: an enabled flag, host, port, an SSL flag and a
 * number of data connections. Each setter returns this so settings can be chained. equals,
 * hashCode and toString all read the same five values, so equal objects get equal hashes.
 */
package de.seldadex.xmlpipe.config.model.messenger.listener;

import java.util.Objects;

/**
 * DTO for configuration of a listner
 */
public class XpListenerConnectionDto {
    private boolean enabled;
    private String host;
    /**
     * Boxed Integer, so port and numberOfDataConnections stay null until set, while the two
     * boolean flags default to false.
     */
    private Integer port;
    private boolean useSsl;
    private Integer numberOfDataConnections;

    public boolean isEnabled() {
        return enabled;
    }

    public XpListenerConnectionDto setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public String getHost() {
        return host;
    }

    public XpListenerConnectionDto setHost(String host) {
        this.host = host;
        return this;
    }

    public Integer getPort() {
        return port;
    }

    public XpListenerConnectionDto setPort(Integer port) {
        this.port = port;
        return this;
    }

    public boolean isUseSsl() {
        return useSsl;
    }

    public XpListenerConnectionDto setUseSsl(boolean useSsl) {
        this.useSsl = useSsl;
        return this;
    }

    public Integer getNumberOfDataConnections() {
        return numberOfDataConnections;
    }

    public XpListenerConnectionDto setNumberOfDataConnections(Integer numberOfDataConnections) {
        this.numberOfDataConnections = numberOfDataConnections;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpListenerConnectionDto)) return false;
        XpListenerConnectionDto that = (XpListenerConnectionDto) o;
        // Compares through the getters rather than the fields, so a subclass that overrides a
        // getter changes equality. A null host, port or data connection count matches only another
        // null.
        return isEnabled() == that.isEnabled() &&
                isUseSsl() == that.isUseSsl() &&
                Objects.equals(getHost(), that.getHost()) &&
                Objects.equals(getPort(), that.getPort()) &&
                Objects.equals(getNumberOfDataConnections(), that.getNumberOfDataConnections());
    }

    @Override
    public int hashCode() {
        // Objects.hash counts a null host, port or count as 0, so unset values still hash without
        // error.
        return Objects.hash(isEnabled(), getHost(), getPort(), isUseSsl(), getNumberOfDataConnections());
    }

    @Override
    public String toString() {
        return "XpListenerConnectionDto{" +
                "enabled=" + enabled +
                ", host='" + host + '\'' +
                ", port=" + port +
                ", useSsl=" + useSsl +
                ", numberOfDataConnections=" + numberOfDataConnections +
                '}';
    }
}
