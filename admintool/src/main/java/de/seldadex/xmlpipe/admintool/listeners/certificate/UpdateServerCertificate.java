/*
 * Installs a new server certificate from the submitted ServerCertificateForm. A private-key
 * password is required first. In Base64 mode the pasted text is normalised by
 * Certificate.formatBASE64Cert and installed as a one-element chain. Otherwise the uploaded files
 * are handed to SecurityFileReader, and the first returned object supplies a certificate chain and
 * private key. Both overloads of installCertificate store the signer certificates as server CA
 * certificates first, then the end-entity server certificate, then restart the listener services.
 */
package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.callalor.securelistener.administration.certs.ServerCertificate;
import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.security.Certificate;
import de.seldadex.xmlpipe.security.SecurityFileReader;

import java.io.IOException;
import java.io.InputStream;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.bouncycastle.util.encoders.Base64;

public class UpdateServerCertificate extends AbstractListenerAction {

    @Override
    public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm,
                                 HttpServletRequest httpServletRequest,
                                 HttpServletResponse httpServletResponse) throws Exception {


        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
        ServerCertificateForm form = (ServerCertificateForm) actionForm;


        // The whole install is skipped when isRequestOk() is false; the page then just renders via
        // "all".
        if (isRequestOk()) {

            final String password = form.getPassword();

            // A missing or empty password stops processing before any file is read, and forwards
            // to "all" rather than "failure".
            if (password == null || password.equals("")) {
                addError(getMessage(_messages_for_jsp_pmr, "error.password.for.private.key.is.missing"));
                return actionMapping.findForward("all");
            }


            try {
                // In this branch the pasted text's bytes are installed with the password and no
                // separate private key. The chain has one element, so no CA certificate is stored.
                if (form.getBase64()) {
                    String encodedCert = form.getCert();
                    encodedCert = Certificate.formatBASE64Cert(encodedCert);
                    installCertificate(new byte[][]{encodedCert.getBytes()}, password);
                } else {
                    InputStream v1DERCert = null;
                    String fileName = null;
                    InputStream v2Exchange = null;
                    // Either upload may be absent. Its stream, and for the first file its name,
                    // then stays null when passed to the reader.
                    if (form.getUploadFile() != null) {
                        v1DERCert = form.getUploadFile().getInputStream();
                        fileName = form.getUploadFile().getFileName();
                    }
                    if (form.getUploadFile2() != null) {
                        v2Exchange = form.getUploadFile2().getInputStream();
                    }
                    // The list starts empty, so a reader returning nothing falls into the zero
                    // case below.
                    List<Object> securities = new ArrayList<>(0);
                    try {
                        securities = new SecurityFileReader().getSecurityObjects(fileName, v1DERCert, password, v2Exchange);
                    } catch (IOException e) {
                        addError(getMessage(_messages_for_jsp_pmr, "error.while.reading.file", getMessage(e)));
                        // Read failures, whether I/O or the project's SecurityException, forward
                        // to "failure" with the localized message.
                        return actionMapping.findForward("failure");
                    } catch (de.seldadex.xmlpipe.security.SecurityException e) {
                        addError(getMessage(_messages_for_jsp_pmr, "error.while.reading.file", getMessage(e)));
                        return actionMapping.findForward("failure");
                    }

                    // When the reader returns no objects, nothing is installed and an install
                    // error is reported.
                    switch (securities.size()) {
                        case 0:
                            throw new IllegalStateException("No certificate found in the uploaded files");
                        default:
                            // Each element is expected to be an Object array holding the
                            // certificate chain at index 0 and the private key at index 1. Only
                            // the first element is installed, and any later ones are ignored.
                            Object security[] = (Object[]) securities.get(0);
                            installCertificate((java.security.cert.Certificate[]) security[0], (PrivateKey) security[1], password);
                    }
                }
                // The success message is only set when every install step, including the service
                // restart, completed without throwing.
                setSuccess(getMessage(_messages_for_jsp_pmr, "cert.installed.successfully"));
            } catch (Exception e) {
                // This also catches the IllegalStateException from the empty case and any
                // ListenerConfigException from installing, and reports them as install errors.
                addError(getMessage(_messages_for_jsp_pmr, "error.while.installing.certificate", getMessage(e)));
                return actionMapping.findForward("failure");
            }
        }

        return actionMapping.findForward("all");

    }


    /**
     * The loop runs from the last element down to index 1, so signers are stored before the leaf.
     * With three entries it installs [2], then [1], then [0] as the server certificate. One entry
     * skips the loop.
     */
    private void installCertificate(byte[][] encoded, String password) throws
            ListenerConfigException {

        //store signer first
        for (int i = encoded.length; i > 1; i--) {
            listenerConfig.installServerCACertificate(new de.callalor.securelistener.administration.certs.Certificate(encoded[i - 1]));
        }
        //store certificate
        listenerConfig.installServerCertificate(new ServerCertificate(encoded[0], password));
        // restart services to apply the new certificate
        listenerConfig.restartServices();
    }

    /**
     * This keeps the same order as the byte-array overload, with CA certificates DER-encoded
     * through getEncoded before they are wrapped.
     */
    private void installCertificate(java.security.cert.Certificate[] certificateChain, PrivateKey privateKey, String password) throws
            ListenerConfigException, CertificateEncodingException {

        //store signer first
        for (int i = certificateChain.length; i > 1; i--) {
            listenerConfig.installServerCACertificate(new de.callalor.securelistener.administration.certs.Certificate(certificateChain[i - 1].getEncoded()));
        }
        //store certificate
        java.security.cert.Certificate cert = certificateChain[0];
        // The certificate and the private key are both passed as Base64 of their encoded bytes,
        // together with the password.
        listenerConfig.installServerCertificate(new ServerCertificate(Base64.encode(cert.getEncoded()), Base64.encode(privateKey.getEncoded()), password));
        // restart services to apply the new certificate
        listenerConfig.restartServices();
    }


}
