package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.EventLogEntry;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerCertificateData;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfile;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;

import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class to check the certificate expiration date of partners.
 */
public class CertificateExpireCheckTask {

  /**
   * Event ids have the form prefix + partnerId + ";" + internalCertId. A prefix lookup finds all
   * events of one partner, and an exact id finds the event of one certificate.
   */
  public static final String CERTEXPIRECKECK_EXPIRED_PREFIX = "certexpirecheck;expired;";
  public static final String CERTEXPIRECKECK_WILLEXPIRED_PREFIX = "certexpirecheck;willexpire;";

  private static final String LOCATION_PARTNER = "/api/partner/";
  private static final Logger _log = LogManager.getLogger("Messenger.CertificateExpireChecker");
  private final PartnerProfileDAO partnerProfileDAO;
  private final ReferenceDateTask referenceDateTask;
  private final EventLog _EventLog;
  private final CertificateUtility certificateUtility;
  private final MessengerConfig messengerConfig;
  private final Profiles profiles;

  /**
   * Create a {@code CertificateExpireCheckTask}.
   *
   * @param partnerProfileDAO   to read the certificates
   * @param referenceDateTask   the reference date task
   * @param EventLog            to log expiration warning as event
   * @param certificateUtility  the certificate utility
   * @param messengerConfig     the messenger config
   * @param profiles            the in-memory representation of partners
   */
  public CertificateExpireCheckTask(final PartnerProfileDAO partnerProfileDAO, final ReferenceDateTask referenceDateTask,
                                    final EventLog EventLog, final CertificateUtility certificateUtility,
                                    final MessengerConfig messengerConfig, final Profiles profiles) {
    this.referenceDateTask = referenceDateTask;
    _EventLog = EventLog;
    this.certificateUtility = certificateUtility;
    _log.debug("Starting the CertificateExpireChecker");
    this.partnerProfileDAO = partnerProfileDAO;
    this.messengerConfig = messengerConfig;
    this.profiles = profiles;
  }

  /**
   * Delete certificates expired beyond the retention period, then check all partner certificates for expiration
   */
  public void checkForExpiredPartnerCertificates() {

    // Purging first keeps certificates past retention out of the list loaded below. They are then
    // neither checked nor counted when partner validity is refreshed.
    deleteExpiredPartnerCertificates();

    final List<PartnerCertificateData> certificates = partnerProfileDAO.getAllPartnerCertificates();
    for (final PartnerCertificateData certificate : certificates) {
      // An interrupt stops the run between certificates, and partner validity is then not
      // refreshed in this run.
      if (Thread.currentThread().isInterrupted()) {
        return;
      }
      checkForExpiredPartnerCertificates(certificate);
    }
    // Uses the same certificate list that was just checked, so validity is computed from one
    // snapshot.
    refreshPartnerValidity(certificates);
  }

  /**
   * Calculate flag "valid" for all partners
   * @param certificates List with topical certificate data
   */
  private void refreshPartnerValidity(final List<PartnerCertificateData> certificates) {

    final OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
    // Grouped once, so each partner lookup is a map access. A partner without certificates gets an
    // empty list.
    final Map<String, List<PartnerCertificateData>> certificatesByPartner = certificates
      .stream()
      .collect(Collectors.groupingBy(PartnerCertificateData::getPartnerId));

    for (final PartnerProfile partner : partnerProfileDAO.getAllPartnerProfiles()) {
      if (Thread.currentThread().isInterrupted()) {
        return;
      }
      final boolean valid = PartnerProfileDAO.isValid(certificatesByPartner.getOrDefault(partner.getPartnerId(), List.of()), now);
      // Only partners whose stored flag differs from the computed value are written, so a run with
      // no changes performs no updates.
      if (valid != partner.isValid()) {
        refreshValid(partner.getPartnerId());
      }
    }
  }

  /**
   * Update "valid" flag in database and write a log information
   *
   * @param partnerId Partner Id
   */
  private void refreshValid(final String partnerId) {
    // Failures are logged per partner, so one failing update does not stop the loop in
    // refreshPartnerValidity.
    try {
      partnerProfileDAO.refreshValid(partnerId)
        .ifPresent(valid -> _log.info("Partner '" + partnerId
          + "' is now " + (valid ? "valid" : "invalid")
          + " because its certificates changed state."));
    } catch (final Exception e) {
      _log.error("Failed to refresh the valid flag of partner '" + partnerId + "': " + e.getMessage(), e);
    }
  }

  /**
   * Check local partner certificate
   *
   * @param cppPartner partner to be checked
   */
  public void checkForExpiredPartnerCertificates(final CppPartner cppPartner) {
    partnerProfileDAO.getAllPartnerCertificatesForPartnerId(cppPartner.getLocalId()).forEach(this::checkForExpiredPartnerCertificates);
  }

  /**
   * Check a partner certificate.
   *
   * @param partnerCertificateData Certificate data
   */
  public void checkForExpiredPartnerCertificates(final PartnerCertificateData partnerCertificateData) {
    boolean shouldValidateAgreement = false;
    final String logMsg = "Checking certificates of local partner: '";
    final Optional<PartnerProfile> optional = partnerProfileDAO.getPartnerProfile(partnerCertificateData.getPartnerId());
    // A certificate whose partner profile no longer exists is skipped without touching any events.
    if (optional.isEmpty()) {
      return;
    }
    final PartnerProfile partner = optional.get();

    final String link = LOCATION_PARTNER + partner.getPartnerId() + "/certificate/" + partnerCertificateData.getInternalCertId();

    if (_log.isTraceEnabled()) {
      // Requires at least one backend partner id, otherwise get() throws NoSuchElementException.
      // The same holds for the args in checkCertificate.
      _log.trace(logMsg + partner.getDisplayName() + "[" + partner.getBackendPartnerIds().stream().findFirst().get() + "]'");
    }
    // cleanup older messages regarding that certificate that might have expired a long time ago, so that only the current messages gets displayed
    final List<String> partnerCerEventIds = _EventLog.getEventIdsForPrefix(CERTEXPIRECKECK_EXPIRED_PREFIX + partner.getPartnerId() + ";");
    // The list from the first lookup must be modifiable, because ids are appended here and removed
    // below.
    partnerCerEventIds.addAll(_EventLog.getEventIdsForPrefix(CERTEXPIRECKECK_WILLEXPIRED_PREFIX + partner.getPartnerId() + ";"));
    // keep the expired and will-expire events of the current certificate, checkCertificate rewrites or deletes them
    partnerCerEventIds.remove(CERTEXPIRECKECK_EXPIRED_PREFIX + partner.getPartnerId() + ";" + partnerCertificateData.getInternalCertId());
    partnerCerEventIds.remove(CERTEXPIRECKECK_WILLEXPIRED_PREFIX + partner.getPartnerId() + ";" + partnerCertificateData.getInternalCertId());
    // the events of the partner's other certificates stay, each certificate is checked by its own call
    partnerProfileDAO.getAllPartnerCertificatesForPartnerId(partner.getPartnerId()).stream()
      .filter(other -> !other.getInternalCertId().equals(partnerCertificateData.getInternalCertId()))
      .forEach(other -> partnerCerEventIds.removeIf(id -> id.endsWith(";" + partner.getPartnerId() + ";" + other.getInternalCertId())));

    // check certificate
    if (!checkCertificate(partner, partnerCertificateData, link)) {
      shouldValidateAgreement = true;
    }

    // delete the remaining collected events of this partner
    for (String partnerCerEventId : partnerCerEventIds) {
      _EventLog.delete(partnerCerEventId);
    }

  }

  /**
   * Delete expired partner certificates based on MessengerConfig.getPartnerCertificateExpiredRetentionDays().
   */
  private void deleteExpiredPartnerCertificates() {

    final int deleteDays = messengerConfig.getPartnerCertificateExpiredRetentionDays();
    // With 30 retention days, certificates whose validTo lies more than 30 days before the
    // reference time are deleted. With 0, every certificate already expired is deleted.
    final OffsetDateTime deleteThreshold = referenceDateTask.getReferenceOffsetDateTime().minusDays(deleteDays);

    _log.debug(
      "Deleting expired partner certificates with validTo before "
        + deleteThreshold.format(DateTimeFormatter.ISO_DATE_TIME)
        + " (retention days: " + deleteDays + ")");

    final List<PartnerCertificateData> expiredCertificates = partnerProfileDAO.getAllPartnerCertificatesExpiredBefore(deleteThreshold);

    for (PartnerCertificateData certificate : expiredCertificates) {
      if (Thread.currentThread().isInterrupted()) {
        return;
      }
      // Each certificate has its own try, so a failure is logged and the remaining certificates
      // are still processed.
      try {
        final CppPartner partner = profiles.getProfileForLocalId(certificate.getPartnerId(), false, false);
        partner.deletePartnerCertificate(certificate.getInternalCertId());
        partner.save();
        profiles.partnerCertificateUpdated(partner);

        // Both event ids of the deleted certificate are removed, so no event is left linking to a
        // certificate that is gone.
        _EventLog.delete(CERTEXPIRECKECK_EXPIRED_PREFIX + certificate.getPartnerId() + ";" + certificate.getInternalCertId());
        _EventLog.delete(CERTEXPIRECKECK_WILLEXPIRED_PREFIX + certificate.getPartnerId() + ";" + certificate.getInternalCertId());

        _log.info("Deleted expired certificate '" + certificate.getInternalCertId()
          + "' of partner '" + certificate.getPartnerId()
          + "' (expired on " + certificate.getValidTo().format(DateTimeFormatter.ISO_DATE_TIME) + ")");
      } catch (final Exception e) {
        _log.error("Failed to delete expired certificate '" + certificate.getInternalCertId()
          + "' of partner '" + certificate.getPartnerId() + "': " + e.getMessage(), e);
      }
    }
  }

  /**
   * checks if there is a private key (relevant for local partner)
   * true if it is not null and not empty, or if the partner is remote
   * false when no private key is contained
   *
   * @param partnerCertificateData Certificate data
   * @param partnerProfile         Partner data
   * @return indicator if certificate contains a private key
   */
  public boolean checkCertificatePK(final PartnerCertificateData partnerCertificateData, final PartnerProfile partnerProfile) {
    // Remote partners are not required to have a private key, so they always pass this check.
    if (partnerProfile.isRemote()) {
      return true;
    } else {
      // Null and a zero-length array both count as a missing key.
      return partnerCertificateData.getEncryptedPrivateKey() != null && partnerCertificateData.getEncryptedPrivateKey().length > 0;
    }
  }

  /**
   * Check certificate validity date.
   * If the certificate will expire within a day, the same will be logged as event.
   * If the certificate has already expired, it will be logged as event.
   * A missing private key of a valid certificate is logged as event as well.
   *
   * @param partner               partner data
   * @param partnerCertificateData certificate data
   * @param link                   link to event
   * @return {@code true} if the certificate is neither expired nor about to expire; {@code false} otherwise
   */
  public boolean checkCertificate(final PartnerProfile partner, PartnerCertificateData partnerCertificateData, final String link) {

    boolean valid = true;
    final OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
    final String willexpireeventid = CERTEXPIRECKECK_WILLEXPIRED_PREFIX + partnerCertificateData.getPartnerId() + ";" + partnerCertificateData.getInternalCertId();
    final String eventid = CERTEXPIRECKECK_EXPIRED_PREFIX + partnerCertificateData.getPartnerId() + ";" + partnerCertificateData.getInternalCertId();
    String component = "certExpireChecker.component";
    // This literal is only a default. Every branch that creates an event overwrites it with a
    // message key.
    String description = "Certificate " + partnerCertificateData.getSubjectDn() + " is missing its private key.";
    // Shared by all three events: subject DN, display name with the first backend id, and validTo
    // in ISO format.
    final String[] args = {
      partnerCertificateData.getSubjectDn(),
      partner.getDisplayName() + "[" + partner.getBackendPartnerIds().stream().findFirst().get() + "]",
      partnerCertificateData.getValidTo().format(DateTimeFormatter.ISO_DATE_TIME)};
    // check for expired or soon to expire certificates
    if (now.isAfter(partnerCertificateData.getValidTo())) {
      valid = false;
      // An expired certificate replaces its will-expire event, so only the error event remains for
      // it.
      _EventLog.delete(willexpireeventid);
      _log.warn("The certificate '" + partnerCertificateData.getInternalCertId() + "' of '" + partner.getDisplayName() + "[" + partner.getBackendPartnerIds() + "]' is expired.");
      description = "certExpireChecker.description.expired";
      final EventLogEntry event = new EventLogEntry(eventid,
        now.toInstant().toEpochMilli(), component, description, args, "", EventLog.STATUS_ERROR, link);
      _EventLog.add(event);
    } else if (now.plusDays(1).isAfter(partnerCertificateData.getValidTo())) {
      valid = false;
      if (_log.isDebugEnabled()) {
        _log.debug("The certificate '" + partnerCertificateData.getInternalCertId() + "' of '" + partner.getDisplayName() + "[" + partner.getBackendPartnerIds() + "]' will expire soon.");
      }
      description = "certExpireChecker.description.expire_soon";
      final EventLogEntry event = new EventLogEntry(willexpireeventid,
        now.toInstant().toEpochMilli(), component, description, args, "", EventLog.STATUS_WARN, link);
      // EventLog.add appends, so the warning of an earlier run is removed before it is rewritten.
      _EventLog.delete(willexpireeventid);
      _EventLog.add(event);
    } else {
      // The certificate is still valid beyond one day, so any earlier expired or will-expire event
      // for it is removed.
      _EventLog.delete(eventid);
      _EventLog.delete(willexpireeventid);
    }

    // check the private key
    if (valid && !checkCertificatePK(partnerCertificateData, partner)) {
      _log.warn("The certificate '" + partnerCertificateData.getInternalCertId() + "' of '" + partner.getDisplayName() + "[" + partner.getBackendPartnerIds() + "]' is missing its private key.");
      if (_EventLog.contains(eventid)) {
        return valid;
      }
      description = "certExpireChecker.description.no_pk";
      // Stored under the will-expire id, so this event shares one slot with the expire-soon
      // warning of the same certificate.
      final EventLogEntry event = new EventLogEntry(willexpireeventid,
        now.toInstant().toEpochMilli(), component, description, args, "", EventLog.STATUS_ERROR, link);
      _EventLog.add(event);
    }
    return valid;
  }
}
