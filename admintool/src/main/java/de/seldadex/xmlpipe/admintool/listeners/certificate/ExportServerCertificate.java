/*
 * Offers the secure listener's server certificate with its key as a downloadable
 * "secureListener.p12" file. It first checks that a server certificate is installed, then exports
 * it protected by the password from the form. It decodes the returned Base64 bytes and passes the
 * decoded stream and file name as request attributes to the "export" forward. Every other path
 * forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.callalor.securelistener.administration.certs.Certificate;
import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;

import java.io.ByteArrayInputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.bouncycastle.util.encoders.Base64;

/**
 * Export the secure listener's server certificate as a PKCS#12 file.
 */
public class ExportServerCertificate extends AbstractListenerAction {

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest,
                httpServletResponse);
        ExportServerCertificateForm form = (ExportServerCertificateForm) actionForm;
        if (isRequestOk()) {
            try {
                // check for an installed server certificate
                Certificate serverCertificate = listenerConfig.getServerCertificate();
                // A null certificate object and null or empty certificate bytes are treated alike:
                // the action forwards to "all" without any message.
                byte certArray[] = (serverCertificate == null) ? null : serverCertificate.getCertificate();
                if (certArray == null || certArray.length == 0) {
                    return actionMapping.findForward("all");
                }
                // Get and convert keys
                String password = form.getPassword();
                // The bytes returned here are decoded as Base64 before streaming.
                byte[] keyArray = listenerConfig.exportServerCertificate(password);

                // Provide for download
                httpServletRequest.setAttribute("fileStream",
                        new ByteArrayInputStream(Base64.decode(keyArray)));
                httpServletRequest.setAttribute("fileName",
                        "secureListener.p12");
                return actionMapping.findForward("export");
            } catch (Exception e) {
                // Any failure, including a Base64 decoding error, is turned into message text and
                // the page is shown again through "all".
                this.addError(getMessage(e));
                return actionMapping.findForward("all");
            }
        } else {
            return actionMapping.findForward("all");
        }
    }
}
