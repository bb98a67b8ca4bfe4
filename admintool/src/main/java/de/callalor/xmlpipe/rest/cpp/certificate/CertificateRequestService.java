/*
 * Issues certificate signing requests for a partner profile and later installs the certificate
 * that comes back. requestCertificate generates a key pair, builds the request from the DTO and
 * keeps the private key on the profile as a temporary key under the given password.
 * installCertificate must follow for the same local id: it finds the temporary key that matches
 * the issued certificate, stores both, saves the profile, then refreshes expiry checks and
 * agreements and may notify the partner over AS4. Without a prior request, the install fails with
 * code 32003.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.activation.IActivationControl;
import de.seldadex.xmlpipe.adapter.IEventNotifier;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateAdapter;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.update.AgreementUpdate;
import de.seldadex.xmlpipe.cpa.update.IAgreementUpdateFactory;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.security.Certificate;
import de.seldadex.xmlpipe.security.CertificateRequest;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.ICertificateExpireChecker;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.operator.OperatorCreationException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class CertificateRequestService {

    /**
     * Concatenating the Class itself gives a name like "Messenger.class de.callalor...", not the
     * bare class name.
     */
    private final Logger log = LoggerFactory.getLogger("Messenger." + getClass());
    private final IActivationControl activationControl;
    private final IProfiles profiles;
    private final Certificate certificate;
    private final IKeystoreBean keystore;
    private final CertificateUtility certificateUtility;
    private final IEventNotifier eventNotifier;
    private final IAgreements agreements;
    private final IAgreementUpdateFactory agreementUpdateFactory;
    private final ICertificateExpireChecker certificateExpireChecker;
    private final AS4CertificateUpdateAdapter as4CertificateUpdateAdapter;
    private final CertificateRequestFactory certificateRequestFactory;

    public CertificateRequestService(IActivationControl activationControl,
                                     IProfiles profiles,
                                     Certificate certificate,
                                     IKeystoreBean keystoreBean,
                                     CertificateUtility certificateUtility,
                                     IEventNotifier eventNotifier,
                                     IAgreements agreements,
                                     IAgreementUpdateFactory agreementUpdateFactory,
                                     ICertificateExpireChecker certificateExpireChecker,
                                     AS4CertificateUpdateAdapter as4CertificateUpdateAdapter,
                                     CertificateRequestFactory certificateRequestFactory) {
        this.activationControl = activationControl;
        this.profiles = profiles;
        this.certificate = certificate;
        this.keystore = keystoreBean;
        this.certificateUtility = certificateUtility;
        this.eventNotifier = eventNotifier;
        this.agreements = agreements;
        this.agreementUpdateFactory = agreementUpdateFactory;
        this.certificateExpireChecker = certificateExpireChecker;
        this.as4CertificateUpdateAdapter = as4CertificateUpdateAdapter;
        this.certificateRequestFactory = certificateRequestFactory;
    }

    /**
     * Key algorithm and length come from the DTO, which defaults to RSA_2048. The request is built
     * before anything is stored, so if building fails with InstallCertException the profile is
     * left unchanged; the request is returned to the caller and not sent anywhere here.
     */
    public CertificateRequest requestCertificate(String localId,
                                                 CertificateRequestDto certificateRequestDto)
            throws GeneralSecurityException, InstallCertException, ProfileException {

        final KeyPairAlgorithm keyPairAlgorithm = certificateRequestDto.getKeyPair();
        KeyPair keyPair = certificate.generateKeyPair(keyPairAlgorithm.getAlgorithm(),
                keyPairAlgorithm.getLength());
        final CertificateRequest certRequest = createCertificateRequest(keyPair, certificateRequestDto);
        storeTempKeyPair(localId, certificateRequestDto.getPassword(), keyPair, certificateRequestDto);
        return certRequest;
    }

    /**
     * Runs the install, then three follow-up steps on the same partner object: the expiry check,
     * the agreement update and the profile's certificate-updated notice. The AS4 update message
     * goes out only when the partner then holds more than one valid certificate. A first
     * certificate gives a count of 1 and sends nothing, while a renewal beside a still valid old
     * one gives 2 and sends the new certId.
     */
    public String installCertificate(String localId,
                                     X509Certificate certificate,
                                     String password) throws ProfileException, GeneralSecurityException, IOException, InstallCertException {
        // A ProfileException from this lookup stops the install before anything is checked or
        // stored.
        final ICppPartner partner = profiles.getProfileForLocalId(localId);
        final String certId = installCertificate(certificate, partner, password);

        certificateExpireChecker.checkForExpiredPartnerCertificates(partner);
        updatePartnerAgreements(partner);
        profiles.partnerCertificateUpdated(partner);

        if (partner.getAllValidCertificates().size() > 1) {
            as4CertificateUpdateAdapter.sendAS4CertificateUpdateRequestMessage(partner, certId);
        }
        return certId;
    }

    /**
     * Builds the subject in the fixed order CN, OU, O, L, ST, C, email address and telephone
     * number. L, ST and phone are added only when they hold non-whitespace text; the other values
     * are added as given.
     */
    private CertificateRequest createCertificateRequest(KeyPair keyPair,
                                                        CertificateRequestDto certificateRequestDto)
            throws InstallCertException {
        try {
            final X500NameBuilder nameBuilder = new X500NameBuilder(X500Name.getDefaultStyle());
            nameBuilder.addRDN(BCStyle.CN, certificateRequestDto.getCn());
            nameBuilder.addRDN(BCStyle.OU, certificateRequestDto.getOu());
            nameBuilder.addRDN(BCStyle.O, certificateRequestDto.getO());
            if (StringUtils.isNotBlank(certificateRequestDto.getL())) {
                nameBuilder.addRDN(BCStyle.L, certificateRequestDto.getL());
            }
            if (StringUtils.isNotBlank(certificateRequestDto.getSt())) {
                nameBuilder.addRDN(BCStyle.ST, certificateRequestDto.getSt());
            }
            nameBuilder.addRDN(BCStyle.C, certificateRequestDto.getC());
            nameBuilder.addRDN(BCStyle.EmailAddress, certificateRequestDto.getEmail());
            if (StringUtils.isNotBlank(certificateRequestDto.getPhone())) {
                nameBuilder.addRDN(BCStyle.TELEPHONE_NUMBER, certificateRequestDto.getPhone());
            }

            final X500Name subject = nameBuilder.build();
            // Stays null when the DTO's extensions flag is false, and the factory then receives
            // null for the extension map.
            Map<String, String> extensions = null;
            if (certificateRequestDto.getExtensions()) {
                extensions = buildExtensions();
            }

            return certificateRequestFactory.createCertificateRequest(subject, extensions, keyPair);
        } catch (GeneralSecurityException | OperatorCreationException e) {
            InstallCertException ce = new InstallCertException(32013, new String[]{e.getMessage()}, e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }
    }

    /**
     * Returns three entries keyed by fixed OID strings: the product version from Constants, a test
     * marker and the role text "partner".
     */
    private Map<String, String> buildExtensions() {

        final Map<String, String> extensions = new HashMap<>(3);
        extensions.put("1.3.6.1.4.1.14136.3.1", Constants.getXP_VERSION());
        // The marker is inverted against licensing: a licensed installation writes "false" and an
        // unlicensed one writes "true".
        String testValue = activationControl.isLicensed() ? "false" : "true";
        extensions.put("1.3.6.1.4.1.14136.3.2", testValue);
        extensions.put("1.3.6.1.4.1.14136.3.3", "partner");
        return extensions;
    }

    /**
     * Only the private key and the password reach the profile. The profile is saved right away, so
     * the key is still there when installCertificate runs later.
     */
    private void storeTempKeyPair(String localId,
                                  String password,
                                  KeyPair keyPair,
                                  CertificateRequestDto certificateRequestDto)
            throws GeneralSecurityException, ProfileException {
        final X500NameBuilder nameBuilder = new X500NameBuilder(X500Name.getDefaultStyle());
        nameBuilder.addRDN(BCStyle.CN, certificateRequestDto.getCn());
        nameBuilder.addRDN(BCStyle.OU, certificateRequestDto.getOu());
        nameBuilder.addRDN(BCStyle.O, certificateRequestDto.getO());
        nameBuilder.addRDN(BCStyle.C, certificateRequestDto.getC());

        final PrivateKey privateKey = keyPair.getPrivate();
        final ICppPartner partner = profiles.getProfileForLocalId(localId);

        partner.addTemporaryPrivateKey(privateKey, password);
        partner.save(false, false, false, false, false);
    }

    /**
     * Runs the keystore's certificate check first, then refuses with code 32017 any certificate
     * equal to one the partner already holds, then pairs the certificate with its temporary key.
     * Temporary keys are cleared and the profile is saved before the added-certificate event is
     * raised.
     */
    private String installCertificate(X509Certificate certificate,
                                      ICppPartner partner, String password)
            throws InstallCertException, GeneralSecurityException, IOException, ProfileStoreAccessException {


        keystore.getKeystore().checkCertificate(certificate);

        Set<X509Certificate> allPartnerCertificates = partner.getAllCertificates();
        for (X509Certificate partnerCert : allPartnerCertificates) {
            if (certificateUtility.certificatesEqual(certificate, partnerCert)) {
                throw new InstallCertException(32017, "Certificate is already installed.");
            }
        }

        String certId = updatePrivateKey(partner, password, certificate);

        partner.removeAllTempKeys();
        partner.save();

        eventNotifier.partnerCertificateAdded(partner.getInternalId(), certificate, partner.isLocal());

        return certId;
    }

    /**
     * findPrivateKey looks for a stored key that belongs to this certificate, and null is reported
     * as code 32003. The id returned by addPrivateKey becomes the certId that installCertificate
     * returns and sends in the AS4 message.
     */
    private String updatePrivateKey(ICppPartner partner,
                                    String password, X509Certificate cert)
            throws GeneralSecurityException, InstallCertException, IOException {
        PrivateKey tempPrivateKey = partner.findPrivateKey(cert);

        if (null == tempPrivateKey)
            throw new InstallCertException(32003, "No matching private key found for local ID. A certificate must be requested first.");

        return partner.addPrivateKey(cert, tempPrivateKey, password);
    }

    /**
     * Agreements are looked up by local id, and a null array means there is nothing to do. Each
     * agreement gets a fresh AgreementUpdate and is saved only when updatePipeline returns true.
     * Any exception is logged at debug level and skipped, so one failing agreement neither stops
     * the others nor fails the install.
     */
    private void updatePartnerAgreements(ICppPartner partner) {
        IAgreement[] agreementsList = agreements.getAgreements(partner.getLocalId());
        if (agreementsList == null)
            return;

        for (IAgreement iAgreement : agreementsList) {
            try {
                final AgreementUpdate agreementUpdate = agreementUpdateFactory.createAgreementUpdate();
                agreementUpdate.init(iAgreement);
                if (agreementUpdate.updatePipeline()) {
                    iAgreement.save();
                }
            } catch (Exception e) {
                log.debug(e.getMessage(), e);
            }
        }
    }
}
