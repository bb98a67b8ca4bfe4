/*
 * Declares an authentication scheme that is fed a challenge string and then exposes its scheme
 * name, named parameters, realm, identifier, connection-based flag and completion state.
 */
package de.seldadex.util.httpclient.auth;

import de.seldadex.util.httpclient.Credentials;
import de.seldadex.util.httpclient.HttpMethod;

public interface AuthScheme {

    public abstract void processChallenge(String challenge)
        throws MalformedChallengeException;

    public abstract String getSchemeName();

    public abstract String getParameter(String name);

    public abstract String getRealm();

    public abstract String getID();

    public abstract boolean isConnectionBased();

    public abstract boolean isComplete();

    /**
     * Both overloads build an authorization string from credentials: one from a method name and
     * URI, the other from an HttpMethod object; either may throw AuthenticationException.
     */
    public abstract String authenticate(Credentials credentials, String method, String uri)
        throws AuthenticationException;

    public abstract String authenticate(Credentials credentials, HttpMethod httpMethod)
        throws AuthenticationException;
}
