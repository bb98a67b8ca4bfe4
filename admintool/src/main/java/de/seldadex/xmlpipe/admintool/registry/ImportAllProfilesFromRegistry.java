/*
 * Starts a background import of every registry profile that is not yet installed locally. The
 * request form is filled from the ImportProfilesForm session attribute, and the registry index is
 * fetched through the WebDAV integration. getImportableIndexRecords then drops the entries that
 * the session form's folders mark as installed. A missing or empty index, or nothing left to
 * import, adds an error and forwards to "all". Otherwise an ImportAllRemotePartnerBatch receives
 * the remaining records and the request returns BatchOperation.BATCH_FORWARD. Spring injects the
 * collaborators through setters, and afterPropertiesSet checks five of them.
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.integration.IWebDavIntegration;
import de.seldadex.xmlpipe.messagemonitor.BatchOperationThreadController;
import de.seldadex.xmlpipe.registry.client.PartnerRegistryClient;
import de.seldadex.xmlpipe.wicket.ui.messagemonitor.BatchOperation;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

public class ImportAllProfilesFromRegistry extends XmlPipeAction implements InitializingBean {

    private IProfiles _profiles;
    private IAgreements _agreements;
    private IWebDavIntegration _webDavIntegration;
    private PartnerRegistryClient registryClient;
    private BatchOperationThreadController _batchOperationThreadController;

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.execute(actionMapping, actionForm, request, response);

        // first copy the form from the session into the bean
        HttpSession session = request.getSession();
        ImportableProfilesForm form = (ImportableProfilesForm) actionForm;
        ImportableProfilesForm sessionForm = (ImportableProfilesForm) session.getAttribute("ImportProfilesForm");
        // The session form supplies the folder list that is used below to detect installed
        // profiles, so it has to be in the session before this action runs.
        form.setValues(sessionForm);

        // The keys of this map are compared below with the folder name plus "/" plus the file name
        // of each installed profile.
        Map<String, IndexRecord> records  = _webDavIntegration.getRegistryIndex();

        ActionForward strutsForward = actionMapping.findForward("all");

        // A null map and an empty map both lead to the same "could not download" error.
        if (records == null || records.isEmpty()) {
            addError(getMessage(_messages_for_jsp_pmr, "registryConf.could.not.download.index.from.registry"));
            return strutsForward;
        }


        Map<String, IndexRecord> importableIndexRecords = getImportableIndexRecords(_webDavIntegration.getRegistryIndex(), sessionForm.getProfileFolders());

        if (importableIndexRecords.isEmpty()) {
            addError(getMessage(_messages_for_jsp_pmr, "registryConf.no.importable.profiles.found.in.registry"));
            return strutsForward;
        }
        // values() of the TreeMap iterates in ascending key order, so the batch imports the
        // records sorted by key.
        _batchOperationThreadController.setTopicalThread(new ImportAllRemotePartnerBatch(importableIndexRecords.values(), _profiles, registryClient));
        return BatchOperation.BATCH_FORWARD;
    }

    /**
     * Filters the view of the profiles to those that are importable.
     *
     * @param indexRecords  all index records from the registry
     * @param profileFolders the profiles that are already installed
     */
    private Map<String, IndexRecord> getImportableIndexRecords(Map<String, IndexRecord> indexRecords, ArrayList<ProfileFolderBean> profileFolders) {

        // Copying into a TreeMap leaves the passed map untouched and sorts the result by key.
        Map<String, IndexRecord> importableIndexRecords = new TreeMap<>(indexRecords);
        for (ProfileFolderBean profileFolderBean : profileFolders) {
            String folderName = profileFolderBean.getFoldername();
            for (RegistryFileBean registryFileBean : profileFolderBean.getProfiles()) {
                // Only installed files remove an entry. For folder "partners" with installed file
                // "acme.xml", the key "partners/acme.xml" is dropped, while files that are not
                // installed stay importable.
                if (registryFileBean.isInstalled()) {
                    String filePath = folderName + "/" + registryFileBean.getName();
                    // An installed file that has no index entry is simply ignored.
                    if (indexRecords.containsKey(filePath)) {
                        importableIndexRecords.remove(filePath);
                    }
                }
            }

        }
        return importableIndexRecords;
    }

    public IProfiles getProfiles() {
        return _profiles;
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }

    public IAgreements getAgreements() {
        return _agreements;
    }

    public void setAgreements(IAgreements agreements) {
        _agreements = agreements;
    }

    public IWebDavIntegration getWebDavIntegration() {
        return _webDavIntegration;
    }

    public void setWebDavIntegration(IWebDavIntegration webDavIntegration) {
        _webDavIntegration = webDavIntegration;
    }

    public void setRegistryClient(PartnerRegistryClient registryClient) {
        this.registryClient = registryClient;
    }

    public void setBatchOperationThreadController(BatchOperationThreadController batchOperationThreadController) {
        _batchOperationThreadController = batchOperationThreadController;
    }

    /**
     * Spring calls this after all setters, and Assert.notNull throws IllegalArgumentException for
     * any missing collaborator, which makes bean creation fail.
     */
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(_profiles, "Profiles reference missing");
        Assert.notNull(_agreements, "Agreements missing");
        Assert.notNull(_webDavIntegration, "WebDavIntegration missing");
        Assert.notNull(_batchOperationThreadController, "Batch Controller missing");
        Assert.notNull(registryClient, "RegistryClient reference is missing");
    }
}
