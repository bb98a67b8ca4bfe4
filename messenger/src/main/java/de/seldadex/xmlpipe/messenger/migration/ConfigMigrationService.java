package de.seldadex.xmlpipe.messenger.migration;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.partnerprofile.Transport;
import de.seldadex.xmlpipe.config.privatepartnerprofile.PrivateKeyPassword;
import de.seldadex.xmlpipe.config.privatepartnerprofile.PrivatePartner;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileStoreAccessException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.cpp.TransportIdNotFoundException;
import de.seldadex.xmlpipe.cpp.util.PrivateKeyPasswordPredicate;
import de.seldadex.xmlpipe.listener.AS4ProcessorHelper;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CallalorKeystore;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Class migrate config of profiles and agreement.
 *
 */
public class ConfigMigrationService {

    public static final String COMPATIBILITY_VERSION = "3.3";

    private final Logger _log = LogManager.getLogger("Messenger.Migration");
    private final KeystoreBean _keyStoreBean;
    private final MessengerConfig _messengerConfig;
    private final IPasswordCrypt _passwordCrypt;
    private final Profiles _profiles;
    private final CertificateReader _certificate;

    /**
     * Constructor.
     *
     * @param keyStoreBean
     *          keystore bean to use
     * @param messengerConfig
     *          messenger config to use
     * @param passwordCrypt
     *          password crypt util to use
     * @param profiles
     *          profiles api to use
     * @param certificate
     *          certificate util api to use
     */
    public ConfigMigrationService(final KeystoreBean keyStoreBean, final MessengerConfig messengerConfig,
            final IPasswordCrypt passwordCrypt, final Profiles profiles, final CertificateReader certificate) {
        _keyStoreBean = keyStoreBean;
        _messengerConfig = messengerConfig;
        _passwordCrypt = passwordCrypt;
        _profiles = profiles;
        _certificate = certificate;
    }

    /**
     * Migrate partner config. Set certificates for pipeline, packaging and transport.
     *
     * @param partner
     *          the partner to migrate
     * @return true, if the given CPP partner profile has been changed by this method, i.e. if it is dirty
     */
    public boolean migratePartner(final CppPartner partner) {
        // Already migrated partners are neither changed nor saved, and the caller is told the
        // profile is not dirty.
        if (partner.isMigrated()) {
            return false;
        }
        // Order matters: the pipeline step sets the default certificate that the S/MIME step
        // compares against. An exception here skips the remaining steps of this block, but private
        // keys are still migrated and the profile is still saved.
        try {
            migratePipelineCertToPartnerCert(partner);
            migrateSMIMECertToPartnerCert(partner);
            updatePartyTypes(partner);
        } catch (Exception ex) {
            _log.error("Could not migrate profile '" + partner.getLocalId() + "': " + ex.getMessage());
        }
        if (partner.isLocal()) {
            migratePrivateKeys(partner);
        }
        try {
            partner.save();
        } catch (ProfileStoreAccessException ex) {
            _log.error(ex.getMessage());
        }
        // Reached for every unmigrated partner, so true is returned even when a step or the save
        // failed.
        return true;
    }

    /**
     * Moves the S/MIME certificate of the transports into the partner certificates and uses it for
     * the AS1, AS2 and AS3 packagings if it differs from the default certificate.
     *
     * @param partner
     *          the partner to migrate
     * @throws Exception
     *          of any problem
     */
    private void migrateSMIMECertToPartnerCert(final CppPartner partner) throws Exception {
        addMissedAS1Otion(partner);
        // Removes every transport certificate; if several transports had one, only the certificate
        // of the last of them is passed on.
        final X509Certificate usedSMIMECertificate = deleteAllTransportCertificates(partner);
        String importedCertId = addSmimeCertificate(partner, usedSMIMECertificate);
        String defaultCertId = partner.getDefaultCertRefId();
        // Packagings are switched only when both ids are non-blank and the imported certificate
        // differs from the default one.
        if (StringUtils.isNotBlank(importedCertId)
                && StringUtils.isNotBlank(defaultCertId)
                && !importedCertId.equals(defaultCertId)) {
            updatePackage("AS1", partner, importedCertId);
            updatePackage("AS2", partner, importedCertId);
            updatePackage("AS3", partner, importedCertId);
        }
    }

    /**
     * Add AS1 packaging option /RequestMDN.
     *
     * @param partner the partner to migrate
     */
    private void addMissedAS1Otion(final CppPartner partner) {
        try {
            // Sets the AS1 /RequestMDN option as a list with these choices; a profile without an
            // AS1 packaging only produces a warning.
            partner.setPackagingOptionValue("AS1", "/RequestMDN",
                    "SHA-1 signed,MD5 signed,unsigned,SMTP response", "list");
        } catch (PackageIdNotFoundException ex) {
            _log.warn("Could not add missed AS1 option for profile '"
                    + partner.getLocalId() + "': " + ex);
        }
    }

    /**
     * Set the default certificate with the pipeline certificate and delete
     * pipeline certificate options.
     *
     * @param partner the partner to migrate
     */
    private void migratePipelineCertToPartnerCert(final CppPartner partner)
            throws PipelineIdNotFoundException, CertificateIdNotFoundException {
        // Each pipeline overwrites the default certificate reference, so the last pipeline wins:
        // pipelines A and B with certificates cA and cB leave cB as default. With no pipelines the
        // default stays as it was.
        String[] pipelineIds = partner.getPipelineIds();
        for (String pipelineId : pipelineIds) {
            partner.deleteAllPipelineCertificateOptions(pipelineId);
            String pipelineCertId = partner.getPipelineCertRef(pipelineId);
            partner.setDefaultCertRefId(pipelineCertId);
            // The pipeline's own reference is cleared only after its id has been copied into the
            // default.
            partner.setPipelineCertificate(pipelineId, null);
        }
    }

    /**
     * Inserts private keys into cpa-profiles if needed.
     *
     * @param partner
     *            the partner to migrate
     */
    private void migratePrivateKeys(final CppPartner partner) {
        // Each certificate is handled on its own; a failure is logged and the loop continues with
        // the next one.
        for (X509Certificate cert : partner.getAllCertificates()) {
            try {
                String alias = partner.buildAliasForPartnerCertificate(cert);
                _log.trace("Try to install or over write " + alias + " private key.");
                migratePrivateKeys(cert, alias, partner);
            } catch (Exception ex) {
                _log.error(ex.getMessage());
            }
        }
    }

    /**
     * Insert private key to profile.
     *
     * @param x509Certificate
     *            public part of private key (certificate).
     * @param alias
     *            of certificate.
     * @param partner
     *            the partner to migrate
     * @throws GeneralSecurityException
     *            if the private key can not be added
     */
    private void migratePrivateKeys(X509Certificate x509Certificate, String alias,
            CppPartner partner) throws GeneralSecurityException {
        // Null means no stored password opens a key under this alias; the certificate is then left
        // without a private key.
        SignCertInfo pkInfo = findPrivateKeyPassword(alias, partner);
        if (pkInfo == null) {
            _log.warn("Can't find private key for " + alias + " from keystore.");
        } else {
            partner.addPrivateKey(x509Certificate, pkInfo.getPrivateKey(), pkInfo.getPassword());
            _log.trace("Successfully installed private key " + alias + " from keystore.");
        }
    }

    /**
     * Returns private key with a working password for given partner. If there is a password stored for the
     * alias, only this password is tried and null is returned if it does not work. Otherwise all stored
     * passwords are tried and the last working one is used.
     *
     * @param alias
     *          the alias to look for the private key
     * @param partner
     *          the partner containing the private key
     * @return the private key in combination with the password
     */
    private SignCertInfo findPrivateKeyPassword(final String alias, final CppPartner partner) {
        PrivatePartner profile = partner.getPrivatePart();
        // A blank alias skips the direct lookup and goes straight to trying every stored password.
        if (StringUtils.isNotBlank(alias)) {
            PrivateKeyPassword pkPass = (PrivateKeyPassword) CollectionUtils.find(
                    profile.getPrivateKeyPassword(),
                    new PrivateKeyPasswordPredicate(alias));
            // If a password is stored for the alias, only that one is tried; a failure returns
            // null without falling back to the other passwords.
            if (pkPass != null) {
                try {
                    String passwordDecrypted = _passwordCrypt.decryptPassword(pkPass.getValue());
                    PrivateKey privateKey = _keyStoreBean.getKeystore().getPrivateKey(alias,
                            passwordDecrypted.toCharArray());
                    if (privateKey == null) {
                        return null;
                    }
                    return new SignCertInfo(passwordDecrypted, privateKey, null);
                } catch (GeneralSecurityException ex) {
                    return null;
                }
            }
        }
        SignCertInfo result = null;
        // Every stored password is tried and result is overwritten on each success, so the last
        // working password is returned.
        for (PrivateKeyPassword pkp : profile.getPrivateKeyPassword()) {
            try {
                String passwordDecrypted = _passwordCrypt.decryptPassword(pkp.getValue());
                PrivateKey privateKey = _keyStoreBean.getKeystore().getPrivateKey(alias,
                        passwordDecrypted.toCharArray());
                if (privateKey != null) {
                    result = new SignCertInfo(passwordDecrypted, privateKey, null);
                }
            } catch (GeneralSecurityException ex) {
                // ignore
            }
        }
        return result;
    }

    /**
     * Adds the e-mail address of the first mail transport as party id, if no profile uses it yet.
     *
     * @param partner
     *          the partner to migrate
     */
    private void updatePartyTypes(final CppPartner partner) {
        String email = null;
        List<Transport> transports = partner.getTransportList();
        for (Transport transport : transports) {
            String url = transport.getURL();
            // The first transport with a mail URL wins. The prefix check ignores case, and 7 and 6
            // are the lengths of "mailto:" and "smime:", so only the address part is kept.
            if (url.toLowerCase().startsWith("mailto:")) {
                email = url.substring(7);
                break;
            }
            if (url.toLowerCase().startsWith("smime:")) {
                email = url.substring(6);
                break;
            }
        }
        if (StringUtils.isNotBlank(email)) {
            String localId = _profiles.getLocalId("E-Mail", email);
            // The party id is added only if no profile already uses this E-Mail value, which keeps
            // the party id unique across profiles.
            if (localId == null) {
                partner.addPartyId("E-Mail", email);
            }
        }
    }

    /**
     * Set the certificate used by the packaging for signing and encryption.
     *
     * @param packagingId the packaging id
     * @param partner the partner having the packaging option
     * @param certId the certificate id to set
     */
    private void updatePackage(final String packagingId, final CppPartner partner,
            final String certId) {
        // A blank certificate id leaves the packaging as it is. Errors are logged per packaging,
        // so AS2 and AS3 are still attempted after an AS1 failure.
        if (StringUtils.isNotEmpty(certId)) {
            try {
                partner.setPackagingCertificate(packagingId, certId);
            } catch (Exception ex) {
                _log.warn("Could not migrate profile '" + partner.getLocalId() + "' for packaging '"
                        + packagingId + "': " + ex.getMessage());
            }
        }
    }

    /**
     * Deletes the certificates of all transports of the partner.
     *
     * @param partner
     *          the partner to migrate
     * @return the used S/MIME certificate or null, if no S/MIME certificate was used prior migration
     */
    private X509Certificate deleteAllTransportCertificates(final CppPartner partner) {
        X509Certificate certificate = null;
        List<Transport> transports = partner.getTransportList();
        for (Transport transport : transports) {
            try {
                final String certId = partner.getTransportCertificateId(transport.getId());
                // Transports without a certificate are skipped; unknown transport or certificate
                // ids are logged, and the loop continues.
                if (StringUtils.isNotBlank(certId)) {
                    certificate = partner.getX509Certificate(certId);
                    partner.deleteTransportCert(transport.getId());
                }
            } catch (TransportIdNotFoundException | CertificateIdNotFoundException ex) {
                _log.warn("Could not delete transport certificates for partner '" + partner.getLocalId()
                        + "': " + ex.getMessage());
            }
        }
        return certificate;
    }

    /**
     * Re-sets the packaging and pipeline certificate options of both communications of the agreement.
     *
     * @param agreement the agreement to migrate
     * @return the given agreement
     */
    public Agreement migrateAgreement(final Agreement agreement) {
        // Already migrated agreements are returned unchanged and not saved.
        if (!agreement.isMigrated()) {
            try {
                // Both directions of the agreement are migrated. If the first lookup fails, the
                // second direction is not attempted.
                Communication communication1 = agreement.getCommunication(
                        agreement.getPartner1LocalId(),
                        agreement.getPartner2LocalId());
                updatePackage(communication1);
                updatePipeline(communication1);
                Communication communication2 = agreement.getCommunication(
                        agreement.getPartner2LocalId(),
                        agreement.getPartner1LocalId());
                updatePackage(communication2);
                updatePipeline(communication2);
            } catch (CommunicationNotFoundException ex) {
                _log.error("Could not migrate agreement: partner1 '"
                        + agreement.getPartner1LocalId() + "', partner2 '"
                        + agreement.getPartner2LocalId() + "'.");
            }
            // Saving is attempted even after a failed lookup, and any error while saving is
            // logged.
            try {
                agreement.save();
            } catch (Exception ex) {
                _log.error("Could not save migrated agreement: partner1 '"
                        + agreement.getPartner1LocalId() + "', partner2 '"
                        + agreement.getPartner2LocalId() + "': " + ex.getMessage());
            }
        }
        return agreement;
    }

    /**
     * Re-sets the sign and encryption certificate options of the pipeline.
     *
     * @param communication the communication to migrate
     */
    private void updatePipeline(final Communication communication) {
        updatePipelineCertificateOption(communication, "/sign");
        updatePipelineCertificateOption(communication, "/Encryption");
    }

    /**
     * Re-sets the certificate of the given pipeline option.
     *
     * @param communication the communication to migrate
     * @param optionPath the path of the option
     */
    private void updatePipelineCertificateOption(final Communication communication,
            final String optionPath) {
        try {
            // Writes the alias read back through the setter; a missing option or pipeline is
            // skipped silently, so no option is created here.
            final String certId = communication.getPipelineOptionCertAlias(optionPath);
            communication.setPipelineOptionCert(optionPath, certId);
        } catch (OptionNotFoundException | PipelineIdNotFoundException ex) {
        }
    }

    /**
     * Re-sets the certificate options of the AS4 or EbXml20 packaging.
     *
     * @param communication the communication to migrate
     */
    private void updatePackage(final Communication communication) {
        final String packagingId = communication.getPackagingId();
        // Only AS4 and EbXml20 packagings have certificate options re-set; other packagings are
        // left untouched.
        if (AS4ProcessorHelper.AS4_PACKAGE.equals(packagingId)) {
            updatePackagingCertificateOption(communication, "/SignMessage");
            updatePackagingCertificateOption(communication, "/EncryptMessage");
            updatePackagingCertificateOption(communication, "/SendReceipt");
        } else if ("EbXml20".equals(packagingId)) {
            updatePackagingCertificateOption(communication, "/XmlSignature");
        }
    }

    /**
     * Re-sets the certificate of the given packaging option.
     *
     * @param communication the communication to migrate
     * @param optionPath the path of the option
     */
    private void updatePackagingCertificateOption(
            final Communication communication, final String optionPath) {
        try {
            final String certId = communication.getPackagingOptionCertAlias(optionPath);
            communication.setPackagingOptionCert(optionPath, certId);
        } catch (OptionNotFoundException | PackageIdNotFoundException ex) {
        }
    }

    /**
     * Determine certificate to add and add it to partner profile.
     *
     * @param partner
     *            the partner to migrate
     * @param smimeCertificate
     *            the certificate to adjust
     * @return the certificate id
     * @throws Exception
     *             of any problem
     */
    private String addSmimeCertificate(final CppPartner partner,
            final X509Certificate smimeCertificate) throws Exception {
        // For local partners that need S/MIME, the certificate configured for the SMTP sender is
        // used, and the certificate taken from the transports is not used in this branch.
        if (partner.isLocal() && needSMIMECert(partner, smimeCertificate)) {
            SignCertInfo cert = getSignCertInfoForSMimeCertificate();
            if (cert == null) {
                return null;
            }
            // The first element of the keystore chain is taken as the partner's certificate.
            X509Certificate x509Cert = cert.getCertificateChain()[0];
            String certId = getCertificateId(partner, x509Cert);
            // A certificate already in the profile is reused by its id, and no private key is
            // added for it.
            if (StringUtils.isNotBlank(certId)) {
                return certId;
            }
            try {
                String password = cert.getPassword();
                // Without a private key, certId stays blank or null, and the caller then leaves
                // the packagings unchanged.
                if (cert.getPrivateKey() != null) {
                    certId = partner.addPrivateKey(x509Cert, cert.getPrivateKey(), password);
                }
            } catch (Exception ex) {
                _log.error(ex.getMessage());
            }
            return certId;
        }
        // Non-local partners, or local ones with no S/MIME need, only get the transport
        // certificate added as a plain partner certificate.
        if (smimeCertificate == null) {
            return null;
        }
        // Skip this certificate if it is already in the profile
        String certId =  getCertificateId(partner, smimeCertificate);
        if (StringUtils.isNotBlank(certId)) {
            return certId;
        }
        return partner.addPartnerCertificate(smimeCertificate);
    }

    /**
     * Checks whether the partner needs an S/MIME certificate.
     *
     * @param partner the partner to check
     * @param smimeCertificate the S/MIME certificate used before migration, may be null
     * @return true, if an S/MIME certificate is needed
     */
    private boolean needSMIMECert(final CppPartner partner,
            final X509Certificate smimeCertificate) {
        // S/MIME is needed if a transport certificate existed, a mailto or smime transport exists,
        // or an AS2 or AS3 party name is set.
        return smimeCertificate != null || hasMailURL(partner)
                || StringUtils.isNotBlank(partner.getPartyIdValue("AS2-Name"))
                || StringUtils.isNotBlank(partner.getPartyIdValue("AS3-Name"));
    }

    /**
     * Checks whether the partner has a mailto or smime transport.
     *
     * @param partner the partner to check
     * @return true, if a mail transport exists
     */
    private boolean hasMailURL(final CppPartner partner) {
        final String[] transportIds = partner.getTransportIds();
        for (String transportId : transportIds) {
            try {
                String url = partner.getTransportUrl(transportId);
                // The prefix check ignores case; transport ids that cannot be resolved are
                // skipped.
                if (StringUtils.isNotBlank(url)
                        && (url.toLowerCase().startsWith("mailto:") || url.toLowerCase().startsWith("smime:"))) {
                    return true;
                }
            } catch (TransportIdNotFoundException ex) {
                continue;
            }
        }
        return false;
    }

    /**
     * Looks up the id of the given certificate in the partner profile.
     *
     * @param partner the partner to search
     * @param certificate the certificate to look for
     * @return the certificate id or null, if the certificate is not in the profile
     * @throws Exception
     *             of any problem
     */
    private String getCertificateId(final CppPartner partner,
            final X509Certificate certificate) throws Exception {
        // Certificates are compared by their encoded bytes, so an identical certificate is found
        // whatever id it was stored under.
        final byte[] encodedCertificate =  certificate.getEncoded();
        for (final String certId : partner.getCertificateIds()) {
           final byte[] installedCertificate = partner.getX509Certificate(certId).getEncoded();
           if (Arrays.equals(installedCertificate, encodedCertificate)) {
               return certId;
           }
        }
        return null;
    }

    /**
     * Returns certificate and password for given email. It uses the corresponding SMTP property to
     * determine the given email.
     *
     * @return certificate and password for given email.
     */
    private SignCertInfo getSignCertInfoForSMimeCertificate() {
        try {
            // The certificate is found by the configured SMTP sender address, but the private key
            // by the e-mail read from that certificate, which need not be the same string.
            String email = _messengerConfig.getSmtpFromAddress();
            byte[] smimePass = _messengerConfig.getSmimePassword();
            String password = _passwordCrypt.decryptPassword(smimePass);
            final CallalorKeystore keystore = _keyStoreBean.getKeystore();
            final X509Certificate smimeCertificate = keystore.getSMIMECertificate(email);
            if (smimeCertificate == null) {
                return null;
            }
            final String certKeyEmail = _certificate.retrieveEmail(smimeCertificate);
            final PrivateKey privateKey = keystore.getPrivateKey(certKeyEmail, password.toCharArray());
            X509Certificate[] certificateChain = keystore.getCertificateChain(smimeCertificate);
            return new SignCertInfo(password, privateKey, certificateChain);
        } catch (Exception ex) {
            _log.error(ex.getMessage());
            return null;
        }
    }
}
