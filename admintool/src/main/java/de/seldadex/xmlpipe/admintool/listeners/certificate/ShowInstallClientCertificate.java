/*
 * Prepares the form for installing a client certificate for a remote partner. init resets the form
 * flags and the certificate text and puts an empty partner list into the session. Non-blank
 * request parameters then preselect the partner local ID and the import type. Last, all remote
 * profiles are scanned, and those with at least one certificate alias are published to the session
 * as label/value pairs for a selection list.
 */
package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.seldadex.xmlpipe.admintool.LabelValueBean;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowInstallClientCertificate extends XmlPipeAction {
    private IProfiles _profiles;
    public static final String REQ_PARAM_REMOTE_LOCALID = "remoteLocalID";
    public static final String REQ_PARAM_IMPORT_TYPE = "importType";

    @Override
    public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm,
                                 HttpServletRequest httpServletRequest,
                                 HttpServletResponse httpServletResponse) throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        HttpSession session = httpServletRequest.getSession();
        InstallClientCertificateForm form = (InstallClientCertificateForm) actionForm;
        // init is called after super.execute and reads the inherited _httpServletRequest. It makes
        // sure "remotePartners" is always present, even if the lookup below fails.
        init(form);


        String remoteLocalID = httpServletRequest.getParameter(REQ_PARAM_REMOTE_LOCALID);
        // Blank or whitespace-only values leave the form unchanged; a value that passes the check
        // is stored untrimmed.
        if (remoteLocalID != null && !remoteLocalID.trim().equals("")) {
            form.setRemotePartnerLocalId(remoteLocalID);
        }

        String importType = httpServletRequest.getParameter(REQ_PARAM_IMPORT_TYPE);
        if (importType != null && !importType.trim().equals("")) {
            form.setImportType(importType);
        }

        try {
            List<LabelValueBean> remotePartners = new ArrayList<LabelValueBean>();
            ICppPartner[] partners = _profiles.getAllRemoteProfiles();
            for (int i = 0; i < partners.length; i++) {
                ICppPartner partner = partners[i];
                // Partners without any certificate alias are left out. Each listed entry uses the
                // display name as its label and the local ID as its value.
                if ( !partner.getAllCertificateAliases().isEmpty()) {
                    remotePartners.add(new LabelValueBean(partner.getDisplayName(), partner.getLocalId()));
                }
            }
            // The attribute is only replaced once the whole loop finishes. Any exception leaves
            // the empty list from init in place.
            session.setAttribute("remotePartners", remotePartners);
        } catch (Exception e) {
            //don't care
        }

        return actionMapping.findForward("all");

    }

    private void init(InstallClientCertificateForm form) {
        // A new empty list is stored on every call, so the page never reuses a partner list from
        // an earlier request.
        _httpServletRequest.getSession().setAttribute("remotePartners", new ArrayList<LabelValueBean>());
        form.setOverwrite(false);
        form.setAlreadyInstalled(false);
        form.setCert("");
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }


}
