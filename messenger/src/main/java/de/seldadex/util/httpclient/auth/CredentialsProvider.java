/*
 * Declares a lookup that returns credentials for a scheme, host, port and proxy flag, or throws
 * CredentialsNotAvailableException when it has none.
 */
package de.seldadex.util.httpclient.auth;

import de.seldadex.util.httpclient.Credentials;

public interface CredentialsProvider {

    public static final String PROVIDER = "http.authentication.credential-provider";

    public abstract Credentials getCredentials(AuthScheme scheme, String host, int port, boolean proxy)
        throws CredentialsNotAvailableException;
}
