/*
 * Shows one certificate of a partner in RequestCertForm and puts the partner's certificate list in
 * the session for selection. After checking the localID parameter, it fills the session lists,
 * picks the requested or the default certificate and fills the form through RequestCertUtility.
 * When "new" is present and not "false" and no certificate ID resolves to a non-blank value, the
 * form is reset and a blank entry is prepended to the session lists. Every path forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.admintool.RequestCertUtility;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;

import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowRequestCert extends XmlPipeCertificateAction {
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        super.execute(mapping, form, request, response);

        RequestCertForm requestCertForm = (RequestCertForm) form;

        String localId = request.getParameter(REQ_PARAM_LOCAL_ID);

        HttpSession session = request.getSession();

        if (localId == null || localId.length() == 0) {
            addError(getMessage(_messages_for_jsp_pmr, "missing.local.id"));
            return mapping.findForward("all");
        }

        // Not guarded, so a failing lookup leaves execute with its exception.
        ICppPartner profile = profiles.getProfileForLocalId(localId);
        // Must run before addEmptyCert, which prepends to the lists that this call stores in the
        // session.
        int certCount = setPartnerCertificates(profile, session);

        if (certCount == 0) {
            addError(getMessage(_messages_for_jsp_pmr, "no.certificate.for.partner.installed",
                    profile.getDisplayName()));
            return mapping.findForward("all");
        }

        String paramNew = request.getParameter(REQ_PARAM_NEW);
        String certRefId = request.getParameter(REQ_PARAM_SELECTED_CERT_REF_ID);

        X509Certificate cert = null;
        try {
            // Only a missing parameter falls back to the default; an empty "selectedCertRefId"
            // stays "".
            if (certRefId == null) {
                certRefId = profile.getDefaultCertRefId();
            }

            if (certRefId != null) {
                cert = profile.getX509Certificate(certRefId);
                requestCertUtility.fillRequestCetBean(cert, requestCertForm);
            }
        } catch (Exception x) {
            // Reports only when the lookup returned a certificate, which means filling the form
            // failed. A failed lookup leaves cert null, and no error is added here.
            if (cert != null) {
                addError("The certificate with id '" + certRefId + "' could not be shown: " + x.getMessage());
            }
            cert = null;
        }

        // For example, with new="true", no selectedCertRefId and no default ID, the else branch
        // runs. With "new" absent, the chosen ID is checked again below.
        if (paramNew == null || FALSE.equals(paramNew) || (certRefId != null && !certRefId.trim().equals(""))) {
            requestCertForm.setSelectedCertRefId(certRefId);
            final X509Certificate x509Cert;

            try {
                // Both a thrown exception and a null result end in the same "not installed" error.
                x509Cert = profile.getX509Certificate(certRefId);
            } catch (Exception y) {
                addError("No certificate with id '" + certRefId + "' is installed.");
                return mapping.findForward("all");
            }

            if (x509Cert == null) {
                addError("No certificate with id '" + certRefId + "' is installed.");
                return mapping.findForward("all");
            }
        } else {
            requestCertForm.reset();
            addEmptyCert(session);
        }

        return mapping.findForward("all");
    }

    /**
     * The overriding setters below store into these fields, not into the base class's _profiles
     * and _requestCertUtility.
     */
    private IProfiles profiles;
    private RequestCertUtility requestCertUtility;

    @Override
    public void setRequestCertUtility(RequestCertUtility requestCertUtility) {
        this.requestCertUtility = requestCertUtility;
    }

    @Override
    public void setProfiles(IProfiles profiles) {
        this.profiles = profiles;
    }
}
