/*
 * Keeps this installation's product identification key, activation certificate and license
 * certificate in a partner keystore, filed under an instance ID derived from the host. The
 * constructor derives a key password from the default network interface's MAC and the lifecycle
 * service port, and hashes that password into the instance ID. It then moves keys found under
 * older password and alias schemes to the current instance, and creates a new product
 * identification if none can be read. The store and delete methods write to the keystore and
 * publish application events. Capability and limit queries read the license when its activation
 * rule flag is "never" and otherwise read the activation.
 */
package de.seldadex.xmlpipe.activation;

import de.seldadex.activation.AbstractModel;
import de.seldadex.activation.Activation;
import de.seldadex.activation.ActivationException;
import de.seldadex.activation.ActivationManager;
import de.seldadex.activation.License;
import de.seldadex.activation.ProductIdentification;
import de.seldadex.common.encoding.Base64Decoder;
import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IActivationKeystoreBean;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.events.activation.ActivationDeletedEvent;
import de.seldadex.xmlpipe.events.activation.ActivationInstalledEvent;
import de.seldadex.xmlpipe.events.activation.LicenseDeletedEvent;
import de.seldadex.xmlpipe.events.activation.LicenseInstalledEvent;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CallalorKeystore;

import java.io.File;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationEventPublisher;

public class MessengerActivation extends ActivationManager implements IActivationProvider {

    private static final Logger LOGGER = LoggerFactory.getLogger("Messenger." + MessengerActivation.class.getSimpleName());

    /**
     * Base64 text that getLegacyKeyPassword decodes and decrypts with passwordCrypt before
     * appending the config folder's modification time.
     */
    private static final String ENCODED_PASSWORD = "v4D1jqKqQIbqLakTVqxYtqgsae46sDImGhxVr8qdTUT=";
    private static final String SHA_256 = "SHA-256";

    /**
     * Returned by getMaxLocalPartnerTrial and used by getLocalProfilesMaxSize when neither license
     * nor activation can be read.
     */
    private static final int DEFAULT_MAX_LOCAL_PARTNER_TRIAL = 2;
    /**
     * Returned by getMaxRemotePartnerTrial and used by getRemoteProfilesMaxSize when neither
     * license nor activation can be read.
     */
    private static final int DEFAULT_MAX_REMOTE_PARTNER_TRIAL = 5;

    private final IReferenceDateTask referenceDateTask;

    private final IKeystoreBean callalorKeyStoreBean;
    private final IActivationKeystoreBean activationKeyStoreBean;
    private final IPasswordCrypt passwordCrypt;
    private final IServerConfigBean serverConfigBean;
    private final CertificateUtility certificateUtility;
    private final NetworkCards networkCards;
    private final ApplicationEventPublisher applicationEventPublisher;

    /**
     * Set once in the constructor from generateKeyPassword and used to protect the instance
     * product key. A different default MAC or port yields a different password and instance ID, so
     * entries stored under the old values are not found.
     */
    private String keyPassword = null;
    /**
     * SHA-256 hex of keyPassword, used as the alias for this installation's product key and
     * activation certificate in the partner keystore.
     */
    private String instanceId = null;
    private final GracePeriodCalculator gracePeriodCalculator;
    private int maxRemotePartnerTrial = DEFAULT_MAX_REMOTE_PARTNER_TRIAL;
    private int maxLocalPartnerTrial = DEFAULT_MAX_LOCAL_PARTNER_TRIAL;

    public MessengerActivation(
            IReferenceDateTask referenceDateTask,
            IKeystoreBean callalorKeyStoreBean,
            IActivationKeystoreBean activationKeyStoreBean,
            IPasswordCrypt passwordCrypt,
            IServerConfigBean serverConfigBean,
            CertificateUtility certificateUtility,
            NetworkCards networkCards,
            ApplicationEventPublisher eventPublished,
            GracePeriodCalculator gracePeriodCalculator)
            throws GeneralSecurityException {
        this.referenceDateTask = referenceDateTask;
        this.callalorKeyStoreBean = callalorKeyStoreBean;
        this.activationKeyStoreBean = activationKeyStoreBean;
        this.passwordCrypt = passwordCrypt;
        this.serverConfigBean = serverConfigBean;
        this.certificateUtility = certificateUtility;
        this.networkCards = networkCards;
        this.applicationEventPublisher = eventPublished;
        this.gracePeriodCalculator = gracePeriodCalculator;
        // keyPassword must be set before instanceId, which is derived from it. Both must be set
        // before the upgrade and check steps, because those store and read entries under these two
        // values.
        this.keyPassword = this.generateKeyPassword();
        this.instanceId = this.generateInstanceId(keyPassword);
        LOGGER.info("Messenger Instance-ID is {}", instanceId);
        // Migration runs before the check so that a key moved from an older scheme is found,
        // rather than replaced by a newly created product identification.
        this.upgradeLegacyProductIdentification();
        this.checkAndCreateProductIdentification();
    }

    /**
     * Works in two independent phases. If a legacy product key exists, it tries the
     * getLegacyKeyPassword password first and then the generateKeyPassword36 password. A key that
     * opens is imported with the legacy certificate under the current instance, and the legacy
     * activation is moved as well. Next it looks for a key stored under the instance ID that
     * generateKeyPassword37 produces, and imports it in the same way.
     */
    private void upgradeLegacyProductIdentification()
            throws GeneralSecurityException {
        if (getPartnerKeystore().containsLegacyProductKey()) {
            LOGGER.debug("upgrading legacy product identification");
            PrivateKey pk = this.getProductIdentificationPK24_35();
            if (pk != null) {
                LOGGER.debug("found XP2.4 product identifier");
            } else {
                pk = this.getProductIdentificationPK36();
                if (pk != null) {
                    LOGGER.debug("found XP3.6 product identifier");
                }
            }
            if (pk != null) {
                try {
                    this.importProductIdentification(new ProductIdentification(this.getLegacyProductIdentificationCert(), pk));
                    LOGGER.info("upgraded legacy product identification");
                    // Runs only after a successful import, so the activation is moved only when
                    // the product identification moved with it.
                    this.upgradeActivation();
                } catch (ActivationException e) {
                    LOGGER.warn("could not upgrade product identification {}", e.getMessage());
                }
            }
            // Runs even when neither password opened the key or the import failed, so the legacy
            // key is only ever tried once.
            getPartnerKeystore().deleteLegacyProductKey();
        }
        // Runs whether or not the first phase found anything.
        PrivateKey pk = this.getProductIdentificationPK37();
        if (pk != null) {
            LOGGER.debug("found XP3.7 product identifier");
            try {
                // that is the instanceID for the same host of XP 3.7
                String instance37 = this.generateInstanceId(this.generateKeyPassword37());
                this.importProductIdentification(new ProductIdentification(this.getProductIdentificationCert(instance37), pk));
                LOGGER.info("upgraded legacy product identification");
                // Reached only after a successful import. If the import throws, the old entry
                // stays and migration is tried again at the next construction.
                getPartnerKeystore().deleteInstanceProductKey(instance37);
            } catch (ActivationException e) {
                LOGGER.error("could not load XP3.7 product identifier. {}", e.toString());
            }
        }
    }

    /**
     * Copies the legacy activation certificate to the current instance alias, then removes the
     * legacy entry. If the copy throws KeyStoreException, the delete is skipped and the legacy
     * activation stays in place.
     */
    private void upgradeActivation() {
        try {
            X509Certificate activation = getPartnerKeystore().getActivationCert();
            getPartnerKeystore().addInstanceActivationCert(activation, instanceId);
            getPartnerKeystore().deleteLegacyActivation();
        } catch (KeyStoreException e) {
            LOGGER.warn("could not upgrade product activation {}", e.getMessage());
        }
    }

    private CallalorKeystore getPartnerKeystore() {
        return callalorKeyStoreBean.getKeystore();
    }

    /**
     * A separate keystore from the partner keystore. It supplies the license CA and the CA
     * certificates stored under the xp.license.ca and xp.activation.ca aliases.
     */
    private CallalorKeystore getActivationKeystore() {
        CallalorKeystore keystore = activationKeyStoreBean.getKeystore();
        return keystore;
    }

    /**
     * Takes the date from referenceDateTask instead of the system clock. doCheckActivation logs
     * the same source.
     */
    protected Date getReferenceDate() {
        return referenceDateTask.getReferenceDate();
    }

    public String getProductName() {
        return Constants.getXP_NAME();
    }

    public String getProductVersion() {
        return Constants.getXP_VERSION();
    }

    public X500Principal getRequestSubject() {
        return new X500Principal("CN=X/P Messenger");
    }

    /**
     * Stores the certificate under instanceId and publishes ActivationInstalledEvent only after
     * the store succeeds. A KeyStoreException becomes code 1019 with the original stack trace
     * copied over; the exception is not set as the cause.
     */
    public void storeActivationCert(X509Certificate certificate)
            throws ActivationException {
        LOGGER.trace("Try to install activation: {}", this.certificateUtility.toUsingInfoText(certificate));
        try {
            this.getPartnerKeystore().addInstanceActivationCert(certificate, instanceId);
            this.applicationEventPublisher.publishEvent(new ActivationInstalledEvent(this, new Activation(certificate)));
            LOGGER.trace("Successfully installed activation: {}", this.certificateUtility.toUsingInfoText(certificate));
        } catch (KeyStoreException e) {
            LOGGER.error(e.toString());
            ActivationException ae = new ActivationException(
                    1019L,
                    "could not store activation");
            ae.setStackTrace(e.getStackTrace());
            throw ae;
        }
    }

    /**
     * The event builds a License with getLicenseCA. If that throws code 1020, the certificate is
     * already stored but no event is published.
     */
    public void storeLicenseCert(X509Certificate certificate)
            throws ActivationException {
        try {
            this.getPartnerKeystore().addLicenseCert(certificate);
            this.applicationEventPublisher.publishEvent(new LicenseInstalledEvent(this, new License(certificate, getLicenseCA())));
        } catch (KeyStoreException e) {
            LOGGER.error(e.toString());
            ActivationException ae = new ActivationException(
                    1021L,
                    "could not store license certificate");
            ae.setStackTrace(e.getStackTrace());
            throw ae;
        }

    }

    /**
     * The key is encrypted with keyPassword and filed under instanceId, the same pair that
     * getProductIdentificationPK reads back. Failures are wrapped as code 1017 with the cause
     * attached.
     */
    public void storeProductKey(PrivateKey privateKey, X509Certificate certificate)
            throws ActivationException {
        try {
            this.getPartnerKeystore().addInstanceProductKey(
                    privateKey,
                    keyPassword.toCharArray(),
                    instanceId,
                    certificate);
        } catch (GeneralSecurityException e) {
            throw new ActivationException(1017L,
                    "could not store product identification",
                    e);
        }
    }

    /**
     * The password is the decrypted secret followed by the decimal lastModified millis of the
     * config folder. For a secret S and a lastModified of 1700000000000, it is S1700000000000, so
     * touching the folder changes the password. Returns null when decryption fails.
     */
    private char[] getLegacyKeyPassword() {
        try {
            File configFolder = serverConfigBean.getConfigFolder();
            byte[] dec = Base64Decoder.decode(ENCODED_PASSWORD);
            String decPassword = passwordCrypt.decryptPassword(dec);
            String password = decPassword + configFolder.lastModified();
            return password.toCharArray();
        } catch (GeneralSecurityException e) {
            LOGGER.error(e.toString());
        }
        return null;
    }

    /**
     * Hashes the raw MAC bytes of the default interface, then the port as decimal text. Port 8080
     * adds the bytes of "8080". The result is 64 lowercase hex characters.
     */
    private String generateKeyPassword()
            throws NoSuchAlgorithmException {
        NetInterface networkInterface = this.networkCards.getDefaultInterface();
        byte[] mac = networkInterface.getHardwareAddress();
        MessageDigest digester = MessageDigest.getInstance(SHA_256);
        digester.update(mac);
        digester.update(Integer.toString(serverConfigBean.getLifeCycleServicePort()).getBytes());
        byte[] hash = digester.digest();
        return new String(Hex.encodeHex(hash));
    }

    /**
     * Each MAC is turned into hex text; the TreeSet sorts the values and drops duplicates, and
     * interfaces without a MAC are skipped. The hash therefore does not depend on enumeration
     * order. Because it hashes hex text rather than raw bytes, it differs from generateKeyPassword
     * even on a host with one interface.
     */
    private String generateKeyPassword37()
            throws NoSuchAlgorithmException {
        TreeSet<String> sortedMACs = new TreeSet<String>();
        Iterator<NetInterface> cards = this.networkCards.getInterfaces();
        while (cards.hasNext()) {
            NetInterface networkInterface = cards.next();
            byte[] mac = networkInterface.getHardwareAddress();
            if (mac != null) {
                sortedMACs.add(new String(Hex.encodeHex(mac)));
            }
        }
        MessageDigest digester = MessageDigest.getInstance(SHA_256);
        for (String mac : sortedMACs) {
            digester.update(mac.getBytes());
        }
        digester.update(Integer.toString(serverConfigBean.getLifeCycleServicePort()).getBytes());
        byte[] hash = digester.digest();
        return new String(Hex.encodeHex(hash));
    }

    /**
     * Hashes the raw MAC bytes of every interface in enumeration order, without sorting. A
     * different interface order gives a different password.
     */
    private String generateKeyPassword36()
            throws NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance(SHA_256);
        Iterator<NetInterface> cards = this.networkCards.getInterfaces();
        while (cards.hasNext()) {
            NetInterface networkInterface = cards.next();
            digester.update(networkInterface.getHardwareAddress());
        }
        digester.update(Integer.toString(serverConfigBean.getLifeCycleServicePort()).getBytes());
        byte[] hash = digester.digest();
        return new String(Hex.encodeHex(hash));

    }

    /**
     * Hashes the password's bytes in the platform default charset. Hex input is ASCII, so common
     * charsets give the same 64-character hex ID.
     */
    private String generateInstanceId(String password)
            throws NoSuchAlgorithmException {
        MessageDigest digester = MessageDigest.getInstance(SHA_256);
        byte[] hash = digester.digest(password.getBytes());
        return new String(Hex.encodeHex(hash));
    }

    /**
     * Publishes LicenseDeletedEvent only when the delete succeeds. A failure is logged and not
     * reported to the caller.
     */
    public void deleteLicense() {
        try {
            this.getPartnerKeystore().deleteLicenseCert();
            this.applicationEventPublisher.publishEvent(new LicenseDeletedEvent(this));
        } catch (KeyStoreException e) {
            LOGGER.error(e.toString());
        }
    }

    /**
     * Removes only this instance's activation. The event is published only on success, and
     * failures are only logged.
     */
    public void deleteActivation() {
        try {
            this.getPartnerKeystore().deleteInstanceActivation(this.instanceId);
            this.applicationEventPublisher.publishEvent(new ActivationDeletedEvent(this));
        } catch (KeyStoreException e) {
            LOGGER.error(e.toString());
        }
    }

    public X509Certificate getProductIdentificationCert()
            throws ActivationException {
       return this.getProductIdentificationCert(this.instanceId);
    }

    /**
     * The parameter lets the upgrade read the certificate stored under an older instance ID.
     * Failures become code 1011.
     */
    private X509Certificate getProductIdentificationCert(String instanceId)
            throws ActivationException {
        try {
            return this.getPartnerKeystore().getInstanceProductCert(instanceId);
        } catch (KeyStoreException e) {
            LOGGER.error(e.toString());
            ActivationException ae = new ActivationException(
                    1011L,
                    "could not get product identification certificate");
            ae.setStackTrace(e.getStackTrace());
            throw ae;
        }
    }

    /**
     * Reads the certificate under the legacy alias. Failures use code 1011, the same as the
     * instance variant.
     */
    private X509Certificate getLegacyProductIdentificationCert()
            throws ActivationException {
        try {
            return this.getPartnerKeystore().getProductCert();
        } catch (KeyStoreException e) {
            LOGGER.error(e.toString());
            ActivationException ae = new ActivationException(
                    1011L,
                    "could not get product identification certificate");
            ae.setStackTrace(e.getStackTrace());
            throw ae;
        }

    }

    /**
     * Failures become code 1023. checkAndCreateProductIdentification treats this exception, or a
     * null result, as a missing key.
     */
    public PrivateKey getProductIdentificationPK()
            throws ActivationException {
        try {
            return this.getPartnerKeystore().getInstanceProductKey(keyPassword.toCharArray(), instanceId);
        } catch (GeneralSecurityException e) {
            throw new ActivationException(1023L,
                    "could not get product identification key",
                    e);
        }
    }

    /**
     * Returns null on any security failure, so upgradeLegacyProductIdentification can move on to
     * the next scheme.
     */
    private PrivateKey getProductIdentificationPK36() {
        try {
            return this.getPartnerKeystore().getProductKey(generateKeyPassword36().toCharArray());
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    private PrivateKey getProductIdentificationPK37() {
        try {
            String password37 = this.generateKeyPassword37();
            // The password and the instance ID are both derived from the same password37 string,
            // matching how storeProductKey files keys.
            return this.getPartnerKeystore().getInstanceProductKey(password37.toCharArray(),this.generateInstanceId(password37));
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * getLegacyKeyPassword may return null, and that null is passed to getProductKey as is.
     */
    private PrivateKey getProductIdentificationPK24_35() {
        try {
            return this.getPartnerKeystore().getProductKey(this.getLegacyKeyPassword());
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    public X509Certificate getLicenseCert()
            throws ActivationException {
        try {
            return this.getPartnerKeystore().getLicenseCert();
        } catch (KeyStoreException e) {
            LOGGER.error(e.toString());
            ActivationException ae = new ActivationException(
                    1010L,
                    "could not get license certificate");
            ae.setStackTrace(e.getStackTrace());
            throw ae;
        }
    }

    /**
     * Reads the activation stored under the current instanceId. Failures become code 1012.
     */
    public X509Certificate getActivationCert()
            throws ActivationException {
        try {
            X509Certificate cert = this.getPartnerKeystore().getInstanceActivationCert(this.instanceId);
            return cert;
        } catch (GeneralSecurityException e) {
            LOGGER.error(e.toString());
            ActivationException ae = new ActivationException(
                    1012L,
                    "could not get activation certificate");
            ae.setStackTrace(e.getStackTrace());
            throw ae;
        }
    }

    /**
     * A null CA and a keystore error both end in code 1020, so callers only ever see a certificate
     * or an exception.
     */
    public X509Certificate getLicenseCA()
            throws ActivationException {
        try {
            X509Certificate cert = this.getActivationKeystore().getLicenseCA();
            if (cert == null) {
                LOGGER.error("License CA was null.");
                throw new ActivationException(1020L, "could not get license CA");
            }
            return cert;
        } catch (GeneralSecurityException e) {
            LOGGER.error(e.toString());
            ActivationException ae = new ActivationException(
                    1020L,
                    "could not get license CA");
            ae.setStackTrace(e.getStackTrace());
            throw ae;
        }
    }

    /**
     * Starts with the given certificate and follows issuer names through getIssuerCertificate
     * until it reaches a self-issued certificate, whose subject equals its issuer. The result runs
     * leaf first. Example: a leaf issued by the license CA, which is issued by the root, gives
     * [leaf, license CA, root]. The given certificate's own validity is not checked here.
     */
    public X509Certificate[] getCertificateChain(X509Certificate cert)
            throws ActivationException {
        LOGGER.trace("getting chain for certificate : {}", this.certificateUtility.toUsingInfoText(cert));
        ArrayList<X509Certificate> chain = new ArrayList<X509Certificate>();
        chain.add(cert);
        X500Principal subject = cert.getSubjectX500Principal();
        X500Principal issuer = cert.getIssuerX500Principal();
        while (!issuer.equals(subject)) {
            X509Certificate issuerCert = this.getIssuerCertificate(cert);
            // Occurs when no CA in getCACertificates has a subject matching the issuer name,
            // including when that list is empty or cannot be read.
            if (issuerCert == null) {
                throw new ActivationException(
                        1022L,
                        "could not get certificate chain");
            }
            LOGGER.trace("found issuer certificate : {}", this.certificateUtility.toUsingInfoText(issuerCert));
            try {
                // Checked against the current system time, not the reference date. An expired or
                // not-yet-valid CA ends the walk with code 1022.
                issuerCert.checkValidity();
                chain.add(issuerCert);
                subject = issuerCert.getSubjectX500Principal();
                issuer = issuerCert.getIssuerX500Principal();
                cert = issuerCert;
            } catch (CertificateExpiredException | CertificateNotYetValidException e) {
                LOGGER.error(e.toString());
                StringBuilder builder = new StringBuilder();
                builder.append("Certificate for '")
                        .append(issuerCert.getIssuerX500Principal().getName())
                        .append("' is out of date");
                String msg = e.getMessage();
                if (StringUtils.isBlank(msg)) {
                    builder.append(".");
                } else {
                    builder.append(": ").append(msg);
                }
                ActivationException activationException = new ActivationException(1022L, builder.toString());
                activationException.setStackTrace(e.getStackTrace());
                throw activationException;
            }
        }
        // Copies the list into an array in the same leaf-to-root order.
        X509Certificate[] certChain = new X509Certificate[chain.size()];
        for (int i = 0; i < chain.size(); i++) {
            certChain[i] = chain.get(i);
        }
        return certChain;
    }

    /**
     * Returns the first CA whose subject equals the certificate's issuer name. Returns null when
     * none matches or when the CA list cannot be read.
     */
    private X509Certificate getIssuerCertificate(X509Certificate cert) {
        X500Principal issuer = cert.getIssuerX500Principal();
        X509Certificate[] certifictes;
        try {
            certifictes = this.getCACertificates();
        } catch (GeneralSecurityException e) {
            LOGGER.error(e.toString());
            return null;
        }
        for (X509Certificate aCert : certifictes) {
            if (aCert.getSubjectX500Principal().equals(issuer)) {
                return aCert;
            }
        }
        return null;
    }

    /**
     * Collects up to three CAs: the root CA from the partner keystore, and the license and
     * activation CAs from the activation keystore. A missing CA is simply left out, so the array
     * may be empty.
     */
    private X509Certificate[] getCACertificates()
            throws GeneralSecurityException {
        List<X509Certificate> certificates = new ArrayList<X509Certificate>();
        X509Certificate mainCA = null;
        try {
            mainCA = this.getPartnerKeystore().getCA("1.2.840.113549.1.9.1=#1619696e666f40706f6e746f6e2d636f6e73756c74696e672e6465,cn=callalor root ca,ou=network service,o=callalor consulting gmbh,l=hamburg,c=de");
        } catch (KeyStoreException e) {
            // nothing to do
        }
        // When the first distinguished-name form finds nothing, the second form is tried. Unlike
        // the first lookup, a KeyStoreException here propagates to the caller.
        if (mainCA == null) {
            mainCA = this.getPartnerKeystore().getCA("oid.1.2.840.113549.1.9.1=info@callalor-consulting.de, cn=callalor root ca, ou=network service, o=callalor consulting gmbh, l=hamburg, c=de");
            if (mainCA != null) {
                this.getPartnerKeystore().deleteCA("oid.1.2.840.113549.1.9.1=info@callalor-consulting.de, cn=callalor root ca, ou=network service, o=callalor consulting gmbh, l=hamburg, c=de");
                // If addCA fails after the delete, the error is ignored and mainCA is still used
                // for this call.
                try {
                    this.getPartnerKeystore().addCA(mainCA);
                } catch (Exception e) {
                    //nothing to do, if an exception is thrown, then it is somehow not added
                }
            }
        }
        if (mainCA != null) {
            certificates.add(mainCA);
        }
        X509Certificate licenseCA = null;
        try {
            licenseCA = this.getActivationKeystore().getCA("xp.license.ca");
        } catch (KeyStoreException e) {
            // nothing to do
        }
        if (licenseCA != null) {
            certificates.add(licenseCA);
        }
        X509Certificate activationCA = null;
        try {
            activationCA = this.getActivationKeystore().getCA("xp.activation.ca");
        } catch (KeyStoreException e) {
            // nothing to do
        }
        if (activationCA != null) {
            certificates.add(activationCA);
        }
        // The order here decides which CA getIssuerCertificate picks when several share a subject
        // name.
        return certificates.toArray(new X509Certificate[0]);
    }

    /**
     * Takes the end date from the license when its rule flag is "never" and from the activation
     * otherwise. It counts whole days from the reference time, truncating, so 36 hours left gives
     * 1. A past or missing end date gives 0, and so does a license or activation that cannot be
     * read.
     */
    @Override
    public long getDaysLeft() {
        long daysLeft = 0;
        Date endDate = new Date();
        License license;
        try {
            license = this.getLicense();
        } catch (ActivationException e) {
            LOGGER.error(e.toString());
            return 0;
        }
        String activationRuleFlag = license.getActivationRuleFlag();
        if ("never".equals(activationRuleFlag)) {
            endDate = license.getEndDate();
        } else {
            Activation activation;
            try {
                activation = this.getActivation();
            } catch (ActivationException e) {
                LOGGER.error(e.toString());
                return 0;
            }
            endDate = activation.getEndDate();
        }
        if (endDate != null) {
            long ms = endDate.getTime() - referenceDateTask.getReferenceCurrentTimeMillis();
            if (ms > 0) {
                daysLeft = TimeUnit.MILLISECONDS.toDays(ms);
            }
        }
        return daysLeft;
    }

    /**
     * Returns the license subject CN, or null when the license cannot be read.
     */
    @Override
    public String getCompanyName() {
        try {
            return this.getLicense().getSubjectCN();
        } catch (ActivationException e) {
            LOGGER.error(e.toString());
            return null;
        }
    }

    /**
     * Reports false when neither the license nor the activation can be read.
     */
    @Override
    public boolean isTrialVersion() {
        try {
            AbstractModel model = getLicenseOrActivation();
            return model.isTrialVersion();
        } catch (ActivationException e) {
            LOGGER.error(e.toString());
            return false;
        }
    }

    @Override
    public int getMaxRemotePartnerTrial() {
        return maxRemotePartnerTrial;
    }

    @Override
    public int getMaxLocalPartnerTrial() {
        return maxLocalPartnerTrial;
    }

    /**
     * Reads the limit from whichever model getLicenseOrActivation selects, falling back to the
     * trial default of 2.
     */
    @Override
    public int getLocalProfilesMaxSize() {
        try {
            AbstractModel abstractModel = getLicenseOrActivation();
            return abstractModel.getCallalorXPMaxNumberOfLocalPartners();
        } catch (ActivationException e) {
            LOGGER.error(e.getMessage());
            return this.getMaxLocalPartnerTrial();
        }
    }

    /**
     * Reads the limit from whichever model getLicenseOrActivation selects, falling back to the
     * trial default of 5.
     */
    @Override
    public int getRemoteProfilesMaxSize() {
        try {
            AbstractModel abstractModel = getLicenseOrActivation();
            return abstractModel.getCallalorXPMaxNumberOfRemotePartners();
        } catch (ActivationException e) {
            LOGGER.error(e.getMessage());
            return this.getMaxRemotePartnerTrial();
        }
    }

    /**
     * True when either ebXML2 or AS4 is enabled; ebXML2 is checked first. Read errors propagate
     * rather than counting as false.
     */
    @Override
    public boolean isSoapListenerEnabled()
            throws ActivationException {
        return this.isEbXML2MessagingEnabled() || this.isAS4MessagingEnabled();
    }

    @Override
    public boolean isASxMessagingEnabled() throws ActivationException {
        return getLicenseOrActivation().isASxMessagingEnabled();
    }

    @Override
    public boolean isPlainMessagingEnabled() throws ActivationException {
        return getLicenseOrActivation().isPlainMessagingEnabled();
    }

    @Override
    public boolean isAS4MessagingEnabled()
            throws ActivationException {
        return getLicenseOrActivation().isAS4MessagingEnabled();
    }

    @Override
    public boolean isEbXML2MessagingEnabled()
            throws ActivationException {
        return getLicenseOrActivation().isEbXML2MessagingEnabled();
    }

    /**
     * The license is always read first, so a missing license throws even when an activation
     * exists. A flag of "never" makes the license decide. Any other value, including null, defers
     * to the activation.
     */
    private AbstractModel getLicenseOrActivation() throws ActivationException {
        License license = this.getLicense();
        if ("never".equals(license.getActivationRuleFlag())) {
            return license;
        }
        return this.getActivation();
    }

    @Override
    public boolean isClusterModeEnabled()
            throws ActivationException {
        return getLicenseOrActivation().isClusterModeEnabled();
    }

    /**
     * Only writes trace logs of the reference date and the certificate; it performs no checks of
     * its own.
     */
    protected void doCheckActivation(Activation activation) {
        LOGGER.trace("Checking activation at: {}", this.referenceDateTask.getReferenceDate());
        LOGGER.trace("Checking activation certificate: {}", this.certificateUtility.toUsingInfoText(activation.getCertificate()));
    }

    /**
     * If no key can be read for the current instance, whether through an exception or null, it
     * creates and imports a new product identification. An existing key that fails to open is
     * therefore replaced. Errors are logged, not thrown, so construction still completes without a
     * key.
     */
    private void checkAndCreateProductIdentification() {
        try {
            Object key = null;
            try {
                key = this.getProductIdentificationPK();
            } catch (ActivationException ex) {
                LOGGER.warn(ex.getMessage());
                LOGGER.warn("The messenger will create a new product identification key.");
            }
            if (key == null) {
                this.importProductIdentification(ProductIdentification.createProductIdenfication("CN=Callalor X/P"));
            }
        } catch (ActivationException e) {
            LOGGER.error("could not import new product identification. " + e.getCause());
        } catch (GeneralSecurityException e) {
            LOGGER.error("could not create new product identification. {}", e.toString());
        }
    }

    /**
     * Always uses the activation, even when the license flag is "never". It returns -1 when no
     * activation can be read and otherwise delegates to gracePeriodCalculator.
     */
    @Override
    public long calculateGracePeriod() {
        Activation activation;
        try {
            activation = this.getActivation();
        } catch (ActivationException e) {
            LOGGER.warn("Cannot get Activation for Grace Period '{}'. Using -1 instead of it.", e.getMessage());
            return -1;
        }
        return this.gracePeriodCalculator.calculateGracePeriod(activation);
    }

    /**
     * Returns 0 when neither the license nor the activation can be read.
     */
    @Override
    public int getReactivationInterval() {
        try {
            return getLicenseOrActivation().getReactivationInterval();
        } catch (ActivationException e) {
            LOGGER.warn("Cannot get License or Activation for Reactivation Interval '{}'. Using 0 instead of it.", e.getMessage());
            return 0;
        }
    }

 

}
