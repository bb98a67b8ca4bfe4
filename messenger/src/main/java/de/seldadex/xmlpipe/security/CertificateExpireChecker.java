/*
 * Daemon thread that checks the certificates of every local and remote partner profile once a day
 * and records expired, soon-expiring or key-less certificates in the event log. The thread starts
 * right after construction through init. Each pass loads every profile by local ID and runs
 * checkCertificate on each certificate, which adds or deletes event log entries keyed by prefix,
 * partner local ID and certificate ID. Events for certificates a partner no longer lists are
 * deleted. A partner with any expired or soon-expiring certificate has all its agreements
 * revalidated. A ShutdownService event of this service's level stops the loop and publishes
 * ShutdownCompleted.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.cpa.validator.AgreementValidation;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.events.ServiceLevel;
import de.seldadex.xmlpipe.events.ShutdownCompleted;
import de.seldadex.xmlpipe.events.ShutdownService;
import de.seldadex.xmlpipe.messenger.IServiceProvider;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.EventLogEntry;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;

import jakarta.annotation.PostConstruct;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationEventPublisher;

public class CertificateExpireChecker extends Thread implements IServiceProvider,
        Runnable {

    /**
     * Event IDs have the form prefix + partner local ID + ";" + certificate ID, for example
     * certexpirecheck;expired;P1;C7. The two prefixes let all events of one partner be found with
     * getEventIdsForPrefix.
     */
    public static final String CERTEXPIRECKECK_EXPIRED_PREFIX = "certexpirecheck;expired;";
    public static final String CERTEXPIRECKECK_WILLEXPIRED_PREFIX = "certexpirecheck;willexpire;";
    private static final String LOCATION_LOCAL_PARTNER = "/private/partners/ShowLocalPartners.do?localID=";
    private static final String LOCATION_REMOTE_PARTNER = "/private/partners/ShowNonLocalPartners.do?localID=";
    /**
     * One day in milliseconds (24 * 60 * 60 * 1000), used both as the sleep between passes and as
     * the warning window before expiry.
     */
    private static final long ONE_DAY = 86400000L;
    private static Log _log = LogFactory.getLog("Messenger.CertificateExpireChecker");

    private boolean _keepRunning;

    /**
     * Formats the certificate's expiry date, with time zone, as an event argument.
     */
    private final SimpleDateFormat _dateFormatter;
    private final Profiles _profiles;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final ReferenceDateTask referenceDateTask;
    private final EventLog _EventLog;
    private final AgreementValidation _agreementValidation;

    /**
     * Construct a CertificateExpireChecker instance
     *
     * @param profiles - reference to proviles instance
     */
    public CertificateExpireChecker(final Profiles profiles, ApplicationEventPublisher applicationEventPublisher,
                                    ReferenceDateTask referenceDateTask, EventLog EventLog,
                                    AgreementValidation agreementValidation) {
        super("CertificateExpireChecker");
        this.applicationEventPublisher = applicationEventPublisher;
        this.referenceDateTask = referenceDateTask;
        _EventLog = EventLog;
        _agreementValidation = agreementValidation;
        _log.debug("Starting the CertificateExpireChecker");
        _keepRunning = true;
        _dateFormatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss' 'z");
        _profiles = profiles;
        this.setDaemon(true);
    }


    @PostConstruct
    public void init() {
        // Startup does not wait for a service event: the thread starts as soon as the container
        // has initialized the bean, and the first check runs at once.
        this.start();
    }


    public void checkForExpiredPartnerCertificates() {
        // A new list, so the remote IDs can be appended without changing the collection that
        // Profiles returns.
        List<String> localIds = new ArrayList<>(_profiles.getLocalLocalIds());
        localIds.addAll(_profiles.getRemoteLocalIds());

        for (String localId : localIds) {
            try {
                this.checkForExpiredPartnerCertificates(_profiles.getProfileForLocalId(localId, false));
            } catch (ProfileException e) {
                // A profile that fails to load is logged and skipped, and the remaining partners
                // are still checked.
                _log.error("Could not load partner " + localId + ": " + e.getMessage());
            }
        }
    }

    /**
     * Overloaded version of method checkForExpiredPartnerCertificates.
     * After checking all certificates of a partner, the partner's agreements are validated
     * if any certificate is not valid.
     *
     * @param partner partner whose certificates are checked
     */
    public void checkForExpiredPartnerCertificates(final CppPartner partner) {
        boolean shouldValidateAgreement = false;
        String logMsg = "Checking certificates of local partner: '";
        // Local and remote partners differ only in the log text and in the page the event link
        // opens, both on the certificate tab.
        String link = LOCATION_LOCAL_PARTNER + partner.getLocalId() + "&tabName=certificate";

        if (partner.isRemote()) {
            logMsg = "Checking certificates of remote partner: '";
            link = LOCATION_REMOTE_PARTNER + partner.getLocalId() + "&tabName=certificate";
        }

        if (_log.isTraceEnabled()) {
            _log.trace(logMsg + partner.getDisplayName() + "[" + partner.getInternalId() + "]'");
        }

        // The trailing ";" keeps partner P1 from picking up the events of P10. This list starts
        // with every expired and will-expire event of the partner and then loses the IDs of the
        // certificates still listed, so the IDs left over belong to certificates the partner no
        // longer has.
        List<String> partnerCerEventIds = _EventLog.getEventIdsForPrefix(CERTEXPIRECKECK_EXPIRED_PREFIX
                + partner.getLocalId()
                + ";");

        partnerCerEventIds.addAll(_EventLog.getEventIdsForPrefix(CERTEXPIRECKECK_WILLEXPIRED_PREFIX
                + partner.getLocalId()
                + ";"));

        String[] certIds = partner.getCertificateIds();

        for (String certId : certIds) {
            // Null or empty IDs are skipped: they are neither checked nor used to keep events.
            if (certId != null && certId.length() > 0) {
                // The expired and will-expire events of a listed certificate are taken off the deletion list.
                partnerCerEventIds.remove(CERTEXPIRECKECK_EXPIRED_PREFIX + partner.getLocalId() + ";" + certId);
                partnerCerEventIds.remove(CERTEXPIRECKECK_WILLEXPIRED_PREFIX + partner.getLocalId() + ";" + certId);

                if (!checkCertificate(partner, certId, link)) {
                    shouldValidateAgreement = true;
                }
            }
        }

        for (String partnerCerEventId : partnerCerEventIds) {
            _EventLog.delete(partnerCerEventId);
        }
        // Agreements are revalidated once per partner, however many certificates failed, and only
        // after the stale events have been removed.
        if (shouldValidateAgreement) {
            _agreementValidation.validateAllAgreementsFor(partner);
        }

    }

    /**
     * Checks whether the private key of the given certificate can be loaded for a local partner.
     *
     * @param partner Model Partner
     * @param cert    certificate
     * @return true if the private key is present or the partner is remote or null
     */
    public boolean checkCertificatePK(final CppPartner partner, final X509Certificate cert) {
        if (partner != null && !partner.isRemote()) {
            // The alias built for the certificate selects the stored key password, and loading the
            // key with that password must give a non-null key.
            String certAlias = partner.buildAliasForPartnerCertificate(cert);
            String pkPassword = partner.getPrivateKeyPassword(certAlias);
            PrivateKey privateKey = partner.loadPrivateKey(cert, pkPassword);
            return privateKey != null;
        }
        return true;
    }

    /**
     * Checks a certificate for its lifetime and, if it is still valid, for its private key,
     * and records problems in the event log.
     *
     * @param partner came from which partner
     * @param certId at which certificate had a problem
     * @param link to get the certificate
     * @return false if the certificate is expired or will expire within one day, otherwise true
     */
    public boolean checkCertificate(final CppPartner partner, final String certId, final String link) {
        boolean valid = true;
        // Time comes from ReferenceDateTask, and validUntil marks the end of the one-day warning
        // window. Example: with now at 10:00 and notAfter at 09:00 the next day, notAfter is
        // before validUntil (10:00 the next day) but not before now, so the will-expire branch
        // runs.
        Date now = new Date(referenceDateTask.getReferenceCurrentTimeMillis());
        Date validUntil = new Date(now.getTime() + ONE_DAY);

        try {
            X509Certificate cert = partner.getX509Certificate(certId);
            // A certificate ID with no certificate counts as valid and changes no event.
            if (cert == null) {
                return valid;
            }
            String willexpireeventid = CERTEXPIRECKECK_WILLEXPIRED_PREFIX + partner.getLocalId() + ";" + certId;
            String eventid = CERTEXPIRECKECK_EXPIRED_PREFIX + partner.getLocalId() + ";" + certId;
            String component = "certExpireChecker.component";
            String description = "Certificate " + cert.getSubjectDN().getName() + " is missing its private key.";
            String[] args = {cert.getSubjectDN().getName(),
                    partner.getDisplayName() + "[" + partner.getInternalId() + "]",
                    _dateFormatter.format(cert.getNotAfter())};

            if (cert.getNotAfter().before(now)) // lifetime expired
            {
                valid = false;
                // An expired certificate drops its will-expire warning in favour of the error
                // event.
                _EventLog.delete(willexpireeventid);
                _log.warn("The certificate '" + certId + "' of '"
                        + partner.getDisplayName() + "["
                        + partner.getInternalId() + "]' is expired.");
                description = "certExpireChecker.description.expired";
                EventLogEntry event = new EventLogEntry(eventid, now.getTime(), component, description, args, "",
                        EventLog.STATUS_ERROR, link);
                _EventLog.add(event);
            } else if (cert.getNotAfter().before(validUntil)) {
                valid = false;

                if (_log.isDebugEnabled()) {
                    _log.debug("The certificate '" + certId + "' of '"
                            + partner.getDisplayName() + "["
                            + partner.getInternalId() + "]' will expire soon.");
                }
                description = "certExpireChecker.description.expire_soon";
                EventLogEntry event = new EventLogEntry(willexpireeventid, now.getTime(), component, description, args,
                        "", EventLog.STATUS_WARN, link);
                // EventLog.add appends, so the warning of an earlier run is removed before it is rewritten.
                _EventLog.delete(willexpireeventid);
                _EventLog.add(event);
            } else {
                // A certificate valid for more than a day clears its expired and will-expire events.
                _EventLog.delete(eventid);
                _EventLog.delete(willexpireeventid);
            }

            // The key check runs only for a certificate valid for more than a day. Its error is
            // written under the will-expire event ID, and only when no expired event exists for
            // that certificate.
            if (valid && !checkCertificatePK(partner, cert)) {
                _log.warn("The certificate '" + certId + "' of '"
                        + partner.getDisplayName() + "["
                        + partner.getInternalId() + "]' is missing its private key.");
                if (!_EventLog.contains(eventid)) {
                    description = "certExpireChecker.description.no_pk";
                    EventLogEntry event = new EventLogEntry(willexpireeventid, now.getTime(), component, description,
                            args, "", EventLog.STATUS_ERROR, link);
                    _EventLog.add(event);
                }
            }
        } catch (CertificateIdNotFoundException e) {

        }

        return valid;

    }

    /*
     *
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        // One pass at once, then one per day; the interrupt from shutdown ends the sleep, and with
        // it the loop and the thread.
        try {
            while (_keepRunning) {
                this.checkForExpiredPartnerCertificates();
                Thread.sleep(ONE_DAY); 
            }
        } catch (InterruptedException ie) {
        }

    }

    /**
     * Clears the flag, interrupts the sleep and waits for run to end before announcing
     * ShutdownCompleted; if the calling thread is interrupted while joining, no event is sent.
     */
    private void shutdown() {
        _keepRunning = false;
        _log.debug("CertificateExpireChecker shutting down");

        interrupt();
        try {
            join();
        } catch (InterruptedException ie) {
            Thread.currentThread().interrupt();
            _log.warn("Interrupted while waiting for the CertificateExpireChecker to finish.");
            return;
        }

        if (_log.isTraceEnabled()) {
            _log.trace("Sending shutdown completed event to controller.");
        }

        _log.info("CertificateExpireChecker is down");

        applicationEventPublisher.publishEvent(new ShutdownCompleted(this));
    }

    public void onApplicationEvent(final ApplicationEvent event) {
        // Only ShutdownService events are handled here, since startup happens in init; other
        // events are ignored.
        if (event instanceof ShutdownService) {
            final ShutdownService shutdownEvent = (ShutdownService) event;
            if (getServiceLevel() == shutdownEvent.getServiceLevel()) {
                shutdown();
            }
        }
    }

    @Override
    public ServiceLevel getServiceLevel() {
        return ServiceLevel.getServiceLevel(getClass());
    }

    /*
     * @see IServiceProvider
     */
    @Override
    public String getServiceName() {
        return "CertificateExpireChecker";
    }

}
