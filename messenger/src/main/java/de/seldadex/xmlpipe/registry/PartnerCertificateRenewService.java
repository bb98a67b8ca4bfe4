/*
 * Renews local partner certificates that are close to expiry, and only when the registry is
 * configured and both automatic renewal and automatic certificate requests are switched on. For
 * each local partner it gathers the certificates whose subject organization equals the configured
 * default organization. If none of these stays valid up to the threshold (the reference time plus
 * the configured days), it requests a new signed key pair for each one that expires inside the
 * window and installs it. A partner that received at least one new key is saved, announced through
 * a system event and, if autoupdate is set, refreshed from the registry. Errors for one partner
 * are logged and the loop moves on to the next.
 */
package de.seldadex.xmlpipe.registry;

import de.callalor.xmlpipe.rest.cpp.certificate.AutomaticPartnerCertificateRequestService;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SystemEvent;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.emailnotification.SystemEventNotifier;

import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;

public class PartnerCertificateRenewService {

    private final Profiles profiles;
    private static final Logger LOG = LogManager.getLogger("Messenger." + PartnerCertificateRenewService.class.getName());
    private final MessengerConfig messengerConfig;
    private final ReferenceDateTask referenceDateTask;
    private final RegistryProfileUpdater registryProfileUpdater;
    private final AutomaticPartnerCertificateRequestService automaticPartnerCertificateRequestService;
    private final SystemEventNotifier systemEventNotifier;

    public PartnerCertificateRenewService(final Profiles profiles,
                                          final MessengerConfig messengerConfig,
                                          final ReferenceDateTask referenceDateTask,
                                          final RegistryProfileUpdater registryProfileUpdater,
                                          final AutomaticPartnerCertificateRequestService automaticPartnerCertificateRequestService,
                                          final SystemEventNotifier systemEventNotifier) {
        this.profiles = profiles;
        this.messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;
        this.registryProfileUpdater = registryProfileUpdater;
        this.automaticPartnerCertificateRequestService = automaticPartnerCertificateRequestService;
        this.systemEventNotifier = systemEventNotifier;

    }

    /**
     * Scheduled entry point; it returns nothing and throws nothing, since every failure ends up in
     * the log.
     */
    public void renewCertificates() {

        LOG.debug("Automatic partner certificate renewal job started");
        try {
            /*
             * Execute only if the registry is configured, automatic renew is enabled
             * and managed certificate requests are enabled. Otherwise, do nothing
             */
            if (!messengerConfig.isRegistryConfigured()
                    || !Boolean.TRUE.equals(messengerConfig.getEnableAutomaticRenew())
                    || !Boolean.TRUE.equals(messengerConfig.getCertificateAutomaticRequest())) {
                return;
            }
            var renewDaysRaw = messengerConfig.getCertificateRenewDaysBeforeExpiry();
            // A missing value becomes 0, which makes the threshold equal to now; the window check
            // below (after now and before now) can then match nothing, so no certificate is
            // renewed.
            int daysBeforeAutomaticRenew = renewDaysRaw != null ? renewDaysRaw : 0;

            // Check which organization the certificates have which will be automatically renewed
            var orgName = messengerConfig.getCertificateDefaultOrganization();

            // A blank organization ends the whole run before any partner is inspected.
            if (StringUtils.isBlank(orgName)) {

                LOG.warn("No certificateDefaultOrganization configured \u2014 skipping certificate renewal");
                return;
            }
            LOG.info("Renewing local partner certificates");

            // Example: a reference time of 1 March with 30 days gives a threshold of 31 March; a
            // certificate expiring on 10 March falls in the window.
            OffsetDateTime now = referenceDateTask.getReferenceOffsetDateTime();
            OffsetDateTime renewThreshold = now.plusDays(daysBeforeAutomaticRenew);
            // Expiry dates are converted to the reference time's offset so that they can be
            // compared with now and the threshold and logged in the same zone.
            ZoneOffset offset = now.getOffset();

            for (var localId : profiles.getLocalLocalIds()) {
                try {
                    var cppPartner = profiles.getProfileForLocalId(localId, false);
                    Set<X509Certificate> certsForOrg = new HashSet<>();
                    // Check that a certificate with that organization is existing in the partner
                    for (var cert : cppPartner.getAllCertificates()) {
                        String orgFromCert = getOrganization(cert);
                        // The comparison is made on the configured name, so a certificate without
                        // an O attribute (null) simply does not match.
                        if (orgName.equals(orgFromCert)) {
                            certsForOrg.add(cert);
                        }
                    }
                    if (certsForOrg.isEmpty()) {
                        continue;
                    }
                    // If any matching certificate is valid until the threshold or later, the
                    // partner is left alone. Example: with a 30-day window, certificates expiring
                    // in 10 and 60 days mean the 60-day one is healthy and nothing is renewed.
                    boolean hasHealthyCert = certsForOrg.stream()
                            .anyMatch(c -> !getExpiry(c, offset).isBefore(renewThreshold));
                    if (hasHealthyCert) {
                        continue;
                    }
                    var renewedKeyId = false; // to track if at least one cert was renewed for this partner
                    // Each matching certificate inside the window gets its own request, so two
                    // expiring certificates lead to two new keys. Certificates that have already
                    // expired are skipped, so a partner whose matching certificates have all
                    // expired gets no renewal.
                    for (var cert : certsForOrg) {
                        OffsetDateTime expiry = getExpiry(cert, offset);
                        // Check that the certificate has not expired already and will expire before the threshold
                        if (expiry.isAfter(now) && expiry.isBefore(renewThreshold)) {
                            LOG.info("Certificate for internalId {} expires at {}, which is before the automatic renew date of {}. Triggering automatic renewal.",
                                    cppPartner.getInternalId(), expiry, renewThreshold);
                            // The CN may be null when the subject has none; it is passed on
                            // unchanged.
                            var cn = getCommonName(cert);
                            Optional<AutomaticPartnerCertificateRequestService.SignedKeyPair> signedKeyPair = automaticPartnerCertificateRequestService.requestSignedCertificate(cn);
                            // An empty result is skipped without a log entry, and the partner then
                            // counts as renewed only if another certificate succeeded.
                            if (signedKeyPair.isPresent()) {
                                X509Certificate renewedCertificate = signedKeyPair.get().certificate();
                                // The returned id is used only in the log line below.
                                String certificateId = cppPartner.addPrivateKey(
                                        renewedCertificate,
                                        signedKeyPair.get().keyPair().getPrivate(),
                                        signedKeyPair.get().password());
                                LOG.info("Installed renewed certificate for local partner internalId='{}', localId='{}', certificateId='{}', CN='{}', validUntil='{}'",
                                        cppPartner.getInternalId(),
                                        localId,
                                        certificateId,
                                        cn,
                                        getExpiry(renewedCertificate, offset));
                                renewedKeyId = true;
                            }
                        }
                    }
                    // Saving, notification and registry refresh happen once per partner, after
                    // every certificate in the window has been handled.
                    if (renewedKeyId) {
                        cppPartner.save();
                        String formattedMessage = String.format("Installed new certificate for partner '%s' (%s)", cppPartner.getInternalId(), cppPartner.getDisplayName());
                        systemEventNotifier.sendNotification(SystemEvent.NEW_CERTIFICATE_INSTALLED, formattedMessage);
                        if (cppPartner.isAutoupdate()) {
                            // Refresh the profile from the registry only if autoupdate is enabled
                            registryProfileUpdater.updateProfile(cppPartner);
                        }

                    }
                } catch (Exception e) {
                    // Catching per partner keeps one broken profile or failed request from
                    // stopping the renewal of the other partners.
                    LOG.error("Failed to renew certificates for localId {}: {}", localId, e.getMessage(), e);
                }
            }
        } catch (Exception e) {
            // Catches failures outside the partner loop, such as reading the configuration or the
            // list of local ids.
            LOG.error(e.getMessage(), e);
        } finally {
            LOG.debug("Automatic partner certificate renewal job finished");
        }
    }

    private static OffsetDateTime getExpiry(final X509Certificate certificate, final ZoneOffset offset) {
        return certificate.getNotAfter().toInstant().atOffset(offset);
    }

    /**
     * Reads the subject with Bouncy Castle and returns the string form of the first value of the
     * first O RDN, or null when the subject has no organization. Further values of a multi-valued
     * RDN are ignored.
     */
    String getOrganization(final X509Certificate certificate) throws CertificateEncodingException {
        X500Name x500name = new JcaX509CertificateHolder(certificate).getSubject();
        RDN[] rdns = x500name.getRDNs(BCStyle.O);
        if (rdns == null || rdns.length == 0) {
            return null;
        }
        return IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }

    /**
     * Same extraction as getOrganization but for the CN attribute; the result is the name sent
     * with the certificate request.
     */
    String getCommonName(final X509Certificate certificate) throws CertificateEncodingException {
        X500Name x500name = new JcaX509CertificateHolder(certificate).getSubject();
        RDN[] rdns = x500name.getRDNs(BCStyle.CN);
        if (rdns == null || rdns.length == 0) {
            return null;
        }
        return IETFUtils.valueToString(rdns[0].getFirst().getValue());
    }


}
