/*
 * Holds one configured LDAP certificate store and derives its host and port from the URL at
 * construction. Only ldap and ldaps schemes are accepted, in any letter case. Any other scheme, or
 * a missing one, throws URISyntaxException, so an object never exists for an unusable URL.
 */
package de.seldadex.xmlpipe.security.ldap;

import java.net.URI;
import java.net.URISyntaxException;

public class LdapServer {

    public static final String LDAPS = "ldaps";
    public static final String LDAP = "ldap";
    private final String host;
    private final int port;
    private final String name;
    private final String url;
    private final String baseDN;
    private final boolean enabled;
    /**
     * Milliseconds, as returned by getTimeoutInMilliseconds.
     */
    private long timeout;

    public LdapServer(String name, String url, String baseDN, boolean enabled, long timeout) throws URISyntaxException {
        this.name = name;
        this.url = url;
        this.baseDN = baseDN;
        this.enabled = enabled;
        final URI uri = new URI(url);
        // URI.getHost returns null when the URL has no host part.
        host = uri.getHost();
        if (uri.getScheme() != null && (LDAP.equalsIgnoreCase(uri.getScheme()) || LDAPS.equalsIgnoreCase(uri.getScheme()))) {
            if (uri.getPort() != -1) {
                port = uri.getPort();
            } else if (LDAPS.equalsIgnoreCase(uri.getScheme())) {
                port = 636;
            } else {
                port = 389;
            }
        } else {
            throw new URISyntaxException(url, "unknown scheme defined " + uri.getScheme());
        }
        this.timeout = timeout;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public String getBaseDN() {
        return baseDN;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public long getTimeoutInMilliseconds() {
        return timeout;
    }

    @Override
    public String toString() {
        // The timeout is left out of the string.
        return ("LdapServer{host='%s', port=%d, name='%s', url='%s', baseDN='%s', enabled=%s}").formatted(host, port, name, url, baseDN, enabled);
    }
}
