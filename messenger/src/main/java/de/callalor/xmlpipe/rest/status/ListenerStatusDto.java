/*
 * Holds the JSON shape of one listener's status as ListenerStatusService fills it and the listener
 * status endpoint returns it. Every setter returns this, so the service builds each instance in
 * one chained expression. When a listener cannot be queried, only the host is set, and all other
 * fields keep their Java defaults.
 */
package de.callalor.xmlpipe.rest.status;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.OffsetDateTime;

/**
 * Null strings and a null lastMessageReceivedAt are left out of the JSON. The long and boolean
 * fields are always written, so an unreachable listener still shows uptime 0, totalMessageCount 0
 * and both flags false.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Status.Listener", description = "Status information of the listener")
public class ListenerStatusDto {

    @Schema(description = "Host of the Listener installation")
    private String host;

    @Schema(description = "Version of the Listener installation")
    @TrimmedField()
    private String version;

    /**
     * The service computes this as (now in millis - the listener's reported uptime value) / 1000,
     * using integer division. For example, 1,000,000 - 880,000 gives 120. The controller treats
     * any value above 0 as a connected listener.
     */
    @Schema(description = "Uptime of the Listener, measured in seconds")
    private long uptime;

    @Schema(description = "HTTP listening address and port. Format is 'address:port' or 'deactivated' when http is disabled")
    @TrimmedField()
    private String http;

    @Schema(description = "HTTPS listening address and port. Format is 'address:port' or 'deactivated' when https is disabled")
    @TrimmedField()
    private String https;

    /**
     * Parsed with Boolean.parseBoolean, so any text other than "true" (in any letter case),
     * including null, becomes false.
     */
    @Schema(description = "Status of the https client certificate check. Only valid when HTTPS listening address and port is enabled")
    private boolean httpsClientCertificateCheckEnabled;

    /**
     * Derived the same way as the certificate check flag, so an unrecognised value also reads as
     * false.
     */
    @Schema(description = "Status of the https client authentication. Only valid when HTTPS listening address and port is enabled")
    private boolean httpsClientCertificateAuthEnabled;

    /**
     * Parsed from the listener's text with Long.parseLong in the service.
     */
    @Schema(description = "Number of messages received since start of the listener")
    private long totalMessageCount;

    /**
     * Serialised with millisecond precision and an offset. The service always supplies UTC, so the
     * offset prints as Z, and the field is null when the listener reports a time of 0.
     */
    @Schema(description = "Timestamp when the last message was received")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    private OffsetDateTime lastMessageReceivedAt;

    /**
     * Set to null, and therefore omitted, when the listener reports "na".
     */
    @Schema(description = "IP Address of the origin of the last message")
    @TrimmedField()
    private String lastMessageOriginIp;

    /**
     * Set to null, and therefore omitted, when the listener reports ListenerStatusService.NA.
     */
    @Schema(description = "Address and port of the used http proxy server. Format is 'address:port'")
    @TrimmedField()
    private String httpProxyServer;

    /**
     * Setters return this so calls can be chained.
     */
    public String getVersion() {
        return version;
    }

    public ListenerStatusDto setVersion(String version) {
        this.version = version;
        return this;
    }

    public long getUptime() {
        return uptime;
    }

    public ListenerStatusDto setUptime(long uptime) {
        this.uptime = uptime;
        return this;
    }

    public String getHttp() {
        return http;
    }

    public ListenerStatusDto setHttp(String http) {
        this.http = http;
        return this;
    }

    public String getHttps() {
        return https;
    }

    public ListenerStatusDto setHttps(String https) {
        this.https = https;
        return this;
    }

    public boolean isHttpsClientCertificateCheckEnabled() {
        return httpsClientCertificateCheckEnabled;
    }

    public ListenerStatusDto setHttpsClientCertificateCheckEnabled(boolean httpsClientCertificateCheckEnabled) {
        this.httpsClientCertificateCheckEnabled = httpsClientCertificateCheckEnabled;
        return this;
    }

    public long getTotalMessageCount() {
        return totalMessageCount;
    }

    public ListenerStatusDto setTotalMessageCount(long totalMessageCount) {
        this.totalMessageCount = totalMessageCount;
        return this;
    }

    public OffsetDateTime getLastMessageReceivedAt() {
        return lastMessageReceivedAt;
    }

    public ListenerStatusDto setLastMessageReceivedAt(OffsetDateTime lastMessageReceivedAt) {
        this.lastMessageReceivedAt = lastMessageReceivedAt;
        return this;
    }

    public String getLastMessageOriginIp() {
        return lastMessageOriginIp;
    }

    public ListenerStatusDto setLastMessageOriginIp(String lastMessageOriginIp) {
        this.lastMessageOriginIp = lastMessageOriginIp;
        return this;
    }

    public String getHttpProxyServer() {
        return httpProxyServer;
    }

    public ListenerStatusDto setHttpProxyServer(String httpProxyServer) {
        this.httpProxyServer = httpProxyServer;
        return this;
    }

    public boolean isHttpsClientCertificateAuthEnabled() {
        return httpsClientCertificateAuthEnabled;
    }

    public ListenerStatusDto setHttpsClientCertificateAuthEnabled(boolean httpsClientCertificateAuthEnabled) {
        this.httpsClientCertificateAuthEnabled = httpsClientCertificateAuthEnabled;
        return this;
    }

    public String getHost() {
        return host;
    }

    public ListenerStatusDto setHost(String host) {
        this.host = host;
        return this;
    }
}
