/*
 * Prepares a single registry profile for import and shows its details first. The selected file is
 * looked up from an "import." request parameter against the folders of the ImportProfilesForm
 * session attribute. It is downloaded from the registry into a temporary file and parsed into a
 * partner. The partner is put into the session under a key built from the temporary file's name,
 * and the ProfileBean receives that key, the display name, the partner's lists and the file's
 * last-modified time. Selection, registry and parse failures add an error and forward to
 * "failure", and the finally block deletes any temporary file that was created.
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.partnerprofile.Partner;
import de.seldadex.xmlpipe.config.partnerprofile.PartyId;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.integration.IWebDavIntegration;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;

import java.io.File;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ImportProfileFromRegistry extends XmlPipeAction {

    private IProfiles _profiles;
    private IWebDavIntegration _webDavIntegration;
    private PartnerRegistryClient registryClient;
    private TempFileCreator tempFileCreator;

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.execute(actionMapping, actionForm, request, response);
        ProfileBean form = (ProfileBean) actionForm;

        RegistryFileBean registryFileBean = getRegistryFileBean(request);
        if (registryFileBean == null) {
            addError(getMessage(_messages_for_jsp_pmr, "registryConf.no.profile.to.import.selected"));
            return actionMapping.findForward("failure");
        }

        // The enabled check goes through the WebDAV integration, while the download below goes
        // through the registry client.
        if (!_webDavIntegration.isRegistryEnabled()) {
            addError(getMessage(_messages_for_jsp_pmr, "registryConf.registry.configuration.is.incomplete.check.configuration"));
            return actionMapping.findForward("failure");
        }

        File file = null;
        try {
            // Rebuilds the registry path from the bean, so folder "partners" and name "acme.xml"
            // give "partners/acme.xml".
            String selectedProfile = registryFileBean.getFolder() + '/' + registryFileBean.getName();
            form.setRemoteFile(selectedProfile);

            file = tempFileCreator.createTempFile("tempFile", ".tmp");
            // A RegistryException from the download is caught by the outer handler, and the
            // finally block still deletes the temporary file.
            registryClient.downloadFile(file, selectedProfile);
            try {
                
                ICppPartner partner = _profiles.parseCppPartner(file);
                String displayname = partner.getDisplayName();
                // When the parsed partner has a blank display name, the value of the first PartyId
                // from a second parse of the same file is used instead. If there is no such
                // PartyId, the blank name stays.
                if (StringUtils.isBlank(displayname)) {
                    Partner partnerXML = CppPartner.parse(file);
                    if (partnerXML != null && partnerXML.getPartyIds() != null && !partnerXML.getPartyIds().getPartyId().isEmpty() && partnerXML.getPartyIds().getPartyId().get(0)!= null){
                       displayname = ((PartyId) partnerXML.getPartyIds().getPartyId().get(0)).getValue(); 
                    }
                }
                // The key includes the temporary file's name, which ties this form to the partner
                // stored in the session on the next line.
                form.setPartnerSessionAttribute("registry.import.partner." + file.getName());
                request.getSession().setAttribute( "registry.import.partner." + file.getName(), partner );
                partner.setDisplayName(displayname);
                form.setDisplayName(displayname);
                form.populateLists(partner);
                form.setLastModified( registryFileBean.getLastModifiedAsLong() );
            }
            catch (ProfileException je) {
                addError(getMessage(_messages_for_jsp_pmr, "registryConf.could.not.read.profile.from.file", selectedProfile), je);
                return actionMapping.findForward("failure");
            }
            
        }
        catch (RegistryException re) {
            addError(getMessage(_messages_for_jsp_pmr, "registryConf.could.not.download.profile.from.registry"), re);
            return actionMapping.findForward("failure");
        }
        finally {
            if (file != null) {
                file.delete();
            }
        }

        return actionMapping.findForward("all");
    }

    /**
     * Returns null when no "import." parameter is present, when the session has no import form, or
     * when the folder and file are found in none of its folders.
     */
    private RegistryFileBean getRegistryFileBean(HttpServletRequest request) {
        String selectedProfile = null;
        Enumeration<?> param = request.getParameterNames();
        while (param.hasMoreElements()) {
            String key = (String) param.nextElement();
            if (key.startsWith("import.")) {
                int endIndex = key.length() - 2;
                // Strips "import." and the last two characters, so "import.partners/acme.xml.x"
                // becomes "partners/acme.xml".
                selectedProfile = key.substring(7, endIndex);
                break;
            }
        }

        if (selectedProfile == null) {
            return null;
        }


        // Splits at the last slash, so "a/b/c.xml" gives folder "a/b" and file name "c.xml".
        String folder = selectedProfile.substring(0, selectedProfile.lastIndexOf("/"));
        String filename = selectedProfile.substring(selectedProfile.lastIndexOf("/") + 1, selectedProfile.length());

        // is the form in session?
        ImportableProfilesForm sessionForm = (ImportableProfilesForm) request.getSession().getAttribute("ImportProfilesForm");
        if (sessionForm == null) {
            return null;
        }

        // search for file
        RegistryFileBean registryFileBean = null;
        // The user's own folder is searched first. The shared folder list is searched only when
        // that finds nothing, and the search stops at the first folder that contains the file.
        ProfileFolderBean ownFolder = sessionForm.getUserProfileFolder();
        if (ownFolder != null) {
            registryFileBean = findRegistryFileBean(ownFolder, folder, filename);
        }
        List<ProfileFolderBean> profileFolderBeans = sessionForm.getProfileFolders();

        if ( registryFileBean == null && profileFolderBeans != null) {
            for (ProfileFolderBean profileFolderBean : profileFolderBeans) {
                registryFileBean = findRegistryFileBean(profileFolderBean, folder, filename);
                if (registryFileBean != null) {
                    break;
                }
            }
        }
        return registryFileBean;
    }

    private RegistryFileBean findRegistryFileBean(ProfileFolderBean profileFolderBean, String folder, String filename) {
        // Both the folder name and the file name must match exactly. A folder with a different
        // name returns null without its files being checked.
        if (folder.equals(profileFolderBean.getFoldername())) {
            List<RegistryFileBean> registryFileBeans = profileFolderBean.getProfiles();
            for (RegistryFileBean registryFileBean : registryFileBeans) {
                if (filename.equals(registryFileBean.getName())) {
                    return registryFileBean;
                }
            }
        }
        return null;
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }

    public void setWebDavIntegration(IWebDavIntegration webDavIntegration) {
        _webDavIntegration = webDavIntegration;
    }

    public void setRegistryClient(PartnerRegistryClient registryClient) {
        this.registryClient = registryClient;
    }

    public void setTempFileCreator(TempFileCreator tempFileCreator) {
        this.tempFileCreator = tempFileCreator;
    }


}
