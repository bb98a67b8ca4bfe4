/*
 * Struts action that lets a user download one certificate from a partner profile, either as the
 * DER-encoded public certificate or as a PKCS#12 bundle holding the private key and its chain. The
 * branch is chosen by which of the two request parameters is present, and the certificate check
 * wins if both are sent. Both branches look up the partner by the form's local ID and use the
 * selected certificate reference. On success they hand the file bytes and file name to the
 * "export" forward as request attributes; on any failure they go to "failure". The profiles
 * repository must be set through setProfiles before execute runs.
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.security.CryptoUtil;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action exports a certificate of the given partner according to the desired procedure.
 */

public class ExportPartnerCertificate extends XmlPipeAction {

    /*
     * The logging instance used for logging.
     */

    private static final Log _log = LogFactory.getLog("Messenger.ExportPartnerCertificate");
    /*
     * The request parameter present when the certificate is to be exported.
     */

    private static final String REQ_PARAM_EXPORT_CERT = "export_cert.x";
    /*
     * The request parameter present when the private key is to be exported.
     */

    private static final String REQ_PARAM_EXPORT_KEY = "export_key.x";

    /**
     * The profiles repository.
     */

    private IProfiles _profiles;

    /**
     * Checks which procedure is to be made and exports the certificate.
     *
     * @see Action#execute(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)
     */

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
        // Retrieve the actual form instance from the actionForm variable.
        ExportCertificateForm form = (ExportCertificateForm) actionForm;

        String localID = form.getLocalID();
        ICppPartner partner = _profiles.getProfileForLocalId(localID);
        // The same reference selects the certificate, the private key and the alias in both
        // branches.
        String certRefId = form.getSelectedCertRefId();

        // Export the certificate of the partner.

        if (httpServletRequest.getParameter(REQ_PARAM_EXPORT_CERT) != null) {
            try {
                // A missing or empty reference goes to "failure" without adding any error message.
                if (certRefId == null || certRefId.length() == 0) {
                    return actionMapping.findForward("failure");
                }

                // Retrieve the specified certificate.
                X509Certificate cert = null;
                try {
                    // Any lookup exception, whatever its cause, is reported as the certificate not
                    // being installed.
                    cert = partner.getX509Certificate(certRefId);
                } catch (Exception e) {
                    addError("No certificate with id '" + certRefId + "' is installed.");
                    return actionMapping.findForward("failure");
                }
                String certAlias = partner.buildAliasForPartnerCertificate(cert);
                // The download name is the partner's alias for this certificate plus ".der", so an
                // alias "abc" gives "abc.der".
                String fileName = certAlias;
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                String suffix = ".der";

                // getEncoded yields the DER encoding, which matches the ".der" suffix.
                out.write(cert.getEncoded());

                // The export forward receives the bytes and file name only through these two
                // request attributes.
                httpServletRequest.setAttribute("fileStream", new ByteArrayInputStream(out.toByteArray()));
                httpServletRequest.setAttribute("fileName", fileName + suffix);
                return actionMapping.findForward("export");

            } catch (Exception e) {
                // This catch covers alias building, encoding and stream errors; the lookup failure
                // above is handled before it.
                _log.error("could not export partner certificate", e);
                addError(getMessage(e));
                return actionMapping.findForward("failure");
            }

        }
        // Export the private key of the partner.
        else if (httpServletRequest.getParameter(REQ_PARAM_EXPORT_KEY) != null) {
            try {
                if (certRefId == null || certRefId.length() == 0) {
                    return actionMapping.findForward("failure");
                }
                // The form setter trims the password, so input made only of spaces arrives as ""
                // and is rejected below.
                String password = form.getPassword();

                if (password == null || password.equals("")) {
                    addError(getMessage(_messages_for_jsp_pmr, "error.password.for.private.key.is.missing"));
                    return actionMapping.findForward("failure");
                }

                X509Certificate certificate = null;
                SignCertInfo privateKey = null;

                try {
                    certificate = partner.getX509Certificate(certRefId);
                    // If either the certificate or the private key lookup throws, the user gets
                    // the same not-installed error.
                    privateKey = partner.getPrivateKey(certRefId);
                } catch (Exception e) {
                    addError("No certificate with id '" + certRefId + "' is installed.");
                    return actionMapping.findForward("failure");
                }

                String certAlias = partner.buildAliasForPartnerCertificate(certificate);
                // The password stored for this alias is what the user's entry is compared against.
                String privateKeyPassword = partner.getPrivateKeyPassword(certAlias);
                String fileName = certAlias + ".p12";
                ByteArrayOutputStream out = new ByteArrayOutputStream();

                // The comparison is exact and case-sensitive, and it runs before the keystore is
                // built, so a wrong password never produces a file.
                if (!password.equals(privateKeyPassword)) {
                    addError(getMessage(_messages_for_jsp_pmr, "error.wrong.password"));
                    return actionMapping.findForward("failure");
                }
                // The bundle is protected with the stored password, which at this point equals the
                // one the user typed.
                CryptoUtil.storePkcs12PrivateKey(certAlias, privateKeyPassword, privateKey.getPrivateKey(), privateKey
                        .getCertificateChain(), out);

                httpServletRequest.setAttribute("fileStream", new ByteArrayInputStream(out.toByteArray()));
                httpServletRequest.setAttribute("fileName", fileName);
                return actionMapping.findForward("export");

            } catch (Exception e) {
                e.printStackTrace();
                addError(getMessage(e));
                return actionMapping.findForward("failure");
            }

        }
        // Reached only when neither export parameter was submitted.
        return actionMapping.findForward("all");
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }
}
