/*
 * Checks all partner certificates once a day and sends a system event when a certificate expires
 * in exactly 30 days or expires today. initialize schedules this object on the shared executor,
 * and each scheduled run calls checkCertificates. That method walks every partner from profiles
 * and each of its certificates. It compares the expiry day with today and hands a matching
 * certificate to one of the two notify methods. The only state is the three injected
 * collaborators; a run keeps nothing between calls.
 */
package de.callalor.xmlpipe.notification;

import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;

import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CertificateExpirationNotificationService implements Runnable {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.CertificateExpirationNotificationService");

    private final ScheduledExecutorService scheduledExecutorService;
    private final IProfiles profiles;
    private final SystemEventNotifier systemEventNotifier;

    public CertificateExpirationNotificationService(ScheduledExecutorService scheduledExecutorService,
                                                    IProfiles profiles,
                                                    SystemEventNotifier systemEventNotifier) {
        this.scheduledExecutorService = scheduledExecutorService;
        this.profiles = profiles;
        this.systemEventNotifier = systemEventNotifier;
    }

    @PostConstruct
    public void initialize() {
        // The first run is one minute after startup, then every 1440 minutes (24 hours).
        scheduledExecutorService.scheduleAtFixedRate(this, 1, 24 * 60, TimeUnit.MINUTES);
    }

    @Override
    public void run() {
        // A failed run is logged, so it does not stop the later runs.
        try {
            checkCertificates();
        } catch (RuntimeException e) {
            LOG.warn("Error checking certificate expiration: {}", e.getMessage());
        }
    }

    /**
     * Only exact day matches trigger a notice, so each date fires at most once as long as a run
     * happens on that day. If today is day D, a certificate whose notAfter falls on D+30 gets the
     * warning and one whose notAfter falls on D gets the expired notice. If the single run for day
     * D is missed, for example because the process was down, neither notice is sent for that date.
     */
    private void checkCertificates() {
        Arrays.asList(profiles.getAllProfiles()).forEach(iCppPartner -> iCppPartner.getAllCertificates().forEach(certificate -> {
            if (LocalDate.now().plusDays(30).isEqual(convertToLocalDateViaInstant(certificate.getNotAfter()))) {
                notifyIncomingExpiration(iCppPartner, certificate);
            } else if (LocalDate.now().isEqual(convertToLocalDateViaInstant(certificate.getNotAfter()))) {
                notifyExpired(iCppPartner, certificate);
            }
        }));
    }

    /**
     * The event type depends on isLocal(): a local partner gets the LOCAL_ warning event, any
     * other partner gets the REMOTE_ one. The text names the certificate subject DN and the
     * partner's display name.
     */
    private void notifyIncomingExpiration(ICppPartner iCppPartner, X509Certificate x509Certificate) {
        systemEventNotifier.sendNotification(iCppPartner.isLocal()
                ? SystemEvent.LOCAL_PARTNER_CERTIFICATE_EXPIRATION_WARNING
                : SystemEvent.REMOTE_PARTNER_CERTIFICATE_EXPIRATION_WARNING,
                MessageFormat.format("Certificate {0} for {1} Partner: {2} will expire in 30 days.",
                        x509Certificate.getSubjectDN().getName(), iCppPartner.isLocal() ? "Local" : "Remote", iCppPartner.getDisplayName()));
    }

    private void notifyExpired(ICppPartner iCppPartner, X509Certificate x509Certificate) {
        systemEventNotifier.sendNotification(iCppPartner.isLocal()
                ? SystemEvent.LOCAL_PARTNER_CERTIFICATE_EXPIRED_ERROR
                : SystemEvent.REMOTE_PARTNER_CERTIFICATE_EXPIRED_ERROR,
                MessageFormat.format("Certificate {0} for {1} Partner: {2} has expired.",
                        x509Certificate.getSubjectDN().getName(), iCppPartner.isLocal() ? "Local" : "Remote", iCppPartner.getDisplayName()));
    }

    /**
     * Uses the JVM's default time zone, so the calendar day depends on the server's zone. A
     * notAfter at 23:30 UTC counts as the next day on a server running at UTC+2.
     */
    private LocalDate convertToLocalDateViaInstant(Date dateToConvert) {
        return dateToConvert.toInstant()
                .atZone(ZoneId.systemDefault())
                .toLocalDate();
    }
}
