/*
 * Manages the messenger's activation and license certificates and its instance and cluster
 * identities. It keeps them in the database and caches the parsed certificates in memory. At
 * startup, init derives an instance alias from the default network card's hardware address and the
 * REST port, and moves any certificates still held in the callalorKeyStoreBean keystore into the
 * database. It then refuses to run beside another active instance when cluster mode is off, and
 * loads or creates the cluster and instance identities. Store and delete methods write under
 * writeLock and publish Spring application events, while getters compare the database timestamp
 * with the cached one and reparse only on change. Two scheduled tasks run every minute: one writes
 * this instance's heartbeat, the other turns license changes made by other cluster nodes into
 * local install or delete events.
 */
package de.seldadex.xmlpipe.activation;

import de.seldadex.activation.AbstractModel;
import de.seldadex.activation.Activation;
import de.seldadex.activation.ActivationException;
import de.seldadex.activation.ActivationManager;
import de.seldadex.activation.License;
import de.seldadex.activation.ProductIdentification;
import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.ActivationKeystoreBean;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.events.activation.ActivationDeletedEvent;
import de.seldadex.xmlpipe.events.activation.ActivationInstalledEvent;
import de.seldadex.xmlpipe.events.activation.LicenseDeletedEvent;
import de.seldadex.xmlpipe.events.activation.LicenseInstalledEvent;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerInstallation;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerLicense;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerActivationDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerInstallationDAO;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CallalorKeystore;

import jakarta.annotation.PostConstruct;
import jakarta.annotation.PreDestroy;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.security.core.Authentication;
import org.springframework.security.core.context.SecurityContextHolder;

public class MessengerActivation extends ActivationManager {

  private static final Logger LOGGER = LogManager.getLogger("Messenger.MessengerActivation");

  /**
   * Appended to the error raised whenever the cluster identity of this installation is found to be incomplete or inconsistent, see
   * {@link #loadCompleteClusterId()}.
   */
  private static final String RECOVERY_HINT =
      "The messenger cannot repair this by itself: re-deriving the key pair would contradict the stored Cluster-Id, and claiming a new identity would change the "
          + "Cluster-Id this installation is known by. On an installation updated from 5.2 the identity can still be restored from MESSENGER_LICENSE; otherwise the row "
          + "has to be removed, after which this messenger creates a new identity and reports a new Cluster-Id.";

  private static final String SHA_256 = "SHA-256";

  /**
   * Profile limits used for trial models, and as the fallback when no license or activation can be
   * read; see getLocalProfilesMaxSize and getRemoteProfilesMaxSize.
   */
  private static final int DEFAULT_MAX_LOCAL_PARTNER_TRIAL = 2;
  private static final int DEFAULT_MAX_REMOTE_PARTNER_TRIAL = 5;

  private final ReferenceDateTask referenceDateTask;

  private final KeystoreBean callalorKeyStoreBean;
  private final ActivationKeystoreBean activationKeyStoreBean;
  private final IServerConfigBean serverConfigBean;
  private final CertificateUtility certificateUtility;
  private final NetworkCards networkCards;
  private final ApplicationEventPublisher applicationEventPublisher;

  /**
   * SHA-256 hex of the key password, so it changes whenever the default network card's hardware
   * address or the REST port changes; the per-instance rows read and written here are keyed by it.
   */
  private String instanceAlias = null;
  private final GracePeriodCalculator gracePeriodCalculator;
  /**
   * Authentication id of this instance's product identification certificate, set in init; null if
   * it could not be loaded or created.
   */
  private String instanceId = null;

  /** Identifies the cluster this messenger runs in. Stored once per installation, see {@link #checkAndCreateClusterProductIdentification()}. */
  private String clusterId = null;
  /**
   * Database id returned by storeInstanceId; stays -1 until init has registered the instance.
   */
  private int messengerId = -1;
  private boolean instanceRegistered;
  /**
   * Changed only in synchronized methods, so a heartbeat write cannot interleave with
   * releaseInstance clearing the heartbeat.
   */
  private boolean stopped;

  private final MessengerActivationDAO messengerActivationDAO;
  private final MessengerInstallationDAO messengerInstallationDAO;

  private final MessengerConfig messengerConfig;
  /**
   * RSA factory that decodes stored PKCS#8 product keys; the getInstance call here is why the
   * constructor declares NoSuchAlgorithmException.
   */
  private final KeyFactory keyFactory = KeyFactory.getInstance("RSA");

  private final int maxRemotePartnerTrial = DEFAULT_MAX_REMOTE_PARTNER_TRIAL;
  private final int maxLocalPartnerTrial = DEFAULT_MAX_LOCAL_PARTNER_TRIAL;

  /**
   * writeLock guards database writes of activation data and every refresh of the cached
   * certificate/timestamp pairs; readLock covers only the cache-hit check in the two certificate
   * getters.
   */
  private final ReadWriteLock rwLockForKeyStore = new ReentrantReadWriteLock();
  private final Lock readLock = rwLockForKeyStore.readLock();
  private final Lock writeLock = rwLockForKeyStore.writeLock();

  /**
   * Parsed activation certificate, valid only for the database timestamp held beside it;
   * syncActivationCert replaces both together.
   */
  private final AtomicReference<X509Certificate> activationCertificate = new AtomicReference<>();
  private final AtomicReference<OffsetDateTime> activationCertificateTimestamp = new AtomicReference<>();

  /**
   * Parsed license certificate and its database timestamp, replaced together in syncLicenseCert.
   */
  private final AtomicReference<X509Certificate> licenseCertificate = new AtomicReference<>();
  private final AtomicReference<OffsetDateTime> licenseCertificateTimestamp = new AtomicReference<>();

  /** Timestamp of the last own reaction to the shared license (the cluster heartbeat scheduler polls for changes made by other nodes). */
  private final AtomicReference<OffsetDateTime> lastReactedLicenseTimestamp = new AtomicReference<>();

  public MessengerActivation(ReferenceDateTask referenceDateTask, KeystoreBean callalorKeyStoreBean, ActivationKeystoreBean activationKeyStoreBean,
      IServerConfigBean serverConfigBean, final CertificateUtility certificateUtility, final NetworkCards networkCards, ApplicationEventPublisher eventPublished, final GracePeriodCalculator gracePeriodCalculator, MessengerActivationDAO messengerActivationDAO, MessengerInstallationDAO messengerInstallationDAO, MessengerConfig messengerConfig) throws NoSuchAlgorithmException {

    this.referenceDateTask = referenceDateTask;

    this.callalorKeyStoreBean = callalorKeyStoreBean;
    this.activationKeyStoreBean = activationKeyStoreBean;
    this.serverConfigBean = serverConfigBean;
    this.certificateUtility = certificateUtility;
    this.networkCards = networkCards;
    this.applicationEventPublisher = eventPublished;
    this.gracePeriodCalculator = gracePeriodCalculator;

    this.messengerActivationDAO = messengerActivationDAO;
    this.messengerInstallationDAO = messengerInstallationDAO;

    this.messengerConfig = messengerConfig;
  }

  @PostConstruct
  public void init() throws ActivationException, NoSuchAlgorithmException, CertificateEncodingException, KeyStoreException, UnrecoverableKeyException {

    // Order matters: the alias keys every lookup below, and the keystore imports run before the
    // cluster-mode check so that moved certificates are already in the database when license and
    // activation are consulted.
    final var keyPassword = generateKeyPassword();
    this.instanceAlias = generateInstanceAlias(keyPassword);
    LOGGER.debug("Instance alias is {}", instanceAlias);

    // migrate data from callalor keystore into DB
    importAncientLicenseFromCallalorKeyStore();
    importAncientMessengerActivationFromCallalorKeyStore(keyPassword);

    // Fails startup with ClusterModeException when cluster mode is not allowed and another
    // instance is active.
    checkClusterModeConformity();

    // Throws ActivationException, aborting init, when a stored cluster identity is incomplete or
    // inconsistent.
    this.clusterId = checkAndCreateClusterProductIdentification();
    // May yield null if the instance identity could not be created; init then continues and
    // registers the null id.
    this.instanceId = checkAndCreateMessengerProductIdentification();

    // Seeds the polling baseline so the first run of detectSharedLicenseChange does not treat the
    // license already present at startup as a change by another node.
    this.lastReactedLicenseTimestamp.set(messengerActivationDAO.getTimestampForMessengerLicense().orElse(null));

    // Registers this instance with its alias, id and the default network address, and keeps the
    // returned database id.
    this.messengerId = messengerActivationDAO.storeInstanceId(this.instanceAlias, this.instanceId, "SYSTEM",
        networkCards.getDefaultInetAddress().getHostAddress());
    this.instanceRegistered = true;
    // If the cluster capability cannot be read, the error is only logged and the config flag keeps
    // its previous value; that flag also decides whether detectSharedLicenseChange polls.
    try {
      messengerConfig.setClusterEnabled(this.isClusterModeEnabled());
    } catch (ActivationException e) {
      LOGGER.error("Error checking ClusterMode: {}", e.toString());
    }
    messengerConfig.setMessengerId(this.messengerId);

    LOGGER.info("MessengerActivation initialized (InstanceId:{} / InstanceAlias:{} / MessengerId:{} / ClusterId:{})", this.instanceId, this.instanceAlias, this.messengerId, this.clusterId);
  }

  /**
   * If messenger license information was stored in callalor-keystore, import them to Database.
   */
  private void importAncientLicenseFromCallalorKeyStore() throws CertificateEncodingException, KeyStoreException {

    // Runs only while the database holds no license. After a successful copy the keystore entry is
    // deleted, so later starts find nothing to import.
    if (!messengerActivationDAO.doesMessengerLicenseExist()) {
      final var licenseCert = callalorKeyStoreBean.getKeystore().getLicenseCert();
      if (Objects.nonNull(licenseCert)) {
        messengerActivationDAO.storeMessengerLicense(licenseCert, "SYSTEM");
        callalorKeyStoreBean.getKeystore().deleteLicenseCert();
      } else {
        LOGGER.warn("Found no license certificate to import from keystore");
      }
    }
  }

  /**
   * If we find data for the current instanceAlias in old callalor-keystore (product identification and activation), then import them to Database
   */
  private void importAncientMessengerActivationFromCallalorKeyStore(String keyPassword)
      throws CertificateEncodingException, KeyStoreException, UnrecoverableKeyException, NoSuchAlgorithmException {
    // Skipped entirely once an activation row exists for this alias. The activation certificate
    // and the product key pair are moved independently: each is copied to the database, then
    // removed from the keystore, and a missing one only logs a warning.
    if (!messengerActivationDAO.doesMessengerActivationExist(this.instanceAlias)) {
      final var activationCert = callalorKeyStoreBean.getKeystore().getInstanceActivationCert(instanceAlias);
      if (Objects.nonNull(activationCert)) {
        messengerActivationDAO.storeMessengerActivation(activationCert.getEncoded(), this.instanceAlias, "SYSTEM");
        callalorKeyStoreBean.getKeystore().deleteInstanceActivation(instanceAlias);
      } else {
        LOGGER.warn("Found no activation cert to import from key in keystore for instanceAlias: {}", this.instanceAlias);
      }

      // The private key is opened with the derived key password, so it is readable only with the
      // same hardware address and REST port that produced that password.
      final PrivateKey productKey = callalorKeyStoreBean.getKeystore().getInstanceProductKey(keyPassword.toCharArray(), instanceAlias);
      final X509Certificate productCert = callalorKeyStoreBean.getKeystore().getInstanceProductCert(instanceAlias);
      if (productKey != null && productCert != null) {
        messengerActivationDAO.storeInstanceProductKey(productKey.getEncoded(), productCert.getEncoded(), this.instanceAlias, "SYSTEM");
        callalorKeyStoreBean.getKeystore().deleteInstanceProductKey(instanceAlias);
      } else {
        LOGGER.warn("Found no ProductIdentifier to import from keystore for instanceAlias: {}", this.instanceAlias);
      }
    }
  }

  private void checkClusterModeConformity() {
    // Without cluster mode, an active activation for any other alias is fatal. A failure to read
    // the capability is also turned into ClusterModeException, so startup never proceeds with an
    // unknown capability.
    try {
      if (!this.isClusterModeEnabled()) {
        final String otherActiveInstanceAlias = messengerActivationDAO.getOtherActiveActivationInstanceAlias(this.instanceAlias);
        if (Objects.nonNull(otherActiveInstanceAlias)) {
          throw new ClusterModeException("Can't start this instance (" + this.instanceAlias + ") because ClusterMode is NOT enabled in current license and another active instance was found (" + otherActiveInstanceAlias + ").");
        }
      }
    } catch (ActivationException e) {
      throw new ClusterModeException("ClusterMode capability of license can't be checked: " + e.getMessage());
    }
  }

  @Scheduled(fixedRate = 1, timeUnit = TimeUnit.MINUTES)
  public synchronized void storeHeartBeat() {
    // Writes this alias's heartbeat once a minute, only between registration in init and the first
    // call to releaseInstance or stopHeartBeats.
    if (this.instanceRegistered && !this.stopped) {
      messengerActivationDAO.storeHeartBeat(this.instanceAlias);
    }
  }

  public synchronized void releaseInstance() {
    // Acts at most once: it sets stopped and clears the heartbeat row, and because storeHeartBeat
    // synchronizes on the same object and checks stopped, no later heartbeat rewrites it.
    if (this.instanceRegistered && !this.stopped) {
      this.stopped = true;
      messengerActivationDAO.clearHeartBeat(this.instanceAlias);
    }
  }

  @PreDestroy
  public synchronized void stopHeartBeats() {
    // Only stops further heartbeats at shutdown; unlike releaseInstance it leaves the stored
    // heartbeat in place.
    this.stopped = true;
  }

  /**
   * Cluster heartbeat scheduler: detects a change of the license made by another cluster node (by comparing the {@code TIMESTAMP} of the shared license row) and
   * triggers the corresponding local reactions. Licenses installed for this instance are handled directly by {@link #storeLicenseCert(X509Certificate)} /
   * {@link #deleteLicense()} and therefore compared against the remembered timestamp only.
   */
  @Scheduled(fixedRate = 1, timeUnit = TimeUnit.MINUTES)
  public void detectSharedLicenseChange() {
    // Single-node setups never poll; the flag is the one init copies from the license or
    // activation.
    if (!messengerConfig.isClusterEnabled()) {
      return;
    }
    final OffsetDateTime currentTimestamp = messengerActivationDAO.getTimestampForMessengerLicense().orElse(null);
    // Objects.equals also treats two nulls as equal, so a license that is absent on both checks is
    // not a change.
    if (Objects.equals(currentTimestamp, lastReactedLicenseTimestamp.get())) {
      return;
    }
    // The baseline moves before the reaction, so if the reaction fails the same change is not
    // retried; only the next timestamp change triggers again.
    lastReactedLicenseTimestamp.set(currentTimestamp);

    try {
      // getLicenseCert reloads the license from the database whenever its cached timestamp differs
      // from the stored one.
      final X509Certificate licenseCertificate = getLicenseCert();
      if (Objects.nonNull(licenseCertificate)) {
        LOGGER.info("Detected a shared license change from another cluster node. Triggering local (re-)activation.");
        applicationEventPublisher.publishEvent(new LicenseInstalledEvent(this, new License(licenseCertificate, getLicenseCA())));
      } else {
        LOGGER.info("Detected a shared license removal from another cluster node. Triggering local update.");
        applicationEventPublisher.publishEvent(new LicenseDeletedEvent(this));
      }
    } catch (ActivationException e) {
      LOGGER.error("Could not react to shared license change: {}", e.toString());
    }
  }

  /**
   * Derives a URL-safe authentication id from the SHA-256 hash of the certificate's public key.
   */
  private String buildAuthenticationId(final X509Certificate x509Certificate) {
    byte[] publicKey = x509Certificate.getPublicKey().getEncoded();
    byte[] keyHash = digestPublicKey(publicKey);
    // SHA-256 yields 32 bytes, which encode to 44 URL-safe Base64 characters; keeping the first 16
    // characters keeps the first 12 bytes (96 bits) of the hash. Instance and cluster ids are both
    // formed this way.
    return Base64.getUrlEncoder().encodeToString(keyHash).substring(0, 16);
  }

  private byte[] digestPublicKey(byte[] publicKey) {
    try {
      // A new digest per call, so concurrent callers share no digest state; an unavailable SHA-256
      // is rethrown unchecked.
      MessageDigest crc = MessageDigest.getInstance(SHA_256);
      crc.update(publicKey);
      return crc.digest();
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }

  private CallalorKeystore getActivationKeystore() {
    return activationKeyStoreBean.getKeystore();
  }

  @Override
  protected Date getReferenceDate() {
    // Validity is judged against the reference date task's clock rather than system time; toDays
    // uses the same source.
    return referenceDateTask.getReferenceDate();
  }

  @Override
  public String getProductName() {
    return Constants.getXP_NAME();
  }

  @Override
  public String getProductVersion() {
    return Constants.getXP_VERSION();
  }

  @Override
  public X500Principal getRequestSubject() {
    // Fixed subject for activation requests, the same for every instance and cluster.
    return new X500Principal("CN=X/P Messenger");
  }

  @Override
  public void storeActivationCert(X509Certificate certificate) throws ActivationException {
    LOGGER.trace("Try to install activation: {}", certificateUtility.toUsingInfoText(certificate));
    this.writeLock.lock();
    try {
      // The acting user comes from the Spring Security context; calls without an authentication
      // are recorded as SYSTEM.
      final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
      messengerActivationDAO.storeMessengerActivation(certificate.getEncoded(), this.instanceAlias, authentication != null ? authentication.getName() : "SYSTEM");
      // Published only after the row was written, and while the write lock is still held.
      applicationEventPublisher.publishEvent(new ActivationInstalledEvent(this, new Activation(certificate)));
      LOGGER.trace("Successfully installed activation: {}", certificateUtility.toUsingInfoText(certificate));
    } catch (CertificateEncodingException e) {
      LOGGER.error(e.toString());
      // The original encoding failure's stack trace is copied onto the ActivationException; the
      // method exits here, so the cache is not refreshed.
      ActivationException ae = new ActivationException(1019L, "could not store activation");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    } finally {
      this.writeLock.unlock();
    }
    // Refreshes the cached activation after the lock is released; a parse failure here is only
    // logged and the stored row stays.
    try {
      syncActivationCert();
    } catch (CertificateException | NoSuchProviderException | InstallCertException e) {
      LOGGER.error(e.toString());
    }
  }

  @Override
  public void storeLicenseCert(X509Certificate certificate) throws ActivationException {
    this.writeLock.lock();
    try {
      final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
      messengerActivationDAO.storeMessengerLicense(certificate, authentication != null ? authentication.getName() : "SYSTEM");
      // Records the timestamp of this node's own write so detectSharedLicenseChange does not react
      // to it a second time.
      this.lastReactedLicenseTimestamp.set(messengerActivationDAO.getTimestampForMessengerLicense().orElse(null));
      applicationEventPublisher.publishEvent(new LicenseInstalledEvent(this, new License(certificate, getLicenseCA())));
    } catch (CertificateEncodingException e) {
      LOGGER.error(e.toString());
      ActivationException ae = new ActivationException(1021L, "could not store license certificate");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    } finally {
      this.writeLock.unlock();
    }
    try {
      syncLicenseCert();
    } catch (CertificateException | NoSuchProviderException | InstallCertException e) {
      LOGGER.error(e.toString());
    }
  }

  @Override
  public void storeProductKey(PrivateKey privateKey, X509Certificate certificate) throws ActivationException {
    this.writeLock.lock();
    try {
      final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
      final String userName = authentication != null ? authentication.getName() : "SYSTEM";
      // Key and certificate are stored encoded under this instance's alias;
      // getProductIdentificationPK reads the key back as PKCS#8. Any encoding failure becomes
      // ActivationException 1017.
      messengerActivationDAO.storeInstanceProductKey(privateKey.getEncoded(), certificate.getEncoded(), this.instanceAlias, userName);
    } catch (GeneralSecurityException e) {
      throw new ActivationException(1017L, "could not store product identification", e);
    } finally {
      this.writeLock.unlock();
    }
  }

  /**
   * Gets a string that identifies the current system.
   */
  private String generateKeyPassword() throws NoSuchAlgorithmException {
    // Hashes the default interface's hardware address followed by the decimal text of the REST
    // port (port 8080 adds the four bytes of "8080") and returns 64 lowercase hex characters. A
    // different card or port therefore yields a different password and alias.
    final NetInterface networkInterface = this.networkCards.getDefaultInterface();
    final byte[] mac = networkInterface.getHardwareAddress();
    MessageDigest digester = MessageDigest.getInstance(SHA_256);
    digester.update(mac);
    digester.update(Integer.toString(this.serverConfigBean.getRESTport()).getBytes());
    final byte[] hash = digester.digest();
    return new String(Hex.encodeHex(hash));
  }

  private String generateInstanceAlias(String password) throws NoSuchAlgorithmException {
    // calculate the keystores instance alias on the string
    MessageDigest digester = MessageDigest.getInstance(SHA_256);

    // The alias is the SHA-256 of the password's hex text, again 64 lowercase hex characters.
    final byte[] hash = digester.digest(password.getBytes());
    return new String(Hex.encodeHex(hash));
  }

  @Override
  public void deleteLicense() {
    LOGGER.info("Deleting license.");

    // delete license from db
    final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    this.writeLock.lock();
    try {
      // Removal is done by writing a null license; the refreshed timestamp becomes the polling
      // baseline so this node's own deletion is not reported back to it.
      messengerActivationDAO.storeMessengerLicense(null, authentication != null ? authentication.getName() : "SYSTEM");
      this.lastReactedLicenseTimestamp.set(messengerActivationDAO.getTimestampForMessengerLicense().orElse(null));
    } catch (CertificateEncodingException e) {
      throw new RuntimeException(e);
    } finally {
      this.writeLock.unlock();
    }
    try {
      // syncLicenseCert clears the cache when no timestamp or no certificate bytes are stored.
      syncLicenseCert();
    } catch (CertificateException | NoSuchProviderException | InstallCertException e) {
      LOGGER.error(e.toString());
    }
    // Published after the cache refresh, even if that refresh failed and was only logged.
    applicationEventPublisher.publishEvent(new LicenseDeletedEvent(this));
  }

  @Override
  public void deleteActivation() {
    LOGGER.info("Deleting activation.");

    this.writeLock.lock();
    try {
      final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
      // Removes the activation stored for this instance's alias, recording the acting user or
      // SYSTEM.
      messengerActivationDAO.removeActivation(this.instanceAlias, authentication != null ? authentication.getName() : "SYSTEM");
    } finally {
      this.writeLock.unlock();
    }
    try {
      // Refreshes the cache after the lock is released; failures are only logged and the deletion
      // event is still published.
      syncActivationCert();
    } catch (CertificateException | NoSuchProviderException | InstallCertException e) {
      LOGGER.error(e.toString());
    }
    applicationEventPublisher.publishEvent(new ActivationDeletedEvent(this));
  }

  @Override
  public X509Certificate getProductIdentificationCert() throws ActivationException {
    // Per-instance certificate from the activation table; getClusterProductIdentificationCert
    // reads the installation-wide one, and both are decoded by the same helper.
    return getProductIdentificationCert(messengerActivationDAO.loadMessengerProductIdentifierCert(this.instanceAlias));
  }

  public X509Certificate getClusterProductIdentificationCert() throws ActivationException {
    return getProductIdentificationCert(messengerInstallationDAO.loadClusterProductIdentifierCert());
  }

  private X509Certificate getProductIdentificationCert(final byte[] productCertificate) throws ActivationException {
    try {
      // Missing or empty bytes mean no identification and yield null rather than an error;
      // decoding failures become ActivationException 1011 carrying the cause's stack trace.
      if (Objects.isNull(productCertificate) || productCertificate.length == 0) {
        return null;
      }
      return certificateUtility.getX509Certificate(productCertificate);
    } catch (GeneralSecurityException | InstallCertException e) {
      LOGGER.error(e.toString());
      ActivationException ae = new ActivationException(1011L, "could not get product identification certificate");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  @Override
  public PrivateKey getProductIdentificationPK() throws ActivationException {
    // Takes the write lock, not the read lock, so key reads wait for and exclude activation writes
    // and cache refreshes; both key getters hold it while the shared keyFactory decodes.
    this.writeLock.lock();
    try {
      return getProductIdentificationPK(messengerActivationDAO.loadMessengerProductIdentifierKey(this.instanceAlias));
    } finally {
      this.writeLock.unlock();
    }
  }

  public PrivateKey getClusterProductIdentificationPK() throws ActivationException {
    this.writeLock.lock();
    try {
      return getProductIdentificationPK(messengerInstallationDAO.loadClusterProductIdentifierKey());
    } finally {
      this.writeLock.unlock();
    }
  }

  private PrivateKey getProductIdentificationPK(final byte[] productKey) throws ActivationException {
    try {
      // Parses the bytes as a PKCS#8 RSA key; null or empty input yields null, so callers must
      // handle a missing key.
      if (Objects.isNull(productKey) || productKey.length == 0) {
        return null;
      }
      final PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(productKey);
      return keyFactory.generatePrivate(keySpec);
    } catch (GeneralSecurityException e) {
      throw new ActivationException(1023L, "could not get product identification key", e);
    }
  }

  @Override
  public X509Certificate getLicenseCert() throws ActivationException {
    this.readLock.lock();
    try {
      // A cache hit needs the stored timestamp to equal the cached one; no stored timestamp means
      // no license and returns null without touching the cache.
      final Optional<OffsetDateTime> timestampForMessengerLicense = messengerActivationDAO.getTimestampForMessengerLicense();
      if (timestampForMessengerLicense.isEmpty()) {
        return null;
      }
      if (timestampForMessengerLicense.get().equals(licenseCertificateTimestamp.get())) {
        return licenseCertificate.get();
      }
    } finally {
      this.readLock.unlock();
    }

    // license was changed by another Thread, so we have to sync with db
    try {
      // The read lock is released before this call because ReentrantReadWriteLock cannot upgrade a
      // held read lock to the write lock that syncLicenseCert takes.
      syncLicenseCert();
      return licenseCertificate.get();
    } catch (CertificateException | NoSuchProviderException | InstallCertException e) {
      LOGGER.error(e.toString());
      ActivationException ae = new ActivationException(1010L, "could not get license certificate");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  private void syncLicenseCert() throws InstallCertException, CertificateException, NoSuchProviderException {
    this.writeLock.lock();
    try {
      // Re-reads the timestamp under the write lock, so a concurrent change between the cache
      // check and here is picked up.
      final Optional<OffsetDateTime> timestampForMessengerLicense = messengerActivationDAO.getTimestampForMessengerLicense();

      if (timestampForMessengerLicense.isEmpty()) {
        this.licenseCertificate.set(null);
        this.licenseCertificateTimestamp.set(null);
        return;
      }
      final MessengerLicense messengerLicense = messengerActivationDAO.loadMessengerLicense();
      // A missing row or empty certificate bytes clear both cached values, like a missing
      // timestamp.
      if (Objects.isNull(messengerLicense) || Objects.isNull(messengerLicense.getLicense()) || messengerLicense.getLicense().length == 0) {
        this.licenseCertificate.set(null);
        this.licenseCertificateTimestamp.set(null);
        return;
      }
      this.licenseCertificate.set(certificateUtility.getX509Certificate(messengerLicense.getLicense()));
      // The timestamp comes from the loaded row, not from the first query, so the cached pair
      // always belongs to the same row.
      this.licenseCertificateTimestamp.set(messengerLicense.getTimestamp());
    } finally {
      this.writeLock.unlock();
    }
  }

  public Long getLicenseSerialNumber() {
    return messengerActivationDAO.getLicenseSerialNumber();
  }

  @Override
  public X509Certificate getActivationCert() throws ActivationException {
    this.readLock.lock();
    try {
      // Same cache-hit rule as getLicenseCert, keyed by this instance's alias.
      final Optional<OffsetDateTime> timestampForMessengerActivation = messengerActivationDAO.getTimestampForMessengerActivation(instanceAlias);
      if (timestampForMessengerActivation.isEmpty()) {
        return null;
      }
      if (timestampForMessengerActivation.get().equals(activationCertificateTimestamp.get())) {
        return activationCertificate.get();
      }
    } finally {
      this.readLock.unlock();
    }

    // activation was changed by another Thread, so we have to sync
    this.writeLock.lock();
    try {
      syncActivationCert();
      return activationCertificate.get();
    } catch (GeneralSecurityException | InstallCertException e) {
      LOGGER.error(e.toString());
      ActivationException ae = new ActivationException(1012L, "could not get activation certificate");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    } finally {
      this.writeLock.unlock();
    }
  }

  private void syncActivationCert() throws InstallCertException, CertificateException, NoSuchProviderException {
    final Optional<OffsetDateTime> timestampForMessengerActivation = messengerActivationDAO.getTimestampForMessengerActivation(this.instanceAlias);
    // With no timestamp the cache is left as it is; getActivationCert already returns null in that
    // case before reaching this method.
    if (timestampForMessengerActivation.isEmpty()) {
      return;
    }
    if (timestampForMessengerActivation.get().equals(activationCertificateTimestamp.get())) {
      // we are up to date, no need to change something
      return;
    }

    final de.seldadex.xmlpipe.messenger.database.hibernate.MessengerActivation messengerActivation = messengerActivationDAO.loadMessengerActivation(this.instanceAlias);
    // A missing or empty activation clears both cached values together.
    if (Objects.isNull(messengerActivation) || Objects.isNull(messengerActivation.getActivation()) || messengerActivation.getActivation().length == 0) {
      activationCertificate.set(null);
      activationCertificateTimestamp.set(null);
      return;
    }
    activationCertificate.set(certificateUtility.getX509Certificate(messengerActivation.getActivation()));
    activationCertificateTimestamp.set(messengerActivation.getTimestamp());
  }

  @Override
  public X509Certificate getLicenseCA() throws ActivationException {
    try {
      // A null CA from the activation keystore is reported as error 1020, just like a keystore
      // failure, so this method either returns a certificate or throws.
      X509Certificate cert = getActivationKeystore().getLicenseCA();
      if (Objects.isNull(cert)) {
        LOGGER.error("License CA was null.");
        throw new ActivationException(1020L, "could not get license CA");
      }
      return cert;
    } catch (GeneralSecurityException e) {
      LOGGER.error(e.toString());
      ActivationException ae = new ActivationException(1020L, "could not get license CA");
      ae.setStackTrace(e.getStackTrace());
      throw ae;
    }
  }

  @Override
  public X509Certificate[] getCertificateChain(X509Certificate cert) throws ActivationException {
    LOGGER.trace("getting chain for certificate : {}", certificateUtility.toUsingInfoText(cert));
    // Builds the chain leaf first, looking up each issuer among the known CA certificates until a
    // self-signed certificate (issuer equal to subject) is reached. A leaf issued by a self-signed
    // CA A gives [leaf, A], and a self-signed input gives a one-element array.
    ArrayList<X509Certificate> certList = new ArrayList<>();
    certList.add(cert);

    X500Principal subject = cert.getSubjectX500Principal();
    X500Principal issuer = cert.getIssuerX500Principal();

    while (!issuer.equals(subject)) {
      X509Certificate issuerCert = getIssuerCertificate(cert);
      // An issuer that is not among the known CAs ends the walk with error 1022.
      if (issuerCert == null) {
        throw new ActivationException(1022L, "could not get certificate chain");
      }
      LOGGER.trace("found issuer certificate : {}", certificateUtility.toUsingInfoText(issuerCert));

      try {
        // Each issuer added is checked against the current time, but the starting certificate is
        // not checked here; an expired or not-yet-valid issuer aborts with error 1022 and the
        // validity message.
        issuerCert.checkValidity();
        certList.add(issuerCert);
        subject = issuerCert.getSubjectX500Principal();
        issuer = issuerCert.getIssuerX500Principal();
        cert = issuerCert;
      } catch (CertificateExpiredException | CertificateNotYetValidException e) {
        LOGGER.error(e.toString());
        StringBuilder builder = new StringBuilder();
        builder.append("Certificate for '").append(issuerCert.getIssuerX500Principal().getName()).append("' is out of date");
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

    X509Certificate[] certChain = new X509Certificate[certList.size()];

    for (int i = 0; i < certList.size(); i++) {
      certChain[i] = certList.get(i);
    }
    return certChain;
  }

  private X509Certificate getIssuerCertificate(final X509Certificate cert) {
    // Returns the first CA whose subject equals the issuer, searched in the order
    // getCACertificates builds (main, license, activation). A keystore failure is logged and
    // treated as not found.
    X500Principal issuer = cert.getIssuerX500Principal();
    X509Certificate[] certificates;

    try {
      certificates = getCACertificates();
    } catch (GeneralSecurityException e) {
      LOGGER.error(e.toString());
      return null;
    }
    for (X509Certificate aCert : certificates) {
      if (aCert.getSubjectX500Principal().equals(issuer)) {
        return aCert;
      }
    }

    return null;
  }

  private X509Certificate[] getCACertificates() throws GeneralSecurityException {
    final List<X509Certificate> certificates = new ArrayList<>();

    X509Certificate mainCA = null;
    // The main CA is looked up under one distinguished-name alias first and, if absent, under a
    // second spelling. A hit under the second spelling is deleted and re-added through addCA, and
    // a failing re-add is ignored so the certificate is still used for this call.
    try {
      mainCA = this.callalorKeyStoreBean.getKeystore().getCA("1.2.840.113549.1.9.1=#1619696e666f40706f6e746f6e2d636f6e73756c74696e672e6465,cn=callalor root ca,ou=network service,o=callalor consulting gmbh,l=hamburg,c=de");
    } catch (KeyStoreException e) {
      // ignore
    }
    if (mainCA == null) {
      mainCA = this.callalorKeyStoreBean.getKeystore().getCA("oid.1.2.840.113549.1.9.1=info@callalor-consulting.de, cn=callalor root ca, ou=network service, o=callalor consulting gmbh, l=hamburg, c=de");
      if (mainCA != null) {
        this.callalorKeyStoreBean.getKeystore().deleteCA("oid.1.2.840.113549.1.9.1=info@callalor-consulting.de, cn=callalor root ca, ou=network service, o=callalor consulting gmbh, l=hamburg, c=de");
        try {
          this.callalorKeyStoreBean.getKeystore().addCA(mainCA);
        } catch (Exception ex) {
          //ignore
        }
      }
    }
    if (mainCA != null) {
      certificates.add(mainCA);
    }

    // The license and activation CAs come from the activation keystore. Each missing or unreadable
    // entry is left out, so the result may be empty, and chain building then fails.
    X509Certificate licenseCA = null;
    try {
      licenseCA = getActivationKeystore().getCA("xp.license.ca");
    } catch (KeyStoreException e) {
      // ignore
    }
    if (licenseCA != null) {
      certificates.add(licenseCA);
    }

    X509Certificate activationCA = null;
    try {
      activationCA = getActivationKeystore().getCA("xp.activation.ca");
    } catch (KeyStoreException e) {
      // ignore
    }
    if (activationCA != null) {
      certificates.add(activationCA);
    }

    return certificates.toArray(new X509Certificate[0]);
  }

  /**
   * only if the server know a license certificate it is possible to know if the product is in a fully functional state
   */
  public long getDaysLeft() {
    try {
      // A non-trial license whose activation rule flag is "never" counts down to the license end;
      // in every other case the activation end decides. Errors reading either model are logged and
      // give -1.
      final License license = getLicense();
      if (!license.isTrialVersion() && "never".equals(license.getActivationRuleFlag())) {
        return toDays(license.getEndDate());
      }

      return toDays(getActivation().getEndDate());
    } catch (ActivationException e) {
      LOGGER.error(e.toString());
    }
    return -1;
  }

  private long toDays(final Date time) {
    if (time != null) {
      // Whole days remaining by the reference clock, rounded down: an end 36 hours ahead gives 1
      // and 23 hours gives 0. Null or past ends give -1, so -1 means either expired or unknown.
      final long ms = time.getTime() - referenceDateTask.getReferenceCurrentTimeMillis();
      if (ms >= 0) {
        return TimeUnit.MILLISECONDS.toDays(ms);
      }
    }
    return -1;
  }

  public String getCompanyName() {
    try {
      // Trial licenses report a fixed label instead of the subject common name; a license read
      // failure gives null.
      return getLicense().isTrialVersion() ? "TRIAL Version" : getLicense().getSubjectCN();
    } catch (ActivationException e) {
      LOGGER.error(e.getMessage());
      return null;
    }
  }

  public boolean isTrialVersion() {
    try {
      // Uses the deciding model from getLicenseOrActivation; false when it cannot be read.
      return getLicenseOrActivation().isTrialVersion();
    } catch (ActivationException e) {
      LOGGER.error(e.getMessage());
    }
    return false;
  }

  public int getMaxRemotePartnerTrial() {
    return maxRemotePartnerTrial;
  }

  public int getMaxLocalPartnerTrial() {
    return maxLocalPartnerTrial;
  }

  public int getLocalProfilesMaxSize() {
    try {
      final AbstractModel abstractModel = getLicenseOrActivation();
      // Trial models are capped at DEFAULT_MAX_LOCAL_PARTNER_TRIAL (2); a full model supplies its
      // own limit, and a read failure falls back to the trial cap.
      return abstractModel.isTrialVersion() ? getMaxLocalPartnerTrial() : abstractModel.getCallalorXPMaxNumberOfLocalPartners();
    } catch (ActivationException e) {
      LOGGER.error(e.getMessage());
      return getMaxLocalPartnerTrial();
    }
  }

  public int getRemoteProfilesMaxSize() {
    try {
      final AbstractModel abstractModel = getLicenseOrActivation();
      // Same rule with the remote cap of 5 for trial models and read failures.
      return abstractModel.isTrialVersion() ? getMaxRemotePartnerTrial() : abstractModel.getCallalorXPMaxNumberOfRemotePartners();
    } catch (ActivationException e) {
      LOGGER.error(e.getMessage());
      return getMaxRemotePartnerTrial();
    }
  }

  public boolean isSoapListenerEnabled() throws ActivationException {
    // True if either SOAP-based protocol is enabled; each check resolves the deciding model on its
    // own.
    return isEbXML2MessagingEnabled() || isAS4MessagingEnabled();
  }

  public boolean isASxMessagingEnabled() throws ActivationException {
    final AbstractModel abstractModel = getLicenseOrActivation();
    // This and the following feature checks are true for any trial model, whatever its own flag
    // says; otherwise the model's flag decides, and read errors propagate as ActivationException.
    return (abstractModel.isTrialVersion() || abstractModel.isASxMessagingEnabled());
  }

  public boolean isPlainMessagingEnabled() throws ActivationException {
    final AbstractModel abstractModel = getLicenseOrActivation();
    return (abstractModel.isTrialVersion() || abstractModel.isPlainMessagingEnabled());
  }

  public boolean isAS4MessagingEnabled() throws ActivationException {
    final AbstractModel abstractModel = getLicenseOrActivation();
    return (abstractModel.isTrialVersion() || abstractModel.isAS4MessagingEnabled());
  }

  public boolean isAS4EllipticCurveEnabled() throws ActivationException {
    final AbstractModel abstractModel = getLicenseOrActivation();
    return (abstractModel.isTrialVersion() || abstractModel.isAS4EllipticCurveEnabled());
  }

  public boolean isEbXML2MessagingEnabled() throws ActivationException {
    final AbstractModel abstractModel = getLicenseOrActivation();
    return (abstractModel.isTrialVersion() || abstractModel.isEbXML2MessagingEnabled());
  }

  private AbstractModel getLicenseOrActivation() throws ActivationException {
    // Decides which model governs features: a license whose activation rule flag is "never" wins
    // outright, and a full license overrides a trial activation. In all remaining cases the
    // activation is used. The license is always read first, so a failure reading it propagates
    // even when the activation would decide.
    final License license = getLicense();
    if ("never".equals(license.getActivationRuleFlag())) {
      return license;
    }

    // if we have a trial Activation, but a full license we should use the license
    final Activation activation = getActivation();
    if (activation.isTrialVersion() && license.isFullVersion()) {
      return license;
    }

    // we take by default the activation
    return activation;
  }

  public boolean isClusterModeEnabled() throws ActivationException {
    // Used by init both for the conformity check and for the config flag that drives
    // shared-license polling.
    return getLicenseOrActivation().isClusterModeEnabled();
  }

  @Override
  protected void doCheckActivation(Activation activation) {
    // Only traces the reference date and certificate; it adds no checks of its own to the
    // activation check.
    LOGGER.trace("Checking activation at: {}", referenceDateTask.getReferenceDate());
    LOGGER.trace("Checking activation certificate: {}", certificateUtility.toUsingInfoText(activation.getCertificate()));
  }

  /**
   * Checks if a product identification exists and creates one if this was not the case.
   * <p>
   * Instead of storing the activation in our java keystore we store it in our DB for instances running our messenger in a cluster
   *
   * @return instance Id of already existing product or a newly created one
   */
  private String checkAndCreateMessengerProductIdentification() {
    try {
      de.seldadex.xmlpipe.messenger.database.hibernate.MessengerActivation msgActivation = messengerActivationDAO.loadMessengerActivation(this.instanceAlias);
      // A new identification is created only when no product key is stored for this alias; the id
      // is then derived from the new certificate, otherwise the stored instance id is returned.
      if (Objects.isNull(msgActivation) || Objects.isNull(msgActivation.getProductKey()) || msgActivation.getProductKey().length == 0) {
        LOGGER.info("Found no ProductIdentifier for instance alias {}. Creating new one.", this.instanceAlias);
        final ProductIdentification productIdentification = ProductIdentification.createProductIdenfication("CN=Callalor X/P");

        // store the new ProductIdentification in the database
        importProductIdentification(productIdentification);
        return buildAuthenticationId(productIdentification.getCertificate());
      }
      return msgActivation.getInstanceId();
    } catch (ActivationException | GeneralSecurityException e) {
      // Failures are logged and give null, so startup continues without an instance id.
      LOGGER.error("Could not generate new product identification for instance alias {}: {}", instanceAlias, e.getCause());
    }
    return null;
  }

  /**
   * Returns the cluster identity of this installation, creating it on first startup.
   * <p>
   * The Cluster-Id of record is the one that belongs to the stored cluster key pair, as yielded by {@link #buildAuthenticationId}. When nothing is stored yet, a fresh
   * key pair is created and claimed conditionally: another messenger may claim it concurrently, in which case the stored identity is used.
   */
  private String checkAndCreateClusterProductIdentification() throws ActivationException {
    final String storedClusterId = loadCompleteClusterId();
    if (Objects.nonNull(storedClusterId)) {
      return storedClusterId;
    }

    LOGGER.info("Found no Cluster-ProductIdentifier. Creating new one.");
    final String newClusterId;
    final int claimed;
    try {
      final ProductIdentification productIdentification = ProductIdentification.createProductIdenfication("CN=Callalor X/P");
      newClusterId = buildAuthenticationId(productIdentification.getCertificate());
      // A positive result means this node's row was written; zero means another node stored an
      // identity first.
      claimed = messengerInstallationDAO.claimClusterIdentity(newClusterId, productIdentification.getPrivateKey().getEncoded(), productIdentification.getCertificate().getEncoded(), getCurrentUserName());
    } catch (GeneralSecurityException | RuntimeException e) {
      throw new ActivationException(1017L, "could not create the cluster product identification", e);
    }

    if (claimed > 0) {
      LOGGER.info("Created the cluster identity of this installation (ClusterId:{}).", newClusterId);
      return newClusterId;
    }

    // The losing node re-reads and validates the stored identity, so it adopts the same Cluster-Id
    // as the node that won the claim.
    final String winningClusterId = loadCompleteClusterId();
    if (Objects.isNull(winningClusterId)) {
      throw new ActivationException(1017L, "could not create the cluster product identification: neither this nor another messenger node stored one");
    }
    LOGGER.info("Another messenger node created the cluster identity concurrently. Using the stored one (ClusterId:{}).", winningClusterId);
    return winningClusterId;
  }

  /**
   * Returns the complete cluster identity of this installation, or <code>null</code> when no Cluster-Id is stored yet &mdash; the only state in which the messenger
   * may create one.
   * <p>
   * A stored Cluster-Id without a cluster key pair, or one that does not match its stored key pair, fails startup with {@link #RECOVERY_HINT}.
   */
  private String loadCompleteClusterId() throws ActivationException {
    final MessengerInstallation installation = messengerInstallationDAO.loadInstallation().orElse(null);
    if (Objects.isNull(installation) || StringUtils.isBlank(installation.getClusterId())) {
      return null;
    }
    if (isEmpty(installation.getProductKey()) || isEmpty(installation.getProductCertificate())) {
      throw new ActivationException(1017L, "the cluster identity of this installation is incomplete: ClusterId " + installation.getClusterId() + " has no cluster key pair. " + RECOVERY_HINT);
    }
    // Recomputes the id from the stored certificate's public key with the same 16-character rule
    // as buildAuthenticationId, so a stored id that does not match its key pair is caught here.
    final String clusterIdOfStoredKeyPair = buildAuthenticationId(getProductIdentificationCert(installation.getProductCertificate()));
    if (!installation.getClusterId().equals(clusterIdOfStoredKeyPair)) {
      throw new ActivationException(1017L, "the cluster identity of this installation is inconsistent: ClusterId " + installation.getClusterId() + " does not belong to the stored cluster key pair, which yields " + clusterIdOfStoredKeyPair + ". " + RECOVERY_HINT);
    }
    return installation.getClusterId();
  }

  private static boolean isEmpty(final byte[] data) {
    return Objects.isNull(data) || data.length == 0;
  }

  private String getCurrentUserName() {
    final Authentication authentication = SecurityContextHolder.getContext().getAuthentication();
    // Same SYSTEM fallback as the store and delete methods.
    return authentication != null ? authentication.getName() : "SYSTEM";
  }

  /**
   * Grace period calculated from the current activation, or -1 when no activation is available.
   */
  public long calculateGracePeriod() {
    final Activation activation;
    try {
      activation = getActivation();
    } catch (ActivationException e) {
      LOGGER.warn("Cannot get Activation for Grace Period '{}'. Using -1 instead of it.", e.getMessage());
      return -1;
    }
    // Only the activation is passed on; the license plays no part in the grace period.
    return gracePeriodCalculator.calculateGracePeriod(activation);
  }

  public int getReactivationInterval() {
    try {
      // 0 is used when neither the license nor the activation can be read.
      return getLicenseOrActivation().getReactivationInterval();
    } catch (ActivationException e) {
      LOGGER.warn("Cannot get License or Activation for Reactivation Interval '{}'. Using 0 instead of it.", e.getMessage());
      return 0;
    }
  }

  public String getInstanceId() {
    return instanceId;
  }

  public String getClusterId() {
    return clusterId;
  }

  public int getMessengerId() {
    return messengerId;
  }

  public List<de.seldadex.xmlpipe.messenger.database.hibernate.MessengerActivation> loadAllMessengerActivations() {
    return messengerActivationDAO.loadAllMessengerActivations();
  }

}
