/*
 * Groups the FTP listener settings: the service address and port, an on/off switch, and the data
 * channel with its logins. Both nested objects are required and, through @Valid, validated with
 * their own rules, so a request fails if, for example, the service port is 0 or the data port
 * range is inverted. equals, hashCode and toString cover all three fields and defer to the nested
 * DTOs' own implementations, so equality reaches down to the individual logins.
 */
package de.callalor.xmlpipe.rest.listener.ftp;

import de.callalor.xmlpipe.rest.listener.common.ListenerIpConnectionDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * Holds the configuration of the FTP listener.
 */
@Validated
@Schema(description = "Holds the configuration of the FTP listener.")
public class FtpListenerDto {

    @NotNull
    @Valid
    @Schema(description = "The service connection configuration of the FTP listener.")
    private ListenerIpConnectionDto serviceConnection;

    @Schema(description = "Set to 'true' to enable the FTP listener, set to 'false' to disable it.")
    private boolean enabled;

    @NotNull
    @Valid
    @Schema(description = "The FTP data connection configuration.")
    private FtpDataConnectionDto dataConnection;

    public ListenerIpConnectionDto getServiceConnection() {
        return serviceConnection;
    }

    public FtpListenerDto setServiceConnection(ListenerIpConnectionDto serviceConnection) {
        this.serviceConnection = serviceConnection;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public FtpListenerDto setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public FtpDataConnectionDto getDataConnection() {
        return dataConnection;
    }

    public FtpListenerDto setDataConnection(FtpDataConnectionDto dataConnection) {
        this.dataConnection = dataConnection;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof FtpListenerDto that) {
            return enabled == that.enabled && Objects.equals(serviceConnection, that.serviceConnection) && Objects.equals(dataConnection, that.dataConnection);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Objects.hash(serviceConnection, enabled, dataConnection);
    }

    @Override
    public String toString() {
        return "FtpListenerDto{" +
                "serviceConnection=" + serviceConnection +
                ", enabled=" + enabled +
                ", dataConnection=" + dataConnection +
                '}';
    }
}
