package de.seldadex.xmlpipe.messenger.transport;

import java.net.http.HttpClient;
import java.util.ArrayList;
import java.util.List;

/**
 * configuration for {@link java.net.http.HttpClient}
 * @param    tls12Enabled whether to use TLS 1.2 protocol
 * @param    tls13Enabled whether to use TLS 1.3 protocol
 * @param    http20Enabled whether to use HTTP 2.0
 * @param sslCertificateCheck whether to check SSL certificates
 */
public record HttpClientSettings(boolean tls12Enabled, boolean tls13Enabled, boolean http20Enabled, boolean sslCertificateCheck) {
    /**
     * convenience constructor with SSL certificate check enabled
     * @param tls12Enabled whether to use TLS 1.2 protocol
     * @param tls13Enabled whether to use TLS 1.3 protocol
     * @param http20Enabled whether to use HTTP 2.0
     */
    public HttpClientSettings(boolean tls12Enabled, boolean tls13Enabled, boolean http20Enabled) {
        // The short form always enables the SSL certificate check.
        this(tls12Enabled, tls13Enabled, http20Enabled, true);
    }

    /**
     * configuration for {@link java.net.http.HttpClient}
     * @param    tls12Enabled whether to use TLS 1.2 protocol
     * @param    tls13Enabled whether to use TLS 1.3 protocol
     * @param    http20Enabled whether to use HTTP 2.0
     * @param sslCertificateCheck whether to check SSL certificates
     */
    public HttpClientSettings {
        // If both flags are false, both are switched on, so tlsProtocols() is never empty. For
        // example, (false, false, true) yields ["TLSv1.3", "TLSv1.2"].
        if (!tls12Enabled && !tls13Enabled) {
            // Default to use both protocols if not set
            tls12Enabled = true;
            tls13Enabled = true;
        }
    }

    /**
     * TLS 1.3 is listed before TLS 1.2 when both are enabled.
     */
    public String[] tlsProtocols() {
        final List<String> protocols = new ArrayList<>();
        if (tls13Enabled) {
            protocols.add("TLSv1.3");
        }
        if (tls12Enabled) {
            protocols.add("TLSv1.2");
        }
        return protocols.toArray(String[]::new);
    }

    public HttpClient.Version preferredHttpVersion() {
        // HTTP_2 is only a preference, since java.net.http falls back to HTTP/1.1 when the server
        // does not support it. false requests HTTP/1.1 only.
        return http20Enabled ? HttpClient.Version.HTTP_2 : HttpClient.Version.HTTP_1_1;
    }
}
