/*
 * Holds the HTTPS listener's settings: a required address and port plus five switches. These cover
 * the listener itself, SNI host verification, two client certificate options and the use of
 * partner certificates. All switches are primitive booleans, so any that a request leaves out stay
 * false. The connection is validated with the ListenerIpConnectionDto rules through @Valid.
 */
package de.callalor.xmlpipe.rest.listener.http;

import de.callalor.xmlpipe.rest.listener.common.ListenerIpConnectionDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * Holds the configuration of the HTTPS listener.
 */
@Validated
@Schema(description = "Holds the configuration of the HTTPS listener.")
public class HttpsListenerDto {

    @NotNull
    @Valid
    @Schema(description = "The listener IP address and the port number is used to receive messages from communication partners.")
    private ListenerIpConnectionDto connection;

    @Schema(description = "Set to 'true' to enable the HTTPS listener, set to 'false' to disable it.")
    private boolean enabled;

    @Schema(description = "Set to 'true' to enable SNI Host Verification for HTTPS requests, set to 'false' otherwise. " +
            "If this option is enabled you need to install a valid certificate to your system.")
    private boolean sniEnabled;

    /**
     * According to the schema text, this flag expects a certificate per partner, while
     * doClientCertificateAuth expects a CA certificate per partner. The code stores and compares
     * the two flags independently.
     */
    @Schema(description = "Set to 'true' to enable SSL client authentication for HTTPS requests, set to 'false' otherwise. " +
            "If this option is enabled you need to install a certificate for each communication partner which sends messages via HTTPS to your system.")
    private boolean doClientCertificateCheck;

    @Schema(description = "Set to 'true' to enable SSL client authentication for HTTPS requests, set to 'false' otherwise. " +
            "If this option is enabled you need to install a CA certificate for each communication partner which sends messages via HTTPS to your system.")
    private boolean doClientCertificateAuth;

    @Schema(description = "Set to 'true' to automatically use the certificates from the configured partners for SSL client authorization, " +
            "set to false to use different certificates.")
    private boolean usePartnerCertificate;

    public boolean isSniEnabled() {
        return sniEnabled;
    }

    public HttpsListenerDto setSniEnabled(boolean sniEnabled) {
        this.sniEnabled = sniEnabled;
        return this;
    }

    public ListenerIpConnectionDto getConnection() {
        return connection;
    }

    public HttpsListenerDto setConnection(ListenerIpConnectionDto connection) {
        this.connection = connection;
        return this;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public HttpsListenerDto setEnabled(boolean enabled) {
        this.enabled = enabled;
        return this;
    }

    public boolean isDoClientCertificateCheck() {
        return doClientCertificateCheck;
    }

    public HttpsListenerDto setDoClientCertificateCheck(boolean doClientCertificateCheck) {
        this.doClientCertificateCheck = doClientCertificateCheck;
        return this;
    }

    public boolean isUsePartnerCertificate() {
        return usePartnerCertificate;
    }

    public HttpsListenerDto setUsePartnerCertificate(boolean usePartnerCertificate) {
        this.usePartnerCertificate = usePartnerCertificate;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o instanceof HttpsListenerDto that) {
            // All six fields decide equality, including sniEnabled and doClientCertificateAuth.
            return enabled == that.enabled && sniEnabled == that.sniEnabled && doClientCertificateCheck == that.doClientCertificateCheck &&
                    doClientCertificateAuth == that.doClientCertificateAuth && usePartnerCertificate == that.usePartnerCertificate &&
                    Objects.equals(connection, that.connection);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Leaves out sniEnabled. Equal objects still get equal hashes because equals checks every
        // field used here, but instances differing only in sniEnabled share a hash.
        return Objects.hash(connection, enabled, doClientCertificateCheck, usePartnerCertificate, doClientCertificateAuth);
    }

    @Override
    public String toString() {
        // sniEnabled does not appear in this output, and doClientCertificateAuth is labelled
        // doClientCertificateAuthentication, so searches in logged text must use that label.
        return "HttpsListenerDto{" +
                "connection=" + connection +
                ", enabled=" + enabled +
                ", doClientCertificateCheck=" + doClientCertificateCheck +
                ", usePartnerCertificate=" + usePartnerCertificate +
                ", doClientCertificateAuthentication=" + doClientCertificateAuth +
                '}';
    }

    /**
     * The accessors for doClientCertificateAuth sit below the object methods but behave like the
     * others, and the setter returns this for chaining.
     */
    public boolean isDoClientCertificateAuth() {
        return doClientCertificateAuth;
    }

    public HttpsListenerDto setDoClientCertificateAuth(boolean doClientCertificateAuth) {
        this.doClientCertificateAuth = doClientCertificateAuth;
        return this;
    }
}
