package de.seldadex.xmlpipe.cpp;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.certificate.CertificateChooser;
import de.seldadex.xmlpipe.security.certificate.CertificateValidityFilter;
import de.seldadex.xmlpipe.security.certificate.EmailCertificateFilter;
import de.seldadex.xmlpipe.security.certificate.ICertificateFilter;
import de.seldadex.xmlpipe.security.certificate.PublicKeyCertificateFilter;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * The class PartnerCertificateManager helps using a partner's certificates.
 * 
 */
public class PartnerCertificateManager {

    /** The Logger used to trace output of this class. */
    private static final Logger LOGGER = LogManager.getLogger("Messenger.PartnerCertificateManager");

    private final CertificateUtility certificateUtility;
    private final CertificateReader certificateInfo;
    private final CertificateChooser certificateChooser;
    private final PartnerRegistryClient registryClient;
    private final RegistryProfileUpdater registryProfileUpdater;
    private final ReferenceDateTask referenceDateTask;
    private final MessengerConfig messengerConfig;

    /**
     * One lock serializes every certificate replacement for all partners and all slots. Otherwise
     * two threads could each pick and save a successor for the same expired certificate.
     */
    private final ReentrantLock certLock = new ReentrantLock();
    /**
     * The list is mutable because the constructor appends the validity filter. It is shared by
     * every lookup, so callers that need extra filters copy it first.
     */
    private final List<ICertificateFilter> certificateFilters = new ArrayList<>(List.of(
            new PublicKeyCertificateFilter()
    ));

    /**
	 * Instantiates a new partner certificate manager.
	 *
	 * @param certificateUtility    the certificate utility
     * @param certificateInfo the certificate info
     * @param certificateChooser the certificate chooser
     * @param registryClient the registry client
	 * @param registryProfileUpdater the registry profile updater
     * @param referenceDateTask the referenceDateTask
     * @param messengerConfig the messenger config
     */
    public PartnerCertificateManager(final CertificateUtility certificateUtility,
                                     final CertificateReader certificateInfo,
                                     final CertificateChooser certificateChooser,
                                     final PartnerRegistryClient registryClient,
                                     final RegistryProfileUpdater registryProfileUpdater,
                                     final ReferenceDateTask referenceDateTask,
                                     final MessengerConfig messengerConfig) {
        this.certificateUtility = certificateUtility;
        this.certificateInfo = certificateInfo;
        this.certificateChooser = certificateChooser;
        this.registryClient = registryClient;
        this.registryProfileUpdater = registryProfileUpdater;
        this.referenceDateTask = referenceDateTask;
        this.messengerConfig = messengerConfig;
        // Appended here and not in the field initializer because it needs referenceDateTask. The
        // resulting order is the public-key filter first, then the validity filter.
        this.certificateFilters.add(new CertificateValidityFilter(this.referenceDateTask));
    }

    /**
     * Validates a certificate.
     *
     * @param certificate the certificate
     * @param partner     the partner
     * @param certId      the certificate ID
     * @throws CertificateException should the certificate be invalid
     */
    private void validateCertificate(final X509Certificate certificate,
                                     CppPartner partner, String certId)
            throws CertificateException {
        try {
            // The trust check runs before the date check, so a revoked certificate is reported as
            // revoked even when it has also expired.
            if (!partner.isCertificateTrusted(certId)) {
                throw new CertificateException(
                        String.format("certificate %s of partner %s is revoked",
                                certId, partner.getDisplayName()));
            }
            // the certificate must already be valid at the reference date
            certificate.checkValidity(new Date(referenceDateTask.getReferenceDate().toInstant().toEpochMilli()));
            // consider the certificate not valid as soon as it expires in
            // n days
            Date date = new Date(referenceDateTask.getReferenceDate().toInstant()
                    .plus(Integer.parseInt(messengerConfig.getProperty("callalor.messenger.certificate.switch.days_before_expiry")), ChronoUnit.DAYS).toEpochMilli());
            certificate.checkValidity(date);
        } catch (CertificateException e) {
            // Both the revocation error and the date error are rethrown with the certificate's
            // usage info added, keeping the original as the cause.
            throw new CertificateException(certificateUtility
                    .toUsingInfoText(certificate, e.getMessage()), e);
        }
    }

    /**
     * Reads the packaging certificate for a partner.
     *
     * @param partner   the partner object
     * @param packagingId the packaging ID of the partner
     * @return the certificate
     * @throws CertificateException        on certificate error
     * @throws ProfileException            on profile error
     */
    public X509Certificate getPackagingCertificate(final CppPartner partner, final String packagingId)
            throws ProfileException, CertificateException {
        // Public callers always allow one registry refresh of the profile if the certificate turns
        // out to be invalid.
        return this.getPackagingCertificate(partner, packagingId, true);
    }

    /**
     * syncPartner limits the registry refresh to one round. The recursive retry passes false, so a
     * second failure is rethrown instead of updating again.
     */
    private X509Certificate getPackagingCertificate(final CppPartner partner, final String packagingId, final boolean syncPartner)
            throws ProfileException, CertificateException {
        // try to acquire client certificate
        if (partner.isLocal()) {
            // For a local partner the certificate comes from its own signing key, so an expired
            // key may be rotated and saved as a side effect.
            SignCertInfo signCertInfo = getPackagingSignKey(partner, packagingId);
            if (signCertInfo != null) {
                return signCertInfo.getCertificateChain()[0];
            }
            return null;
        } else {
            try {
                // No packaging-specific reference means the default certificate is used.
                if (partner.getPackagingCertificateId(packagingId) == null) {
                    return this.getDefaultCertificateForRemotePartner(partner);
                } else {
                    return this.getDefinedPackagingCertificateForRemotePartner(partner, packagingId);
                }
            } catch (CertificateException ce) {
                // test if partner profile needs to be updated
                if (syncPartner && partner.isFromRegistry() && partner.isAutoupdate()) {
                    CppPartner updatedPartner = this.registryProfileUpdater.updateProfile(partner);
                    if (updatedPartner != null) {
                        // The retry works on the updated profile object, not on the one passed in.
                        return this.getPackagingCertificate(updatedPartner, packagingId, false);
                    }
                }
                // Also reached when updateProfile returns null; the first validation error is what
                // the caller sees.
                throw ce;
            }
        }
    }

    /**
     * Returns the packaging X.509 certificate.
     *
     * @param partner the partner
     * @param packagingId  the Id of the requested packaging specification
     * @return the X.509 packaging certificate
     * @throws PackageIdNotFoundException     if a wrong package ID was given
     * @throws CertificateException           should the certificate be invalid
     * @throws CertificateIdNotFoundException the certificate ID could not be found
     */
    private X509Certificate getPackagingCertificateForRemotePartner(final CppPartner partner, final String packagingId)
            throws PackageIdNotFoundException, CertificateException, CertificateIdNotFoundException {
        // read packaging specific or default certificate
        String certRefId = partner.getPackagingCertificateId(packagingId);
        if (certRefId == null) {
            // no packaging specific certificate set, read default certificate
            certRefId = partner.getDefaultCertRefId();
        }
        if (certRefId != null) {
            X509Certificate certificate = partner.getX509Certificate(certRefId);
            this.validateCertificate(certificate, partner, certRefId);
            return certificate;
        }
        return null;
    }

    /**
     * Returns the default X.509 certificate for a partner.
     *
     * @param partner the partner
     * @return the X.509 default certificate
     * @throws CertificateException           should the certificate be invalid
     *                                        and no replacement be found
     * @throws CertificateIdNotFoundException the certificate ID could not be found
     */
    private X509Certificate getDefaultCertificateForRemotePartner(final CppPartner partner)
            throws CertificateException, CertificateIdNotFoundException {
        // read default certificate
        String certId = partner.getDefaultCertRefId();
        // A partner without a default certificate yields null, not an exception.
        if (certId == null) {
            return null;
        }
        X509Certificate certificate = partner.getX509Certificate(certId);
        try {
            this.validateCertificate(certificate, partner, certId);
        } catch (CertificateException e) {
            // The lock is taken only after validation has failed, so the common valid case never
            // waits on it.
            this.certLock.lock();
            try {
                // Re-read under the lock. If another thread already replaced the default while
                // this one waited, its choice is used and no second search or save happens.
                String newCertId = partner.getDefaultCertRefId();
                if(certId.equals(newCertId)) {
                    // find matching certificate
                    X509Certificate x509Certificate = this.certificateChooser
                            .getNextMatchingCertificate(
                                    this.certificateFilters,
                                    Communication.COMMON_SORT_CRITERIA, certificate,
                                    partner.getAllValidCertificates());
                    // Without a successor the original validation error is rethrown, not a new
                    // one.
                    if (x509Certificate == null) {
                        LOGGER.warn(
                                "No next matching default certificate found for partner '{}'.",
                                partner.getLocalId());
                        throw e;
                    }

                    // The chooser may hand back a certificate with the same ID. In that case
                    // nothing is changed or saved.
                    newCertId = partner.getCertificateId(x509Certificate);
                    if (!certId.equals(newCertId)) {
                        // set new default certificate ID
                        partner.setDefaultCertRefId(newCertId);
                        // update partner
                        try {
                            // A failed save is only logged. The in-memory profile keeps the new ID
                            // and the new certificate is still returned.
                            partner.save(false, false, false, false, false);
                            LOGGER.info(this.certificateUtility.toUsingInfoText(x509Certificate,
                                    "Changed default certificate for " +
                                            "partner '" +
                                            partner.getLocalId() +
                                            "' to"));
                        } catch (ProfileStoreAccessException | AgreementException e1) {
                            LOGGER.error("Could not update partner '{}'.",
                                    partner.getLocalId(), e1);
                        }
                    }
                }
                // Either this thread's choice or the one another thread stored. It is not passed
                // through validateCertificate again.
                certificate = partner.getX509Certificate(newCertId);
            } finally {
                this.certLock.unlock();
            }

        }
        return certificate;
    }

    /**
     * Returns the defined packaging-specific X.509 certificate for a partner.
     *
     * @param partner the partner
     * @param packagingId  the Id of the requested packaging specification
     * @return the X.509 packaging certificate
     * @throws CertificateException           should the certificate be invalid
     *                                        and no replacement be found
     * @throws CertificateIdNotFoundException the certificate ID could not be found
     * @throws PackageIdNotFoundException     the packaging ID could not be found
     */
    private X509Certificate getDefinedPackagingCertificateForRemotePartner(final CppPartner partner,
                                                                           final String packagingId)
            throws CertificateException, PackageIdNotFoundException, CertificateIdNotFoundException {
        // read packaging specific certificate
        String certId = partner.getPackagingCertificateId(packagingId);
        // certId is not null here because the caller already found a packaging-specific reference.
        X509Certificate certificate = partner.getX509Certificate(certId);
        try {
            this.validateCertificate(certificate, partner, certId);
            return certificate;
        } catch (CertificateException e) {
            this.certLock.lock();
            try {
                String newCertId = partner.getPackagingCertificateId(packagingId);
                // Same double check as for the default certificate: a replacement made by another
                // thread while waiting for the lock is taken over as is.
                if(certId.equals(newCertId)) {
                    // find next matching certificate
                    X509Certificate x509Certificate =
                            this.findValidPackagingCertificate(partner, packagingId, certificate);
                    if (x509Certificate == null) {
                        LOGGER.warn("No next matching packaging certificate found for partner '{}'.",
                                partner.getLocalId());
                        throw e;
                    }
                    // set certificate ID in packaging node
                    try {
                        // If the new ID cannot be resolved or stored in the packaging node, the
                        // profile stays unchanged. The found certificate is still used for this
                        // call.
                        newCertId = partner.getCertificateId(x509Certificate);
                        if (!certId.equals(newCertId)) {
                            partner.setPackagingCertificate(packagingId, newCertId);
                            // update partner file
                            try {
                                partner.save(false, false, false, false, false);
                                LOGGER.info(this.certificateUtility.toUsingInfoText(x509Certificate,
                                        "Changed packaging certificate for partner '" +
                                                partner.getLocalId() + "' to"));
                            } catch (ProfileStoreAccessException | AgreementException e1) {
                                LOGGER.error("Could not update partner '{}'.",
                                        partner.getLocalId(), e1);
                            }
                        }
                    } catch (PackageIdNotFoundException
                            | CertificateIdNotFoundException e2) {
                        LOGGER.error(
                                "Could not set new packaging certificate for partner '{}'.",
                                partner.getLocalId(), e2);
                        // Returned directly, because newCertId may not be usable for the lookup
                        // below.
                        return x509Certificate;
                    }
                }
                certificate = partner.getX509Certificate(newCertId);
            } finally {
                this.certLock.unlock();
            }
            return certificate;
        }
    }

    private X509Certificate findValidPackagingCertificate(CppPartner partner, String packagingId,
                                                          X509Certificate certificate) {
        // AS1 packaging additionally requires a certificate matching the partner's e-mail
        List<ICertificateFilter> filters = new ArrayList<>(this.certificateFilters);
        // Exact, case-sensitive match. Any other packaging ID uses only the shared filters.
        if ("AS1".equals(packagingId)) {
            filters.add(new EmailCertificateFilter(
                    partner.getPartyIdValue("E-Mail"), this.certificateInfo, this.certificateUtility));
        }

        return this.certificateChooser.
                getNextMatchingCertificate(filters,
                        Communication.COMMON_SORT_CRITERIA, certificate,
                        partner.getAllValidCertificates());
    }

    /**
     * Get a valid signing key for the packaging or the default one if this does
     * not exist.
     *
     * @param partner       the cpp partner
     * @param packagingId the packaging id
     * @return the sign cert info
     * @throws ProfileException     an unspecified profile exception occurred
     * @throws CertificateException an unspecified certificate exception occurred
     */
    public SignCertInfo getPackagingSignKey(final CppPartner partner, String packagingId)
            throws ProfileException, CertificateException {
        // try to acquire client certificate
        String certId = partner.getPackagingCertificateId(packagingId);
        // Falls back to the default signing key when this packaging has no own certificate
        // reference.
        if (certId == null) {
            return this.getDefaultValidSignKey(partner);
        }
        return this.getDefinedPackagingSignKey(partner, packagingId);
    }

    private SignCertInfo getDefinedPipelineSignKey(final CppPartner partner, final String certId,
                                                   final String pipelineId)
            throws ProfileException, CertificateException {
        // certId is the pipeline reference the caller has already checked for null. The first
        // chain entry is treated as the signing certificate.
        SignCertInfo signCertInfo = partner.getPrivateKey(certId);
        X509Certificate currentCertificate = signCertInfo
                .getCertificateChain()[0];
        try {
            this.validateCertificate(currentCertificate, partner, certId);
        } catch (CertificateException e) {
            this.certLock.lock();
            try {
                String newCertId = partner.getPipelineCertRef(pipelineId);
                // Compares with the pipeline reference as it is now. If another thread has already
                // changed it, that thread's key is loaded instead.
                if(certId.equals(newCertId)) {
                    // find next matching certificate
                    X509Certificate x509Certificate = this.certificateChooser
                            .getNextMatchingCertificate(this.certificateFilters,
                                    Communication.COMMON_SORT_CRITERIA,
                                    currentCertificate,
                                    partner.getAllValidCertificates());
                    if (x509Certificate == null) {
                        LOGGER.warn("No next matching processing signing " +
                                "certificate found for partner '{}'.",
                                partner.getLocalId());
                        throw e;
                    }

                    newCertId = partner.getCertificateId(x509Certificate);
                    if (!certId.equals(newCertId)) {
                        partner.setPipelineCertificate(pipelineId, newCertId);
                        // update partner file
                        try {
                            partner.save(false, false, false, false, false);
                            LOGGER.info(this.certificateUtility.toUsingInfoText(x509Certificate,
                                    "Changed processing signing certificate for partner '"
                                            + partner.getLocalId() + "' to"));
                            // The upload runs only after a successful save, so the registry never
                            // receives an unsaved choice. A registry failure is logged and does
                            // not undo the local change.
                            try {
                                synchronizeLocalPartnerWithRegistry(partner);
                            } catch (RegistryException re) {
                                LOGGER.error(
                                        "Could not synchronize local partner '{}' with registry.",
                                        partner.getLocalId(), re);
                            }
                        } catch (ProfileStoreAccessException | AgreementException e1) {
                            LOGGER.error("Could not update partner '{}'.",
                                    partner.getLocalId(), e1);
                        }
                    }
                }
                // Loads the private key for the replacement, or for the ID another thread stored
                // meanwhile.
                signCertInfo = partner.getPrivateKey(newCertId);
            } finally {
                this.certLock.unlock();
            }
        }
        return signCertInfo;
    }

    private SignCertInfo getDefinedPackagingSignKey(final CppPartner partner, final String packagingId)
            throws ProfileException, CertificateException {
        // Not null, because getPackagingSignKey only calls this when a packaging reference exists.
        String certId = partner.getPackagingCertificateId(packagingId);
        SignCertInfo signCertInfo = partner.getPrivateKey(certId);
        X509Certificate currentCertificate = signCertInfo
                .getCertificateChain()[0];
        try {
            this.validateCertificate(currentCertificate, partner, certId);
        } catch (CertificateException e) {
            this.certLock.lock();
            try {
                String newCertId = partner.getPackagingCertificateId(packagingId);
                // Skips the search when another thread has already swapped this packaging's
                // certificate.
                if(certId.equals(newCertId)) {
                    // find next matching certificate
                    X509Certificate x509Certificate =
                            this.findValidPackagingCertificate(partner, packagingId, currentCertificate);
                    if (x509Certificate == null) {
                        LOGGER.warn(
                                "No next matching packaging signing certificate "
                                        + "found for partner '{}'.", partner
                                        .getLocalId());
                        throw e;
                    }

                    newCertId = partner.getCertificateId(x509Certificate);
                    if (!certId.equals(newCertId)) {
                        partner.setPackagingCertificate(packagingId, newCertId);
                        // update partner file
                        try {
                            partner.save(false, false, false, false, false);
                            LOGGER.info(this.certificateUtility.toUsingInfoText(x509Certificate,
                                    "Changed packaging signing certificate "
                                            + "for partner '"
                                            + partner.getLocalId() + "' to"));
                            // Publishes the new signing certificate only for local,
                            // registry-managed partners; see synchronizeLocalPartnerWithRegistry.
                            try {
                                synchronizeLocalPartnerWithRegistry(partner);
                            } catch (RegistryException re) {
                                LOGGER.error(
                                        "Could not synchronize local partner '{}' with registry.",
                                        partner.getLocalId(), re);
                            }
                        } catch (ProfileStoreAccessException | AgreementException e1) {
                            LOGGER.error("Could not update partner '{}'.",
                                    partner.getLocalId(), e1);
                        }
                    }
                }
                signCertInfo = partner.getPrivateKey(newCertId);
            } finally {
                this.certLock.unlock();
            }
        }
        return signCertInfo;
    }

    /**
     * Get a valid signing key for the default sign certificate.
     *
     * @param partner       the cpp partner
     * @return the sign cert info
     * @throws ProfileException     an unspecified profile exception occurred
     * @throws CertificateException an unspecified certificate exception occurred
     */
    public SignCertInfo getDefaultValidSignKey(final CppPartner partner)
            throws ProfileException, CertificateException {
        // try to acquire client certificate
        String certId = partner.getDefaultCertRefId();
        // No default reference yields null. Callers for local partners then return null as the
        // certificate.
        if (certId == null) {
            return null;
        }
        SignCertInfo signCertInfo = partner.getPrivateKey(certId);
        X509Certificate currentCertificate = signCertInfo
                .getCertificateChain()[0];
        try {
            this.validateCertificate(currentCertificate, partner, certId);
        } catch (CertificateException e) {
            this.certLock.lock();
            try {
                String newCertId = partner.getDefaultCertRefId();
                // Double check under the lock so concurrent callers do not rotate the default
                // signing key twice.
                if(certId.equals(newCertId)) {
                    // find next matching certificate
                    X509Certificate x509Certificate = this.certificateChooser
                            .getNextMatchingCertificate(this.certificateFilters,
                                    Communication.COMMON_SORT_CRITERIA,
                                    currentCertificate,
                                    partner.getAllValidCertificates());
                    if (x509Certificate == null) {
                        LOGGER.warn(
                                "No next matching signing certificate found for partner '{}'.",
                                partner.getLocalId());
                        throw e;
                    }

                    newCertId = partner.getCertificateId(x509Certificate);
                    if (!certId.equals(newCertId)) {
                        partner.setDefaultCertRefId(newCertId);
                        // update partner file
                        try {
                            partner.save(false, false, false, false, false);
                            LOGGER.info(this.certificateUtility.toUsingInfoText(x509Certificate,
                                    "Changed signing certificate for partner '"
                                            + partner.getLocalId() + "' to"));
                            try {
                                // The registry upload follows the local save. Its failure is
                                // logged only and the new key is still returned.
                                synchronizeLocalPartnerWithRegistry(partner);
                            } catch (RegistryException re) {
                                LOGGER.error(
                                        "Could not synchronize local partner '{}' with registry.",
                                        partner.getLocalId(), re);
                            }
                        } catch (ProfileStoreAccessException | AgreementException e1) {
                            LOGGER.error("Could not update partner '{}'.",
                                    partner.getLocalId(), e1);
                        }
                    }
                }
                // The key returned is the one now referenced by the default, whichever thread set
                // it.
                signCertInfo = partner.getPrivateKey(newCertId);
            } finally {
                this.certLock.unlock();
            }
        }
        return signCertInfo;
    }

    /**
     * Reads the pipeline certificate for a partner.
     *
     * @param partner the cpp partner
     * @param pipelineId the ID of the requested pipeline
     * @return the certificate
     * @throws CertificateException           on certificate error
     * @throws ProfileException               on profile error
     */
    public X509Certificate getPipelineCertificate(final CppPartner partner,
                                                  final String pipelineId) throws CertificateException,
            ProfileException {
        // try to acquire client certificate
        if (partner.isLocal()) {
            // A local partner's pipeline certificate is taken from its own signing key and may be
            // rotated in the process.
            SignCertInfo signCertInfo = getPipelineSignKey(partner, pipelineId);
            if (signCertInfo != null) {
                return signCertInfo.getCertificateChain()[0];
            }
            return null;
        } else {
            try {
                // Without a pipeline-specific reference, the remote partner's default certificate
                // is used.
                if (partner.getPipelineCertRef(pipelineId) == null) {
                    return this.getDefaultCertificateForRemotePartner(partner);
                } else {
                    return this.getDefinedPipelineCertificateForRemotePartner(partner, pipelineId);
                }
            } catch (CertificateException ce) {
                // The retry below goes through getPipelineCertificateForRemotePartner. That method
                // validates but never searches for a successor, so a second failure propagates and
                // no further update is attempted.
                if (partner.isFromRegistry() &&
                        partner.isAutoupdate()) {
                    CppPartner updatedPartner =
                            this.registryProfileUpdater.updateProfile(partner);
                    if (updatedPartner != null) {
                        return this.getPipelineCertificateForRemotePartner(updatedPartner, pipelineId);
                    }
                }
                throw ce;
            }
        }
    }

    /**
     * Returns the pipeline X.509 certificate.
     *
     * @param partner the partner
     * @param pipelineId the ID of the requested pipeline
     * @return the X.509 pipeline certificate
     * @throws PipelineIdNotFoundException    if a wrong pipeline ID was given
     * @throws CertificateException           should the certificate be invalid
     * @throws CertificateIdNotFoundException the certificate ID could not be found
     */
    private X509Certificate getPipelineCertificateForRemotePartner(final CppPartner partner,
                                                                   final String pipelineId)
            throws PipelineIdNotFoundException, CertificateException, CertificateIdNotFoundException {
        // read pipeline specific or default certificate
        String certRefId = partner.getPipelineCertRef(pipelineId);
        // The default certificate stands in when the pipeline has no own reference.
        if (certRefId == null) {
            // no pipeline specific certificate set, read default certificate
            certRefId = partner.getDefaultCertRefId();
        }
        // Neither a pipeline nor a default reference yields null.
        if (certRefId != null) {
            X509Certificate certificate = partner.getX509Certificate(certRefId);
            this.validateCertificate(certificate, partner, certRefId);
            return certificate;
        }
        return null;
    }

    /**
     * Returns the defined pipeline-specific X.509 certificate for a partner.
     *
     * @param partner the partner
     * @param pipelineId  the Id of the requested pipeline
     * @return the X.509 pipeline certificate
     * @throws CertificateException           should the certificate be invalid
     *                                        and no replacement be found
     * @throws CertificateIdNotFoundException the certificate ID could not be found
     * @throws PipelineIdNotFoundException    the pipeline ID could not be found
     */
    private X509Certificate getDefinedPipelineCertificateForRemotePartner(final CppPartner partner,
                                                                          final String pipelineId)
            throws CertificateException, PipelineIdNotFoundException, CertificateIdNotFoundException {
        // read pipeline specific certificate
        String certId = partner.getPipelineCertRef(pipelineId);
        // certId is not null because the caller already found a pipeline-specific reference.
        X509Certificate certificate = partner.getX509Certificate(certId);
        try {
            this.validateCertificate(certificate, partner, certId);
            return certificate;
        } catch (CertificateException e) {
            this.certLock.lock();
            try {
                String newCertId = partner.getPipelineCertRef(pipelineId);
                // Re-read under the lock. If the reference has already been changed by another
                // thread, that certificate is used unvalidated.
                if(certId.equals(newCertId)) {
                    // find next matching certificate
                    X509Certificate x509Certificate = this.certificateChooser
                            .getNextMatchingCertificate(this.certificateFilters,
                                    Communication.COMMON_SORT_CRITERIA, certificate,
                                    partner.getAllValidCertificates());
                    if (x509Certificate == null) {
                        LOGGER.warn("No next matching processing certificate "
                                + "found for partner '{}'.", partner
                                .getLocalId());
                        throw e;
                    }

                    // set certificate ID in pipeline node
                    try {
                        // If the new ID cannot be resolved or stored, the profile is left as is
                        // and the found certificate is still returned.
                        newCertId = partner.getCertificateId(x509Certificate);
                        if (!certId.equals(newCertId)) {
                            partner.setPipelineCertificate(pipelineId, newCertId);
                            // update partner file
                            try {
                                partner.save(false, false, false, false, false);
                                LOGGER.info(this.certificateUtility.toUsingInfoText(x509Certificate,
                                        "Changed processing certificate "
                                                + "for partner '"
                                                + partner.getLocalId() + "' to"));
                            } catch (ProfileStoreAccessException | AgreementException e1) {
                                LOGGER.error("Could not update partner '{}'.",
                                        partner.getLocalId(), e1);
                            }
                        }
                    } catch (PipelineIdNotFoundException
                            | CertificateIdNotFoundException e2) {
                        LOGGER.error(
                                "Could not set new processing certificate for partner '{}'.",
                                partner.getLocalId(), e2);
                        // Returned directly, because newCertId may not resolve in the lookup
                        // below.
                        return x509Certificate;
                    }
                }
                certificate = partner.getX509Certificate(newCertId);
            } finally {
                this.certLock.unlock();
            }
            return certificate;
        }
    }

    /**
     * Get a valid signing key for the pipeline or the default one if this does
     * not exist.
     *
     * @param partner       the cpp partner
     * @param pipelineId the pipeline id
     * @return the sign cert info
     * @throws ProfileException     an unspecified profile exception occurred
     * @throws CertificateException an unspecified certificate exception occurred
     */
    public SignCertInfo getPipelineSignKey(final CppPartner partner,
                                           final String pipelineId)
            throws ProfileException, CertificateException {
        // try to acquire client certificate
        String certRefId = partner.getPipelineCertRef(pipelineId);
        // Falls back to the default signing key when the pipeline has no own certificate
        // reference.
        if (certRefId == null) {
            return this.getDefaultValidSignKey(partner);
        }
        // The already-read reference is passed in, so the pipeline node is not looked up twice on
        // the valid path.
        return this.getDefinedPipelineSignKey(partner, certRefId, pipelineId);
    }

    /**
     * Uploads the local partner profile to the partner registry if the partner
     * is local and managed by the registry.
     * 
     * @param partner 	the partner
     * @throws RegistryException if an exception occurred.
     */
    private void synchronizeLocalPartnerWithRegistry(final CppPartner partner)
            throws RegistryException {
        // Remote partners and locally managed profiles are never uploaded.
        if (partner.isLocal() && partner.isFromRegistry()) {
            registryClient.uploadLocalPartner(partner);
        }
    }
}
