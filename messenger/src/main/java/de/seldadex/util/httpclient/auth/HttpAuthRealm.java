/*
 * Builds an AuthScope from host and realm alone, passing port -1 and ANY_SCHEME.
 */
package de.seldadex.util.httpclient.auth;

public class HttpAuthRealm extends AuthScope {

    public HttpAuthRealm(String host, String realm) {
        super(host, -1, realm, ANY_SCHEME);
    }
}
