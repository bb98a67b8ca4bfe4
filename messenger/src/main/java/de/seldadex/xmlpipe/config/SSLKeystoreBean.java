/*
 * Keeps three Java keystores (the SSL key and CA store, a temporary key store and a trust store)
 * as serialized blobs in the messenger config table. Each store is cached in memory next to the
 * timestamp of the row it came from. The constructor moves any keystore files found on disk into
 * the database, deletes those files, loads or creates the three stores, writes them back and adds
 * the bundled root CA if it is absent. Every accessor first compares the row's current timestamp
 * with the cached one and reloads when they differ. Mutators refresh, change and persist a whole
 * store under the bean's monitor. Certificate checking builds an issuer chain from the SSL store's
 * certificate entries and checks dates and signatures along it.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.server.Startup;

import jakarta.annotation.PostConstruct;
import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

/**
 * Each keystore field has a matching password field and a cached last-modified field, and the
 * three config types "keystore-ssl", "keystore-ssl-temp" and "trust-keystore-ssl" tie them to
 * their database rows.
 */
public class SSLKeystoreBean {

    private static final Log _log = LogFactory.getLog("Messenger.SSLKeystoreBean");
    /**
     * By the end of the constructor all three password fields hold this value, so every load and
     * store in this class uses it.
     */
    public static final String SSL_KEY_STORE_PASSWORD = "changeit";

    /**
     * The same instance is kept for the bean's lifetime; a reload refills it in place through
     * KeyStore.load rather than replacing the object, which is why loadKeyStore can tell the
     * stores apart by identity.
     */
    private KeyStore _sslKeyStore;
    private String _sslKeyStorePassword = SSL_KEY_STORE_PASSWORD;

    private KeyStore _sslTempKeyStore;
    private String _sslTempKeyStorePassword = SSL_KEY_STORE_PASSWORD;

    private KeyStore _trustKeyStore;
    private String _trustKeyStorePassword = SSL_KEY_STORE_PASSWORD;

    /**
     * Supplies the connector settings and resolves configured names, including the
     * $XP_CONFIG_FOLDER placeholder, to real files.
     */
    private final IServerConfigBean _config;

    boolean _initDone;

    private MessengerConfigDAO messengerConfigDAO;

    /**
     * Timestamps, in epoch milliseconds, of the database rows the cached stores were last loaded
     * from or saved to. A mismatch with the row's current timestamp triggers a reload before any
     * use.
     */
    private long keystoreTempLastModified;
    private long keystoreLastModified;
    private long trustKeystoreLastModified;

    /**
     * Classpath resource with the PEM root CA that the constructor places into the SSL store.
     */
    protected static final String XP_ROOT_CA = "XPRootCA-chain.pem";

    /**
     * Alias of the bundled root CA inside the SSL store; the constructor checks it before adding,
     * so later starts do not add it again.
     */
    protected static final String XP_ROOT_CA_ALIAS = "cn=xp root ca,o=callalor gmbh,c=de";

    /**
     * The order matters: paths are resolved first, files are migrated into the database, the
     * stores are loaded or created and re-stored, and only then is the root CA added through
     * addSslCA. addSslCA depends on the DAO and the loaded _sslKeyStore.
     */
    public SSLKeystoreBean(final IServerConfigBean serverConfig, MessengerConfigDAO messengerConfigDAO) throws IOException, GeneralSecurityException, JAXBException {
        _config = serverConfig;

        Path keystorePath = null;
        Path keystoreTempPath = null;
        Path trustKeystorePath = null;
        // Every SSL connector overwrites the paths, so with several SSL connectors the last one
        // iterated decides which files are migrated.
        Map<String, ServerSettings> list = _config.getConnectors();
        for (ServerSettings c : list.values()) {
            if (c.isSsl()) {
                try {
                    // A trust store path is taken only from connectors that need or want client
                    // certificates; other connectors fall back to the default path below.
                    if (c.isNeedClientCert() || c.isWantClientCert()) {
                        trustKeystorePath = _config.getRealFile(c.getTrustKeystore()).toPath();
                        if (!messengerConfigDAO.doesMessengerConfigExist("trust-keystore-ssl")) {
                            _trustKeyStorePassword = SSL_KEY_STORE_PASSWORD;
                        }
                    }
                    // The temp store path is derived from the connector's keystore name by
                    // appending "-temp". For a keystore named "$XP_CONFIG_FOLDER/ks" it resolves
                    // "$XP_CONFIG_FOLDER/ks-temp".
                    keystorePath = _config.getRealFile(c.getSslKeystore()).toPath();
                    if (!messengerConfigDAO.doesMessengerConfigExist("keystore-ssl")) {
                        _sslKeyStorePassword = SSL_KEY_STORE_PASSWORD;
                        _sslTempKeyStorePassword = SSL_KEY_STORE_PASSWORD;
                    }
                    keystoreTempPath = _config.getRealFile(c.getSslKeystore() + "-temp").toPath();
                } catch (Exception e) {
                    // A failure for one connector is only logged. The loop goes on, and any path
                    // still null afterwards gets the default.
                    _log.error("could not init SSL for server port " + c.getPort() + ": " + e);
                }
            }
        }
        // if keystorepath is not set use the config file path
        if (keystorePath == null) {
            // Default locations in the config folder are used when no SSL connector supplied a
            // path.
            keystorePath = _config.getRealFile("$XP_CONFIG_FOLDER/keystore-ssl").toPath();
        }

        // if trust keystore path is not set use the config file path
        if (trustKeystorePath == null) {
            trustKeystorePath = _config.getRealFile("$XP_CONFIG_FOLDER/trust-keystore-ssl").toPath();
        }

        // if keystore path is not set use the config file path using the naming convention for the keystore
        if (keystoreTempPath == null) {
            keystoreTempPath = _config.getRealFile("$XP_CONFIG_FOLDER/keystore-ssl-temp").toPath();
        }
        // Save reference to DAO
        this.messengerConfigDAO = messengerConfigDAO;

        // Check if file still exist and db not has been initialized
        if (Files.exists(keystorePath) && !messengerConfigDAO.doesMessengerConfigExist("keystore-ssl")) {
            // The returned timestamp is cached, though initKeyStore overwrites it with the row's
            // timestamp when it loads the store.
            keystoreLastModified = messengerConfigDAO.storeMessengerConfig(Files.readAllBytes(keystorePath), "keystore-ssl", "SYSTEM");
            Files.delete(keystorePath);
        }
        // Check if trust file still exist and db not has been initialized
        if (Files.exists(trustKeystorePath) && !messengerConfigDAO.doesMessengerConfigExist("trust-keystore-ssl")) {
            trustKeystoreLastModified = messengerConfigDAO.storeMessengerConfig(Files.readAllBytes(trustKeystorePath), "trust-keystore-ssl", "SYSTEM");
            Files.delete(trustKeystorePath);
        }
        // Check if keystore-temp file still exist and db not has been initialized
        if (Files.exists(keystoreTempPath) && !messengerConfigDAO.doesMessengerConfigExist("keystore-ssl-temp")) {
            keystoreTempLastModified = messengerConfigDAO.storeMessengerConfig(Files.readAllBytes(keystoreTempPath), "keystore-ssl-temp", "SYSTEM");
            Files.delete(keystoreTempPath);
        }

        if (!messengerConfigDAO.doesMessengerConfigExist("keystore-ssl")) {
            _sslKeyStorePassword = SSL_KEY_STORE_PASSWORD;
        }
        if (!messengerConfigDAO.doesMessengerConfigExist("trust-keystore-ssl")) {
            _trustKeyStorePassword = SSL_KEY_STORE_PASSWORD;
        }

        // Load the keystores from the db, or create empty ones if they are missing
        _sslKeyStore = initKeyStore(_sslKeyStore, _sslKeyStorePassword, "keystore-ssl");
        // initKeyStore receives null here because the fields are still unset, so each call creates
        // a new JKS instance and assigns it back.
        _trustKeyStore = initKeyStore(_trustKeyStore, _trustKeyStorePassword, "trust-keystore-ssl");
        _sslTempKeyStore = initKeyStore(_sslTempKeyStore, _sslTempKeyStorePassword, "keystore-ssl-temp");

        _sslKeyStorePassword = SSL_KEY_STORE_PASSWORD;
        _trustKeyStorePassword = SSL_KEY_STORE_PASSWORD;
        _sslTempKeyStorePassword = SSL_KEY_STORE_PASSWORD;

        // Store the key store with the new passwords
        storeKeyStore(_sslKeyStore, _sslKeyStorePassword, "keystore-ssl");
        // All three stores are written back right after loading, so every row exists and each
        // cached timestamp matches the row that was just written.
        storeKeyStore(_trustKeyStore, _trustKeyStorePassword, "trust-keystore-ssl");
        storeKeyStore(_sslTempKeyStore, _sslTempKeyStorePassword, "keystore-ssl-temp");

        // requireNonNull turns a missing classpath resource into a NullPointerException that
        // aborts construction, and the try block closes the stream after the certificate has been
        // parsed.
        try (InputStream inputStream = Objects.requireNonNull(Startup.class.getClassLoader().getResource(XP_ROOT_CA)).openStream()) {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            X509Certificate caCert = (X509Certificate) certificateFactory.generateCertificate(inputStream);

            // getCertificate returns null when the alias is absent, so the root CA is written, and
            // the store persisted, only on a start where it is missing.
            if (_sslKeyStore.getCertificate(XP_ROOT_CA_ALIAS) == null) {
                addSslCA(XP_ROOT_CA_ALIAS, caCert);
            }
        }
    }

    /**
     * Runs after construction; all keystore setup has already happened in the constructor.
     */
    @PostConstruct
    public void initialize() throws IOException, GeneralSecurityException, JAXBException {
        _initDone = true;
    }

    /**
     * Returns either the given store or a new JKS store, filled from the database row of the given
     * type; when no row exists it creates an empty store and persists it at once.
     */
    private KeyStore initKeyStore(KeyStore currentKeystore, final String password, String type) throws GeneralSecurityException {
        // KeyStore.getInstance with the "SUN" provider throws a GeneralSecurityException subtype
        // if that type or provider is unavailable, and the constructor lets it propagate.
        KeyStore keyStore = currentKeystore != null ? currentKeystore : KeyStore.getInstance("JKS", "SUN");
        // An empty password is rejected before any database access.
        if (password == null || password.length() == 0) {
            throw new KeyStoreException("Password for keystore required.");
        }

        // Handle reading the key store for first time from DB
        // If keystore does not exist create it
        if (messengerConfigDAO.doesMessengerConfigExist(type)) {
            // The timestamp is recorded here because during construction the store fields are
            // still null. The identity checks in loadKeyStore then match nothing and would leave
            // the cached timestamp unset.
            MessengerConfig messengerConfig = messengerConfigDAO.loadMessengerConfig(type);
            if (type.equals("keystore-ssl")) {
                keystoreLastModified = messengerConfig.getTimestamp().toInstant().toEpochMilli();
            } else if (type.equals("keystore-ssl-temp")) {
                keystoreTempLastModified = messengerConfig.getTimestamp().toInstant().toEpochMilli();
            } else if (type.equals("trust-keystore-ssl")) {
                trustKeystoreLastModified = messengerConfig.getTimestamp().toInstant().toEpochMilli();
            }
            // KeyStore.load replaces all current contents of the instance with the entries read
            // from the bytes.
            loadKeyStore(keyStore, messengerConfig.getData(), password);
        } else {
            try {
                // Loading from a null stream initializes an empty store. Storing it at once
                // creates the row, so later timestamp comparisons and loadMessengerConfig calls
                // have a row to read.
                keyStore.load(null, password.toCharArray());
                storeKeyStore(keyStore, password, type);
            } catch (Exception e) {
                // Any failure, including a failed store, is rethrown as KeyStoreException with the
                // original message and stack trace but no cause.
                KeyStoreException ke = new KeyStoreException(e.getMessage());
                ke.setStackTrace(e.getStackTrace());
                throw ke;
            }
        }
        return keyStore;
    }

    /**
     * Synchronized on the bean, so a reload cannot interleave with a mutator or storeKeyStore
     * holding the same monitor.
     */
    private synchronized void loadKeyStore(final KeyStore keyStore, byte[] bytes, final String password) throws KeyStoreException {
        // The store is matched by identity to choose which cached timestamp to refresh. An
        // instance that is none of the three fields refreshes no timestamp but is still loaded.
        if (keyStore == _sslKeyStore) {
            // The timestamp is read from the row again instead of being taken from the bytes'
            // source. A row changed between that read and the earlier loadMessengerConfig would
            // keep the newer timestamp with the older data.
            keystoreLastModified = messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl");
        } else if (keyStore == _sslTempKeyStore) {
            keystoreTempLastModified = messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl-temp");
        } else if (keyStore == _trustKeyStore) {
            trustKeystoreLastModified = messengerConfigDAO.getTimestampAsLongByConfigType("trust-keystore-ssl");
        }
        // Any failure, such as a wrong password or corrupt bytes, is wrapped in a
        // KeyStoreException that keeps the cause.
        try (ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes)) {
            keyStore.load(byteArrayInputStream, password.toCharArray());
        } catch (Exception e) {
            String msg = "Unable to load keystore ";
            throw new KeyStoreException(msg, e);
        }
    }

    /**
     * Serializes the whole store with the given password and saves it as the row of the given
     * type, recording the returned timestamp so the next accessor does not reload this bean's own
     * write.
     */
    private void storeKeyStore(final KeyStore keyStore, final String password, String type) throws KeyStoreException {
        synchronized (this) {

            try (
                    ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()
            ) {

                if (_log.isDebugEnabled()) {
                    _log.debug("Saving keystore to db.");
                }

                keyStore.store(byteArrayOutputStream, password.toCharArray());
                byteArrayOutputStream.flush();

                // The row is attributed to the authenticated Spring Security user of the current
                // thread, or to "SYSTEM" when there is none, as during startup.
                Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
                long timestamp = messengerConfigDAO.storeMessengerConfig(byteArrayOutputStream.toByteArray(), type, authentication != null ? authentication.getName() : "SYSTEM");
                // Only the three known types update a cached timestamp; any other type is saved
                // without touching the cache.
                if (type.equals("keystore-ssl")) {
                    keystoreLastModified = timestamp;
                } else if (type.equals("keystore-ssl-temp")) {
                    keystoreTempLastModified = timestamp;
                } else if (type.equals("trust-keystore-ssl")) {
                    trustKeystoreLastModified = timestamp;
                }

            } catch (Exception e) {
                // Serialization and database failures both surface as KeyStoreException with the
                // cause attached.
                String msg = "Unable to store keystore ";
                throw new KeyStoreException(msg, e);
            }
        }
    }

    /**
     * Returns the cached instance itself, refreshed from the database when its row changed.
     * Callers see later reloads but must persist changes through the add and delete methods.
     */
    public KeyStore getSslTrustCertificateKeystore() throws KeyStoreException {
        if (messengerConfigDAO.getTimestampAsLongByConfigType("trust-keystore-ssl") != trustKeystoreLastModified) {
            loadKeyStore(_trustKeyStore, messengerConfigDAO.loadMessengerConfig("trust-keystore-ssl").getData(), _trustKeyStorePassword);
        }
        return _trustKeyStore;
    }

    /**
     * Same refresh-then-return pattern as the trust store getter, with the timestamp check and
     * reload done while holding the bean's monitor.
     */
    public KeyStore getSslCertificateKeystore() throws KeyStoreException {
        synchronized (this) {
            if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl") != keystoreLastModified) {
                loadKeyStore(_sslKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl").getData(), _sslKeyStorePassword);
            }
        }
        return _sslKeyStore;
    }

    /**
     * Returns null when the alias is absent; a non-X.509 entry under the alias would fail the cast
     * with ClassCastException.
     */
    public X509Certificate getSslCertificate(final String alias) throws KeyStoreException {
        if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl") != keystoreLastModified) {
            loadKeyStore(_sslKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl").getData(), _sslKeyStorePassword);
        }
        return (X509Certificate) _sslKeyStore.getCertificate(alias);
    }

    /**
     * Refresh, mutate and store run under one lock, so no other bean method holding the monitor
     * can reload or store in between and lose this entry. The key is stored with a one-element
     * chain made of selfCert.
     */
    public void addTempPrivateKey(final String localID, final PrivateKey privateKey, final char[] password, final X509Certificate selfCert) throws KeyStoreException {
        synchronized (this) {
            if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl-temp") != keystoreTempLastModified) {
                loadKeyStore(_sslTempKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl-temp").getData(), _sslTempKeyStorePassword);
            }
            // setKeyEntry replaces any existing entry under localID.
            _sslTempKeyStore.setKeyEntry(localID, privateKey, password, new Certificate[]{selfCert});
            storeKeyStore(_sslTempKeyStore, _sslTempKeyStorePassword, "keystore-ssl-temp");
        }
    }

    /**
     * Reads from the temp store. A wrong password surfaces as UnrecoverableKeyException, and an
     * alias with no key yields null.
     */
    public PrivateKey getTempPrivateKey(final String alias, final char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl-temp") != keystoreTempLastModified) {
            loadKeyStore(_sslTempKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl-temp").getData(), _sslTempKeyStorePassword);
        }
        // The cast assumes the entry is a private key; a secret key entry would fail with
        // ClassCastException.
        return (PrivateKey) _sslTempKeyStore.getKey(alias, password);
    }

    /**
     * Same lookup as getTempPrivateKey, but against the main SSL store.
     */
    public PrivateKey getSslPrivateKey(String alias, char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl") != keystoreLastModified) {
            loadKeyStore(_sslKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl").getData(), _sslKeyStorePassword);
        }
        return (PrivateKey) _sslKeyStore.getKey(alias, password);
    }

    /**
     * Returns the chain stored with a temp key entry, such as the single self-certificate added by
     * addTempPrivateKey, or null when the alias has no chain.
     */
    public Certificate[] getSslTempCertificateChain(final String alias) throws KeyStoreException {
        if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl-temp") != keystoreTempLastModified) {
            loadKeyStore(_sslTempKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl-temp").getData(), _sslTempKeyStorePassword);
        }
        return _sslTempKeyStore.getCertificateChain(alias);
    }

    /**
     * Check a certificate's validity
     *
     * @param certificate the certificate to check
     * @throws CertificateException see details
     */
    public void checkCertificate(final X509Certificate certificate) throws CertificateException {
        // Building the chain throws if an issuer is missing or out of date, before any signature
        // is checked.
        X509Certificate[] certChain = getSslCertificateChain(certificate);
        checkCertificateChain(certChain);
    }

    /**
     * Expects the end certificate at index 0 followed by its issuers in order, as
     * getSslCertificateChain returns them.
     */
    private void checkCertificateChain(final X509Certificate[] certChain) throws CertificateException {
        // start with the end certificate
        X509Certificate certificate = certChain[0];
        // One timestamp is used for the whole chain, so all certificates are judged against the
        // same instant.
        Date validationDate = new Date();

        checkValidity(certificate, validationDate);

        // Each certificate is verified with the public key of the next one. For a chain of three,
        // [0] is verified with [1]'s key and [1] with [2]'s key, and the last certificate only
        // gets its dates checked.
        for (int i = 1; i < certChain.length; i++) {
            certificate = certChain[i];

            checkValidity(certificate, validationDate);

            // check certificates signature (must be signed by the CA)
            checkCertificateSignature(certChain[i - 1], certificate);
        }
    }

    /**
     * A signature mismatch becomes a CertificateException naming both subjects. Key, algorithm and
     * provider problems are logged and rethrown unchecked, since they are not about trust.
     */
    private void checkCertificateSignature(final X509Certificate certificate, final X509Certificate caCertificate) throws CertificateException {
        try {
            certificate.verify(caCertificate.getPublicKey());
        } catch (SignatureException e) {
            String msg = "Signing CA '" + caCertificate.getSubjectX500Principal().getName()
                    + "' is not issuer of certificate '" + certificate.getSubjectDN().getName() + "'";
            throw new CertificateException(msg, e);
        } catch (InvalidKeyException e) {
            _log.error("could not verify certificate signature.", e);
            throw new RuntimeException(e);
        } catch (NoSuchAlgorithmException e) {
            _log.error("could not verify certificate signature.", e);
            throw new RuntimeException(e);
        } catch (NoSuchProviderException e) {
            _log.error("could not verify certificate signature.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * With a null date the certificate is checked against the current time; otherwise it is
     * checked against the given date.
     */
    private void checkValidity(final X509Certificate certificate, final Date validationDate) throws CertificateException {
        try {
            _log.trace("checks validity of the certificate: " + certificate.getSubjectDN().getName());
            if (validationDate == null) {
                certificate.checkValidity();
            } else {
                certificate.checkValidity(validationDate);
            }
        } catch (CertificateExpiredException e) {
            String msg = e.getMessage();
            // The original message is appended after ": " when present; otherwise the text ends
            // with ".". An empty message gives "Certificate '<subject>' is out of date.".
            msg = msg == null || msg.length() == 0 ? "." : ": " + msg;
            msg = "Certificate '" + certificate.getSubjectX500Principal().getName() + "' is out of date" + msg;
            CertificateException ce = new CertificateException(msg);
            // The rethrown exception keeps the original stack trace but not the original exception
            // as its cause.
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        } catch (CertificateNotYetValidException e) {
            String msg = e.getMessage();
            msg = msg == null || msg.length() == 0 ? "." : ": " + msg;
            msg = "Certificate '" + certificate.getSubjectX500Principal().getName() + "' is not valid" + msg;
            CertificateException ce = new CertificateException(msg);
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }
    }

    /**
     * Walks upward from the given certificate, looking up each issuer among the SSL store's
     * certificate entries until it reaches a certificate whose issuer equals its subject. Example:
     * end entity issued by "Intermediate", Intermediate issued by "Root", Root self-issued gives
     * [end, Intermediate, Root].
     */
    public X509Certificate[] getSslCertificateChain(final X509Certificate cert) throws CertificateException {
        ArrayList<X509Certificate> chain = new ArrayList<>();
        chain.add(cert);

        // first compare himself
        X500Principal subject = cert.getSubjectX500Principal();
        X500Principal issuer = cert.getIssuerX500Principal();

        X509Certificate tempCert = cert;
        // A self-issued certificate passed in yields a one-element chain without any lookup.
        while (!issuer.equals(subject)) {
            // more CAs are signing certificates
            X509Certificate issuerCert = getIssuerCertificate(tempCert, _sslKeyStore);
            // A missing issuer ends the walk with an exception naming the issuer that was not
            // found.
            if (issuerCert == null) {
                throw new CertificateException("No certificate for CA '" + issuer.getName() + "' found.");
            }
            try {
                // Only the issuers found here are date-checked at this point; the end
                // certificate's dates are checked later in checkCertificateChain.
                issuerCert.checkValidity();
            } catch (GeneralSecurityException e) {
                String msg = e.getMessage();
                msg = msg == null || msg.length() == 0 ? "." : ": " + msg;
                msg = "Certificate for '" + issuerCert.getIssuerX500Principal().getName() + "' is out of date" + msg;
                CertificateException ce = new CertificateException(msg);
                ce.setStackTrace(e.getStackTrace());
                throw ce;
            }
            // add CA to chain
            chain.add(issuerCert);

            // set for next cycle
            subject = issuerCert.getSubjectX500Principal();
            issuer = issuerCert.getIssuerX500Principal();
            tempCert = issuerCert;
        }

        // Copies the list in order, so index 0 stays the starting certificate.
        X509Certificate[] certChain = new X509Certificate[chain.size()];
        for (int i = 0; i < chain.size(); i++) {
            certChain[i] = chain.get(i);
        }

        return certChain;
    }

    /**
     * Returns the first certificate entry whose subject equals the issuer of cert, or null when
     * none matches; key entries are never considered.
     */
    private X509Certificate getIssuerCertificate(final X509Certificate cert, final KeyStore keyStore) {
        X500Principal issuer = cert.getIssuerX500Principal();
        for (X509Certificate aCert : certificates(keyStore)) {
            if (aCert.getSubjectX500Principal().equals(issuer)) {
                return aCert;
            }
        }
        return null;
    }

    /**
     * Collects only trusted-certificate entries, skipping private-key entries and their chains.
     */
    private List<X509Certificate> certificates(final KeyStore keyStore) {
        try {
            List<X509Certificate> certs = new ArrayList<>();
            Enumeration<String> aliases = keyStore.aliases();
            while (aliases.hasMoreElements()) {
                String alias = aliases.nextElement();
                if (keyStore.isCertificateEntry(alias)) {
                    certs.add((X509Certificate) keyStore.getCertificate(alias));
                }
            }
            return certs;
        } catch (KeyStoreException e) {
            // A keystore failure yields an empty list. getIssuerCertificate then returns null and
            // chain building reports the CA as not found.
            return new ArrayList<>(0);
        }
    }

    /**
     * Refreshes the temp store, removes the alias and persists the whole store under the bean's
     * monitor.
     */
    public void deleteTempPrivateKey(final String alias) throws KeyStoreException {
        synchronized (this) {
            if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl-temp") != keystoreTempLastModified) {
                loadKeyStore(_sslTempKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl-temp").getData(), _sslTempKeyStorePassword);
            }
            _sslTempKeyStore.deleteEntry(alias);
            storeKeyStore(_sslTempKeyStore, _sslTempKeyStorePassword, "keystore-ssl-temp");
        }
    }

    /**
     * The entry is written under the given alias with the caller's password and chain, replacing
     * any entry under that alias, then the whole store is persisted.
     */
    public void addSslPrivateKey(final String alias, final PrivateKey privateKey, final char[] password, final X509Certificate[] chain) throws KeyStoreException {
        synchronized (this) {
            if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl") != keystoreLastModified) {
                loadKeyStore(_sslKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl").getData(), _sslKeyStorePassword);
            }
            _sslKeyStore.setKeyEntry(alias, privateKey, password, chain);
            storeKeyStore(_sslKeyStore, _sslKeyStorePassword, "keystore-ssl");
        }
    }

    /**
     * Same read path as getSslCertificate; it returns whatever certificate the alias maps to in
     * the SSL store.
     */
    public X509Certificate getSslCA(final String alias) throws KeyStoreException {
        if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl") != keystoreLastModified) {
            loadKeyStore(_sslKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl").getData(), _sslKeyStorePassword);
        }
        return (X509Certificate) _sslKeyStore.getCertificate(alias);
    }

    /**
     * Reads from the trust store after a refresh and returns null for an unknown alias.
     */
    public X509Certificate getSSLTrustCertificate(final String alias) throws KeyStoreException {
        if (messengerConfigDAO.getTimestampAsLongByConfigType("trust-keystore-ssl") != trustKeystoreLastModified) {
            loadKeyStore(_trustKeyStore, messengerConfigDAO.loadMessengerConfig("trust-keystore-ssl").getData(), _trustKeyStorePassword);
        }
        return (X509Certificate) _trustKeyStore.getCertificate(alias);
    }

    /**
     * Adds or replaces a trusted-certificate entry in the SSL store. The constructor uses it for
     * the bundled root CA, and getIssuerCertificate finds such entries during chain building.
     */
    public void addSslCA(final String alias, final X509Certificate cert) throws KeyStoreException {
        synchronized (this) {
            if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl") != keystoreLastModified) {
                loadKeyStore(_sslKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl").getData(), _sslKeyStorePassword);
            }
            _sslKeyStore.setCertificateEntry(alias, cert);
            storeKeyStore(_sslKeyStore, _sslKeyStorePassword, "keystore-ssl");
        }
    }

    /**
     * Same refresh, mutate and persist sequence as addSslCA, applied to the trust store.
     */
    public void addSSLTrustCertificate(final String alias, final X509Certificate cert) throws KeyStoreException {
        synchronized (this) {
            if (messengerConfigDAO.getTimestampAsLongByConfigType("trust-keystore-ssl") != trustKeystoreLastModified) {
                loadKeyStore(_trustKeyStore, messengerConfigDAO.loadMessengerConfig("trust-keystore-ssl").getData(), _trustKeyStorePassword);
            }
            _trustKeyStore.setCertificateEntry(alias, cert);
            storeKeyStore(_trustKeyStore, _trustKeyStorePassword, "trust-keystore-ssl");
        }
    }

    /**
     * deleteEntry removes whatever entry the alias names, whether a CA certificate or a private
     * key, before the store is persisted.
     */
    public void deleteSslCA(final String alias) throws KeyStoreException {
        synchronized (this) {
            if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl") != keystoreLastModified) {
                loadKeyStore(_sslKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl").getData(), _sslKeyStorePassword);
            }
            _sslKeyStore.deleteEntry(alias);
            storeKeyStore(_sslKeyStore, _sslKeyStorePassword, "keystore-ssl");
        }
    }

    /**
     * Removes the alias from the trust store and persists the result under the bean's monitor.
     */
    public void deleteSSLTrustCertificate(final String alias) throws KeyStoreException {
        synchronized (this) {
            if (messengerConfigDAO.getTimestampAsLongByConfigType("trust-keystore-ssl") != trustKeystoreLastModified) {
                loadKeyStore(_trustKeyStore, messengerConfigDAO.loadMessengerConfig("trust-keystore-ssl").getData(), _trustKeyStorePassword);
            }
            _trustKeyStore.deleteEntry(alias);
            storeKeyStore(_trustKeyStore, _trustKeyStorePassword, "trust-keystore-ssl");
        }
    }

    /**
     * Lists only certificate entries, the CA aliases, so aliases of private keys added by
     * addSslPrivateKey are left out.
     */
    public Enumeration<String> getSslAliases() throws KeyStoreException {
        if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl") != keystoreLastModified) {
            loadKeyStore(_sslKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl").getData(), _sslKeyStorePassword);
        }
        ArrayList<String> caIds = new ArrayList<>();
        Enumeration<String> allAliases = _sslKeyStore.aliases();
        while (allAliases.hasMoreElements()) {
            String alias = allAliases.nextElement();
            // The filter is applied to a snapshot taken after the refresh, and the returned
            // enumeration is backed by a new list, so later store changes do not affect it.
            if (_sslKeyStore.isCertificateEntry(alias)) {
                caIds.add(alias);
            }
        }
        return Collections.enumeration(caIds);
    }

    /**
     * Same filtering as getSslAliases, applied to the trust store.
     */
    public Enumeration<String> getTrustSSLAliases() throws KeyStoreException {
        if (messengerConfigDAO.getTimestampAsLongByConfigType("trust-keystore-ssl") != trustKeystoreLastModified) {
            loadKeyStore(_trustKeyStore, messengerConfigDAO.loadMessengerConfig("trust-keystore-ssl").getData(), _trustKeyStorePassword);
        }
        ArrayList<String> caIds = new ArrayList<>();
        Enumeration<String> allAliases = _trustKeyStore.aliases();
        while (allAliases.hasMoreElements()) {
            String alias = allAliases.nextElement();
            if (_trustKeyStore.isCertificateEntry(alias)) {
                caIds.add(alias);
            }
        }
        return Collections.enumeration(caIds);
    }

    /**
     * Removes an alias from the main SSL store and persists it. It does the same as deleteSslCA,
     * since deleteEntry does not check the entry kind.
     */
    public void deletePrivateKey(String alias) throws KeyStoreException {
        synchronized (this) {
            if (messengerConfigDAO.getTimestampAsLongByConfigType("keystore-ssl") != keystoreLastModified) {
                loadKeyStore(_sslKeyStore, messengerConfigDAO.loadMessengerConfig("keystore-ssl").getData(), _sslKeyStorePassword);
            }
            _sslKeyStore.deleteEntry(alias);
            storeKeyStore(_sslKeyStore, _sslKeyStorePassword, "keystore-ssl");
        }
    }

}
