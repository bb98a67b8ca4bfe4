/*
 * Looks up X.509 user certificates and certificate revocation lists on LDAP directories.
 * Certificate searches run on a connection pool per host, built lazily on first use and shared
 * through a concurrent map, while CRL fetches open a single connection from an LDAP URL and close
 * it afterwards. Both paths build connections through getLdapConnection, which chooses TLS and an
 * optional HTTP proxy from the configuration. resetConnections closes and forgets all pools, so
 * the next search builds new ones.
 */
package de.seldadex.xmlpipe.security.ldap;

import com.unboundid.ldap.sdk.Control;
import com.unboundid.ldap.sdk.Filter;
import com.unboundid.ldap.sdk.LDAPConnection;
import com.unboundid.ldap.sdk.LDAPConnectionOptions;
import com.unboundid.ldap.sdk.LDAPConnectionPool;
import com.unboundid.ldap.sdk.LDAPException;
import com.unboundid.ldap.sdk.LDAPURL;
import com.unboundid.ldap.sdk.PruneUnneededConnectionsLDAPConnectionPoolHealthCheck;
import com.unboundid.ldap.sdk.RootDSE;
import com.unboundid.ldap.sdk.SearchRequest;
import com.unboundid.ldap.sdk.SearchResult;
import com.unboundid.ldap.sdk.SearchResultEntry;
import com.unboundid.ldap.sdk.SearchScope;
import com.unboundid.ldap.sdk.controls.SimplePagedResultsControl;
import com.unboundid.util.ssl.HostNameSSLSocketVerifier;

import de.seldadex.xmlpipe.config.MessengerConfig;

import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.NoSuchProviderException;
import java.security.cert.CRLException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509CRL;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class LdapConnectionPool {

    private static final Logger LOG = LogManager.getLogger("Messenger." + LdapConnectionPool.class.getName());

    private final CertificateFactory certificateFactory;
    private final LdapSSLSocketFactory ldapSSLSocketFactory;

    private final MessengerConfig messengerConfig;

    /**
     * Keyed by host name only, so servers that share a host share whichever pool was created first
     * for it, whatever their port or base DN.
     */
    private final Map<String, LDAPConnectionPool> ldapPools = new ConcurrentHashMap<>();

    /**
     * Used as the cn value by the two-argument overload; it is placed in the filter as it is, so
     * its asterisks act as LDAP wildcards.
     */
    private static final String DEFAULT_CN = "*.EMT.MAK*";

    /**
     * Entries requested per page. For example, 20 matching entries take three searches of 9, 9 and
     * 2 entries.
     */
    private static final int LDAP_PAGE_SIZE = 9;

    public LdapConnectionPool(LdapSSLSocketFactory ldapSSLSocketFactory, MessengerConfig messengerConfig)
            throws CertificateException, NoSuchProviderException {
        // Requesting the "BC" provider throws NoSuchProviderException when Bouncy Castle is not
        // registered, which is why the constructor declares it.
        certificateFactory = CertificateFactory.getInstance("X.509", "BC");
        this.ldapSSLSocketFactory = ldapSSLSocketFactory;
        this.messengerConfig = messengerConfig;
    }

    public Collection<X509Certificate> getCertificates(LdapServer server, String ou) throws JAXBException {
        return getCertificates(server, ou, DEFAULT_CN);
    }

    /**
     * Returns only certificates that parse and are currently valid. If no pool can be built it
     * returns an empty list; if a search fails partway it returns the certificates gathered from
     * earlier pages.
     */
    public Collection<X509Certificate> getCertificates(final LdapServer server, final String ou, final String cn)
            throws JAXBException {
        ArrayList<X509Certificate> foundCertificates = new ArrayList<>();
        LOG.trace("connect to {} {}", server.getName(), server.getUrl());
        long start = System.currentTimeMillis();
        LDAPConnectionPool pool = ldapPools.get(server.getHost());
        if (pool == null) {
            try {
                LDAPConnection ldapConnection = getLdapConnection(server);
                // The pool starts from the one connection opened here and holds at most 5;
                // createIfNecessary makes getConnection open a new connection instead of waiting
                // when none is free.
                pool = new LDAPConnectionPool(ldapConnection, 1, 5);
                pool.setCreateIfNecessary(true);
                pool.setConnectionPoolName(server.getName());
                pool.setHealthCheckIntervalMillis(TimeUnit.MINUTES.toMillis(1));
                // Every minute the health check closes connections that have sat idle for 2
                // minutes (no minimum is kept), and no connection is kept longer than 2 minutes.
                pool.setHealthCheck(new PruneUnneededConnectionsLDAPConnectionPoolHealthCheck(0,
                        TimeUnit.MINUTES.toMillis(2)));
                pool.setMaxConnectionAgeMillis(TimeUnit.MINUTES.toMillis(2));
                // Two threads can both find no pool and build one; the one that loses putIfAbsent
                // closes its own pool and uses the stored one, so each host keeps a single pool.
                LDAPConnectionPool existing = ldapPools.putIfAbsent(server.getHost(), pool);
                if (existing != null) {
                    pool.close();
                    pool = existing;
                }
            } catch (LDAPException e) {
                LOG.error("could not create a connection pool for {} error: {}", server.getHost(), e.getMessage());
                return Collections.emptyList();
            }
        }
        LDAPConnection connection = null;
        try {
            connection = pool.getConnection();
            // The Root DSE costs an extra request, so it is read only when trace logging will show
            // it.
            if (LOG.isTraceEnabled()) {
                RootDSE rootDSE = connection.getRootDSE();
                if (rootDSE != null) {
                    for (int i = 0; i < rootDSE.getNamingContextDNs().length; i++) {
                        LOG.trace("RootDSE of {}: {}", server.getName(), rootDSE.getNamingContextDNs()[i]);
                    }
                }
            }
            StringBuilder filter = new StringBuilder();
            filter.append("(&(usercertificate;binary=*)");
            // ou and cn are optional; with ou "Sales" and cn null the filter becomes
            // (&(usercertificate;binary=*)(ou=Sales)).
            if (Objects.nonNull(ou)) {
                filter.append("(ou=").append(ou).append(")");
            }
            if (Objects.nonNull(cn)) {
                filter.append("(cn=").append(cn).append(")");
            }
            filter.append(")");
            // An empty attribute list asks the server for all user attributes, which includes the
            // certificate attribute read later.
            SearchRequest searchRequest =
                new SearchRequest(server.getBaseDN(), SearchScope.SUB, Filter.create(filter.toString()), new String[0]);

            // A null cookie asks for the first page; each later request carries the cookie from
            // the previous response, and the loop stops once the server returns no paging control
            // or reports no more results.
            searchRequest.setControls(new Control[]{new SimplePagedResultsControl(LDAP_PAGE_SIZE, null)});
            boolean moreResults;
            do {
                SearchResult searchResult = connection.search(searchRequest);
                addValidCertificatesFromEntryToList(searchResult, foundCertificates, ou, cn);
                SimplePagedResultsControl responseControl = SimplePagedResultsControl.get(searchResult);
                moreResults = responseControl != null && responseControl.moreResultsToReturn();
                if (moreResults) {
                    LOG.info("Found {} certificates. Start search on next page", searchResult.getEntryCount());
                    searchRequest.setControls(new Control[]{
                        new SimplePagedResultsControl(LDAP_PAGE_SIZE, responseControl.getCookie())});
                }
            } while (moreResults);
        }  catch (LDAPException e) {
            // A failed connection is marked defunct so the pool discards it, and clearing the
            // variable keeps the finally block from releasing it a second time.
            LOG.error("LDAP search [ou={} / cn={}] failed: {}", ou, cn, e.getExceptionMessage(true, false));
            pool.releaseDefunctConnection(connection);
            connection = null;
        } finally {
            pool.releaseConnection(connection);
        }
        long end = System.currentTimeMillis();
        LOG.trace("lookup time on {} [ou={} / cn={}]: {}ms ", server.getName(), ou, cn, (end - start));
        return foundCertificates;
    }

    /**
     * Pooled searches always use TLS on the server's configured host and port.
     */
    private LDAPConnection getLdapConnection(LdapServer server) throws JAXBException, LDAPException {
        return getLdapConnection(server.getHost(), server.getPort(), true);
    }

    private LDAPConnection getLdapConnection(String host, int port, boolean tlsConnection) throws JAXBException, LDAPException {
        LDAPConnection ldapConnection;
        LDAPConnectionOptions connectionOptions = new LDAPConnectionOptions();
        LdapSSLSocketFactory sslSocketFactory;
        if (tlsConnection) {
            sslSocketFactory = ldapSSLSocketFactory;
            // Checks that the server certificate names the host being contacted, with wildcard
            // names allowed.
            connectionOptions.setSSLSocketVerifier(new HostNameSSLSocketVerifier(true));
        } else {
            sslSocketFactory = null;
        }
        String proxyHost = messengerConfig.getLdapProxyHost();
        // A proxy is used only when a non-blank proxy host is configured; the TLS factory, or null
        // for plain LDAP, is wrapped in LdapProxySocketFactory with an HTTP proxy and the fixed
        // value 10000.
        if (proxyHost != null && !proxyHost.trim().isEmpty()) {
            int proxyPort = messengerConfig.getLdapProxyPort();
            LOG.trace("Ldap over proxy with host {} and port {}", proxyHost, proxyPort);
            connectionOptions.setNameResolver(new ProxyNameResolver());
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxyHost, proxyPort));
            LdapProxySocketFactory ldapProxySocketFactory = new LdapProxySocketFactory(proxy, 10000, sslSocketFactory);
            ldapConnection = new LDAPConnection(ldapProxySocketFactory, connectionOptions, host, port);
        } else {
            // A null socket factory gives a plain, unencrypted LDAP connection.
            ldapConnection = new LDAPConnection(sslSocketFactory, connectionOptions, host, port);
        }
        return ldapConnection;
    }

    /**
     * An entry can carry several certificate values, and each is parsed on its own. Expired,
     * not-yet-valid or unparsable values raise CertificateException; they are logged and skipped
     * so that one bad value does not drop the others.
     */
    private void addValidCertificatesFromEntryToList(final SearchResult searchResult,
                                                     final Collection<X509Certificate> certificateList, final String ou, final String cn) {
        for (SearchResultEntry resultEntry : searchResult.getSearchEntries()) {
            byte[][] certificates = resultEntry.getAttributeValueByteArrays("usercertificate;binary");
            if (certificates != null) {
                for (byte[] bytes : certificates) {
                    try {
                        X509Certificate certificate =
                            (X509Certificate) certificateFactory.generateCertificate(new ByteArrayInputStream(bytes));
                        certificate.checkValidity();
                        certificateList.add(certificate);
                        LOG.debug("Found valid certificate with subject distinguished name {} and serial no {}",
                            certificate.getSubjectX500Principal(), certificate.getSerialNumber());
                    } catch (CertificateException ex) {
                        LOG.warn("ignoring invalid certificate [ou={} / cn={}]: {}", ou, cn, ex.getMessage());
                    }
                }
            }
        }
    }

    public X509CRL getX509CRL(String URL) throws CRLException, LDAPException, JAXBException {
        LDAPURL url = new LDAPURL(URL);
        String dn = url.getBaseDN().toString();
        try (LDAPConnection connection = getLdapConnection(url.getHost(), url.getPort(), url.getScheme()
            .equalsIgnoreCase("ldaps"))) {
            SearchResultEntry searchEntry = connection.getEntry(dn, "certificateRevocationList;binary");
            if (searchEntry == null) {
                throw new CRLException("CRL not found on server: " + URL);
            }
            byte[] crlBytes = searchEntry.getAttributeValueBytes("certificateRevocationList;binary");
            if (crlBytes == null) {
                throw new CRLException("CRL not found on server: " + URL);
            }
            InputStream inStream = new ByteArrayInputStream(crlBytes);
            // This parser uses the default provider rather than the Bouncy Castle factory held in
            // the field.
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            return (X509CRL) cf.generateCRL(inStream);

        } catch (CertificateException e) {
            // Parsing failures are rethrown as CRLException, so callers handle a single exception
            // type for a bad CRL.
            throw new CRLException(e.getMessage(), e);
        }
    }


    /**
     * Closes every pool and empties the map, so later certificate searches open fresh connections
     * through new pools.
     */
    public void resetConnections() {
        for(LDAPConnectionPool pool : ldapPools.values()) {
            pool.close();
        }
        ldapPools.clear();
    }
}
