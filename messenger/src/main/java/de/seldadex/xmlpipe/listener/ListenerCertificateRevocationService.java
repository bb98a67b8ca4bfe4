/*
 * Checks the CRL revocation state of listener client certificates once a day, and also when the
 * messenger configuration changes or maintenance starts. Each run first reinstalls certificates
 * held by the gulag service whose CRLs now verify. It then walks the installed client
 * certificates. OK ones are dropped from the gulag, and revoked ones are deleted from the listener
 * configuration and put in the gulag. Ones whose CRL cannot be reached stay installed until they
 * have been unreachable for at least three days. One verifier is shared by both passes of a run.
 */
package de.seldadex.xmlpipe.listener;

import de.callalor.securelistener.administration.certs.Certificate;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.messenger.IMaintenanceChangeListener;
import de.seldadex.xmlpipe.messenger.IMaintenanceManager;
import de.seldadex.xmlpipe.messenger.IReferenceDateTask;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.RevocationVerifier;
import de.seldadex.xmlpipe.security.RevocationVerifierFactory;

import java.io.IOException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateRevokedException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.Instant;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Component;

@Component
public class ListenerCertificateRevocationService
    implements ApplicationListener<ReloadConfiguration>, IMaintenanceChangeListener {

  /**
   * Outcome of one CRL check: an IOException maps to UNREACHABLE and a CertificateRevokedException
   * to REVOKED, while any other exception is not mapped and propagates.
   */
  private enum RevocationStatus {
    UNREACHABLE,
    REVOKED,
    OK
  }

  private final Logger logger = LoggerFactory.getLogger("messenger." + this.getClass());

  private final ListenerConfig listenerConfig;

  private final CertificateUtility certificateUtility;

  private final ListenerCertificateGulagService listenerCertificateGulagService;

  private final IReferenceDateTask referenceDateTask;

  private final RevocationVerifierFactory revocationVerifierFactory;

  private final IMessengerConfig messengerConfig;

  public ListenerCertificateRevocationService(
      ListenerConfig listenerConfig,
      CertificateUtility certificateUtility,
      ListenerCertificateGulagService listenerCertificateGulagService,
      IReferenceDateTask referenceDateTask,
      RevocationVerifierFactory revocationVerifierFactory,
      IMessengerConfig messengerConfig,
      IMaintenanceManager maintenanceManager) {
    this.listenerConfig = listenerConfig;
    this.certificateUtility = certificateUtility;
    this.listenerCertificateGulagService = listenerCertificateGulagService;
    this.referenceDateTask = referenceDateTask;
    this.revocationVerifierFactory = revocationVerifierFactory;
    this.messengerConfig = messengerConfig;
    // Registering in the constructor means maintenance switches trigger checks from the moment
    // this bean exists.
    maintenanceManager.addMaintenanceChangeListener(this::onMaintenanceChange);
  }

  /**
   * With a fixed rate, runs start a day apart however long each one takes.
   */
  @Scheduled(fixedRate = 1, timeUnit = TimeUnit.DAYS)
  public void checkCertificates() {
    RevocationVerifier revocationVerifier = revocationVerifierFactory.createRevocationVerifier();
    try {

      // When revocation checking is off, neither the gulag nor the client certificates change. The
      // restore pass runs before the client list is read.
      if (messengerConfig.isPartnerCertificateRevocationCheckEnabled()) {

        // Reset revoked certs, if they were available again
        listenerCertificateGulagService.listCertificates().stream()
            .filter(e -> checkRevocationState(e, revocationVerifier).equals(RevocationStatus.OK))
            .forEach(this::restoreCertificate);

        // Synchronize client certificates manually in the gulag, if unreachable, and block status
        // if one of them got revoked.
        listenerConfig.listClientCertificates()
            .forEach(e -> checkCertificate(e, revocationVerifier));
      }

    } catch (ListenerConfigException | IOException e) {
      // Only the message is logged. A failure to list either set ends this run, and the next
      // scheduled or triggered run tries again.
      logger.error(e.getMessage());
    }
  }

  private void restoreCertificate(X509Certificate revokedCertificate) {
    try {
      // Any failure, including an encoding error, is logged and swallowed so the remaining gulag
      // entries are still restored.
      listenerConfig.installClientCertificate(new Certificate(revokedCertificate.getEncoded()), true);
    } catch (Exception e) {
      logger.error(e.getMessage());
    }
  }

  private RevocationStatus checkRevocationState(
      X509Certificate certificate, RevocationVerifier revocationVerifier) {
    try {
      // A normal return from the verifier is taken as OK.
      revocationVerifier.verifyCertificateCRLs(certificate);
    } catch (IOException e) {
      return RevocationStatus.UNREACHABLE;
    } catch (CertificateRevokedException e) {
      return RevocationStatus.REVOKED;
    }
    return RevocationStatus.OK;
  }

  private void checkCertificate(String alias, RevocationVerifier revocationVerifier) {
    try {
      Certificate clientCertificate = listenerConfig.getClientCertificate(alias);
      X509Certificate x509Certificate =
          certificateUtility.getX509Certificate(clientCertificate.getCertificate());
      // The alias is the key used both for the listener store and for the gulag entry.
      switch (checkRevocationState(x509Certificate, revocationVerifier)) {
        case OK:
          listenerCertificateGulagService.removeCertificate(alias);
          break;
        case REVOKED:
          // A revoked certificate leaves the listener at once, with no grace period. It is kept in
          // the gulag so a later run can reinstall it if its CRL no longer lists it.
          listenerConfig.deleteClientCertificate(alias);
          listenerCertificateGulagService.addCertificate(alias, x509Certificate);
          break;
        case UNREACHABLE:
          // The returned value is read as epoch milliseconds and compared with the reference clock
          // rather than the system clock. Because toDays truncates, an entry 3.5 days old gives 3
          // and deletes the certificate, while one 2.9 days old gives 2 and keeps it installed.
          long lastCheck = listenerCertificateGulagService.addCertificate(alias, x509Certificate);
          if (Duration.between(
                      Instant.ofEpochMilli(lastCheck),
                      Instant.ofEpochMilli(referenceDateTask.getReferenceCurrentTimeMillis()))
                  .toDays()
              >= 3) {
            listenerConfig.deleteClientCertificate(alias);
          }
          break;
      }
    } catch (ListenerConfigException
        | CertificateException
        | NoSuchProviderException
        | InstallCertException
        | IOException e) {
      // Errors are caught per alias, so one bad certificate does not stop the checks of the
      // others.
      logger.error(e.getMessage());
    }
  }

  @Override
  public void onApplicationEvent(ReloadConfiguration event) {
    // Only messenger config changes trigger a check; other reload events are ignored.
    if (event.isMessengerConfigChanged()) {
      logger.info("listener certificate check triggered by messenger config change");
      checkCertificates();
    }
  }

  @Override
  public void onMaintenanceChange(IMaintenanceManager maintenanceManager) {
    // Only entering maintenance triggers a check, not leaving it.
    if (maintenanceManager.isStarted()) {
      logger.info("listener certificate check triggered by maintenance switch");
      checkCertificates();
    }
  }
}
