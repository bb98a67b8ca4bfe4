/*
 * Holds the listener part of the configuration, with one optional proxy, one web (HTTP/HTTPS) and
 * one FTP sub-configuration, each filled in through chained setters. Bean validation checks it in
 * two layers. @Valid cascades into each nested object that is not null, and the two class-level
 * constraints compare the parts with each other. Those constraints require at least one enabled
 * web or FTP listener and forbid two enabled endpoints on the same IP and port.
 */
package de.callalor.xmlpipe.rest.listener;

import de.callalor.xmlpipe.rest.listener.ftp.FtpListenerDto;
import de.callalor.xmlpipe.rest.listener.http.WebListenerDto;
import de.callalor.xmlpipe.rest.listener.proxy.ListenerProxyDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * These constraints are checked against the whole object because a missing listener or a port
 * collision only shows when the nested parts are compared. Their validators in this package treat
 * a null part as an absent, disabled listener.
 */
@Validated
@ListenerConfigurationDtoMinimalListenerConstraint
@ListenerConfigurationDtoIpCollisionConstraint
@Schema(description = "Holds the configuration of a listener.")
public class ListenerConfigurationDto {
    @Valid
    @Schema(description = "The configuration of the listener proxy. Make sure that the firewall allows connections from the messenger to the HTTP proxy server.")
    private ListenerProxyDto listenerProxy;

    @Valid
    @Schema(description = "The configuration of the HTTP and HTTPS listeners.")
    private WebListenerDto webListener;

    @Valid
    @Schema(description = "The configuration of the FTP listener.")
    private FtpListenerDto ftpListener;

    /**
     * Leaves all three parts null, which the minimal-listener constraint rejects until an enabled
     * web or FTP listener is set.
     */
    public ListenerConfigurationDto() {
        /* empty default constructor */
    }

    public ListenerProxyDto getListenerProxy() {
        return listenerProxy;
    }

    /**
     * Each setter returns this, so a whole configuration can be built in one chained expression.
     */
    public ListenerConfigurationDto setListenerProxy(ListenerProxyDto listenerProxy) {
        this.listenerProxy = listenerProxy;
        return this;
    }

    public WebListenerDto getWebListener() {
        return webListener;
    }

    public ListenerConfigurationDto setWebListener(WebListenerDto webListener) {
        this.webListener = webListener;
        return this;
    }

    public FtpListenerDto getFtpListener() {
        return ftpListener;
    }

    public ListenerConfigurationDto setFtpListener(FtpListenerDto ftpListener) {
        this.ftpListener = ftpListener;
        return this;
    }

    /**
     * Equality and the hash code both cover all three parts by value, so two separately built
     * configurations are equal when their nested objects are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ListenerConfigurationDto)) {
            return false;
        }
        ListenerConfigurationDto that = (ListenerConfigurationDto) o;
        return Objects.equals(listenerProxy, that.listenerProxy) && Objects.equals(webListener, that.webListener) && Objects.equals(ftpListener, that.ftpListener);
    }

    @Override
    public int hashCode() {
        return Objects.hash(listenerProxy, webListener, ftpListener);
    }

    @Override
    public String toString() {
        return "ListenerConfigurationDto{" +
                "listenerProxy=" + listenerProxy +
                ", webListener=" + webListener +
                ", ftpListener=" + ftpListener +
                '}';
    }
}
