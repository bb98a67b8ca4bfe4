/*
 * Resolves every host name to one fixed address while keeping the requested name on the returned
 * InetAddress, so no DNS lookup for that host happens and connections reach the fixed address.
 */
package de.seldadex.xmlpipe.security.ldap;

import com.unboundid.ldap.sdk.NameResolver;
import com.unboundid.util.Nullable;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ProxyNameResolver extends NameResolver {
    @Override
    public InetAddress getByName(@Nullable final String host) throws UnknownHostException, SecurityException {
        byte[] address = InetAddress.getByName("203.0.113.1").getAddress();
        return InetAddress.getByAddress(host, address);
    }

    @Override
    public void toString(StringBuilder buffer) {
        buffer.append("ProxyNameResolver()");
    }
}
