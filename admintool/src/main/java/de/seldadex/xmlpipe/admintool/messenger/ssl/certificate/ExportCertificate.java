/*
 * Exports the server's SSL key entry under alias "tomcat" as a PKCS#12 download. The action reads
 * the password from ExportCertificateForm, then loads the certificate, its private key and its
 * chain from the injected keystore bean. It writes all three into an in-memory PKCS#12 stream. The
 * stream and a fixed file name go out as request attributes to the "export" forward. A missing
 * password leads to "failure", and a thrown exception or a failed request check leads to "all".
 */
package de.seldadex.xmlpipe.admintool.messenger.ssl.certificate;

import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.config.ISSLKeystoreBean;
import de.seldadex.xmlpipe.security.CryptoUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ExportCertificate extends AbstractListenerAction {

    /**
     * Source of the certificate, private key and chain; set once by the constructor and final
     * afterwards.
     */
    private final ISSLKeystoreBean _sslKeystoreBean;

    public ExportCertificate(ISSLKeystoreBean sslKeystoreBean) {
        _sslKeystoreBean = sslKeystoreBean;
    }

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {

        // The superclass processing runs before isRequestOk is consulted below.
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        final ExportCertificateForm form = (ExportCertificateForm) actionForm;

        if (isRequestOk()) {
            try {
                String password = form.getPassword();
                // An empty password is rejected before the keystore is touched, because the same
                // password unlocks the stored key and protects the exported file.
                if (password == null || password.equals("")) {
                    addError(getMessage(_messages_for_jsp_pmr,
                            "error.password.for.private.key.is.missing"));
                    return actionMapping.findForward("failure");
                }

                final X509Certificate certificate  = _sslKeystoreBean.getSslCertificate("tomcat");
                final PrivateKey privateKey = _sslKeystoreBean.getSslPrivateKey("tomcat", password.toCharArray());

                final X509Certificate[] chain = _sslKeystoreBean.getSslCertificateChain(certificate);

                final String fileName = "sslServerCertificate.p12";

                // The PKCS#12 bytes are kept only in memory and handed on wrapped in a
                // ByteArrayInputStream.
                final ByteArrayOutputStream out = new ByteArrayOutputStream();
                CryptoUtil.storePkcs12PrivateKey("tomcat", password, privateKey, chain, out);
                httpServletRequest.setAttribute("fileStream", new ByteArrayInputStream(out.toByteArray()));
                httpServletRequest.setAttribute("fileName", fileName);

                return actionMapping.findForward("export");
            } catch (Exception e) {
                // Any exception from the keystore calls or the PKCS#12 export ends here and
                // forwards to "all" with its message.
                addError(getMessage(e));
                return actionMapping.findForward("all");
            }
        } else {
            return actionMapping.findForward("all");
        }
    }

}
