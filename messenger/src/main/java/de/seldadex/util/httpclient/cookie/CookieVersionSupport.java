/*
 * Declares an object reporting an integer cookie version and a matching Header.
 */
package de.seldadex.util.httpclient.cookie;

import de.seldadex.util.httpclient.Header;

public interface CookieVersionSupport {

    public abstract int getVersion();

    public abstract Header getVersionHeader();
}
