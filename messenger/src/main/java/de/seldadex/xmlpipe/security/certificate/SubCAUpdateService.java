/*
 * Fetches CA certificates for configured SubCA names from a root LDAP server and imports each one
 * into the local keystore. Each certificate can also be installed on the listener as a client CA
 * certificate. The scheduled run does this once a day, but only after the root URL, the base DN,
 * at least one enabled SubCA name and a local partner certificate with client-authentication key
 * usage are all in place. Once such a partner has been found, the isTLSCertInstalled flag stays
 * true. When none exists at startup, the service registers for partner events, so that a later
 * certificate update can start the download at once. Failures for a single certificate are logged,
 * and the remaining certificates are still processed.
 */
package de.seldadex.xmlpipe.security.certificate;

import de.callalor.securelistener.administration.certs.Certificate;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.PartnerCertificateManager;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.adapter.IPartnerUpdateListener;
import de.seldadex.xmlpipe.security.CallalorKeystore;
import de.seldadex.xmlpipe.security.ldap.LdapConnectionPool;
import de.seldadex.xmlpipe.security.ldap.LdapServer;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import jakarta.annotation.PostConstruct;
import jakarta.xml.bind.JAXBException;

import java.net.URISyntaxException;
import java.security.GeneralSecurityException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.annotation.Scheduled;

/**
 * This service periodically fetches the certificates of the configured SubCAs from the Root-CA LDAP server and
 * installs them in the local messenger's keystore.<br>
 * For this the service needs to connect to the configured Root-CA LDAP server. This can only be done if the local node
 * has a certificate with a key-usage 'TLS'. So the service will install and sync the SubCA certificates only if there
 * is a local partner with a certificate with TLS client authentication key usage.
 */
public class SubCAUpdateService implements IPartnerUpdateListener {
    private static final Logger LOG = LogManager.getLogger("Messenger.SubCAUpdateService");

    private final LdapConnectionPool ldapConnectionPool;
    private final MessengerConfig messengerConfig;
    private final KeystoreBean keystoreBean;
    private final Profiles profiles;
    /**
     * Latch for the TLS-certificate check: nothing in this class sets it back to false, so once a
     * partner is found later runs skip the profile scan.
     */
    private final AtomicBoolean isTLSCertInstalled = new AtomicBoolean(false);
    private final PartnerCertificateManager partnerCertificateManager;
    private final ListenerConfig listenerConfig;

    /**
     * Format templates filled with an index from 1 to 99, e.g. index 3 gives
     * "ldap.certificateStore.3.cn" and "ldap.certificateStore.3.enabled".
     */
    static final String SUB_CA_CN_CONFIG_KEY = "ldap.certificateStore.%d.cn";
    static final String SUB_CA_ENABLED_CONFIG_KEY = "ldap.certificateStore.%d.enabled";

    public SubCAUpdateService(LdapConnectionPool ldapConnectionPool,
                              MessengerConfig messengerConfig,
                              KeystoreBean keystoreBean,
                              Profiles profiles,
                              PartnerCertificateManager partnerCertificateManager,
                              ListenerConfig listenerConfig) {
        this.ldapConnectionPool = ldapConnectionPool;
        this.messengerConfig = messengerConfig;
        this.keystoreBean = keystoreBean;
        this.profiles = profiles;
        this.partnerCertificateManager = partnerCertificateManager;
        this.listenerConfig = listenerConfig;
    }

    /**
     * Registration happens only when no suitable partner certificate exists yet. When one already
     * exists, the flag is still left false here and is set by the first scheduled run through
     * isTLSCertInstalled().
     */
    @PostConstruct
    public void postConstruct() {
        // register to get notified when a new tls certificate is installed
        if (!partnerWithTLSCertificateKeyInstalled()) {
            profiles.addPartnerEventListener(this);
        }
    }

    /**
     * The first run is one minute after startup (ISO-8601 duration), then one run per day.
     */
    @Scheduled(initialDelayString="PT1m", fixedRate=1, timeUnit=TimeUnit.DAYS)
    public void updateCertificates() {
        // Both settings must be present; a missing value returns before any LDAP or profile
        // access.
        String rootLdapUrl = messengerConfig.getProperty("ldap.rootCA.url");
        String rootLdapBaseDN = messengerConfig.getProperty("ldap.rootCA.baseDN");
        if (Objects.isNull(rootLdapUrl)) {
            LOG.trace("No Root-CA LDAP url configured");
            return;
        }
        if (Objects.isNull(rootLdapBaseDN)) {
            LOG.trace("No Root-CA LDAP BaseDN configured");
            return;
        }
        // The configuration checks come first, so the comparatively costly scan of local partner
        // profiles runs only when there is something to fetch.
        List<String> subCANames = getSubCANames();
        if (subCANames.isEmpty()) {
            LOG.trace("No SubCA-CNs configured [{}]", SUB_CA_CN_CONFIG_KEY);
            return;
        }
        if (!isTLSCertInstalled()) {
            LOG.trace("No local partner with TLS certificate installed, which are required for connection to Root-CA LDAP server");
            return;
        }

        try {
            // Decided once per run, and the same choice applies to every certificate imported in
            // this run.
            boolean installOnListener = installCertificatesOnListenerToo();
            LOG.info("Start update of SubCA certificates from {}/{} {}", rootLdapUrl, rootLdapBaseDN, installOnListener ? "(with ListenerUpdate)" : "");
            // A new server descriptor is built on every run, so changed URL or base DN settings
            // take effect on the next run.
            LdapServer ldapServer = new LdapServer("Root-CA", rootLdapUrl, rootLdapBaseDN, true, 30000L);
            for (String subCAName : subCANames) {
                // Each SubCA is queried separately. An empty result only logs a warning, but a
                // URISyntaxException or JAXBException ends the whole loop, so SubCAs later in the
                // list wait for the next run.
                Collection<X509Certificate> subCACerts = ldapConnectionPool.getCertificates(ldapServer, "EnergyCA", subCAName);
                if (subCACerts.isEmpty()) {
                    LOG.warn("Found 0 certificates for SubCA '{}' to install", subCAName);
                } else {
                    LOG.info("Found {} certificates for SubCA '{}' to install", subCACerts.size(), subCAName);
                    subCACerts.forEach(cert -> importCaCertificate(cert, subCAName, installOnListener));
                }
            }

        } catch (URISyntaxException | JAXBException e) {
            LOG.error(String.format("Can't retrieve SubCA's certs from Root-CA [url=%s / baseDN=%s] due to a %s: %s",
                    rootLdapUrl,
                    rootLdapBaseDN,
                    e.getClass().getSimpleName(),
                    e.getMessage()), e);
        }
    }

    /**
     * Reads every index from 1 to 99, so gaps are allowed and names keep index order, duplicates
     * included. Example: 1.cn=A with no enabled key is kept, 2.cn=B with 2.enabled=" FALSE " is
     * dropped, and 3.enabled=false without 3.cn adds nothing.
     */
    private List<String> getSubCANames() {
        List<String> subCANames = new ArrayList<>();
        // the config param can exist from 1.cn to 99.cn
        for (int i = 1; i < 100; i++) {
            String subCAName = messengerConfig.getProperty(SUB_CA_CN_CONFIG_KEY.formatted(i));
            String subCAEnabled = messengerConfig.getProperty(SUB_CA_ENABLED_CONFIG_KEY.formatted(i));
            // Only an enabled value equal to "false" (trimmed, any case) excludes a name; a
            // missing or any other value leaves it enabled.
            if (Objects.nonNull(subCAName) && !(Objects.nonNull(subCAEnabled) && "false".equalsIgnoreCase(subCAEnabled.trim()))) {
                subCANames.add(subCAName);
            }
        }
        return subCANames;
    }

    /**
     * Import the ca certificate from the certificate store to the local keystore
     */
    private void importCaCertificate(final X509Certificate x509Certificate, final String subCAName, boolean installOnListener) {
        // The keystore import and the listener installation are in separate try blocks, so a
        // failed import is only logged and the listener installation is still attempted.
        try {
            CallalorKeystore keystore = keystoreBean.getKeystore();
            // The returned key is the name under which the keystore stored the certificate; it is
            // used here only for logging.
            String keyStoreKey = keystore.addNewCA(x509Certificate);
            LOG.info("Successfully imported certificate for SubCA '{}': {}", subCAName, keyStoreKey);
        } catch (GeneralSecurityException e) {
            // The stack trace is attached only when debug logging is enabled.
            LOG.error(String.format("Can't import ca certificate for SubCA '%s': %s %s",
                    subCAName,
                    e.getMessage(),
                    x509Certificate.getIssuerX500Principal().toString()), LOG.isDebugEnabled() ? e : null);
        }

        if (installOnListener) {
            try {
                // The listener receives the DER encoding of the same certificate that was given to
                // the keystore.
                Certificate subCACertificate = new Certificate(x509Certificate.getEncoded());
                listenerConfig.installClientCACertificate(subCACertificate);
                LOG.info("Successfully installed certificate for SubCA '{}' on listener ", subCAName);
            } catch (CertificateEncodingException | ListenerConfigException e) {
                LOG.error(String.format("Can't install certificate for SubCA '%s' on listener: %s",
                        subCAName,
                        e.getMessage()), LOG.isDebugEnabled() ? e : null);
            }
        }
    }

    /**
     * Only a positive result is cached. While no suitable partner exists, every call scans all
     * local profiles again.
     */
    private boolean isTLSCertInstalled() {
        if (isTLSCertInstalled.get()) return true;
        if (partnerWithTLSCertificateKeyInstalled()) {
            isTLSCertInstalled.set(true);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Checks the local partners in order and returns true for the first one whose default valid
     * signing certificate lists the client-authentication extended key usage. Partners without
     * such a key are skipped. A ProfileException or CertificateException for one partner is
     * logged, and the next partner is tried.
     */
    private boolean partnerWithTLSCertificateKeyInstalled() {
        for (String localId : profiles.getLocalLocalIds()) {
            try {
                CppPartner localPartner = profiles.getProfileForLocalId(localId, false);
                SignCertInfo certInfo = partnerCertificateManager.getDefaultValidSignKey(localPartner);
                if (certInfo == null) continue;

                // Only the first certificate of the chain is checked.
                X509Certificate certificate = certInfo.getCertificateChain()[0];
                // getExtendedKeyUsage returns null when the certificate has no such extension,
                // which is why null is checked before contains.
                List<String> extendedKeyUsage = certificate.getExtendedKeyUsage();
                if (extendedKeyUsage != null && extendedKeyUsage.contains("1.3.6.1.5.5.7.3.2")) { //TLS_WEB_CLIENT_AUTHENTICATION_OID
                    return true;
                }
            } catch (ProfileException | CertificateException e) {
                LOG.warn("could not fetch certificate from profile {} error:{}", localId, e.getMessage());
            }
        }
        return false;
    }

    /**
     * Both the connection and the sync setting must be true. A configuration error yields false,
     * so the run continues with the keystore import only.
     */
    private boolean installCertificatesOnListenerToo() {
        try {
            return listenerConfig.isConnected() && listenerConfig.isSynchronizePartnerCertificatesEnabled();
        } catch (ListenerConfigException e) {
            LOG.error("Can't check configuration: {}", e.getMessage());
            return false;
        }
    }

    /**
     * The changed partner's data is not used; all local partners are rescanned. The flag is set
     * before updateCertificates runs, so its own check passes without a second scan. The update
     * runs synchronously on the notifying thread, and later events return immediately because the
     * listener stays registered.
     */
    @Override
    public void partnerCertificateUpdated(String partnerId, String displayName, boolean isLocalPartner) {
        if (!isTLSCertInstalled.get() && partnerWithTLSCertificateKeyInstalled()) {
            isTLSCertInstalled.set(true);
            updateCertificates(); // update the certs as soon as a valid tls cert exists
        }
    }

    @Override
    public void partnerAdded(String partnerId, String displayName, boolean isLocalPartner) {
        // not interesting
    }

    @Override
    public void partnerDeleted(String partnerId, String displayName, boolean isLocalPartner) {
        // not interesting
    }

    @Override
    public void partnerModified(String partnerId, String oldPartnerId, String displayName, boolean isLocalPartner) {
        // not interesting
    }
}
