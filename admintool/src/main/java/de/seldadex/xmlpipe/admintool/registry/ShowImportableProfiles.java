/*
 * Lists the profiles available in the remote registry, grouped by folder, and marks each one as
 * installed and up to date or not by comparing it with the local profiles. The registry index
 * comes from the WebDAV integration, and local partners are keyed by the remote file they were
 * imported from. Folders are then sorted and split: the folder named like the registry username
 * goes into the user profile folder, and all others go into the general list. The filled form is
 * cached in the session, so a later request with "viewonly" can show the same data without
 * fetching the index again.
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.integration.IWebDavIntegration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class ShowImportableProfiles extends XmlPipeAction implements InitializingBean {

    /** Session param for sharing ImportableProfilesForm */
    public static final String SESSION_ATTR_PARAM_IMPORT_PROFILES_FORM = "ImportProfilesForm";
    private static final String REQ_PARAM_VIEW_ONLY = "viewonly";
 

    private IProfiles _profiles;

    private IMessengerConfig _messengerConfig;

    private IFolders _folders;
    
    private IWebDavIntegration webDavIntegration;


    @Override
    public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        super.execute(actionMapping, actionForm, request, response);

        HttpSession session = request.getSession();
        ImportableProfilesForm form = (ImportableProfilesForm) actionForm;
        // This holds the form cached by an earlier full listing, or null if no listing has run in
        // this session.
        ImportableProfilesForm sessionForm = (ImportableProfilesForm) session.getAttribute(SESSION_ATTR_PARAM_IMPORT_PROFILES_FORM);
        String viewOnly = request.getParameter(REQ_PARAM_VIEW_ONLY);
        
        // The cached form is reused only when "viewonly" is present and a cached form exists;
        // otherwise the index is fetched and the form rebuilt.
        if (viewOnly != null && sessionForm != null) {
            form.setValues(sessionForm);
            return actionMapping.findForward("all");
        }

        Map<String, IndexRecord> indexRecords = webDavIntegration.getRegistryIndex();
        
        // A null index is reported as an incomplete registry configuration, and the page is shown
        // without any folders.
        if (indexRecords == null) {
        	addError(getMessage(_messages_for_jsp_pmr, "registryConf.registry.configuration.is.incomplete.check.configuration"));	            
        	return actionMapping.findForward("all");
        }
        
        try {

            // Collect installed partners by remote file
            Map<String, ICppPartner> remoteFiles = new HashMap<>();
            // If two partners share a remote file, the later one in the array replaces the earlier
            // one in the map.
            ICppPartner[] partners = _profiles.getAllProfiles();
            for (int i = 0; i < partners.length; i++) {
                // Partners with no remote file cannot match any registry entry, so they are left
                // out.
                if (partners[i].getRemoteFile() != null && partners[i].getRemoteFile().length() > 0) {

                    remoteFiles.put(partners[i].getRemoteFile(), partners[i]);
                }
            }

            Map<String, ProfileFolderBean> folders = getImportableProfiles(remoteFiles, indexRecords);
            List<String> folderNames = new ArrayList<>(folders.keySet());
            // Folder names are sorted with plain String order, which is case-sensitive ("B" sorts
            // before "a"), unlike ProfileFolderBean.compareTo.
            Collections.sort(folderNames);
            for (String folderName : folderNames) {
                ProfileFolderBean folderBean = folders.get(folderName);
                //Sort all beans e.g. for sorting by name
                Collections.sort(folderBean.getProfiles());
                // Store home profile folder as UserProfileFolder Attribute in Form
                if (folderBean.getFoldername().equals(_messengerConfig.getRegistryUsername())) {
                    form.setUserProfileFolder(folderBean);
                } else {
                    form.getProfileFolders().add(folderBean);
                }
            }
            
            if (form.getUserProfileFolder() != null) {
            	// The flags are the strings "true" and "false", not booleans.
            	form.setUserProfilesAvailable("true");
            } else {
            	form.setUserProfilesAvailable("false");
            }

            if (form.getProfileFolders().size() > 0) {
    	        form.setProfilesAvailable("true");
            } else {
    	        form.setProfilesAvailable("false");
            }        
            
            // Cached so that a later request with "viewonly" can redisplay this result unchanged.
            session.setAttribute(SESSION_ATTR_PARAM_IMPORT_PROFILES_FORM, form);
            
            
        } catch (JAXBException je) {
            addError(getMessage(_messages_for_jsp_pmr, "registry.import.registryconfig.not.accessable"), je);
            return actionMapping.findForward("all");
        }
        return actionMapping.findForward("all");
    }

    /**
     * Builds a map from folder path to folder bean, creating a folder bean the first time its path
     * appears and adding one file bean per index record. An entry counts as installed when some
     * partner's remote file equals the record's file path. A remote partner is out of date when
     * its timestamp differs from the record's or it is dirty. Example: record modified at 1000,
     * partner at 900 gives installed and not up to date.
     */
    private Map<String, ProfileFolderBean> getImportableProfiles(Map<String, ICppPartner> remoteFiles,
                                                        Map<String, IndexRecord> indexRecords) {

        Map<String, ProfileFolderBean> folders = new HashMap<>();

        for (IndexRecord indexRecord : indexRecords.values()) {

            ProfileFolderBean folderBean = folders.get(indexRecord.getPath());
            if (folderBean == null) {
                folderBean = new ProfileFolderBean();
                folderBean.setFoldername(indexRecord.getPath());
                folders.put(indexRecord.getPath(), folderBean);
            }

            RegistryFileBean fileBean = new RegistryFileBean();
            fileBean.setFolder(folderBean.getFoldername());
            fileBean.setName(indexRecord.getFullFilename());
            fileBean.setDisplayName(indexRecord.getDisplayName());
            fileBean.setLastModified(indexRecord.getLastModifiedLong());

            // Matching uses getFilePath, while the displayed name comes from getFullFilename.
            if (remoteFiles.containsKey(indexRecord.getFilePath())) {
                fileBean.setInstalled(true);
                // If Up to date?
                ICppPartner profile = remoteFiles.get(indexRecord.getFilePath());

                // Installed partners that are not remote keep the default "up to date" value.
                if (profile.isRemote()) {
                    if (indexRecord.getLastModifiedLong() != profile.getLastModified() || profile.isDirty()) {
                        fileBean.setUpToDate(false);
                    }
                }
            }

            folderBean.getProfiles().add(fileBean);

        }

        return folders;
    }
    
    public void setProfiles(IProfiles profiles) {
    	_profiles = profiles;
    }
    
    public void setMessengerConfig(IMessengerConfig messengerConfig) {
    	_messengerConfig = messengerConfig;
    }
    
    public void setFolders(IFolders folders) {
    	_folders = folders;
    }

    public void setWebDavIntegration(IWebDavIntegration webDavIntegration) {
        this.webDavIntegration = webDavIntegration;
    }

	/**
	 * Spring calls this after injecting properties; startup fails if any of the four dependencies
	 * was not set.
	 */
	public void afterPropertiesSet() throws Exception {
		Assert.notNull(_profiles, "Profiles reference missing");
		Assert.notNull(_messengerConfig, "MessengerConfig reference missing");
		Assert.notNull(_folders, "Folders reference missing");
        Assert.notNull(webDavIntegration, "WebDavIntegration reference missing");
	}

}
