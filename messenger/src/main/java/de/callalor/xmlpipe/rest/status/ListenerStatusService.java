/*
 * Builds the listener status list by asking ListenerConfig for the status of each configured
 * endpoint, one after another, and mapping each reply into a ListenerStatusDto. The whole loop
 * runs while holding the endpoint list's monitor. An endpoint whose query throws
 * ListenerConfigException still gets an entry, but one that has only its host set. The list keeps
 * the order of the configured endpoints.
 */
package de.callalor.xmlpipe.rest.status;

import de.callalor.xmlpipe.websocket.ConfigEndpoint;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.listener.GetStatus;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import java.net.URI;
import java.time.Instant;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Service providing the status of the configured listeners
 * <p/>
 */
@Component
public class ListenerStatusService {

    /**
     * Marker the listener sends when no proxy is in use; it is mapped to a null httpProxyServer.
     */
    public static final String NA = "---";

    private final ListenerConfig listenerConfig;

    /**
     * Taken once at construction; each call iterates this same list object.
     */
    private final List<ConfigEndpoint> configEndpoints;

    public ListenerStatusService(final ListenerConfig listenerConfig) {
        this.listenerConfig = listenerConfig;
        this.configEndpoints = listenerConfig.getConfigEndpoints();
    }

    /**
     * Queries every configured listener for its current status
     *
     * @return Listener status per config endpoint
     */
    public List<ListenerStatusDto> getListenerStatus() {
        List<ListenerStatusDto> listenerStatusDtos = new ArrayList<>();
        // Changes made by code that synchronizes on the same list object cannot interleave with
        // this loop; all remote status queries also run while the lock is held.
        synchronized (configEndpoints) {
            for (ConfigEndpoint configEndpoint : configEndpoints) {
                // URI.create throws IllegalArgumentException for a malformed URL. That exception
                // is not caught here, so it aborts the whole call.
                URI uri = URI.create(configEndpoint.getUrl());
                try {
                    GetStatus status = listenerConfig.getStatus(configEndpoint);
                    // Raw values are converted here: uptime becomes seconds, a lastMessageTime of
                    // 0 becomes null, and "na" and NA become null. A non-numeric message count
                    // makes Long.parseLong throw NumberFormatException, which is not caught.
                    listenerStatusDtos.add(new ListenerStatusDto()
                            .setHost(uri.getHost() + ":" + uri.getPort())
                            .setVersion(status.getListenerVersion())
                            .setUptime((System.currentTimeMillis() - status.getUptime()) / 1000)
                            .setHttp(status.getHttp())
                            .setHttps(status.getHttps())
                            .setHttpsClientCertificateCheckEnabled(Boolean.parseBoolean(status.getHttpsClientCertCheck()))
                            .setHttpsClientCertificateAuthEnabled(Boolean.parseBoolean(status.getHttpsClientCertAuth()))
                            .setTotalMessageCount(Long.parseLong(status.getMessageCount()))
                            .setLastMessageReceivedAt(status.getLastMessageTime() != 0
                                ? Instant.ofEpochMilli(status.getLastMessageTime()).atOffset(ZoneOffset.UTC)
                                : null)
                            .setLastMessageOriginIp(status.getLastMessageIP().equals("na") ? null : status.getLastMessageIP())
                            .setHttpProxyServer(status.getProxy().equals(NA) ? null : status.getProxy())
                    );
                } catch (ListenerConfigException e) {
                    // Only ListenerConfigException is caught, so the endpoint stays visible with
                    // uptime 0 instead of being dropped.
                    listenerStatusDtos.add(new ListenerStatusDto()
                            .setHost(uri.getHost() + ":" + uri.getPort())
                    );
                }
            }
            return listenerStatusDtos;
        }
    }
}
