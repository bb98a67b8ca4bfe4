/*
 * Generates a fresh key pair for the SSL entry "tomcat" and builds a signed certificate request
 * for it. The request is either mailed to a configured central address or shown on the page.
 * execute first probes the keystore, then picks algorithm and key length from the form's key-pair
 * option. It builds the request from the form's name fields and stores the private key as the
 * temporary entry under the same alias, with a self-signed placeholder certificate and the form
 * password. InstallCertificate later reads that temporary entry back when a signed certificate
 * arrives without its own key. Mailing writes the DER request to a temporary file as an attachment
 * and deletes it afterwards.
 */
package de.seldadex.xmlpipe.admintool.messenger.ssl.certificate;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.activation.IActivationControl;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.ISSLKeystoreBean;
import de.seldadex.xmlpipe.messenger.transport.ISmtpSenderFactory;
import de.seldadex.xmlpipe.messenger.transport.SmtpSender;
import de.seldadex.xmlpipe.security.Certificate;
import de.seldadex.xmlpipe.security.CertificateRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Action class to create an SSL certificate request and either send it to the
 * central certificate service or show it.
 *
 */
public class RequestCert extends XmlPipeAction {
    /**
     * Request attribute holding form.getFilteredCertReq(); set only when the request is shown on
     * the page.
     */
    private static final String REQ_ATTR_FILTERED_CERT_REQUEST = "filteredCertRequest";

    /**
     * Attribute under which the whole form is placed on the request, only on the show-on-page
     * path.
     */
    private static final String REQ_ATTR_FORM = "request_sslcert";

    private static final String MAIL_SUBJECT_TOMCAT_SSL = "Callalor XP - Request for new Tomcat SSL Certificate";

    private ISSLKeystoreBean _keystoreBean;
    private IActivationControl _activationControl;
    private ISmtpSenderFactory _smtpSenderFactory;
    private IMessengerConfig _messengerConfig;
    /**
     * Project type from the security package, not java.security.cert.Certificate; used here to
     * generate key pairs and self-signed certificates.
     */
    private Certificate _certificate;

    public RequestCert() {
        super();
    }

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {

        super.execute(actionMapping, actionForm, request, response);

        RequestCertForm form = (RequestCertForm) actionForm;

        // remember password
        String password = form.getPassword();

        try {
            // Called only as a probe: a NullPointerException is taken as "no SSL connector", and
            // the user goes to "nossl" before any key is generated.
            _keystoreBean.getSslCertificate("tomcat");
        } catch (NullPointerException ne) {
            addError(getMessage(_messages_for_jsp_pmr, "no_connector_with_ssl"));
            return actionMapping.findForward("nossl");
        }
        if (isRequestOk()) {
            try {
                // create key pair and certificate request
                KeyPairAlgorithm keyPairAlgorithm = KeyPairAlgorithm.valueOf(form.getKeyPair());
                KeyPair keyPair = _certificate.generateKeyPair(keyPairAlgorithm.getAlgorithm(),
                        keyPairAlgorithm.getLength());
                // The request is built before the key pair is stored, so an InstallCertException
                // while building leaves the keystore unchanged.
                CertificateRequest certRequest = createCertificateRequest(keyPair, form);
                // store private key and selfsigned certificate on keystore
                storeKeyPair("tomcat", password, keyPair, form);
                // either mail the request to the CA or show it on the page
                if (form.getSendToCA()) {
                    // Runs after storeKeyPair, so the temporary key is already stored even if
                    // sending fails.
                    sendCertificateRequest(certRequest, form);
                    // The empty "mail" or "nomail" attribute only marks which path was taken for
                    // the success page.
                    request.setAttribute("mail", "");
                } else {
                    // The on-page text is the subject, a blank line, then the PEM block.
                    StringBuffer tempText = new StringBuffer();
                    tempText.append(certRequest.getSubject());
                    tempText.append("\n\n");
                    tempText.append(certRequest.getPEM());
                    form.setCertReq(tempText.toString());
                    request.setAttribute("nomail", "");
                    request.setAttribute(REQ_ATTR_FILTERED_CERT_REQUEST, form.getFilteredCertReq());
                    request.setAttribute(REQ_ATTR_FORM, form);
                }
            } catch (InstallCertException e) {
                // Both caught failure kinds report the error and forward to "all" instead of
                // "success".
                addError(e);
                return actionMapping.findForward("all");
            } catch (GeneralSecurityException e) {
                addError(e);
                return actionMapping.findForward("all");
            }
            return actionMapping.findForward("success");
        } else
            return actionMapping.findForward("all");
    }

    private CertificateRequest createCertificateRequest(KeyPair keyPair, RequestCertForm form)
            throws InstallCertException {
        CertificateRequest certificateRequest = null;
        try {

            // Subject order is CN, OU, O, then L and ST, C, email and telephone. L, ST and
            // telephone are added only when not blank; the other fields are added as given.
            X500NameBuilder nameBuilder = new X500NameBuilder(X500Name.getDefaultStyle());
            nameBuilder.addRDN(BCStyle.CN, form.getCn()); // Common Name
            nameBuilder.addRDN(BCStyle.OU, form.getOu());
            nameBuilder.addRDN(BCStyle.O, form.getO());
            if (StringUtils.isNotBlank(form.getL()))    // Locality
                nameBuilder.addRDN(BCStyle.L, form.getL());
            if (StringUtils.isNotBlank(form.getSt()))   // State
                nameBuilder.addRDN(BCStyle.ST, form.getSt());
            nameBuilder.addRDN(BCStyle.C, form.getC());
            nameBuilder.addRDN(BCStyle.EmailAddress, form.getEmail());
            if (StringUtils.isNotBlank(form.getPhone()))
                nameBuilder.addRDN(BCStyle.TELEPHONE_NUMBER, form.getPhone());
            X500Name subject = nameBuilder.build();

            // Without the form flag the map stays null and the request carries no extensions.
            Map<String, String> extensions = null;
            if (form.getExtensions())
            	extensions = buildExtensions();

            // sign the request using the private key
            certificateRequest = new CertificateRequest(subject, extensions, keyPair.getPublic(), keyPair.getPrivate());

        } catch (GeneralSecurityException | OperatorCreationException e) {
            // Wraps the cause as code 32013, passing its message as argument and text. Copying the
            // stack trace keeps the original failure location in logs; the same pattern repeats
            // for codes 32011, 32008 and 32012.
            InstallCertException ce = new InstallCertException(32013, new String[]{e.getMessage()}, e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }

        return certificateRequest;
    }

    private Map<String, String> buildExtensions() {
        // Three fixed keys carry the product version, a test flag and the certificate type "ssl".
        Map<String, String> extensions = new HashMap<String, String>(3);
        extensions.put("1.3.6.1.4.1.14136.3.1", Constants.getXP_VERSION());
        // The test flag inverts the license state: "false" when licensed, "true" otherwise; the
        // mail body reports the same value.
        String testValue = _activationControl.isLicensed() ? "false" : "true";
        extensions.put("1.3.6.1.4.1.14136.3.2", testValue);
        extensions.put("1.3.6.1.4.1.14136.3.3", "ssl");

        return extensions;
    }

    /**
     * Writes CSR to a temporary file.
     *
     * @param certReq the request to write
     * @return the written file
     * @throws InstallCertException when writing fails
     */
    private File writeCertificateRequestToDisk(CertificateRequest certReq)
            throws InstallCertException {

        String tempDir = System.getProperty("java.io.tmpdir");

        String cn = certReq.getSubjectCN();

        // Spaces and both slash kinds in the CN become underscores, e.g. CN "web host/a" gives
        // "req-web_host_a.csr".
        String fileNamePart = cn.replace(' ', '_').replace('/', '_').replace('\\', '_');

        File tmpRequest = new File(tempDir + File.separator + "req-" + fileNamePart + ".csr");

        // false opens the file for overwriting, so an earlier file for the same CN is replaced.
        try (FileOutputStream fos = new FileOutputStream(tmpRequest, false)) {
            fos.write(certReq.getDER());
        } catch (IOException e) {
            InstallCertException ce = new InstallCertException(32011, new String[]{e.getMessage()}, e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }

        return tmpRequest;
    }

    /**
     * Sends a certificate request to the central service
     *
     * @param certReq
     * @param form
     * @throws InstallCertException when the mail settings are incomplete or sending fails
     */
    private void sendCertificateRequest(CertificateRequest certReq, RequestCertForm form)
            throws InstallCertException, IOException {

        String fromAddress;
        String smtpServer;
        String centralService;

        // Reading these settings may throw JAXBException, which is rethrown as code 32008.
        try {
            fromAddress = _messengerConfig.getSmtpFromAddress();

            smtpServer = _messengerConfig.getSmtpServerHost();

            centralService = _messengerConfig.getCertificateRequestEmail();
        } catch (JAXBException e) {
            InstallCertException ce = new InstallCertException(32008, new String[]{e.getMessage()}, e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }

        // All three settings must be non-empty; otherwise nothing is written or sent and code
        // 32009 is raised.
        if (fromAddress == null || fromAddress.length() == 0 || smtpServer == null || smtpServer.length() == 0
                || centralService == null || centralService.length() == 0) {
            throw new InstallCertException(32009,
                    "To send certificate request to CA you must configure 'eMail' and 'Default CA' before.");
        }

        // The body lists the form fields, sender, version, test flag and type, followed by the PEM
        // request; the DER form travels as the attachment.
        StringBuffer messageBody = new StringBuffer("Request for new certificate from:\n\n");
        messageBody.append("Common Name         : " + form.getCn() + "\n");
        messageBody.append("Organizational unit : " + form.getOu() + "\n");
        messageBody.append("Organization        : " + form.getO() + "\n");
        messageBody.append("Country             : " + form.getC() + "\n");
        messageBody.append("Email               : " + form.getEmail() + "\n");
        messageBody.append("Telephone           : " + form.getPhone() + "\n");
        messageBody.append("Fax                 : " + form.getFax() + "\n\n");
        messageBody.append("Sender              : " + fromAddress + "\n\n");
        messageBody.append("XP Version          : " + Constants.getXP_VERSION() + "\n");
        messageBody.append("Test Version        : " + !_activationControl.isLicensed() + "\n");
        messageBody.append("Certificate Typ     : ssl\n\n");
        messageBody.append(certReq.getPEM());

        // Written only after the settings check, so the temporary file exists only for sending.
        File certRequestFile = writeCertificateRequestToDisk(certReq);

        try {
            // The sender is obtained with the form's email address; the recipient is the
            // configured central address.
            SmtpSender smtpSender = _smtpSenderFactory.getSmtpSender(form.getEmail());
            smtpSender.sendMessage(centralService, MAIL_SUBJECT_TOMCAT_SSL, messageBody.toString(), certRequestFile);
        } catch (Exception e) {
            InstallCertException ce = new InstallCertException(32012, new String[]{e.getMessage()}, e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        } finally {
            // In finally, the temporary file is removed whether sending succeeds or throws.
            certRequestFile.delete();
        }
    }

    /**
     * Store the private key of the given key pair with a self-signed certificate in the keystore under alias localID.
     *
     * @param localID alias of the key entry
     * @param keyPair pair to store
     * @throws GeneralSecurityException On keystore access failures
     */
    private void storeKeyPair(String localID, String password, KeyPair keyPair, RequestCertForm form)
            throws GeneralSecurityException, OperatorCreationException {

        // The placeholder certificate's name uses only CN, OU, O and C, fewer fields than the
        // request subject.
        X500NameBuilder nameBuilder = new X500NameBuilder(X500Name.getDefaultStyle());
        nameBuilder.addRDN(BCStyle.CN, form.getCn()); // Common Name
        nameBuilder.addRDN(BCStyle.OU, form.getOu());
        nameBuilder.addRDN(BCStyle.O, form.getO());
        nameBuilder.addRDN(BCStyle.C, form.getC());
        X500Name issuer = nameBuilder.build();

        PublicKey publicKey = keyPair.getPublic();
        PrivateKey privateKey = keyPair.getPrivate();

        // Self-signed with the new private key so the key can be stored with a certificate;
        // InstallCertificate.verifyPublicKey later compares a signed certificate's public key with
        // this temporary chain.
        X509Certificate selfCert = _certificate.createSelfSignedCertificate(issuer, publicKey, privateKey);
        // The form password protects this temporary entry, and InstallCertificate must be given
        // the same password to read it back.
        _keystoreBean.addTempPrivateKey(localID, privateKey, password.toCharArray(), selfCert);
    }

    /**
     * @param actionKeystore The actionKeystore to set.
     */
    public void setKeystore(ISSLKeystoreBean actionKeystore) {
        this._keystoreBean = actionKeystore;
    }

    public void setActivationControl(IActivationControl activationControl) {
        this._activationControl = activationControl;
    }

    public void setSmtpSenderFactory(ISmtpSenderFactory smtpSenderFactory) {
        this._smtpSenderFactory = smtpSenderFactory;
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        this._messengerConfig = messengerConfig;
    }

    public void setCertificate(Certificate certificate) {
        this._certificate = certificate;
    }

}
