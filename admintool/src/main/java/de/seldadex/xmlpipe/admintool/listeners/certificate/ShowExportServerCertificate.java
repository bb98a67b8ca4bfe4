/*
 * Renders the installed server certificate's details into an ExportServerCertificateForm for
 * display. Each form field is first blanked. Then the raw certificate bytes are read from the
 * listener configuration and parsed as X.509. Only a successful parse fills issuer, subject,
 * serial number (decimal and via CertificateUtility), validity dates and key algorithm info. Every
 * outcome, error or success, forwards to "all", so the page is shown either way, with empty fields
 * when loading fails.
 */
package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowExportServerCertificate extends AbstractListenerAction {

    private static final String SESSION_ATTR_DISPLAYNAME = "displayName";
    /**
     * Parsing uses the "BC" security provider. Field initializers run inside the constructor, so a
     * missing provider surfaces as the checked exception the constructor declares.
     */
    private final CertificateFactory _certFactory = CertificateFactory.getInstance("X.509", "BC");
    private final CertificateUtility _certificateUtility;

    /**
     * The constructor body only stores the utility; the "throws Exception" exists for the
     * certificate factory initializer above.
     */
    public ShowExportServerCertificate(CertificateUtility certificateUtility) throws Exception {
        _certificateUtility = certificateUtility;
    }


    @Override
    public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm,
                                 HttpServletRequest httpServletRequest,
                                 HttpServletResponse httpServletResponse) throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        ExportServerCertificateForm form = (ExportServerCertificateForm) actionForm;
        // The display name session attribute is reset to an empty string on every request.
        httpServletRequest.getSession().setAttribute(SESSION_ATTR_DISPLAYNAME, "");

        // All fields are cleared before loading, so a failed load never shows values left on the
        // form from an earlier request.
        form.setIssuer("");
        form.setSubject("");
        form.setValidFrom("");
        form.setValidTo("");
        form.setSerialNum("");
        form.setSerialNumHex("");
        form.setKeyPairInfo("");
        form.setPassword("");

        X509Certificate cert = null;
        try {
            final byte[] certBytes = listenerConfig.getServerCertificate().getCertificate();
            cert = (X509Certificate) _certFactory.generateCertificate(new ByteArrayInputStream(certBytes));
        } catch (ListenerConfigException e) {
            // A configuration failure is reported as-is, and the page renders with the blank
            // fields.
            addError(e);
            return actionMapping.findForward("all");
        } catch (CertificateException e) {
            // A parse failure is shown as "no certificate installed" with the parser's message
            // appended.
            addError("No server certificate is installed " + e.getMessage());
            return actionMapping.findForward("all");
        }

        // This guards a null result from the factory, which the two catches above do not cover.
        if (cert == null) {
            addError("No server certificate is installed");
            return actionMapping.findForward("all");
        }
        // The pattern gives year, abbreviated month name, day, two spaces, then 24-hour time and
        // time zone; month names follow the JVM default locale.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd  HH:mm:ss z");
        form.setIssuer(cert.getIssuerX500Principal().toString());
        form.setSerialNum(cert.getSerialNumber().toString());
        // The same serial number is shown twice: in decimal on the line above and in the utility's
        // own string form here.
        form.setSerialNumHex(_certificateUtility.serialNr2String(cert.getSerialNumber()));
        form.setSubject(cert.getSubjectX500Principal().toString());
        form.setValidFrom(df.format(cert.getNotBefore()));
        form.setValidTo(df.format(cert.getNotAfter()));
        form.setKeyPairInfo(
                _certificateUtility.getKeyAlgorithmInfo(cert)
        );

        return actionMapping.findForward("all");

    }
}
