/*
 * Shows the installed server certificate on a ServerCertificateForm. Its flow matches the export
 * view: clear all fields, load and parse the configured certificate bytes as X.509, then fill
 * issuer, subject, serials, validity dates and key info. It adds a validity flag and the
 * Base64-encoded certificate text. Load or parse failures add an error and stop early. Every path
 * forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.security.Certificate;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Administration for server certificates
 */
public class ShowServerCertificate extends AbstractListenerAction {


    /**
     * The X.509 factory is bound to the "BC" provider. Its initializer can throw, which is why the
     * constructor declares Exception.
     */
    private final CertificateFactory _certFactory = CertificateFactory.getInstance("X.509", "BC");
    private final CertificateUtility _certificateUtility;
    private final Certificate _certificate;

    public ShowServerCertificate(CertificateUtility certificateUtility,
                                 Certificate certificate) throws Exception {
        _certificateUtility = certificateUtility;
        _certificate = certificate;
    }

    @Override
    public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm,
                                 HttpServletRequest httpServletRequest,
                                 HttpServletResponse httpServletResponse) throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        ServerCertificateForm form = (ServerCertificateForm) actionForm;
        form.setIssuer("");
        form.setSubject("");
        form.setValidFrom("");
        form.setValidTo("");
        form.setSerialNum("");
        form.setSerialNumHex("");
        form.setCert("");
        form.setKeyPairInfo("");
        // The password is cleared to null here rather than to an empty string.
        form.setPassword(null);

        X509Certificate cert = null;
        try {
            final byte[] certBytes = listenerConfig.getServerCertificate().getCertificate();
            // The X.509 factory yields an X509Certificate, so the cast matches what it returns.
            cert = (X509Certificate) _certFactory.generateCertificate(new ByteArrayInputStream(certBytes));
        } catch (ListenerConfigException e) {
            addError(e);
            return actionMapping.findForward("all");
        } catch (Exception e) {
            // Any other failure while loading or parsing, not only a certificate parse error, is
            // reported as no certificate installed, without the exception message.
            addError("No server certificate is installed");
            return actionMapping.findForward("all");
        }

        if (cert == null) {
            addError("No server certificate is installed");
            return actionMapping.findForward("all");
        }
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd  HH:mm:ss z");
        form.setIssuer(cert.getIssuerX500Principal().toString());
        form.setSerialNum(cert.getSerialNumber().toString());
        form.setSerialNumHex(_certificateUtility.serialNr2String(cert.getSerialNumber()));
        form.setSubject(cert.getSubjectX500Principal().toString());
        form.setValidFrom(df.format(cert.getNotBefore()));
        form.setValidTo(df.format(cert.getNotAfter()));
        // Only the expiry date is compared with the current time. A certificate expiring one
        // second from now is flagged valid; one that expired a second ago is not.
        form.setValid(cert.getNotAfter().after(new Date()));
        form.setKeyPairInfo(
                _certificateUtility.getKeyAlgorithmInfo(cert)
        );
        try {

            // Encoding comes last. If it fails, an error is added, but every other field filled
            // above stays on the form.
            form.setCert(
                    _certificate.certificateBase64Encoded(cert)
            );
        } catch (Exception e) {
            addError(e);
            return actionMapping.findForward("all");
        }

        return actionMapping.findForward("all");

    }
}
