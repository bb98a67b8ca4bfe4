/*
 * Sends a notice once a day for partner certificates that expire in exactly 30 days or expire on
 * the current reference date. start() schedules this Runnable on the supplied executor. Each run
 * loads the partner certificates through the DAO and compares each validTo date against the date
 * from the ReferenceDateTask. On a match it looks up the partner profile, which decides between
 * the remote and local system event and the word used in the text. start() and stop() share the
 * scheduledTask handle. Errors are logged per certificate and per run, so one bad entry or run
 * does not block the rest.
 */
package de.callalor.xmlpipe.notification;

import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerCertificateData;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;

import java.text.MessageFormat;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CertificateExpirationNotificationService implements Runnable {

  private final Logger logger = LogManager.getLogger("Messenger." + CertificateExpirationNotificationService.class.getName());

  private final ScheduledExecutorService scheduledExecutorService;
  private final PartnerProfileDAO partnerProfileDAO;
  private final SystemEventNotifier systemEventNotifier;
  private final ReferenceDateTask referenceDateTask;
  /**
   * Set by start() under the object lock and null until the first start; while it is non-null,
   * start() does nothing.
   */
  private ScheduledFuture<?> scheduledTask;

  public CertificateExpirationNotificationService(final ScheduledExecutorService scheduledExecutorService,
                                                  final PartnerProfileDAO partnerProfileDAO,
                                                  final SystemEventNotifier systemEventNotifier,
                                                  final ReferenceDateTask referenceDateTask) {
    this.scheduledExecutorService = scheduledExecutorService;
    this.partnerProfileDAO = partnerProfileDAO;
    this.systemEventNotifier = systemEventNotifier;
    this.referenceDateTask = referenceDateTask;
  }

  /**
   * Synchronized so two concurrent calls cannot both see null and schedule the task twice.
   */
  public synchronized void start() {
    if (scheduledTask == null) {
      // First run one minute after start, then every 1440 minutes (24 h). Matching is by exact
      // date, so a day with no run gets no notice.
      scheduledTask = scheduledExecutorService.scheduleAtFixedRate(this, 1, 1440, TimeUnit.MINUTES);
    }
  }

  /**
   * Cancels with interruption, so a run already in progress may be interrupted; calling stop()
   * before any start() does nothing.
   */
  public void stop() {
    if (scheduledTask != null) {
      scheduledTask.cancel(true);
    }
  }

  @Override
  public void run() {
    // A failed run is logged, so it does not end the later executions of this schedule.
    try {
      checkCertificates();
    } catch (Exception e) {
      logger.warn("Error checking certificate expiration: {}", e.getMessage());
    }
  }

  /**
   * Both checks compare calendar dates only, after toLocalDate() drops the time and offset.
   * Example: with a reference date of 1 March, a certificate valid to 31 March gets a warning and
   * one valid to 1 March gets an expired notice.
   */
  private void checkCertificates() {
    final var allPartnerCertificates = partnerProfileDAO.getAllPartnerCertificates();
    allPartnerCertificates.forEach(partnerCertificateData -> {
      // Checked first, so a certificate gets at most one of the two notices per run; the reference
      // time is read again for each certificate and each branch.
      if (referenceDateTask.getReferenceOffsetDateTime().plusDays(30).toLocalDate().isEqual(partnerCertificateData.getValidTo().toLocalDate())) {
        try {
          notifyIncomingExpiration(partnerCertificateData);
        } catch (Exception e) {
          logger.warn("Error notifying incoming certificate expiration for partner ID {}: {}", partnerCertificateData.getPartnerId(), e.getMessage());
        }
      } else if (referenceDateTask.getReferenceOffsetDateTime().toLocalDate().isEqual(partnerCertificateData.getValidTo().toLocalDate())) {
        try {
          notifyExpired(partnerCertificateData);
        } catch (Exception e) {
          logger.warn("Error notifying expired certificate for partner ID {}: {}", partnerCertificateData.getPartnerId(), e.getMessage());
        }
      }
    });
  }

  private void notifyIncomingExpiration(final PartnerCertificateData partnerCertificateData) {
    // Nothing is sent when no partner profile is found; the remote flag picks both the event type
    // and the word "Remote" or "Local" in the text.
    partnerProfileDAO.getPartnerProfile(partnerCertificateData.getPartnerId())
        .ifPresent(partnerProfile -> systemEventNotifier.sendNotification(partnerProfile.isRemote() ?
                                                                          SystemEvent.REMOTE_PARTNER_CERTIFICATE_EXPIRATION_WARNING :
                                                                          SystemEvent.LOCAL_PARTNER_CERTIFICATE_EXPIRATION_WARNING,
            MessageFormat.format("Certificate {0} for {1} Partner: {2} will expire in 30 days.",
                                 partnerCertificateData.getSubjectDn(), partnerProfile.isRemote() ? "Remote" : "Local",
                                 partnerProfile.getDisplayName())));
  }

  /**
   * Same lookup and formatting as the warning, with a different event pair and wording; any
   * exception reaches the per-certificate catch in checkCertificates().
   */
  private void notifyExpired(final PartnerCertificateData partnerCertificateData) throws Exception {
    partnerProfileDAO.getPartnerProfile(partnerCertificateData.getPartnerId())
        .ifPresent(partnerProfile -> systemEventNotifier.sendNotification(partnerProfile.isRemote() ?
                                                                          SystemEvent.REMOTE_PARTNER_CERTIFICATE_EXPIRED_ERROR :
                                                                          SystemEvent.LOCAL_PARTNER_CERTIFICATE_EXPIRED_ERROR,
            MessageFormat.format("Certificate {0} for {1} Partner: {2} has expired.",
                                 partnerCertificateData.getSubjectDn(), partnerProfile.isRemote() ? "Remote" : "Local",
                                 partnerProfile.getDisplayName())));
  }
}
