/*
 * Manages one in-memory Java KeyStore that holds trusted CA certificates, locally generated
 * certificates, S/MIME certificates, private keys, and license, activation and product entries,
 * each under its own alias scheme. Every change takes the write lock, updates the store,
 * serializes the whole keystore with the store password and hands the bytes to the storeKeystore
 * callback; most writers remove or restore the changed entry if that fails. Reads take the read
 * lock. Certificate chains are rebuilt by following issuer names through the trusted certificate
 * entries, and are cached until a CA is added, an entry is deleted or the keystore is reloaded.
 * Validation either verifies each signature up the chain or runs PKIX against a configured CA,
 * with the current date taken from the injected supplier.
 */
package de.seldadex.xmlpipe.security;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.SignatureException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertPath;
import java.security.cert.CertPathValidator;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.PKIXParameters;
import java.security.cert.TrustAnchor;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.function.Consumer;
import java.util.function.Supplier;

import javax.security.auth.x500.X500Principal;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Database class to persist and load trusted CAs and locally generated
 * certificates.
 * 
 *
 */
public class CallalorKeystore {
    /**
     * Alias suffix for locally generated certificates; aliases ending with it are left out of
     * caCertificateIds.
     */
    private static final String SUFFIX_CERT = ".cert";

    /**
     * Alias suffix for S/MIME certificates, appended to an e-mail address by buildAliasForSMIME.
     */
    private static final String SUFFIX_SMIME = ".smime";

    /**
     * Alias suffix for private key entries, appended to a local id by buildAliasForPrivateKey.
     */
    private static final String SUFFIX_PRIVATE_KEY = ".key";

    public static final String ALIAS_MAIN_CA = "1.2.840.113549.1.9.1=#1619696e666f40706f6e746f6e2d636f6e73756c74696e672e6465,cn=callalor root ca,ou=network service,o=callalor consulting gmbh,l=hamburg,c=de";

    public static final String ALIAS_MAIN_CA_OLD = "oid.1.2.840.113549.1.9.1=info@callalor-consulting.de, cn=callalor root ca, ou=network service, o=callalor consulting gmbh, l=hamburg, c=de";

    /**
     * Fixed alias that caCertificateIds leaves out, so this entry is not offered as a general CA.
     */
    public static final String ALIAS_ACTIVATION_CA = "xp.activation.ca";

    /**
     * Fixed alias read by getLicenseCA and left out of caCertificateIds.
     */
    public static final String ALIAS_LICENSE_CA = "xp.license.ca";

    /**
     * Alias of the license certificate. Because caCertificateIds excludes aliases that start with
     * it, "xp.license.ca" is excluded by this prefix as well.
     */
    private static final String ALIAS_LICENSE = "xp.license";

    /**
     * Base alias for product keys. The legacy key uses it unchanged, and per-instance keys append
     * "_" plus the instance name, for example "xp.productkey_a1".
     */
    private static final String ALIAS_PRODUCT_PK = "xp.productkey";

    /**
     * Base alias for activation certificates. The legacy entry uses it as is and instance entries
     * append "_" plus the instance; "xp.activation.ca" also starts with it.
     */
    private static final String ALIAS_ACTIVATION = "xp.activation";

    private static final Logger _log = LogManager.getLogger("Messenger.Keystore");

    /**
     * Keystore type name that callers can pass to the first constructor; any type other than "JKS"
     * is loaded through the "BC" provider.
     */
    public static final String PKCS_12 = "PKCS12";

    /**
     * Held shared by readers. Because the lock is reentrant, a method that already holds it, such
     * as getCertificateChainForKey, can call other read-locked methods.
     */
    private final Lock _readLockForKeyStore;

    /**
     * Held exclusively around every mutation and its persistence, and also around reloadKeystore,
     * so readers never see a half-applied change.
     */
    private final Lock _writeLockForKeyStore;

    private final KeyStore _keystore;

    /**
     * Used only to pull the e-mail address out of a certificate when building an S/MIME alias.
     */
    private final CertificateReader _certificate;

    /**
     * Maps a leaf certificate to the chain built for it. It is guarded by its own monitor, filled
     * by createNewCertChain and cleared whenever a CA is added, an entry is deleted or the
     * keystore is reloaded, because any of these can change which issuer a chain resolves to.
     */
    private final HashMap<X509Certificate, X509Certificate[]> _chainCache = new HashMap<>();

    /**
     * Gives the reference time for validity checks and PKIX validation instead of reading the
     * system clock directly.
     */
    private final Supplier<Date> dateSupplier;

    /**
     * Receives the complete serialized keystore after each successful change; persisting those
     * bytes is left to the caller.
     */
    private final Consumer<byte[]> storeKeystore;

    /**
     * Store password, used to load and serialize the whole keystore. Key entries can carry their
     * own password, passed to the methods separately.
     */
    private final String password;

    /**
     * Picks the provider from the type: "JKS" uses the built-in "SUN" provider, and anything else
     * needs a registered "BC" provider. A null or empty password is rejected after the instance is
     * created. Non-empty bytes are loaded as an existing keystore. Empty bytes create a fresh
     * empty store and immediately hand its serialized form to the callback, so a persisted copy
     * exists from the start.
     */
    public CallalorKeystore(
            final byte[] bytes,
            final String password,
            final String keystoreType,
            final CertificateReader certificate,
            final Supplier<Date> dateSupplier,
            Consumer<byte[]> storeKeystore) throws GeneralSecurityException {

        _certificate = certificate;
        this.dateSupplier = dateSupplier;
        this.storeKeystore = storeKeystore;
        ReadWriteLock rwLockForKeyStore = new ReentrantReadWriteLock();
        _readLockForKeyStore = rwLockForKeyStore.readLock();
        _writeLockForKeyStore = rwLockForKeyStore.writeLock();
        this.password = password;
        if ("JKS".equals(keystoreType)) {
            _keystore = KeyStore.getInstance(keystoreType, "SUN");
        } else {
            _keystore = KeyStore.getInstance(keystoreType, "BC");
        }

        if (password == null || password.isEmpty()) {
            throw new KeyStoreException("Password for keystore required.");
        }

        if (bytes.length > 0) {
            loadKeystore(bytes, password, _keystore);
        } else {
            try {
                _keystore.load(null, password.toCharArray());

                try (ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                    _keystore.store(byteArrayOutputStream, password.toCharArray());
                    storeKeystore.accept(byteArrayOutputStream.toByteArray());
                }
            } catch (Exception e) {
                // Any failure while creating or storing the empty keystore is rethrown as a
                // KeyStoreException that keeps the original message and stack trace.
                final KeyStoreException ke = new KeyStoreException(e.getMessage());
                ke.setStackTrace(e.getStackTrace());
                throw ke;
            }
        }
    }

    /**
     * Convenience constructor that always uses the "JKS" type with the "SUN" provider.
     */
    public CallalorKeystore(
            byte[] bytes,
            final String password,
            final CertificateReader certificate,
            Supplier<Date> dateSupplier,
            Consumer<byte[]> storeKeystore) throws GeneralSecurityException {
        this(bytes, password, "JKS", certificate, dateSupplier, storeKeystore);
    }

    /**
     * Collects only trusted-certificate entries and skips key entries. The result is a snapshot
     * list, so callers may iterate it after the read lock is released. A KeyStoreException gives
     * an empty enumeration instead of an error.
     */
    Enumeration<X509Certificate> certificates() {
        _readLockForKeyStore.lock();
        try {
            final List<X509Certificate> certs = new ArrayList<>(_keystore.size());
            final Enumeration<String> aliases = _keystore.aliases();
            while (aliases.hasMoreElements()) {
                final String alias = aliases.nextElement();
                if (_keystore.isCertificateEntry(alias)) {
                    certs.add((X509Certificate) _keystore.getCertificate(alias));
                }
            }
            return Collections.enumeration(certs);
        } catch (final KeyStoreException e) {
            return Collections.enumeration(new ArrayList<>());
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * Same walk as certificates(), but it returns the aliases of trusted-certificate entries
     * instead of the certificates.
     */
    Enumeration<String> certificatesIds() {
        _readLockForKeyStore.lock();
        try {
            final List<String> certs = new ArrayList<>(_keystore.size());
            final Enumeration<String> aliases = _keystore.aliases();
            while (aliases.hasMoreElements()) {
                final String alias = aliases.nextElement();
                if (_keystore.isCertificateEntry(alias)) {
                    certs.add(alias);
                }
            }
            return Collections.enumeration(certs);
        } catch (final KeyStoreException e) {
            return Collections.enumeration(new ArrayList<>());
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * Treats every certificate alias that does not match a local, S/MIME, key, activation or
     * license naming pattern as a CA alias. For example, "alice.cert", "xp.activation_inst1" and
     * "xp.license" are dropped, while a canonical subject name produced by buildAliasForCA is
     * kept.
     */
    public Enumeration<String> caCertificateIds() {
        final List<String> caIds = new ArrayList<>();
        final Enumeration<String> certIds = certificatesIds();
        while (certIds.hasMoreElements()) {
            final String certId = certIds.nextElement();
            if (!certId.endsWith(SUFFIX_CERT) &&
                    !certId.endsWith(SUFFIX_SMIME) &&
                    !certId.endsWith(SUFFIX_PRIVATE_KEY) &&
                    !certId.startsWith(ALIAS_ACTIVATION) &&
                    !certId.startsWith(ALIAS_LICENSE) &&
                    !certId.equals(ALIAS_ACTIVATION_CA) &&
                    !certId.equals(ALIAS_LICENSE_CA)) {
                caIds.add(certId);
            }
        }
        return Collections.enumeration(caIds);
    }

    /**
     * retrieve a locally generated certificate
     */
    public X509Certificate getCertificate(
            final String localId) throws KeyStoreException {

        // Looks up the entry stored under localId + ".cert". A missing alias yields null.
        _log.trace("Getting certificate for localId '{}'", localId);
        _readLockForKeyStore.lock();
        try {
            return (X509Certificate) _keystore.getCertificate(buildAliasForCertificate(localId));
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * retrieve a locally generated certificate for smime transport
     */
    public X509Certificate getSMIMECertificate(
            final String email) throws KeyStoreException {

        // Looks up the entry stored under the address plus ".smime".
        _log.trace("Getting SMIME certificate for '{}'", email);
        _readLockForKeyStore.lock();
        try {
            return (X509Certificate) _keystore.getCertificate(buildAliasForSMIME(email));
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * retrieve a trusted certificate authority
     * 
     */
    public X509Certificate getCA(final String id) throws KeyStoreException {

        _readLockForKeyStore.lock();
        try {
            return (X509Certificate) _keystore.getCertificate(id);
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * Get private key for local configuration.
     * 
     * @param localId the alias used.
     * @param password the protection password of key.
     * @return the private key or null
     */
    public PrivateKey getPrivateKey(
            final String localId,
            final char[] password) throws GeneralSecurityException {

        // The key is read from alias localId + ".key" using the entry password given here, not the
        // store password.
        _log.trace("Getting private key for localId '{}'", localId);
        String id = buildAliasForPrivateKey(localId);
        _readLockForKeyStore.lock();
        try {
            return (PrivateKey) _keystore.getKey(id, password);
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * Returns the chain rebuilt from the trusted entries for the certificate stored with the key,
     * not the chain saved alongside it.
     */
    public X509Certificate[] getCertificateChainForPrivateKey(
            final String localId) throws KeyStoreException {

        _log.trace("Getting certificate chain of private key for localId '{}'", localId);
        return getCertificateChainForKey(buildAliasForPrivateKey(localId));
    }

    /**
     * Takes only the first certificate of the stored chain and rebuilds its chain through
     * getCertificateChain, so the result reflects the CAs currently trusted. A missing or empty
     * chain and an unresolvable chain are both reported as KeyStoreException.
     */
    private X509Certificate[] getCertificateChainForKey(
            final String keyAlias) throws KeyStoreException {

        X509Certificate[] certificateChain;

        _readLockForKeyStore.lock();
        try {
            final Certificate[] chain = _keystore.getCertificateChain(keyAlias);
            if (chain == null || chain.length < 1) {
                throw new KeyStoreException("No certificate chain found for '" + keyAlias + "'.");
            }

            try {
                certificateChain = getCertificateChain((X509Certificate) chain[0]);
            } catch (final CertificateException e) {
                throw new KeyStoreException("invalid certificate chain for '" + keyAlias + "'.", e);
            }
        } finally {
            _readLockForKeyStore.unlock();
        }

        return certificateChain;
    }

    /**
     * store trusted certificate authority in keystore.
     * The alias is generated from the caCertificate.
     * 
     * @param caCert the CA certificate.
     * @return the alias determined from the caCertificate
     */
    public String addCA(final X509Certificate caCert) throws KeyStoreException, CertificateException {

        // If not valid an Exception is thrown
        try {
            checkCertificate(caCert);
        } catch (final GeneralSecurityException e) {
            final CertificateException ce = new CertificateException(e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }

        final String alias = buildAliasForCA(caCert);

        _log.trace("Adding ca certificate '{}'", alias);

        // The entry being overwritten is remembered so a failed persist can put it back instead of
        // leaving the new certificate only in memory.
        Certificate previousCA = null;
        _writeLockForKeyStore.lock();
        try {
            previousCA = _keystore.getCertificate(alias);
            _keystore.setCertificateEntry(alias, caCert);

            try (final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                _keystore.store(byteArrayOutputStream, password.toCharArray());
                storeKeystore.accept(byteArrayOutputStream.toByteArray());
            }
        } catch (final Exception e) {
            // If storing or persisting fails, the previous entry is restored or the new alias is
            // removed from the in-memory keystore, so memory does not keep an entry that the
            // callback never received.
            if (previousCA != null) {
                _keystore.setCertificateEntry(alias, previousCA);
            } else {
                _keystore.deleteEntry(alias);
            }
            throw new KeyStoreException(e);
        } finally {
            // The cache is cleared on both success and failure, because a replaced CA with the
            // same subject would otherwise stay inside previously cached chains.
            synchronized (_chainCache) {
                _chainCache.clear();
            }
            _writeLockForKeyStore.unlock();
        }
        return alias;
    }

    /**
     * store trusted certificate authority in keystore if not already stored.
     * The alias is generated from the caCertificate.
     * 
     * @param caCert the CA certificate.
     * @return the alias determined from the caCertificate
     */
    public String addNewCA(final X509Certificate caCert) throws KeyStoreException, CertificateException {

        final String alias = buildAliasForCA(caCert);

        _log.trace("Adding ca certificate '{}'", alias);

        final X509Certificate ca = getCA(alias);

        if (ca == null) {
            return addCA(caCert);
        }
        return alias;
    }

    /**
     * store certificate in keystore.
     * 
     * The alias is generated from the localId.
     * 
     * @param localId the Id of the certificate.
     * @param cert the certificate.
     */
    void addCertificate(
            final String localId,
            final X509Certificate cert) throws KeyStoreException, CertificateException {

        _log.trace("Adding certificate for localId '{}'", localId);
        final String alias = buildAliasForCertificate(localId);
        addCertificateWithAlias(alias, cert);
    }

    /**
     * store xiphias license certificate in keystore.
     * 
     * @param cert the license certificate.
     */
    public void addLicenseCert(final X509Certificate cert) throws KeyStoreException {

        _log.trace("Adding license certificate.");

        _writeLockForKeyStore.lock();
        try {
            _keystore.setCertificateEntry(ALIAS_LICENSE, cert);
            try (final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                _keystore.store(byteArrayOutputStream, password.toCharArray());
                storeKeystore.accept(byteArrayOutputStream.toByteArray());
            }
        } catch (final Exception e) {
            _keystore.deleteEntry(ALIAS_LICENSE);
            throw new KeyStoreException(e);
        } finally {
            _writeLockForKeyStore.unlock();
        }
    }

    /**
     * store xiphias activation certificate in keystore.
     * 
     * @param cert the activation certificate.
     */
    public void addInstanceActivationCert(final X509Certificate cert, final String instance) throws KeyStoreException {
        _log.trace("Adding activation certificate.");

        _writeLockForKeyStore.lock();
        try {
            _keystore.setCertificateEntry(ALIAS_ACTIVATION + "_" + instance, cert);
            try (final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                _keystore.store(byteArrayOutputStream, password.toCharArray());
                storeKeystore.accept(byteArrayOutputStream.toByteArray());
            }
        } catch (final Exception e) {
            _keystore.deleteEntry(ALIAS_ACTIVATION + "_" + instance);
            throw new KeyStoreException(e);
        } finally {
            _writeLockForKeyStore.unlock();
        }
    }

    /**
     * delete xiphias license certificate in keystore.
     */
    public void deleteLicenseCert() throws KeyStoreException {

        _log.trace("Deleting license certificate,");

        _writeLockForKeyStore.lock();
        try {
            _keystore.deleteEntry(ALIAS_LICENSE);
            try (final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                _keystore.store(byteArrayOutputStream, password.toCharArray());
                storeKeystore.accept(byteArrayOutputStream.toByteArray());
            }
        } catch (final Exception e) {
            throw new KeyStoreException(e);
        } finally {
            _writeLockForKeyStore.unlock();
        }
    }

    /**
     * get xiphias license certificate.
     * 
     * @return license certificate or null.
     */
    public X509Certificate getLicenseCert() throws KeyStoreException {

        _readLockForKeyStore.lock();
        try {
            return (X509Certificate) _keystore.getCertificate(ALIAS_LICENSE);
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * get xiphias license CA certificate.
     * 
     * @return license CA certificate or null.
     */
    public X509Certificate getLicenseCA() throws KeyStoreException {

        _readLockForKeyStore.lock();
        try {
            return (X509Certificate) _keystore.getCertificate(ALIAS_LICENSE_CA);
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * get xiphias activation certificate.
     * 
     * @return activation certificate or null.
     */
    public X509Certificate getActivationCert() throws KeyStoreException {

        _readLockForKeyStore.lock();
        try {
            return (X509Certificate) _keystore.getCertificate(ALIAS_ACTIVATION);
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * get xiphias activation certificate of an instance.
     * 
     * @return activation certificate or null.
     */
    public X509Certificate getInstanceActivationCert(final String instance) throws KeyStoreException {

        _readLockForKeyStore.lock();
        try {
            return (X509Certificate) _keystore.getCertificate(ALIAS_ACTIVATION + "_" + instance);
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * Returns true when there is a legacy product key.
     * 
     * @return true when there is a legacy product key.
     */
    public boolean containsLegacyProductKey() throws KeyStoreException {
        return _keystore.containsAlias(ALIAS_PRODUCT_PK);
    }

    @Deprecated
    public void addProductKey(
            final PrivateKey pk,
            final char[] password,
            final X509Certificate cert) throws KeyStoreException, CertificateException {

        _log.trace("Adding product key.");
        storePrivateKey(pk, password, cert, ALIAS_PRODUCT_PK);
    }

    /**
     * Stores the key under "xp.productkey_" plus the instance, with cert's rebuilt and checked
     * chain.
     */
    public void addInstanceProductKey(
            final PrivateKey pk,
            final char[] password,
            final String instance,
            final X509Certificate cert) throws KeyStoreException, CertificateException {

        _log.trace("Adding product key for instance {}", instance);
        storePrivateKey(pk, password, cert, ALIAS_PRODUCT_PK + "_" + instance);
    }

    @Deprecated
    public PrivateKey getProductKey(
            final char[] password) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        _readLockForKeyStore.lock();
        try {
            return (PrivateKey) _keystore.getKey(ALIAS_PRODUCT_PK, password);
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * deletes the legacy product key with cert from the keystore.
     */
    public void deleteLegacyProductKey() throws KeyStoreException {
        deleteEntry(ALIAS_PRODUCT_PK);
    }

    /**
     * deletes instance product key with cert from the keystore.
     */
    public void deleteInstanceProductKey(final String instance) throws KeyStoreException {
        deleteEntry(ALIAS_PRODUCT_PK + "_" + instance);
    }

    public PrivateKey getInstanceProductKey(
            final char[] password,
            final String instance) throws KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
        _readLockForKeyStore.lock();
        try {
            return (PrivateKey) _keystore.getKey(ALIAS_PRODUCT_PK + "_" + instance, password);
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * get xiphias product key certificate.
     * 
     * @return product key certificate or null.
     */
    @Deprecated
    public X509Certificate getProductCert() throws KeyStoreException {
        _readLockForKeyStore.lock();
        try {
            final Certificate[] chain = _keystore.getCertificateChain(ALIAS_PRODUCT_PK);
            if (chain == null || chain.length == 0) {
                return null;
            }
            return (X509Certificate) chain[0];
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    public X509Certificate getInstanceProductCert(String instance) throws KeyStoreException {
        _readLockForKeyStore.lock();
        try {
            final Certificate[] chain = _keystore.getCertificateChain(ALIAS_PRODUCT_PK + "_" + instance);
            if (chain == null || chain.length == 0) {
                return null;
            }
            return (X509Certificate) chain[0];
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * Validates the certificate's full chain, then stores and persists it. On any storage failure
     * the alias is deleted from memory, so a certificate the callback never received does not stay
     * in the store.
     */
    private void addCertificateWithAlias(
            final String alias,
            final X509Certificate cert) throws CertificateException, KeyStoreException {

        _log.trace("Adding certificate with alias '{}'", alias);

        // If not valid an Exception is thrown
        try {
            checkCertificate(cert);
        } catch (final GeneralSecurityException e) {
            final CertificateException ce = new CertificateException(e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }

        _writeLockForKeyStore.lock();
        try {
            _keystore.setCertificateEntry(alias, cert);
            try (final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                _keystore.store(byteArrayOutputStream, password.toCharArray());
                storeKeystore.accept(byteArrayOutputStream.toByteArray());
            }
        } catch (final Exception e) {
            _keystore.deleteEntry(alias);
            throw new KeyStoreException(e);
        } finally {
            _writeLockForKeyStore.unlock();
        }
    }

    /**
     * Checks the certificate against the supplied date instead of the current system time. Both
     * outcomes are turned into a plain CertificateException whose message names the subject. For
     * example, an expired certificate with subject "CN=a" and exception message "x" gives
     * "Certificate 'CN=a' is out of date: x". With no message the text ends in ".".
     */
    private void checkValidity(
            final X509Certificate certificate) throws CertificateException {

        String msg;
        try {
            _log.trace("checks validity of the certificate: {}", certificate.getSubjectX500Principal().getName());
            certificate.checkValidity(dateSupplier.get());
        } catch (final CertificateExpiredException e) {
            msg = e.getMessage();
            msg = msg == null || msg.isEmpty() ? "." : ": " + msg;
            msg = "Certificate '" + certificate.getSubjectX500Principal().getName() + "' is out of date" + msg;
            final CertificateException ce = new CertificateException(msg);
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        } catch (final CertificateNotYetValidException e) {
            msg = e.getMessage();
            msg = msg == null || msg.isEmpty() ? "." : ": " + msg;
            msg = "Certificate '" + certificate.getSubjectX500Principal().getName() + "' is not valid" + msg;
            final CertificateException ce = new CertificateException(msg);
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }
    }

    /**
     * store private key with the certificate chain of its certificate in the
     * keystore using the alias localId + '.key'
     * 
     * @param localID the Id of the certificate
     * @param privateKey the private key
     * @param certificate the certificate belonging to the private key
     */
    public void addPrivateKey(
            final String localID,
            final PrivateKey privateKey,
            final char[] password,
            final X509Certificate certificate) throws KeyStoreException, CertificateException {

        final String alias = buildAliasForPrivateKey(localID);

        _log.trace("Adding private key for localId '{}'", localID);
        storePrivateKey(privateKey, password, certificate, alias);
    }

    /**
     * Builds the chain from the trusted entries first. This fails if any issuer is missing, before
     * anything is written.
     */
    private void storePrivateKey(
            final PrivateKey privateKey,
            final char[] password,
            final X509Certificate certificate,
            final String alias) throws KeyStoreException, CertificateException {

        final X509Certificate[] certChain = getCertificateChain(certificate);
        storePrivateKey(privateKey, password, certChain, alias);
    }

    /**
     * Before an existing alias is overwritten, the whole keystore is serialized. On failure the
     * snapshot is reloaded, so the old key entry, which cannot be re-added without its own
     * password, comes back intact. A new alias is simply deleted.
     */
    private void storePrivateKey(
            final PrivateKey privateKey,
            final char[] password,
            final X509Certificate[] certChain,
            final String alias) throws CertificateException, KeyStoreException {

        // Each certificate's validity and signature are checked before the write lock, so an
        // invalid chain never reaches the keystore.
        checkCertificateChain(certChain);

        byte[] previousKeystore = null;
        boolean replacing = false;
        _writeLockForKeyStore.lock();
        try {
            replacing = _keystore.containsAlias(alias);
            if (replacing) {
                try (final ByteArrayOutputStream previousOut = new ByteArrayOutputStream()) {
                    _keystore.store(previousOut, this.password.toCharArray());
                    previousKeystore = previousOut.toByteArray();
                }
            }
            _keystore.setKeyEntry(
                    alias,
                    privateKey,
                    password,
                    certChain);
            try (final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                _keystore.store(byteArrayOutputStream, this.password.toCharArray());
                storeKeystore.accept(byteArrayOutputStream.toByteArray());
            }
        } catch (final Exception e) {
            // If the snapshot itself could not be taken, setKeyEntry never ran and the old entry
            // is still present, so nothing needs to be undone in that case.
            if (previousKeystore != null) {
                loadKeystore(previousKeystore, this.password, _keystore);
            } else if (!replacing) {
                _keystore.deleteEntry(alias);
            }
            throw new KeyStoreException(e);
        } finally {
            _writeLockForKeyStore.unlock();
        }
    }

    /**
     * Deletes ca certificate entry from the database
     * 
     * @param id of the certificate entry to be removed
     */
    public void deleteCA(final String id) throws KeyStoreException {

        _log.trace("Deleting ca certificate '{}'", id);

        deleteEntry(id);
    }

    /**
     * Deletes and persists under the write lock. A persistence failure is rethrown without
     * restoring the entry, and the chain cache is cleared whether or not the call succeeds.
     */
    private void deleteEntry(final String alias) throws KeyStoreException {

        _writeLockForKeyStore.lock();
        try {
            _keystore.deleteEntry(alias);
            try (final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                _keystore.store(byteArrayOutputStream, password.toCharArray());
                storeKeystore.accept(byteArrayOutputStream.toByteArray());
            }
        } catch (final Exception e) {
            throw new KeyStoreException(e);
        } finally {
            synchronized (_chainCache) {
                _chainCache.clear();
            }
            _writeLockForKeyStore.unlock();
        }
    }

    boolean containsCA(final String id) throws KeyStoreException {
        return containsAlias(id);
    }

    private boolean containsAlias(final String alias) throws KeyStoreException {
        _readLockForKeyStore.lock();
        try {
            return _keystore.containsAlias(alias);
        } finally {
            _readLockForKeyStore.unlock();
        }
    }

    /**
     * The cache lookup and chain building both happen inside the cache monitor, so two threads
     * cannot build the same chain at once. A clone is returned so callers cannot modify the cached
     * array. When the issuer chain cannot be completed, the CertificateException from
     * createNewCertChain propagates and nothing is cached.
     */
    public X509Certificate[] getCertificateChain(final X509Certificate cert) throws CertificateException {

        X509Certificate[] certificates;
        _readLockForKeyStore.lock();
        try {
            synchronized (_chainCache) {
                X509Certificate[] certChain = _chainCache.get(cert);
                if (certChain == null) {
                    certChain = createNewCertChain(cert);
                }
                certificates = certChain.clone();
            }
        } finally {
            _readLockForKeyStore.unlock();
        }
        return certificates;

    }

    private X509Certificate[] createNewCertChain(
            final X509Certificate certificate) throws CertificateException {

        X509Certificate cert = certificate;
        final ArrayList<X509Certificate> v = new ArrayList<X509Certificate>();
        v.add(cert);
        X500Principal subject = cert.getSubjectX500Principal();
        X500Principal issuer = cert.getIssuerX500Principal();
        while (!issuer.equals(subject)) {
            final X509Certificate issuerCert = getIssuerCertificate(cert);
            if (issuerCert == null) {
                throw new CertificateException(
                        "No certificate for CA '" + issuer.getName() + "' found.");
            } else {
                v.add(issuerCert);
                subject = issuerCert.getSubjectX500Principal();
                issuer = issuerCert.getIssuerX500Principal();
                cert = issuerCert;
            }
        }

        final X509Certificate[] certChain = new X509Certificate[v.size()];
        for (int i = 0; i < v.size(); i++) {
            certChain[i] = v.get(i);
        }
        _chainCache.put(certificate, certChain);
        return certChain;
    }

    /**
     * Matches only on subject name, and returns the first trusted-certificate entry whose subject
     * equals the issuer name, or null. Key entries are not searched.
     */
    private X509Certificate getIssuerCertificate(
            final X509Certificate cert) {

        final X500Principal issuer = cert.getIssuerX500Principal();
        final Enumeration<X509Certificate> certificates = certificates();
        while (certificates.hasMoreElements()) {
            final X509Certificate aCert = certificates.nextElement();
            if (aCert.getSubjectX500Principal().equals(issuer)) {
                return aCert;
            }
        }
        return null;
    }

    /**
     * Writes an arbitrary given keystore to a file with the given password. It takes no lock and
     * does not touch the callback or this instance's store. Errors while closing the stream are
     * ignored, but write errors become a KeyStoreException.
     */
    public void storeKeystore(
            final File keystoreFile,
            final KeyStore keystore,
            final String password) throws KeyStoreException {
        OutputStream out = null;
        try {
            out = new BufferedOutputStream(Files.newOutputStream(keystoreFile.toPath()));
            keystore.store(out, password.toCharArray());
        } catch (final Exception e) {
            String msg = e.getMessage();
            msg = msg == null || msg.isEmpty() ? "." : ": " + msg;
            msg = "Unable to store keystore" + msg;
            final KeyStoreException ke = new KeyStoreException(msg);
            ke.setStackTrace(e.getStackTrace());
            throw ke;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (final Exception e) {
                    // intentionally ignored
                }
            }
        }
    }

    /**
     * reloads the keystore from the given bytes and clears the certificate cache.
     */
    public void reloadKeystore(byte[] keystoreBytes) throws KeyStoreException {

        _writeLockForKeyStore.lock();
        try {
            loadKeystore(keystoreBytes, password, _keystore);
        } finally {
            synchronized (_chainCache) {
                _chainCache.clear();
            }
            _writeLockForKeyStore.unlock();
        }
    }

    /**
     * Loads into the passed keystore object. Any failure becomes a KeyStoreException such as
     * "Unable to load keystore: <message>", or "Unable to load keystore." when the message is
     * empty, keeping the original stack trace.
     */
    private void loadKeystore(byte[] bytes, String password, KeyStore keyStore) throws KeyStoreException {
        ByteArrayInputStream fis = null;
        try {
            fis = new ByteArrayInputStream(bytes);
            keyStore.load(fis, password.toCharArray());
        } catch (final Exception e) {
            String msg = e.getMessage();
            msg = msg == null || msg.isEmpty() ? "." : ": " + msg;
            msg = "Unable to load keystore" + msg;
            final KeyStoreException ke = new KeyStoreException(msg);
            ke.setStackTrace(e.getStackTrace());
            throw ke;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (final Exception e) {
                    // intentionally ignored
                }
            }
        }
    }

    /**
     * Verifies with the "BC" provider. A bad signature becomes a CertificateException naming both
     * subjects. Key, algorithm or provider problems are logged and turned into a RuntimeException,
     * so callers see them as unchecked errors.
     */
    private void checkCertificateSignature(
            final X509Certificate certificate,
            final X509Certificate caCertificate) throws CertificateException {

        try {
            certificate.verify(caCertificate.getPublicKey(), "BC");
        } catch (final SignatureException e) {
            final String msg = "Signing CA '" + caCertificate.getSubjectX500Principal().getName() +
                    "' is not issuer of certificate '" + certificate.getSubjectX500Principal().getName() + "'";
            throw new CertificateException(msg, e);
        } catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchProviderException e) {
            _log.error("could not verify certificate signature.", e);
            throw new RuntimeException(e);
        }
    }

    /**
     * Rebuilds the chain from the trusted entries and checks every link, so the certificate's
     * issuers must already be stored.
     */
    public void checkCertificate(final X509Certificate certificate) throws CertificateException {
        checkCertificateChain(getCertificateChain(certificate));
    }

    /**
     * Rebuilds the chain locally, then requires its top certificate to be one of the configured
     * CAs before PKIX validation.
     */
    public void checkServerCertificate(final X509Certificate certificate) throws CertificateException {
        checkServerCertificateChain(getCertificateChain(certificate));
    }

    /**
     * Checks each certificate's dates, and verifies it against the next one up. The last
     * certificate is verified against itself. For example, with three certificates: c0 is checked
     * with c1's key, c1 with c2's key, and c2 with its own key.
     */
    private void checkCertificateChain(
            final X509Certificate[] certChain) throws CertificateException {

        for (int i = 0; i < certChain.length; i++) {
            checkValidity(certChain[i]);
            checkCertificateSignature(certChain[i], certChain[Math.min(i + 1, certChain.length - 1)]);
        }
    }

    /**
     * First checks every certificate's validity dates. It then requires the last certificate to
     * equal a CA returned by caCertificateIds, and runs PKIX validation with that root as the only
     * trust anchor, revocation disabled and the supplied date. Every GeneralSecurityException,
     * including a missing trust anchor, is wrapped in a single CertificateException.
     */
    private void checkServerCertificateChain(
            final X509Certificate[] certChain) throws CertificateException {

        _readLockForKeyStore.lock();
        try {
            for (final X509Certificate certificate : certChain) {
                checkValidity(certificate);
            }

            final X509Certificate root = certChain[certChain.length - 1];
            boolean trusted = false;
            final Enumeration<String> aliases = caCertificateIds();
            while (aliases.hasMoreElements()) {
                if (root.equals(getCA(aliases.nextElement()))) {
                    trusted = true;
                    break;
                }
            }

            if (!trusted) {
                throw new CertificateException("Certificate chain does not end in a configured CA trust anchor");
            }

            // For a chain of one certificate the root itself is the certificate, so the equality
            // check above is the whole trust decision.
            if (certChain.length > 1) {
                final PKIXParameters parameters = new PKIXParameters(Set.of(new TrustAnchor(root, null)));
                parameters.setDate(dateSupplier.get());
                parameters.setRevocationEnabled(false);

                // The trust anchor is left out of the path given to the validator. For [leaf, I,
                // R] the path is [leaf, I].
                final CertPath path = CertificateFactory.getInstance("X.509")
                        .generateCertPath(Arrays.asList(certChain).subList(0, certChain.length - 1));
                CertPathValidator.getInstance("PKIX", "BC").validate(path, parameters);
            }
        } catch (final GeneralSecurityException e) {
            throw new CertificateException("Certificate chain validation failed", e);
        } finally {
            _readLockForKeyStore.unlock();
        }

    }

    /**
     * the alias under which we store the key is the local id of the key plus '.key'
     */
    private String buildAliasForPrivateKey(
            final String localID) {
        return localID + SUFFIX_PRIVATE_KEY;
    }

    public String buildAliasForSMIME(
            final X509Certificate cert) throws CertificateException {
        final String email = _certificate.retrieveEmail(cert);
        return buildAliasForSMIME(email);
    }

    /**
     * Appends ".smime" to the address as given, so the same address in a different case gives a
     * different alias.
     */
    private String buildAliasForSMIME(
            final String email) {
        return email + SUFFIX_SMIME;
    }

    /**
     * the alias for the ca cerificate is determined from the 'subject' of the
     * certificate. The subject must be unique in the keystore.
     */
    public String buildAliasForCA(
            final X509Certificate caCertificate) {
        return caCertificate.getSubjectX500Principal().getName(X500Principal.CANONICAL);
    }

    /**
     * the alias under which we store the certificate is the local id of
     * the certificate plus ".cert"
     */
    private String buildAliasForCertificate(
            final String localID) {
        return localID + SUFFIX_CERT;
    }

    /**
     * Removes "xp.activation_" plus the instance and persists. On failure the entry stays removed
     * in memory, and the chain cache is not cleared.
     */
    public void deleteInstanceActivation(String instanceId) throws KeyStoreException {
        _writeLockForKeyStore.lock();
        try {
            _keystore.deleteEntry(ALIAS_ACTIVATION + "_" + instanceId);
            try (final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                _keystore.store(byteArrayOutputStream, password.toCharArray());
                storeKeystore.accept(byteArrayOutputStream.toByteArray());
            }
        } catch (final Exception e) {
            throw new KeyStoreException(e);
        } finally {
            _writeLockForKeyStore.unlock();
        }
    }

    /**
     * Removes the bare legacy activation alias and persists, with the same error handling as
     * deleteInstanceActivation.
     */
    public void deleteLegacyActivation() throws KeyStoreException {
        _writeLockForKeyStore.lock();
        try {
            _keystore.deleteEntry(ALIAS_ACTIVATION);
            try (final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream()) {
                _keystore.store(byteArrayOutputStream, password.toCharArray());
                storeKeystore.accept(byteArrayOutputStream.toByteArray());
            }
        } catch (final Exception e) {
            throw new KeyStoreException(e);
        } finally {
            _writeLockForKeyStore.unlock();
        }
    }

    /**
     * Checks only one link: the issuer is the first trusted entry whose subject matches, and only
     * the given certificate's dates and its signature by that issuer are verified. The issuer's
     * own chain is not checked. A failed signature arrives as a CertificateException and is
     * wrapped in another CertificateException.
     */
    public void verifyCertificateIssuer(
            final X509Certificate certificate) throws CertificateException {

        final X500Principal issuer = certificate.getIssuerX500Principal();

        final X509Certificate issuerCert = getIssuerCertificate(certificate);
        if (issuerCert == null) {
            throw new CertificateException("Certificate Issuer  '" + issuer.getName() + "' is not trusted.");
        } else {
            checkValidity(certificate);

            try {
                checkCertificateSignature(certificate, issuerCert);
            } catch (final GeneralSecurityException e) {
                throw new CertificateException(e);
            }
        }
    }
}
