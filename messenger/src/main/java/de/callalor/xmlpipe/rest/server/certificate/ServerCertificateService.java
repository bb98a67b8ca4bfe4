/*
 * Manages the Messenger's SSL server key entry in the SSL keystore: showing and exporting it,
 * creating a certificate sign request, and installing a signed certificate or a complete PKCS12
 * keystore. A sign request generates a key pair, stores its private key with a self-signed
 * placeholder certificate as a temporary entry, and keeps the request PEM in memory. Installing a
 * signed certificate later matches it against that entry's public key, writes the real key entry
 * and removes the request. Both install paths share one private routine, which also stores CA
 * certificates and pushes the key password into each SSL connector's settings before saving the
 * server configuration.
 */
package de.callalor.xmlpipe.rest.server.certificate;

import com.google.common.net.InetAddresses;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.activation.ActivationControl;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.config.SSLKeystoreBean;
import de.seldadex.xmlpipe.config.ServerSettings;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateRequest;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;
import de.seldadex.xmlpipe.security.SecurityFileReader;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStoreException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.lang3.StringUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.operator.OperatorCreationException;
import org.springframework.stereotype.Component;

/**
 * The Messenger's own SSL server certificate: the key entry "tomcat" in the SSL keystore. A
 * certificate sign request keeps its private key as a temporary entry under the same alias until
 * the signed certificate is installed or the request is deleted.
 */
@Component
public class ServerCertificateService {

    /**
     * Alias of the installed key entry and, through the no-argument request methods, also of the
     * temporary request entry, so a pending request and the installed certificate share one name.
     */
    public static final String SSL_CERT_ALIAS = "tomcat";

    private final SSLKeystoreBean keystoreBean;
    private final CertificateUtility certificateUtility;
    private final CertificateReader certificateReader;
    private final SecurityFileReader securityFileReader;
    private final IServerConfigBean serverConfigBean;
    private final ActivationControl activationControl;

    /**
     * PEM text of the pending requests by alias. Held in memory only, so after a restart the status
     * still shows the pending request but without its text.
     */
    private final Map<String, String> pendingRequests = new ConcurrentHashMap<>();

    public ServerCertificateService(SSLKeystoreBean keystoreBean, CertificateUtility certificateUtility,
                                    CertificateReader certificateReader, SecurityFileReader securityFileReader,
                                    IServerConfigBean serverConfigBean, ActivationControl activationControl) {
        this.keystoreBean = keystoreBean;
        this.certificateUtility = certificateUtility;
        this.certificateReader = certificateReader;
        this.securityFileReader = securityFileReader;
        this.serverConfigBean = serverConfigBean;
        this.activationControl = activationControl;
    }

    public Optional<X509Certificate> showServerCertificate() throws KeyStoreException {
        // Empty when the keystore bean returns no certificate for the alias.
        return Optional.ofNullable(keystoreBean.getSslCertificate(SSL_CERT_ALIAS));
    }

    /**
     * Writes key and chain as PKCS12; the password opens the stored key and protects the file.
     */
    public void exportKeystore(OutputStream out, String password) throws GeneralSecurityException, IOException {
        // Checked before touching the keystore, because the same password both decrypts the stored
        // key and becomes the PKCS12 password; an empty one fails with IllegalArgumentException
        // rather than InstallCertException.
        if (StringUtils.isEmpty(password)) {
            throw new IllegalArgumentException("The private key password need to be supplied.");
        }
        final X509Certificate certificate = keystoreBean.getSslCertificate(SSL_CERT_ALIAS);
        final PrivateKey privateKey = keystoreBean.getSslPrivateKey(SSL_CERT_ALIAS, password.toCharArray());
        CryptoUtil.storePkcs12PrivateKey(SSL_CERT_ALIAS, password, privateKey, keystoreBean.getSslCertificateChain(certificate), out);
    }

    /**
     * Installs a signed certificate (Base64) with the private key of the pending request.
     */
    public void installCertificate(String certificate, String password) throws Exception {
        // The decoded certificate travels as a one-element chain with no key, which makes the
        // shared routine take the pending request's private key and delete the request afterwards.
        installCertificate(new Certificate[]{certificateUtility.getX509Certificate(certificate)}, null, password);
    }

    /**
     * Installs key and chain from a Base64 PKCS12 keystore.
     */
    public void installKeystore(String keystore, String password) throws Exception {
        // Invalid Base64 makes the decoder throw IllegalArgumentException; the same password opens
        // the PKCS12 data and then protects the stored key.
        final SignCertInfo signCertInfo = securityFileReader.getSignCertInfo(
                new ByteArrayInputStream(Base64.getDecoder().decode(keystore)), password);
        // Passing the key selects the branch that keeps the given chain as is and leaves any
        // pending request in place.
        installCertificate(signCertInfo.getCertificateChain(), signCertInfo.getPrivateKey(), password);
    }

    public ServerCertificateRequestDto certificateSignRequest(CreateServerCertificateRequestDto form)
            throws InstallCertException, GeneralSecurityException, IOException, OperatorCreationException {
        return createCertificateRequest(SSL_CERT_ALIAS, form, "ssl");
    }

    public ServerCertificateRequestStatusDto getCertificateRequestStatus() throws KeyStoreException {
        return getCertificateRequestStatus(SSL_CERT_ALIAS);
    }

    public void deleteCertificateRequest() throws KeyStoreException {
        deleteCertificateRequest(SSL_CERT_ALIAS);
    }

    /**
     * Creates a key pair and a sign request for it. The private key is kept as temporary entry
     * under alias, protected by the form's password. type names the certificate use in the
     * optional extensions.
     */
    public ServerCertificateRequestDto createCertificateRequest(String alias, CreateServerCertificateRequestDto form, String type)
            throws GeneralSecurityException, IOException, OperatorCreationException {
        final KeyPairAlgorithm keyPairAlgorithm = form.getAlgorithm();
        final KeyPair keyPair = certificateReader.generateKeyPair(keyPairAlgorithm.getAlgorithm(), keyPairAlgorithm.getLength());
        final X500Name subject = buildSubject(form);

        Map<String, String> extensions = null;
        if (form.isExtensions()) {
            // Map.of gives an immutable map and rejects null values, so the version and type must
            // be non-null here; the second value is the inverse of the licence flag, "true" when
            // not licensed.
            extensions = Map.of("1.3.6.1.4.1.14136.3.1", Constants.getXP_VERSION(),
                    "1.3.6.1.4.1.14136.3.2", activationControl.isLicensed() ? "false" : "true",
                    "1.3.6.1.4.1.14136.3.3", type);
        }
        GeneralNames subjectAltNames = null;
        if (form.getSan() != null && !form.getSan().isEmpty()) {
            // Each name that parses as an IP address literal becomes an iPAddress entry, anything
            // else, such as a host name, a dNSName entry; a null or empty list leaves the request
            // without alternative names.
            subjectAltNames = new GeneralNames(form.getSan().stream()
                    .map(name -> new GeneralName(InetAddresses.isInetAddress(name) ? GeneralName.iPAddress : GeneralName.dNSName, name))
                    .toArray(GeneralName[]::new));
        }
        final CertificateRequest certificateRequest = new CertificateRequest(alias, subject, extensions,
                keyPair.getPublic(), keyPair.getPrivate(), subjectAltNames);

        // Self-signed placeholder with the request subject as issuer and subject: the key entry
        // needs a certificate, the status reads subject and algorithm from it, and
        // getRequestPrivateKey compares its public key with the signed certificate.
        final X509Certificate selfCert = certificateReader.createCertificate(subject, keyPair.getPublic(), subject, keyPair.getPrivate());
        keystoreBean.addTempPrivateKey(alias, keyPair.getPrivate(), form.getPassword().toCharArray(), selfCert);
        // put replaces any earlier text for the alias, so a second request for the same alias
        // leaves only the newest PEM here.
        pendingRequests.put(alias, certificateRequest.getPEM());

        return new ServerCertificateRequestDto()
                .setCertificateRequest(certificateRequest.getPEM())
                .setSubject(certificateRequest.getSubject())
                .setKeyPairAlgo(keyPairAlgorithm);
    }

    public ServerCertificateRequestStatusDto getCertificateRequestStatus(String alias) throws KeyStoreException {
        final Certificate[] chain = keystoreBean.getSslTempCertificateChain(alias);
        // No temporary entry means no pending request; the other status fields then stay unset.
        if (chain == null || chain.length == 0) {
            return new ServerCertificateRequestStatusDto().setPending(false);
        }
        final X509Certificate selfCert = (X509Certificate) chain[0];
        return new ServerCertificateRequestStatusDto()
                .setPending(true)
                .setSubject(selfCert.getSubjectX500Principal().getName())
                .setKeyPairAlgo(certificateUtility.getKeyAlgorithmInfo(selfCert))
                .setCertificateRequest(pendingRequests.get(alias));
    }

    public void deleteCertificateRequest(String alias) throws KeyStoreException {
        // Keystore entry and PEM text are removed together; removing an absent alias from the map
        // has no effect.
        keystoreBean.deleteTempPrivateKey(alias);
        pendingRequests.remove(alias);
    }

    /**
     * The private key of the pending request under alias; the certificate must carry its public
     * key.
     */
    public PrivateKey getRequestPrivateKey(String alias, X509Certificate certificate, String password)
            throws GeneralSecurityException, InstallCertException {
        final PrivateKey privateKey;
        try {
            // Any GeneralSecurityException while reading the entry is reported as a wrong
            // password, error 32002.
            privateKey = keystoreBean.getTempPrivateKey(alias, password.toCharArray());
        } catch (GeneralSecurityException e) {
            throw new InstallCertException(32002, "Wrong password. You must supply the password for your private key.");
        }
        if (privateKey == null) {
            throw new InstallCertException(32003, "No matching private key found for local ID. A certificate must be requested first.");
        }
        // Rejects a certificate signed for a different key: its public key must equal the
        // placeholder's, which was stored with the request, otherwise error 32004.
        if (!certificate.getPublicKey().equals(keystoreBean.getSslTempCertificateChain(alias)[0].getPublicKey())) {
            throw new InstallCertException(32004, "Public key generated when requesting the certificate does not match with signed public key from certificate.");
        }
        return privateKey;
    }

    /**
     * certificates[0] is the server certificate, the others its CAs, stored as SSL CAs. Without a
     * key, the key of the pending request is used. The SSL connectors get the password as key
     * password.
     */
    private void installCertificate(Certificate[] certificates, PrivateKey key, String password) throws Exception {
        if (StringUtils.isEmpty(password)) {
            throw new InstallCertException(32002, "The private key password need to be supplied.");
        }
        // Walks from the last element down to index 1, so with three certificates it stores [2]
        // then [1], and a single certificate stores no CA; these entries are written before the
        // checks below, so they stay even when a later check throws.
        for (int i = certificates.length; i > 1; i--) {
            final X509Certificate cert = (X509Certificate) certificates[i - 1];
            keystoreBean.addSslCA(certificateUtility.buildAliasForCA(cert), cert);
        }
        final X509Certificate cert = (X509Certificate) certificates[0];
        // A null first element is reported as an unrecognised format.
        if (cert == null) {
            throw new InstallCertException(32001, "Certificate format not recognized");
        }
        keystoreBean.checkCertificate(cert);
        final X509Certificate installedCertificate = keystoreBean.getSslCertificate(SSL_CERT_ALIAS);
        // Reinstalling the current certificate fails with 32017 before any key is read, so a
        // pending request is left untouched.
        if (installedCertificate != null && certificateUtility.certificatesEqual(cert, installedCertificate)) {
            throw new InstallCertException(32017, "Certificate is already installed.");
        }

        final PrivateKey privateKey;
        final X509Certificate[] chain;
        // Without a key, the pending request's private key is used and the keystore bean assembles
        // the chain from the signed certificate; with a key, the given certificates are copied in
        // order into an X509 array.
        if (key == null) {
            privateKey = getRequestPrivateKey(SSL_CERT_ALIAS, cert, password);
            chain = keystoreBean.getSslCertificateChain(cert);
        } else {
            privateKey = key;
            chain = new X509Certificate[certificates.length];
            for (int i = 0; i < chain.length; i++) {
                chain[i] = (X509Certificate) certificates[i];
            }
        }
        // The install password protects the stored key, which is why the SSL connectors below
        // receive the same password.
        keystoreBean.addSslPrivateKey(SSL_CERT_ALIAS, privateKey, password.toCharArray(), chain);

        final Map<String, ServerSettings> connectors = serverConfigBean.getConnectors();
        // With no connector map, the keystore is updated but no configuration is saved.
        if (connectors != null) {
            // The copy holds the same ServerSettings objects as the map, so setting the password
            // on them changes the connectors that setConnectors then receives and save persists.
            final ArrayList<ServerSettings> serverSettings = new ArrayList<>(connectors.values());
            serverSettings.stream().filter(ServerSettings::isSsl).forEach(connector -> connector.setSslKeyPassword(password));
            serverConfigBean.setConnectors(serverSettings);
            serverConfigBean.save();
        }
        // Only the signed-certificate path consumed the temporary entry, so only it deletes the
        // request; a PKCS12 install keeps any pending request.
        if (key == null) {
            deleteCertificateRequest(SSL_CERT_ALIAS);
        }
    }

    /**
     * RDN order CN, OU, O, L, ST, C, email, phone; OU, L, ST and phone only when not blank.
     */
    private static X500Name buildSubject(CreateServerCertificateRequestDto form) {
        final X500NameBuilder nameBuilder = new X500NameBuilder(X500Name.getDefaultStyle());
        // CN, O, C and email are added without a blank check, unlike the optional parts, so blank
        // values go into the subject as given.
        nameBuilder.addRDN(BCStyle.CN, form.getCn());
        if (StringUtils.isNotBlank(form.getOu())) {
            nameBuilder.addRDN(BCStyle.OU, form.getOu());
        }
        nameBuilder.addRDN(BCStyle.O, form.getO());
        if (StringUtils.isNotBlank(form.getL())) {
            nameBuilder.addRDN(BCStyle.L, form.getL());
        }
        if (StringUtils.isNotBlank(form.getSt())) {
            nameBuilder.addRDN(BCStyle.ST, form.getSt());
        }
        nameBuilder.addRDN(BCStyle.C, form.getC());
        nameBuilder.addRDN(BCStyle.EmailAddress, form.getEmail());
        if (StringUtils.isNotBlank(form.getPhone())) {
            nameBuilder.addRDN(BCStyle.TELEPHONE_NUMBER, form.getPhone());
        }
        return nameBuilder.build();
    }
}
