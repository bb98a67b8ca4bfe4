/*
 * Prepares the certificate-install form for one partner profile. It first clears the certificate
 * and password fields and blanks the display name in the session. It then looks up the profile by
 * the form's local ID, stores the profile's display name in the session and copies the profile's
 * LDAP settings into the form. A missing ID or a ProfileException adds an error and returns before
 * any LDAP field is set. Every path forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowInstallPipelineCertificate extends XmlPipeAction {
    private static final String SESSION_ATTR_DISPLAYNAME = "displayName";

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        super.execute(mapping, form, request, response);

        InstallPipelineCertificateForm certForm = (InstallPipelineCertificateForm) form;
        // Blanked before the checks, so an early error return leaves "" in the session rather than
        // a name stored by an earlier request.
        request.getSession().setAttribute(SESSION_ATTR_DISPLAYNAME, "");

        certForm.setCert("");
        certForm.setPassword(null);

        // ID der Messenger-Instanz
        String partnerID = certForm.getLocalID();
        if (partnerID == null || partnerID.length() == 0) {
            addError(getMessage(_messages_for_jsp_pmr, "missing.local.id"));
            return mapping.findForward("all");
        }
        try {
            // Only this lookup is inside the try. The same lookup is repeated below outside it, so
            // an exception from that second call leaves execute.
            request.getSession().setAttribute("displayName",
                    _profiles.getProfileForLocalId(partnerID).getDisplayName());
        } catch (ProfileException e) {
            addError(e);
            return mapping.findForward("all");
        }
        ICppPartner profile = _profiles.getProfileForLocalId(partnerID);
        certForm.setLdap(profile.hasLDAPCert());
        setLDAPSettings(certForm, profile);

        return mapping.findForward("all");
    }

    /**
     * Host and entry DN are copied as they are. A null port or attribute name is replaced by a
     * fallback, and the matching *Default flag records which was used: port null gives "389" and
     * portDefault true, while port 636 gives "636" and portDefault false.
     */
    private void setLDAPSettings(InstallPipelineCertificateForm certForm, ICppPartner profile) {
        certForm.setHost(profile.getLDAPHostName());

        Integer port = profile.getLDAPPort();
        if (port == null) {
            certForm.setPort(String.valueOf(389));
            certForm.setPortDefault(true);
        } else {
            certForm.setPort(String.valueOf(port.intValue()));
            certForm.setPortDefault(false);
        }
        certForm.setEntryDN(profile.getLDAPEntryDN());

        String attr = profile.getLDAPAttributeName();
        if (attr == null) {
            certForm.setAttributeDefault(true);
            certForm.setAttributeName("userCertificate");
        } else {
            certForm.setAttributeDefault(false);
            certForm.setAttributeName(attr);
        }
    }

    /**
     * Injected through setProfiles and read by execute, so it must be set before the first
     * request.
     */
    private IProfiles _profiles;

    /**
     * @param profiles
     *            the profiles to set
     */
    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }
}
