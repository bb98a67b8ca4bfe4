/*
 * Starts a background job that deletes the partner profiles imported from the partner registry,
 * together with their agreements. The request form is first filled from the ImportProfilesForm
 * session attribute, and then the remote profiles are counted. If there are none, an error is
 * added and the request forwards to "all". Otherwise a DeleteAllRemotePartnerBatch is handed to
 * the shared batch controller and the request returns BatchOperation.BATCH_FORWARD. Spring injects
 * the three collaborators through setters and afterPropertiesSet checks that each one is set.
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.messagemonitor.BatchOperationThreadController;
import de.seldadex.xmlpipe.wicket.ui.messagemonitor.BatchOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.util.Assert;

/**
 * Deletes all profiles related to a registry from proprietary profiles list.
 */
public class DeleteAllProfilesFromRegistry extends XmlPipeAction implements InitializingBean {

    private IProfiles _profiles;
    private IAgreements _agreements;
    private BatchOperationThreadController _batchOperationThreadController;

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.execute(actionMapping, actionForm, request, response);

        // first copy the form from the session into the bean
        HttpSession session = request.getSession();
        ImportableProfilesForm form = (ImportableProfilesForm) actionForm;
        ImportableProfilesForm sessionForm = (ImportableProfilesForm) session.getAttribute("ImportProfilesForm");
        // setValues copies field references from the session form, so afterwards both forms share
        // the same folder list.
        form.setValues(sessionForm);

        ActionForward strutsForward = actionMapping.findForward("all");

        ICppPartner[] allRemoteProfiles = _profiles.getAllRemoteProfiles();
        int countProfiles = 0;
        if (allRemoteProfiles != null) {
            // A null array counts as zero profiles, so it takes the same error path as an empty
            // one.
            countProfiles = allRemoteProfiles.length;
        }
        if (countProfiles == 0) {
            addError(getMessage(_messages_for_jsp_pmr, "registryConf.delete.all.remote.partner.from.registry"));
            return strutsForward;
        }
        // The count becomes the batch's iteration total for progress. The batch itself reads the
        // ids again when it runs.
        _batchOperationThreadController.setTopicalThread(new DeleteAllRemotePartnerBatch(countProfiles, _profiles, _agreements));
        return BatchOperation.BATCH_FORWARD;
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }

    public void setAgreements(IAgreements agreements) {
        _agreements = agreements;
    }

    public void setBatchOperationThreadController(BatchOperationThreadController batchOperationThreadController) {
        _batchOperationThreadController = batchOperationThreadController;
    }

    /**
     * Spring calls this after the setters, and bean creation fails if any collaborator is missing.
     */
    public void afterPropertiesSet() throws Exception {
        Assert.notNull(_profiles, "Profiles reference missing");
        Assert.notNull(_agreements, "Agreements reference missing");
        Assert.notNull(_batchOperationThreadController, "Batch Controller missing");
    }
}
