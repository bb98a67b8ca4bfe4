/*
 * Creates certificate signing requests for a partner profile, stores each one with its new private
 * key on that profile, lists stored requests as DTOs and installs the certificates issued for
 * them. A plain request takes its algorithm and subject fields from the caller. The BDEW request
 * instead makes three brainpoolP256r1 requests, derives their serial number from the partner's
 * newest matching signing certificate and hands them with their private keys to
 * BDEWCertificateRequestFactory for packaging. Each request is saved on the partner before it is
 * returned, and installing a certificate needs that stored private key, so a certificate can only
 * be installed after a request. After an install come the expiry check and the profile update,
 * plus an AS4 certificate update message when the partner then has more than one valid
 * certificate.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.adapter.IEventNotifier;
import de.seldadex.xmlpipe.adapter.as4certificateupdate.AS4CertificateUpdateAdapter;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.security.CertificateExpireCheckTask;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateRequest;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.PublicKeyAlgorithmUtility;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.IOException;
import java.net.URI;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.crmf.CRMFException;
import org.bouncycastle.cert.jcajce.JcaX509CertificateHolder;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.operator.OperatorCreationException;
import org.springframework.stereotype.Component;

/**
 * All collaborators arrive through the constructor and are held in final fields, so the service
 * keeps no mutable state of its own between calls.
 */
@Component
public class CertificateRequestService {

    /**
     * The logger name is "Messenger." joined with the class's toString, which includes the "class
     * " prefix.
     */
    private static final Logger LOG = LogManager.getLogger("Messenger."
            + CertificateRequestService.class);

    private final ActivationControl activationControl;

    private final Profiles profiles;

    /**
     * Despite its name, this generates the key pairs for both kinds of request.
     */
    private final CertificateReader certificate;

    private final KeystoreBean keystore;

    private final CertificateUtility certificateUtility;

    private final IEventNotifier eventNotifier;

    private final CertificateExpireCheckTask certificateExpireCheckTask;

    private final AS4CertificateUpdateAdapter as4CertificateUpdateAdapter;

    private final CertificateRequestFactory certificateRequestFactory;

    private final PublicKeyAlgorithmUtility publicKeyAlgorithmUtility;

    /**
     * Packs the SIG, ENC and TLS requests with their private keys into the single byte array
     * returned for a BDEW request.
     */
    private final BDEWCertificateRequestFactory bdewCertificateRequestFactory;

    /**
     * Supplies the organisation and CN suffix for BDEW subjects, and the organisation that a
     * signing certificate must carry.
     */
    private final MessengerConfig messengerConfig;

    public CertificateRequestService(ActivationControl activationControl,
                                     de.seldadex.xmlpipe.cpp.Profiles profiles,
                                     CertificateReader certificate,
                                     KeystoreBean keystoreBean,
                                     CertificateUtility certificateUtility,
                                     IEventNotifier eventNotifier,
                                     CertificateExpireCheckTask certificateExpireCheckTask,
                                     AS4CertificateUpdateAdapter as4CertificateUpdateAdapter,
                                     CertificateRequestFactory certificateRequestFactory,
                                     PublicKeyAlgorithmUtility publicKeyAlgorithmUtility,
                                     MessengerConfig messengerConfig,
                                     BDEWCertificateRequestFactory bdewCertificateRequestFactory) {
        this.activationControl = activationControl;
        this.profiles = profiles;
        this.certificate = certificate;
        this.keystore = keystoreBean;
        this.certificateUtility = certificateUtility;
        this.eventNotifier = eventNotifier;
        this.certificateExpireCheckTask = certificateExpireCheckTask;
        this.as4CertificateUpdateAdapter = as4CertificateUpdateAdapter;
        this.certificateRequestFactory = certificateRequestFactory;
        this.publicKeyAlgorithmUtility = publicKeyAlgorithmUtility;
        this.messengerConfig = messengerConfig;
        this.bdewCertificateRequestFactory = bdewCertificateRequestFactory;
    }


    /**
     * Generates a key pair with the algorithm and length from the DTO and builds the request from
     * the DTO's subject fields. It then stores the request with its private key under the DTO's
     * password and saves the partner. Generation and building come first, so nothing is stored if
     * either one fails.
     */
    public CertificateRequest requestCertificate(CppPartner partner, CreateCertificateRequestDto createCertificateRequestDto) throws GeneralSecurityException,
                                                                                                                                     InstallCertException,
                                                                                                                                     ProfileException,
                                                                                                                                     AgreementException,
                                                                                                                                     IOException {
        KeyPairAlgorithm keyPairAlgorithm = createCertificateRequestDto.getKeyPair();
        final KeyPair keyPair = certificate.generateKeyPair(keyPairAlgorithm.getAlgorithm(), keyPairAlgorithm.getLength());
        final CertificateRequest certRequest = createCertificateRequest(keyPair, createCertificateRequestDto);

        storeCertificateRequest(partner, createCertificateRequestDto.getPassword(), keyPair, certRequest);

        return certRequest;
    }

    /**
     * Builds one request per BDEWCertificateExtension constant, each with its own fresh
     * brainpoolP256r1 key pair, and stores and saves each on the partner as it is made. Storing
     * happens before packaging, so a failure in bdewCertificateRequestFactory leaves the requests
     * already stored.
     */
    public BDEWCertificateRequest requestBDEWCertificate(final CppPartner partner, final CreateBDEWCertificateRequestDto createBDEWCertificateRequestDto) throws GeneralSecurityException, InstallCertException, ProfileException, AgreementException, IOException, OperatorCreationException, CRMFException, CMSException {

        // Keyed by request so that packaging gets each request together with its private key; the
        // returned list follows HashMap iteration order, not SIG, ENC, TLS.
        final Map<CertificateRequest, PrivateKey> certReqMsgs = new HashMap<>();

        final KeyPairAlgorithm algorithm = KeyPairAlgorithm.brainpoolP256r1;

        final SignCertInfo bdewSignCertificate = findBDEWSignCertificate(partner);

        // Serial number for all three new subjects. It stays 1 when no signing certificate is
        // found, its chain is empty, its subject lacks SERIALNUMBER or the value is not an
        // integer.
        int sequenceNumber = 1;
        if (bdewSignCertificate != null && bdewSignCertificate.getCertificateChain() != null && bdewSignCertificate.getCertificateChain().length > 0) {
            X509Certificate clientCert = bdewSignCertificate.getCertificateChain()[0];

            X500Name subject = X500Name.getInstance(clientCert.getSubjectX500Principal().getEncoded());
            final RDN[] serialNumbers = subject.getRDNs(BCStyle.SERIALNUMBER);
            if (serialNumbers.length > 0) {
                try {
                    // Only the first SERIALNUMBER RDN is read; a value of "4", for example, gives
                    // 5 for the new requests.
                    sequenceNumber = Integer.parseInt(IETFUtils.valueToString(serialNumbers[0].getFirst().getValue())) + 1;
                } catch (NumberFormatException e) {
                    LOG.warn("Could not get SERIALNUMBER from existing certificate.", e);
                }
            }
        }

        for (BDEWCertificateExtension bdewCertificateExtension : BDEWCertificateExtension.values()) {
            final KeyPair keyPair = certificate.generateKeyPair(algorithm.getAlgorithm(), algorithm.getLength());
            final CertificateRequest certRequest = createBDEWCertificateRequest(sequenceNumber, keyPair, createBDEWCertificateRequestDto, bdewCertificateExtension);

            storeCertificateRequest(partner, createBDEWCertificateRequestDto.getPassword(), keyPair, certRequest);
            certReqMsgs.put(certRequest, keyPair.getPrivate());
        }

        // bdewSignCertificate may still be null here when no matching certificate exists; it is
        // passed on unchanged.
        final byte[] bdewFormatedData = bdewCertificateRequestFactory.createBDEWCertificateRequest(certReqMsgs, bdewSignCertificate);

        return new BDEWCertificateRequest(List.copyOf(certReqMsgs.keySet()), bdewFormatedData);
    }

    /**
     * Scans the partner's valid certificates for one whose key algorithm info is "EC
     * [brainpoolP256r1]", whose O equals the configured organisation, whose digitalSignature bit
     * (index 0 of the X.509 key usage array) is set and which has no extended key usage. It
     * returns the partner's private key entry for the matching certificate with the latest
     * notBefore, or null when none matches.
     */
    private SignCertInfo findBDEWSignCertificate(final CppPartner cppPartner) throws CertificateException, ProfileException {

        // Starting at the epoch means that only a certificate whose notBefore lies after it can be
        // chosen; the strict after() keeps the first of two certificates with equal dates.
        Date latestIssueDate = new Date(0l);
        String selectedCertificateId = null;
        for (X509Certificate x509Cert : cppPartner.getAllValidCertificates()) {
            final boolean[] keyUsage = x509Cert.getKeyUsage();
            // A certificate without a key usage extension gives null here and counts as unable to
            // sign.
            final boolean digitalSignatureEnabled = keyUsage != null && keyUsage.length != 0 && keyUsage[0];
            // Of the request kinds built below, only SIG asks for digitalSignature without
            // extended key usage, which is the combination this search accepts.
            final boolean missingExtendedKeyUsage = x509Cert.getExtendedKeyUsage() == null || x509Cert.getExtendedKeyUsage().isEmpty();
            final String oValue = getO(x509Cert);
            final String keyAlgorithm = certificateUtility.getKeyAlgorithmInfo(x509Cert);
            final String certificateId = cppPartner.getCertificateId(x509Cert);
            final Date issueDate = x509Cert.getNotBefore();
            final String orgValue = messengerConfig.getProperty("callalor.messenger.bdew.csr.org");

            LOG.debug("Searching for BDEW signing certificate: certId:{}, keyAlgorithm:{}, oValue:{}, digitalSignatureEnabled:{}, missingExtendedKeyUsage:{}",
                    certificateId, keyAlgorithm, oValue, digitalSignatureEnabled, missingExtendedKeyUsage);

            if ("EC [brainpoolP256r1]".equals(keyAlgorithm)
                    && orgValue.equals(oValue) && digitalSignatureEnabled && missingExtendedKeyUsage) {
                LOG.debug("Found BDEW signing certificate with id:{} issuedDate:{}", certificateId, issueDate);
                if (issueDate.after(latestIssueDate)) {
                    latestIssueDate = issueDate;
                    selectedCertificateId = certificateId;
                }
            }
        }

        if (selectedCertificateId != null) {
            LOG.debug("selected certificate with id:{} for signing.", selectedCertificateId);
            return cppPartner.getPrivateKey(selectedCertificateId);
        } else {
            return null;
        }

    }

    /**
     * Returns the first O value of the certificate subject as a string, or null when the subject
     * has no O.
     */
    private String getO(final X509Certificate x509Certificate) throws CertificateEncodingException {
        final X500Name x500name = new JcaX509CertificateHolder(x509Certificate).getSubject();
        if (x500name.getRDNs(BCStyle.O) != null && x500name.getRDNs(BCStyle.O).length != 0) {
            final RDN o = x500name.getRDNs(BCStyle.O)[0];
            return IETFUtils.valueToString(o.getFirst().getValue());
        }
        return null;
    }

    /**
     * Installs the certificate on the partner, then runs the expired-certificate check and reports
     * the change to the profile store, in that order, before the AS4 step.
     */
    public String installCertificate(CppPartner partner, X509Certificate certificate, String password) throws ProfileException, GeneralSecurityException, InstallCertException, AgreementException {
        String certId = installCertificate(certificate, partner, password);

        certificateExpireCheckTask.checkForExpiredPartnerCertificates(partner);
        profiles.partnerCertificateUpdated(partner);

        // If the partner has more than one certificate
        // after installing the new certificate
        // try to send the AS4 Certificate
        // Update Request message.
        if (partner.getAllValidCertificates().size() > 1) {
            as4CertificateUpdateAdapter.sendAS4CertificateUpdateRequestMessage(partner, certId);
        }

        return certId;
    }

    /**
     * Loads the partner for the local id and maps each stored request to a DTO with its id, PEM
     * text, subject and key algorithm description; a partner with no requests gives an empty list.
     */
    public List<CertificateRequestDto> getAllCertificateRequestsForLocalId(final String localId) throws ProfileException, IOException {
        CppPartner partner = profiles.getProfileForLocalId(localId, true);
        List<CertificateRequest> allCertificateRequests = partner.getAllCertificateRequests();
        List<CertificateRequestDto> certificateRequestDtoList = new ArrayList<>();
        for (CertificateRequest certificateRequest : allCertificateRequests) {
            CertificateRequestDto certificateRequestDto = new CertificateRequestDto();
            certificateRequestDto.setId(certificateRequest.getId());
            certificateRequestDto.setCertificateRequest(certificateRequest.getPEM());
            certificateRequestDto.setSubject(certificateRequest.getSubject());
            String keyAlgorithmInfo = publicKeyAlgorithmUtility.getKeyAlgorithmInfoForCertificateRequest(certificateRequest);
            certificateRequestDto.setKeyPairAlgo(keyAlgorithmInfo);
            certificateRequestDtoList.add(certificateRequestDto);
        }

        return certificateRequestDtoList;
    }

    /**
     * Builds the subject and extensions for one BDEW request kind and signs it with the given key
     * pair, using a temporary alias as its id. Security and operator failures are rethrown as
     * InstallCertException 32013 with the original message and stack trace, while an
     * IllegalArgumentException from the URL handling passes through unwrapped.
     */
    private CertificateRequest createBDEWCertificateRequest(final int sequenceNumber, final KeyPair keyPair, final CreateBDEWCertificateRequestDto createBDEWCertificateRequestDto, BDEWCertificateExtension bdewCertificateExtension)
            throws InstallCertException, IOException {
        try {
            final X500NameBuilder nameBuilder = new X500NameBuilder(X500Name.getDefaultStyle());
            // One call uses the same sequence number in all three requests.
            nameBuilder.addRDN(BCStyle.SERIALNUMBER, String.valueOf(sequenceNumber));
            // The CN joins the DTO organisation, the configured suffix and, when given, a dot and
            // the DTO suffix: organisation "abc", configured suffix "X" and DTO suffix "2" give
            // "abcX.2", and a blank DTO suffix gives "abcX".
            nameBuilder.addRDN(BCStyle.CN, createBDEWCertificateRequestDto.getOrg() + messengerConfig.getProperty("callalor.messenger.bdew.csr.suffix") + (StringUtils.isNotBlank(createBDEWCertificateRequestDto.getSuffix()) ? "." + createBDEWCertificateRequestDto.getSuffix() : ""));
            // O comes from the same property that findBDEWSignCertificate compares against, not
            // from the DTO.
            nameBuilder.addRDN(BCStyle.O, messengerConfig.getProperty("callalor.messenger.bdew.csr.org"));
            nameBuilder.addRDN(BCStyle.C, createBDEWCertificateRequestDto.getC());
            // Optional subject parts are added only when non-blank, in this order after
            // SERIALNUMBER, CN, O and C.
            if (StringUtils.isNotBlank(createBDEWCertificateRequestDto.getOu())) {
                nameBuilder.addRDN(BCStyle.OU, createBDEWCertificateRequestDto.getOu());
            }
            if (StringUtils.isNotBlank(createBDEWCertificateRequestDto.getL())) {
                nameBuilder.addRDN(BCStyle.L, createBDEWCertificateRequestDto.getL());
            }
            if (StringUtils.isNotBlank(createBDEWCertificateRequestDto.getSt())) {
                nameBuilder.addRDN(BCStyle.ST, createBDEWCertificateRequestDto.getSt());
            }
            if (StringUtils.isNotBlank(createBDEWCertificateRequestDto.getStreet())) {
                nameBuilder.addRDN(BCStyle.STREET, createBDEWCertificateRequestDto.getStreet());
            }
            if (StringUtils.isNotBlank(createBDEWCertificateRequestDto.getPostalCode())) {
                nameBuilder.addRDN(BCStyle.POSTAL_CODE, createBDEWCertificateRequestDto.getPostalCode());
            }
            final X500Name subject = nameBuilder.build();

            KeyUsage keyUsage = null;
            ExtendedKeyUsage extendedKeyUsage = null;
            final List<GeneralName> generalNames = new ArrayList<GeneralName>();
            // Each kind sets its own key usage; extendedKeyUsage stays null except for TLS, and
            // every kind lists the DTO email as an rfc822Name.
            switch (bdewCertificateExtension) {
                case SIG:
                    keyUsage = new KeyUsage(KeyUsage.digitalSignature);
                    generalNames.add(new GeneralName(GeneralName.rfc822Name, createBDEWCertificateRequestDto.getEmail()));
                    generalNames.add(new GeneralName(GeneralName.uniformResourceIdentifier, createBDEWCertificateRequestDto.getUrl()));
                    break;
                case ENC:
                    keyUsage = new KeyUsage(KeyUsage.keyEncipherment | KeyUsage.keyAgreement);
                    generalNames.add(new GeneralName(GeneralName.rfc822Name, createBDEWCertificateRequestDto.getEmail()));
                    generalNames.add(new GeneralName(GeneralName.uniformResourceIdentifier, createBDEWCertificateRequestDto.getUrl()));
                    break;
                case TLS:
                    keyUsage = new KeyUsage(KeyUsage.digitalSignature);
                    extendedKeyUsage = new ExtendedKeyUsage(new KeyPurposeId[]{KeyPurposeId.id_kp_clientAuth, KeyPurposeId.id_kp_serverAuth});
                    generalNames.add(new GeneralName(GeneralName.rfc822Name, createBDEWCertificateRequestDto.getEmail()));
                    // URI.create throws IllegalArgumentException for a malformed URL, and a URL
                    // without a host, such as an opaque "mailto:" URI, is rejected below. A TLS
                    // request therefore needs an absolute URL whose host becomes the dNSName
                    // entry.
                    final URI uri = URI.create(createBDEWCertificateRequestDto.getUrl());
                    final String host = uri.getHost();
                    if (host == null) {
                        throw new IllegalArgumentException("The host is not defined in the URL.");
                    }
                    generalNames.add(new GeneralName(GeneralName.dNSName, host));
                    generalNames.add(new GeneralName(GeneralName.uniformResourceIdentifier, createBDEWCertificateRequestDto.getUrl()));
                    break;
                default:
                    break;
            }

            // The alternative names keep the order in which they were added above, and a fresh
            // temporary alias becomes the request id.
            return certificateRequestFactory.createCertificateRequest(certificateUtility.generateTempAlias(), subject, keyUsage, extendedKeyUsage, keyPair.getPublic(), keyPair.getPrivate(), new GeneralNames(generalNames.toArray(new GeneralName[]{})));

        } catch (GeneralSecurityException | OperatorCreationException e) {
            final InstallCertException ce = new InstallCertException(32013, new String[]{e.getMessage()}, e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }

    }

    /**
     * Builds a request whose subject always has CN, O, C and EmailAddress from the DTO, plus any
     * non-blank OU, L, ST and telephone number, and signs it with the key pair. Failures are
     * wrapped as in createBDEWCertificateRequest.
     */
    private CertificateRequest createCertificateRequest(final KeyPair keyPair, final CreateCertificateRequestDto createCertificateRequestDto) throws InstallCertException {
        try {
            final X500NameBuilder nameBuilder = new X500NameBuilder(X500Name.getDefaultStyle());
            nameBuilder.addRDN(BCStyle.CN, createCertificateRequestDto.getCn());
            nameBuilder.addRDN(BCStyle.O, createCertificateRequestDto.getO());
            nameBuilder.addRDN(BCStyle.C, createCertificateRequestDto.getC());
            nameBuilder.addRDN(BCStyle.EmailAddress, createCertificateRequestDto.getEmail());

            if (StringUtils.isNotBlank(createCertificateRequestDto.getOu())) {
                nameBuilder.addRDN(BCStyle.OU, createCertificateRequestDto.getOu());
            }
            if (StringUtils.isNotBlank(createCertificateRequestDto.getL())) {
                nameBuilder.addRDN(BCStyle.L, createCertificateRequestDto.getL());
            }
            if (StringUtils.isNotBlank(createCertificateRequestDto.getSt())) {
                nameBuilder.addRDN(BCStyle.ST, createCertificateRequestDto.getSt());
            }
            if (StringUtils.isNotBlank(createCertificateRequestDto.getPhone())) {
                nameBuilder.addRDN(BCStyle.TELEPHONE_NUMBER, createCertificateRequestDto.getPhone());
            }
            final X500Name subject = nameBuilder.build();
            // Stays null unless the DTO asks for extensions, so the factory receives either null
            // or the three-entry map.
            Map<String, String> extensions = null;
            if (createCertificateRequestDto.getExtensions()) {
                extensions = buildExtensions();
            }

            return certificateRequestFactory.createCertificateRequest(certificateUtility.generateTempAlias(), subject, extensions, keyPair);
        } catch (GeneralSecurityException | OperatorCreationException e) {
            final InstallCertException ce = new InstallCertException(32013, new String[]{e.getMessage()}, e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }
    }

    /**
     * Returns three string entries under fixed OID keys: the value of Constants.getXP_VERSION(),
     * "true" when activation control reports no license and "false" otherwise, and the fixed value
     * "partner".
     */
    private Map<String, String> buildExtensions() {
        final Map<String, String> extensions = new HashMap<String, String>(3);
        extensions.put("1.3.6.1.4.1.14136.3.1", Constants.getXP_VERSION());
        final String testValue = activationControl.isLicensed() ? "false" : "true";
        extensions.put("1.3.6.1.4.1.14136.3.2", testValue);
        extensions.put("1.3.6.1.4.1.14136.3.3", "partner");
        return extensions;
    }

    /**
     * The private key is kept with the request because updatePrivateKey later finds it through
     * findPrivateKey when the issued certificate is installed; the five false flags are passed to
     * save as they stand.
     */
    private void storeCertificateRequest(final CppPartner partner, final String password, final KeyPair keyPair, final CertificateRequest certificateRequest)
            throws GeneralSecurityException, ProfileException, IOException, AgreementException {

        final PrivateKey privateKey = keyPair.getPrivate();
        partner.addCertificateRequest(privateKey, password, certificateRequest);
        partner.save(false, false, false, false, false);
    }

    /**
     * Checks the certificate against the keystore and refuses one equal to any certificate the
     * partner already has, valid or not (code 32017). It then binds the certificate to the stored
     * private key, removes the pending request data and saves. Because request data is removed
     * only after the key is bound, a missing key (32003) leaves the request in place, and the
     * added-certificate event is sent only after the save.
     */
    private String installCertificate(X509Certificate certificate, CppPartner partner, String password) throws InstallCertException, GeneralSecurityException, ProfileStoreAccessException {
        keystore.getKeystore().checkCertificate(certificate);
        Set<X509Certificate> allPartnerCertificates = partner.getAllCertificates();
        for (X509Certificate partnerCert : allPartnerCertificates) {
            if (certificateUtility.certificatesEqual(certificate, partnerCert)) {
                throw new InstallCertException(32017, "Certificate is already installed.");
            }
        }

        String certId = updatePrivateKey(partner, password, certificate);
        partner.removeCertificateRequestData(certificate, password);

        partner.save();

        eventNotifier.partnerCertificateAdded(partner.getInternalId(), certificate, partner.isLocal());

        return certId;
    }

    /**
     * Looks up the private key kept from the matching stored request and throws 32003 when there
     * is none. Otherwise the partner stores the certificate with that key under the password, and
     * the id it returns becomes the certificate id.
     */
    private String updatePrivateKey(CppPartner partner, String password, X509Certificate cert) throws GeneralSecurityException, InstallCertException {
        PrivateKey tempPrivateKey = partner.findPrivateKey(cert);

        if (tempPrivateKey == null)
            throw new InstallCertException(32003, "No matching private key found for local ID. A certificate must be requested first.");

        return partner.addPrivateKey(cert, tempPrivateKey, password);
    }

    /**
     * requestBDEWCertificate iterates these in declaration order and creates one request and key
     * pair per constant.
     */
    private enum BDEWCertificateExtension {
        SIG,
        ENC,
        TLS
    }
}
