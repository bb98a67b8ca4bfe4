package de.seldadex.xmlpipe.listener;

import de.callalor.securelistener.administration.certs.Certificate;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.ListenerConfigService;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate.Status;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate.Type;
import de.seldadex.xmlpipe.messenger.database.tables.ListenerConfigDAO;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.RevocationVerifier;
import de.seldadex.xmlpipe.security.RevocationVerifierFactory;

import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.cert.CRLReason;
import java.security.cert.CertificateException;
import java.security.cert.CertificateRevokedException;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.util.Collection;
import java.util.HexFormat;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.stereotype.Component;

/**
 * Task to check the revocation state of the client certificates installed in the
 * SecureListener.
 *
 */
@Component
public class ListenerCertificateRevocationTask {
    private final Logger logger = LogManager.getLogger("messenger." + String.valueOf(getClass()));

    private final ListenerConfig listenerConfig;
    private final CertificateUtility certificateUtility;
    private final ReferenceDateTask referenceDateTask;
    private final RevocationVerifierFactory revocationVerifierFactory;
    private final MessengerConfig messengerConfig;
    private final ListenerConfigDAO listenerConfigDAO;
    private final ListenerConfigService listenerConfigService;

    /**
     * The reason is set only for REVOKED results; the one-argument form leaves it null.
     */
    private record RevocationResult(ListenerCertificate.Status status, CRLReason reason) {
        public RevocationResult(ListenerCertificate.Status status) {
            this(status, null);
        }

        public boolean isTrusted() {
            return status.equals(ListenerCertificate.Status.TRUSTED);
        }
    }

    /**
     * The digest is the hex SHA-256 of the encoded certificate bytes, as built by digestOf.
     */
    private record TrackedCheck(OffsetDateTime lastSuccessfulCheck, String certificateDigest) {
    }

    /**
     * The last successful checks of the partner certificates without
     * {@code listenerCertificate} row, kept in memory only: the key is the
     * lower-cased alias, the value holds the datetime of the last successful check
     * and the digest of the certificate, so that a changed certificate restarts
     * the counting.
     */
    private final Map<String, TrackedCheck> lastSuccessfulChecksWithoutRow = new ConcurrentHashMap<>();

    /** A longer gap between two runs resets the tracked checks. */
    private static final Duration MAX_GAP_BETWEEN_RUNS = Duration.ofDays(2);

    /**
     * Null before the first enabled run, so that run never clears the tracked checks. It is
     * updated only while the check is enabled.
     */
    private volatile OffsetDateTime lastRun;

    public ListenerCertificateRevocationTask(ListenerConfig listenerConfig, CertificateUtility certificateUtility,
         ReferenceDateTask referenceDateTask, RevocationVerifierFactory revocationVerifierFactory,
         MessengerConfig messengerConfig, ListenerConfigDAO listenerConfigDAO,
         ListenerConfigService listenerConfigService) {
        this.listenerConfig = listenerConfig;
        this.certificateUtility = certificateUtility;
        this.referenceDateTask = referenceDateTask;
        this.revocationVerifierFactory = revocationVerifierFactory;
        this.messengerConfig = messengerConfig;
        this.listenerConfigDAO = listenerConfigDAO;
        this.listenerConfigService = listenerConfigService;
    }

    /**
     * Checks all client certificates from the listener's certificate store.
     */
    public void checkCertificates() {
        // One verifier serves both the restore step and the per-alias checks of this run.
        RevocationVerifier revocationVerifier = revocationVerifierFactory.createRevocationVerifier();
        try {
            if (messengerConfig.isPartnerCertificateRevocationCheckEnabled()) {
                // Runs before any check, so a long gap is cleared before new check times are
                // recorded.
                forgetOutdatedChecks();
                // Runs before the aliases are listed, so certificates reinstalled here are also
                // listed and checked in this same run.
                restoreCertificates(revocationVerifier);

                Collection<String> installedAliases = listenerConfig.listClientCertificates();
                installedAliases.forEach(alias -> checkCertificate(alias, revocationVerifier));

                // Forget the tracked checks of aliases that are no longer installed.
                lastSuccessfulChecksWithoutRow.keySet().retainAll(installedAliases.stream()
                   .map(ListenerCertificateRevocationTask::trackingKey).toList());
            }
        } catch (ListenerConfigException e) {
            // Reached when listing the aliases fails. No alias is checked and no tracked check is
            // pruned in this run.
            logger.error(e.getMessage());
        }
    }

    /**
     * Clears the tracked checks if the gap since the previous run exceeds
     * {@link #MAX_GAP_BETWEEN_RUNS}, so that the counting restarts at the current
     * time.
     */
    private void forgetOutdatedChecks() {
        OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
        // The gap must strictly exceed two days. For example, runs at Monday 10:00 and Wednesday
        // 10:01 clear the map, while exactly 48 hours keeps it.
        if (lastRun != null && Duration.between(lastRun, now).compareTo(MAX_GAP_BETWEEN_RUNS) > 0) {
            lastSuccessfulChecksWithoutRow.clear();
        }
        // Set even after clearing, so the next gap is measured from this run.
        lastRun = now;
    }

    /**
     * Restores the client certificates from the local database that are trusted
     * again: a partner tracking record is deleted and a partner certificate resync
     * is scheduled, any other certificate is installed on the listener again.
     */
    private void restoreCertificates(final RevocationVerifier revocationVerifier) {
        boolean partnerCertificateReleased = false;
        for (ListenerCertificate row : listenerConfigDAO.loadListenerCertificatesByType(Type.CLIENT)) {
            // Rows already TRUSTED need no restore; their certificates are checked with the aliases.
            if (Status.TRUSTED.equals(row.getStatus())) {
                continue;
            }
            X509Certificate certificate = convertToX509(row);
            // Rows that fail conversion or are not TRUSTED stay as they are and are tried again on
            // the next run.
            if (certificate == null || !checkRevocationState(certificate, revocationVerifier).isTrusted()) {
                continue;
            }
            if (row.getStatus().isPartnerTrackingRecord()) {
                // Partner certificates are not installed here; the resync brings them back.
                listenerConfigDAO.deletePartnerTrackingRecord(row.getAlias(), Type.CLIENT);
                partnerCertificateReleased = true;
            } else {
                restoreCertificate(certificate);
            }
        }
        // The resync is scheduled at most once per run, after all rows are handled.
        if (partnerCertificateReleased) {
            listenerConfigService.schedulePartnerCertificateResync();
        }
    }

    private X509Certificate convertToX509(ListenerCertificate listenerCertificate) {
        try {
            return certificateUtility.getX509Certificate(listenerCertificate.getCertificate());
        } catch (CertificateException | NoSuchProviderException | InstallCertException e) {
            logger.error("could not convert {} certificate {}  to x509 certificate: {}",
               listenerCertificate.getType(), listenerCertificate.getAlias(), e.toString());
            // Null tells the caller to skip this row.
            return null;
        }
    }

    private void restoreCertificate(X509Certificate revokedCertificate) {
        try {
            listenerConfig.installClientCertificate(new Certificate(revokedCertificate.getEncoded()), true);
        } catch (Exception e) {
            logger.error(e.getMessage());
        }
    }

    /**
     * Checks if the given certificate was revoked or not.
     *
     * @param certificate the certificate to check
     * @return the revocation result
     */
    private RevocationResult checkRevocationState(X509Certificate certificate, RevocationVerifier revocationVerifier) {
        try {
            // An IOException counts as an undetermined state, not as revoked. Runtime exceptions
            // propagate to the caller's catch.
            revocationVerifier.verifyCertificateCRLs(certificate);
        } catch (IOException e) {
            return new RevocationResult(Status.TEMPORARILY_DISABLED);
        } catch (CertificateRevokedException e) {
            return new RevocationResult(Status.REVOKED, e.getRevocationReason());
        }
        return new RevocationResult(Status.TRUSTED);
    }

    /**
     * Checks the given certificate and handles the result.
     *
     * @param alias the alias of the certificate
     * @param revocationVerifier the {@link RevocationVerifier}
     */
    private void checkCertificate(String alias, RevocationVerifier revocationVerifier) {
        try {
            Certificate clientCertificate = listenerConfig.getClientCertificate(alias);
            X509Certificate x509Certificate = certificateUtility.getX509Certificate(clientCertificate.getCertificate());

            RevocationResult revocationResult = checkRevocationState(x509Certificate, revocationVerifier);
            // checkRevocationState yields only the three statuses handled here.
            switch (revocationResult.status) {
                case TRUSTED -> {
                    listenerConfigDAO.setListenerCertificateTRUSTED(alias, Type.CLIENT);
                    // Recorded for every trusted alias, but only read for aliases without a row.
                    // The digest lets a replaced certificate restart the count.
                    lastSuccessfulChecksWithoutRow.put(trackingKey(alias),
                       new TrackedCheck(referenceDateTask.getReferenceOffsetDateTime(),
                          digestOf(clientCertificate)));
                }
                case REVOKED -> {
                    // Persisting before deleting keeps the certificate bytes.
                    // persistTrackingRecord swallows save failures, so the delete still happens.
                    if (isPartnerDerived(listenerConfigDAO.loadListenerCertificate(alias, Type.CLIENT))) {
                        persistTrackingRecord(alias, clientCertificate,
                            Status.PARTNER_REVOKED, revocationResult.reason,
                            referenceDateTask.getReferenceOffsetDateTime());
                        listenerConfig.deleteClientCertificate(alias);
                    } else {
                        // If the delete throws, the status is left unchanged and the error is
                        // logged below.
                        listenerConfig.deleteClientCertificate(alias);
                        listenerConfigDAO.setListenerCertificateStatus(alias, Type.CLIENT,
                           Status.REVOKED, revocationResult.reason);
                    }
                    // Dropped so a later reinstall starts counting afresh.
                    lastSuccessfulChecksWithoutRow.remove(trackingKey(alias));
                }
                case TEMPORARILY_DISABLED -> {
                    ListenerCertificate listenerCertificate = listenerConfigDAO.loadListenerCertificate(alias, Type.CLIENT);
                    if (isPartnerDerived(listenerCertificate)) {
                        checkGracePeriodOfCertificateWithoutRow(alias, clientCertificate);
                    } else {
                        // toDays truncates, so 2 days 23 hours keeps the certificate and 3 days 0
                        // hours removes it. The row then waits in restoreCertificates until it
                        // verifies as trusted.
                        if (Duration.between(listenerCertificate.getLastSuccessfulCheck(), referenceDateTask
                           .getReferenceOffsetDateTime()).toDays() >= 3) {
                            logger.warn("Can't check RevocationState of CLIENT certificate {}"
                               + " since {} => remove it from Listener", alias,
                               listenerCertificate.getLastSuccessfulCheck());
                            listenerConfig.deleteClientCertificate(alias);
                            listenerConfigDAO.setListenerCertificateStatus(alias, Type.CLIENT,
                               Status.TEMPORARILY_DISABLED, CRLReason.UNSPECIFIED);
                        }
                    }
                }
                default -> { }
            }
        } catch (ListenerConfigException | CertificateException | NoSuchProviderException | InstallCertException e) {
            // Caught per alias, so the remaining aliases are still checked.
            logger.error(e.getMessage());
        } catch (RuntimeException e) {
            // A failure for one certificate must not abort the checks of the others.
            logger.error("Can't check RevocationState of CLIENT certificate {}: {}", alias, e.toString());
        }
    }

    /**
     * A certificate counts as partner-derived if it has no {@code listenerCertificate}
     * row or its row is a partner tracking record.
     */
    private static boolean isPartnerDerived(final ListenerCertificate row) {
        // A missing row counts as partner-derived.
        return row == null || row.getStatus().isPartnerTrackingRecord();
    }

    /** The tracking key is the alias, compared case-insensitively. */
    private static String trackingKey(final String alias) {
        // Locale.ROOT keeps the key independent of the default locale; in a Turkish locale, for
        // example, "I" would otherwise lower-case to a dotless i.
        return alias.toLowerCase(Locale.ROOT);
    }

    private static String digestOf(final Certificate certificate) {
        try {
            // Yields 64 lower-case hex characters.
            return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256")
               .digest(certificate.getCertificate()));
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform is required to provide SHA-256, so this is not expected in
            // practice.
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }

    /**
     * Handles an undetermined revocation state of a certificate without
     * {@code listenerCertificate} row: the grace period is counted from the tracked
     * last successful check in memory. After three days a tracking record is
     * persisted and the certificate is removed from the Listener.
     *
     * @param alias the certificate identifier
     * @param clientCertificate the certificate - part of the tracking record
     * @throws ListenerConfigException if the certificate can't be removed from the Listener
     */
    private void checkGracePeriodOfCertificateWithoutRow(final String alias, final Certificate clientCertificate)
       throws ListenerConfigException {
        OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
        String certificateDigest = digestOf(clientCertificate);
        // Atomically keeps the tracked entry, or starts a new one at now when none exists or the
        // digest differs. A first failure without a prior success therefore starts the grace
        // period now. Example: last success Monday 08:00 and failure Thursday 08:00 give 3 days,
        // so the certificate is removed.
        OffsetDateTime lastSuccessfulCheck = lastSuccessfulChecksWithoutRow.compute(trackingKey(alias),
           (key, tracked) -> tracked == null || !tracked.certificateDigest().equals(certificateDigest)
              ? new TrackedCheck(now, certificateDigest) : tracked).lastSuccessfulCheck();
        if (Duration.between(lastSuccessfulCheck, now).toDays() < 3) {
            return;
        }
        logger.warn("Can't check RevocationState of CLIENT certificate {} since {} => remove it from Listener",
           alias, lastSuccessfulCheck);
        // Records the tracked last success, not now.
        persistTrackingRecord(alias, clientCertificate, Status.PARTNER_TEMPORARILY_DISABLED,
           CRLReason.UNSPECIFIED, lastSuccessfulCheck);
        listenerConfig.deleteClientCertificate(alias);
        // Removed after deletion so a reinstalled certificate starts a fresh count.
        lastSuccessfulChecksWithoutRow.remove(trackingKey(alias));
    }

    /**
     * Saves a tracking record for a client certificate without
     * {@code listenerCertificate} row.
     */
    private void persistTrackingRecord(final String alias, final Certificate clientCertificate,
       final Status status, final CRLReason reason, final OffsetDateTime lastSuccessfulCheck) {
        ListenerCertificate trackingRecord = new ListenerCertificate();
        trackingRecord.setAliasAndType(alias, Type.CLIENT);
        trackingRecord.setCertificate(clientCertificate.getCertificate());
        trackingRecord.setStatus(status);
        trackingRecord.setCrlReason(reason);
        trackingRecord.setLastSuccessfulCheck(lastSuccessfulCheck);
        // lastCheck is always now, while lastSuccessfulCheck is the value passed in.
        trackingRecord.setLastCheck(referenceDateTask.getReferenceOffsetDateTime());
        try {
            listenerConfigDAO.saveListenerCertificate(trackingRecord);
        } catch (RuntimeException e) {
            // A failed save must not abort the check; the Listener may get the certificate again.
            logger.error("Can't persist the tracking record of CLIENT certificate {},"
               + " the Listener may get it again: {}", alias, e.toString());
        }
    }
}
