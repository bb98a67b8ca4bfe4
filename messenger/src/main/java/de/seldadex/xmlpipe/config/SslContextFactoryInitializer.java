/*
 * Builds a Jetty server-side SslContextFactory on the BCJSSE provider from the first SSL connector
 * whose keystore has a key entry. If no connector is marked SSL, a default SSL connector is
 * appended first, so at least one is always tried. Protocols and ciphers start from the BCJSSE
 * engine defaults. Required TLS 1.3 ciphers and optional CCM ciphers are added when the provider
 * supports them and the security policy permits them, and the connector's exclusion patterns are
 * set on top. A private subclass logs the resolved selections once the factory starts and warns
 * when an exclusion removed a required cipher. If no connector qualifies, an unconfigured factory
 * is returned.
 */
package de.seldadex.xmlpipe.config;

import java.security.AlgorithmConstraints;
import java.security.CryptoPrimitive;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Enumeration;
import java.util.List;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLEngine;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.jetty.http2.HTTP2Cipher;
import org.eclipse.jetty.util.ssl.SslContextFactory;

public class SslContextFactoryInitializer {
    
    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());
    /**
     * Each cipher is appended to the include list when it is supported and permitted. A missing or
     * forbidden one is only logged as an error, so startup goes on without it.
     */
    private static final List<String> REQUIRED_TLS_1_3_CIPHERS = List.of(
            "TLS_AES_128_GCM_SHA256",
            "TLS_AES_256_GCM_SHA384",
            "TLS_AES_128_CCM_SHA256"
    );
    /**
     * These are added silently when they are supported, permitted and not already included, and
     * skipped otherwise.
     */
    private static final List<String> OPTIONAL_PROFILE_CIPHERS = List.of(
            "TLS_ECDHE_ECDSA_WITH_AES_128_CCM",
            "TLS_ECDHE_ECDSA_WITH_AES_256_CCM"
    );

    private final IServerConfigBean config;

    private final SSLKeystoreBean sslKeystoreBean;


    public SslContextFactoryInitializer(IServerConfigBean config, SSLKeystoreBean sslKeystoreBean) {
        this.config = config;
        this.sslKeystoreBean = sslKeystoreBean;
    }



    /**
     * The selected protocol and cipher lists are resolved during start, so logging has to come
     * after super.doStart().
     */
    private final class EffectiveSettingsLoggingSslContextFactory extends SslContextFactory.Server {
        @Override
        protected void doStart() throws Exception {
            super.doStart();
            logEffectiveSettings(this);
        }
    }

    public SslContextFactory.Server configureSslContextFactory(boolean wantClientAuth) throws Exception  {
        // Copying into a new list lets the default connector be appended without touching the map
        // returned by the configuration.
        ArrayList<ServerSettings> connectors = new ArrayList<>(config.getConnectors().values());
        if (connectors.stream().noneMatch(ServerSettings::isSsl)) {
            ServerSettings defaultSslSettings = new ServerSettings();
            defaultSslSettings.setSsl(true);
            defaultSslSettings.setSslKeyPassword("changeit");
            defaultSslSettings.setExcludedProtocols("SSL.*");
            // Jetty matches these exclusion strings as regular expressions against protocol and
            // cipher names.
            defaultSslSettings.setExcludedCiphers(".*EXPORT.*", ".*anon.*", ".*DES.*", ".*_DH.*", ".*NULL.*", ".*SHA", "TLS_RSA.*", "TLS_SHA.*");
            connectors.add(defaultSslSettings);
        }
        // The loop returns on the first SSL connector that passes both keystore checks, so any
        // later connectors are never used.
        for (ServerSettings connector : connectors) {
            if (connector.isSsl()) {
                // init and check we have a certificate (i.e. key entry) in the Keystore
                KeyStore keystore = sslKeystoreBean.getSslCertificateKeystore();
                // A missing keystore or one without keys is logged, and the loop moves on to the
                // next connector instead of throwing.
                if (keystore == null) {
                    log.error("Unable to start the listener on '" + connector.getAddress() + ":"+connector.getPort()+"'. keystore-ssl is not found.");
                } else {
                    boolean hasKey = false;
                    // One key entry is enough. Entries that hold only trusted certificates do not
                    // count.
                    Enumeration<String> aliases = keystore.aliases();
                    while (aliases.hasMoreElements()) {
                        String alias = aliases.nextElement();
                        if (keystore.isKeyEntry(alias)) {
                            hasKey = true;
                            break;
                        }
                    }
                    if (!hasKey) {
                        log.error("Unable to start the listener on '" + connector.getAddress() + ":"+connector.getPort()+"'. keystore-ssl doesn't include any keys.");
                    } else {

                        SslContextFactory.Server sslContextFactory = new EffectiveSettingsLoggingSslContextFactory();
                        sslContextFactory.setProvider("BCJSSE");
                        sslContextFactory.setKeyManagerFactoryAlgorithm("X.509");

                        sslContextFactory.setKeyStore(keystore);
                        // The key password comes from the connector, while the keystore and
                        // truststore passwords are fixed values.
                        sslContextFactory.setKeyManagerPassword(connector.getSslKeyPassword());
                        sslContextFactory.setKeyStorePassword("changeit");


                        sslContextFactory.setTrustStorePassword("changeit");
                        sslContextFactory.setTrustStore(sslKeystoreBean.getSslTrustCertificateKeystore());
                        sslContextFactory.setSniRequired(false);
                        sslContextFactory.setRenegotiationAllowed(false);
                        // The comparator orders cipher suites so that those acceptable for HTTP/2
                        // come first.
                        sslContextFactory.setCipherComparator(HTTP2Cipher.COMPARATOR);

                        initProtocols(sslContextFactory, connector);
                        initCiphers(sslContextFactory, connector);

                        sslContextFactory.setNeedClientAuth(false);
                        sslContextFactory.setWantClientAuth(wantClientAuth);
                        // IBM JDK uses its own key and trust manager factory algorithm
                        if (System.getProperty("java.vendor").toLowerCase().startsWith("ibm")) {
                            // These calls run after the earlier "X.509" setting and replace it.
                            sslContextFactory.setKeyManagerFactoryAlgorithm("IbmX509");
                            sslContextFactory.setTrustManagerFactoryAlgorithm("IbmX509");
                        }
                        return sslContextFactory;
                    }
                }

            }
        }
        // This fallback has no keystore set.
        return new SslContextFactory.Server();
    }

    private void initProtocols(final SslContextFactory factory, final ServerSettings connector) throws NoSuchAlgorithmException, NoSuchProviderException, KeyManagementException {
        // The context is set up with default key and trust managers only to read BCJSSE's enabled
        // protocols. No certificates are involved.
        SSLContext sslContext = SSLContext.getInstance("TLS", "BCJSSE");
        sslContext.init(null, null, new SecureRandom());
        SSLEngine sslEngine = sslContext.createSSLEngine();
        factory.setIncludeProtocols(sslEngine.getEnabledProtocols());
        // Exclusions are applied when Jetty resolves the lists at start, and they take priority
        // over the included protocols.
        factory.setExcludeProtocols(connector.getExcludedProtocols());
    }

    private void initCiphers(final SslContextFactory factory, final ServerSettings connector) throws NoSuchAlgorithmException, NoSuchProviderException, KeyManagementException {
        SSLContext sslContext = SSLContext.getInstance("TLS", "BCJSSE");
        sslContext.init(null, null, new SecureRandom());
        SSLEngine sslEngine = sslContext.createSSLEngine();
        // A mutable copy is needed because required and optional ciphers are appended to it.
        List<String> includedCiphers = new ArrayList<>(Arrays.asList(sslEngine.getEnabledCipherSuites()));
        List<String> supportedCiphers = Arrays.asList(sslEngine.getSupportedCipherSuites());
        // The constraints may be null, and isPermitted treats null as allowing everything.
        AlgorithmConstraints constraints = sslEngine.getSSLParameters().getAlgorithmConstraints();
        // Example: if TLS_AES_128_CCM_SHA256 is supported and permitted but not enabled by
        // default, it lands at the end of the list. The comparator set earlier reorders it later.
        for (String requiredCipher : REQUIRED_TLS_1_3_CIPHERS) {
            if (!supportedCiphers.contains(requiredCipher)) {
                log.error("Required TLS cipher is not supported by BCJSSE: " + requiredCipher);
            } else if (!isPermitted(constraints, requiredCipher)) {
                log.error("Required TLS cipher is disabled by the active security policy: " + requiredCipher);
            } else if (!includedCiphers.contains(requiredCipher)) {
                includedCiphers.add(requiredCipher);
            }
        }
        for (String optionalCipher : OPTIONAL_PROFILE_CIPHERS) {
            if (supportedCiphers.contains(optionalCipher)
                    && isPermitted(constraints, optionalCipher)
                    && !includedCiphers.contains(optionalCipher)) {
                includedCiphers.add(optionalCipher);
            }
        }
        // The connector's exclusion patterns can still remove ciphers added above.
        // warnAboutExcludedRequiredCiphers reports this after start.
        factory.setIncludeCipherSuites(includedCiphers.toArray(new String[0]));
        factory.setExcludeCipherSuites(connector.getExcludedCiphers());
    }

    private boolean isPermitted(final AlgorithmConstraints constraints, final String algorithm) {
        // Only the KEY_AGREEMENT primitive is checked, with the cipher suite name as the algorithm
        // and no parameters.
        return constraints == null || constraints.permits(
                EnumSet.of(CryptoPrimitive.KEY_AGREEMENT), algorithm, null);
    }

    private void logEffectiveSettings(final SslContextFactory factory)
            throws NoSuchAlgorithmException, NoSuchProviderException, KeyManagementException {
        // Using the factory's own provider keeps the supported lists comparable with the selected
        // ones.
        SSLContext sslContext = SSLContext.getInstance("TLS", factory.getProvider());
        sslContext.init(null, null, new SecureRandom());
        SSLEngine sslEngine = sslContext.createSSLEngine();
        logEffectiveValues("Protocols", factory.getSelectedProtocols(), sslEngine.getSupportedProtocols());
        logEffectiveValues("Ciphers", factory.getSelectedCipherSuites(), sslEngine.getSupportedCipherSuites());
        log.debug("The logged selections are connector-wide. Peer capabilities and certificate-specific "
                + "constraints are evaluated during each TLS handshake.");
        warnAboutExcludedRequiredCiphers(factory);
    }

    private void warnAboutExcludedRequiredCiphers(final SslContextFactory factory) {
        List<String> included = Arrays.asList(factory.getIncludeCipherSuites());
        List<String> selected = Arrays.asList(factory.getSelectedCipherSuites());
        for (String requiredCipher : REQUIRED_TLS_1_3_CIPHERS) {
            // A required cipher is included only when supported, so if it is included but not
            // selected it was dropped during start. The warning attributes that to the exclusions.
            if (included.contains(requiredCipher) && !selected.contains(requiredCipher)) {
                log.warn("Required TLS 1.3 cipher " + requiredCipher
                        + " is removed by the configured exclusion (ExcludedCiphers in server.xml)");
            }
        }
    }

    /**
     * The excluded list is the supported values minus the selected ones. Example: supported {C, A,
     * B} and selected {C, A} log included A, C and excluded B, each sorted alphabetically.
     */
    private void logEffectiveValues(final String type, final String[] selectedValues, final String[] supportedValues) {
        List<String> included = new ArrayList<>(Arrays.asList(selectedValues));
        List<String> excluded = new ArrayList<>(Arrays.asList(supportedValues));
        excluded.removeAll(included);
        Collections.sort(included);
        Collections.sort(excluded);

        log.info("Included SSL " + type + " (after provider defaults, security policy and configuration):");
        included.forEach(value -> log.info("  " + value));
        log.info("Excluded SSL " + type + " (after provider defaults, security policy and configuration):");
        excluded.forEach(value -> log.info("  " + value));
    }

}
