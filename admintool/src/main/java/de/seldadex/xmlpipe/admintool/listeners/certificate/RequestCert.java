package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.callalor.securelistener.administration.certs.CertRequest;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.KeyPairAlgorithm;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.messenger.transport.ISmtpSenderFactory;
import de.seldadex.xmlpipe.messenger.transport.SmtpSender;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 *
 * The action class for 'Send Certificate Request' page
 *
 */
public class RequestCert extends AbstractListenerAction {

    private static final String MAIL_SUBJECT = "Callalor XP - Request for new secure listener Certificate";

    /**
     * Both are injected through the setters below and must be set before a request is mailed. Only
     * the mail path reads them.
     */
    private IMessengerConfig _messengerConfig;
    private ISmtpSenderFactory _smtpSenderFactory;

    /**
     * Creates an instance of {@link RequestCert} to be used to request a new
     * certificate from a certificate authority.
     */
    public RequestCert() {
    }

    /**
     * Creates the certificate request and either mails it to the CA or
     * hands it to the page.
     */
    @Override
    public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm, HttpServletRequest httpServletRequest,
                                 HttpServletResponse httpServletResponse) throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest,
                httpServletResponse);
        RequestCertForm form = (RequestCertForm) actionForm;

        // When isRequestOk() is false, no certificate request is created and the 'all' forward is
        // used.
        if (isRequestOk()) {
            try {

                CertRequest certRequest = createListenerCertRequest(form);
                if (form.getSendToCA()) {
                    sendCertificateRequest(certRequest, form);
                    // set the variable mail with an empty String to inform
                    // the jsp that the certificate request is sent by mail
                    httpServletRequest.setAttribute("mail", "");
                } else {
                    // sets the certRequest and a copy with escaped
                    // line breaks, quotes and '=' for the page
                    StringBuffer tempText = new StringBuffer();
                    // The page text is the subject line, a blank line, then the request bytes
                    // decoded with the platform default charset.
                    tempText.append(createRequestSubject(form));
                    tempText.append("\n\n");
                    tempText.append(new String(certRequest.getRequest()));
                    form.setCertReq(tempText.toString());
                    // Must follow setCertReq(), because getFilteredCertReq() reads the value just
                    // stored and fails on null.
                    httpServletRequest.setAttribute("filteredCertRequest",
                            form.getFilteredCertReq());
                    // As with "mail" above, only the presence of the attribute matters to the
                    // page.
                    httpServletRequest.setAttribute("nomail", "");
                }
            } catch (Exception e) {
                // Any failure is shown as an error on the 'all' page instead of 'success'. This
                // includes a key pair name unknown to KeyPairAlgorithm and a mail error.
                addError(e);
                return actionMapping.findForward("all");
            }

            return actionMapping.findForward("success");
        }
        return actionMapping.findForward("all");

    }

    /**
     * Creates the certificate request from the form data using the listener configuration.
     */
    private CertRequest createListenerCertRequest(RequestCertForm form) throws ListenerConfigException {
        // valueOf() requires keyPair to match a KeyPairAlgorithm constant name exactly. Otherwise
        // it throws IllegalArgumentException, or NullPointerException for null.
        KeyPairAlgorithm keyPairAlgorithm = KeyPairAlgorithm.valueOf(form.getKeyPair());
        CertRequest cr = new CertRequest(form.getCn(), form.getOu(),
                form.getO(), form.getL(), form.getSt(), form.getC(),
                form.getEmail(), form.getPhone(), form.getFax(), form
                .getPassword(), keyPairAlgorithm.getAlgorithm(), keyPairAlgorithm.getLength().toString());
        cr = listenerConfig.createCertRequest(cr);

        return cr;
    }

    /**
     * Dump the certificate request to disk and return a java.io.File object to
     * it. The file is sent as mail attachment later on.
     *
     * @param certReq
     * @return File
     */
    private File writeCertificateRequestToDisk(CertRequest certReq)
            throws InstallCertException {
        // The file name comes from the common name with only blanks replaced: CN "my host" gives
        // <tmpdir>/req-my_host.csr.
        String tempDir = System.getProperty("java.io.tmpdir");
        String cn = certReq.getCn();

        // replace blanks with underscores in the file name
        File tmpRequest = new File(tempDir + File.separator + "req-"
                + cn.replace(' ', '_') + ".csr");
        // append=false, so an existing file of the same name is overwritten.
        try (FileOutputStream fos = new FileOutputStream(tmpRequest, false)) {
            fos.write(certReq.getRequest());
        } catch (IOException e) {
            // Wrapped as error 32011 with the I/O message as parameter. The original stack trace
            // is kept so logs point at the write.
            InstallCertException ce = new InstallCertException(
                    32011,
                    new String[]{e.getMessage()}, e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }

        return tmpRequest;
    }

    /**
     * Sends the certificate request by mail to the configured CA address.
     */
    private void sendCertificateRequest(CertRequest certReq,
                                        RequestCertForm form) throws InstallCertException {
        String fromAddress = null, smtpServer = null, centralService = null;
        try {
            fromAddress = _messengerConfig.getSmtpFromAddress();
            smtpServer = _messengerConfig.getSmtpServerHost();
            centralService = _messengerConfig.getCertificateRequestEmail();
        } catch (JAXBException e) {
            InstallCertException ce = new InstallCertException(
                    32008,
                    new String[]{e.getMessage()}, e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        }
        // All three settings must be non-empty. This is checked before the temp file is written,
        // so an error here leaves nothing on disk.
        if (fromAddress == null || fromAddress.length() == 0
                || smtpServer == null || smtpServer.length() == 0
                || centralService == null || centralService.length() == 0) {
            throw new InstallCertException(
                    32009,
                    "To send certificate request to CA you must configure 'eMail' and 'Default CA' before.");
        }

        // create message content!
        StringBuffer messageBody = new StringBuffer(
                "Request for new secure listener certificate from:\n\n");

        // The body lists the form fields in this fixed order. Locality and state are not included,
        // and a null field prints as "null".
        messageBody.append("Common name         : " + form.getCn() + "\n");
        messageBody.append("Organizational unit : " + form.getOu() + "\n");
        messageBody.append("Organization        : " + form.getO() + "\n");
        messageBody.append("Country             : " + form.getC() + "\n");
        messageBody.append("Email               : " + form.getEmail() + "\n");
        messageBody.append("Telephone           : " + form.getPhone() + "\n");
        messageBody.append("Fax                 : " + form.getFax() + "\n\n");
        messageBody.append("Sender              : " + fromAddress + "\n\n");

        messageBody.append(new String(certReq.getRequest()));

        // Written only after the configuration checks. The finally below deletes it whether or not
        // the mail was sent, and the delete result is ignored.
        File certRequestFile = writeCertificateRequestToDisk(certReq);
        // The sender implementation is chosen from the email entered in the form, not from the
        // configured from-address. Any failure is wrapped as error 32012.
        try {
            // Find out the SMTP implementation type to be used!
            SmtpSender smtpSender = _smtpSenderFactory.getSmtpSender(form
                    .getEmail());
            smtpSender
                    .sendMessage(centralService, MAIL_SUBJECT,
                            messageBody.toString(), certRequestFile);

        } catch (Exception e) {
            InstallCertException ce = new InstallCertException(
                    32012, new String[]{e
                    .getMessage()}, e.getMessage());
            ce.setStackTrace(e.getStackTrace());
            throw ce;
        } finally {
            certRequestFile.delete();
        }
    }

    /**
     * Creates subject string to build the certificate request
     *
     * @param form
     *            the related form
     * @return the subject
     */
    private StringBuffer createRequestSubject(RequestCertForm form) {
        StringBuffer subject = new StringBuffer();
        subject.append("CN=\"" + form.getCn() + "\", ");
        subject.append("OU=\"" + form.getOu() + "\", ");
        subject.append("O=\"" + form.getO() + "\", ");
        if (form.getL() != null && form.getL().length() > 0) {
            subject.append("L=\"" + form.getL() + "\", ");
        }
        if (form.getSt() != null && form.getSt().length() > 0) {
            subject.append("ST=\"" + form.getSt() + "\", ");
        }
        subject.append("C=\"" + form.getC() + "\", ");
        subject.append("E=\"" + form.getEmail() + "\"");

        return subject;
    }

    /**
     * Method injection. See {@link #_messengerConfig}.
     */
    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        this._messengerConfig = messengerConfig;
    }

    /**
     * Method injection. See {@link #_smtpSenderFactory}.
     */
    public void setSmtpSenderFactory(ISmtpSenderFactory smtpSenderFactory) {
        this._smtpSenderFactory = smtpSenderFactory;
    }

}
