/*
 * Deletes the hot-folder adapter named in DeleteHFAForm, saves the configuration, then rebuilds
 * the navigation tree and flags the session for a tree refresh. The adapter object is fetched
 * before removal. If saving fails, a new adapter with the same ID is rebuilt from that object's
 * settings, restoring the in-memory configuration. A missing adapter or a failed lookup forwards
 * to "all", and a failed save forwards to "failure".
 */
package de.seldadex.xmlpipe.admintool.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.admintool.treejs.AdmintoolTreeLayout;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteHFA extends AbstractHotFolderAction {

    /**
     * Set through setLayout and used only after a successful save.
     */
    private AdmintoolTreeLayout _tree;

    public DeleteHFA(HotFolderConfiguration hotFolderConfiguration) {
        super(hotFolderConfiguration);
    }

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        DeleteHFAForm form = (DeleteHFAForm) actionForm;
        String adapterID = form.getAdapterID();
        HotFolderCfg rollbackAdapter = null;

        // adapter name not in use?
        try {
            rollbackAdapter = _hfc.getHotFolder(adapterID);
            // An unknown ID is not an error: nothing is removed and no message is set.
            if (rollbackAdapter == null) {
                return actionMapping.findForward("all");
            }
            _hfc.removeHotFolder(adapterID);
        } catch (JAXBException e) {
            addError(e);
            return actionMapping.findForward("all");
        }

        try {
            _hfc.save();
            // Set only after save succeeds, so a failed save never shows the success message.
            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
        } catch (JAXBException e) {

            // recreate old adapter, cause save failed
            try {
                // rollbackAdapter still refers to the object fetched before removal, so its values
                // are copied across; the restored adapter is not saved again here.
                HotFolderCfg newAdapter = _hfc.addHotFolder(adapterID);
                newAdapter.setAdapterPort(rollbackAdapter.getAdapterPort());
                newAdapter.setERPAcknowledgementEnabled(rollbackAdapter
                    .isERPAcknowledgementEnabled());
                newAdapter.setERPInbox(rollbackAdapter.getERPInbox());
                newAdapter.setFailed(rollbackAdapter.getFailed());
                newAdapter.setInbox(rollbackAdapter.getInbox());
                newAdapter.setNumberOfReceivingThreads(rollbackAdapter.getNumberOfReceivingThreads());
                newAdapter.setOutbox(rollbackAdapter.getOutbox());
                newAdapter.setScanInterval(rollbackAdapter.getScanInterval());
                newAdapter.setSenderLocalID(rollbackAdapter.getSenderLocalID());
                newAdapter.setUsePartnerSubfolders(rollbackAdapter.getUsePartnerSubfolders());
                newAdapter.setWork(rollbackAdapter.getWork());

            } catch (JAXBException e1) {
                // If rebuilding fails, both this error and the save error are reported.
                addError(e1);
            }
            addError(e);
            return actionMapping.findForward("failure");
        }

        /* create new Tree */
        _tree.updateHotFolderAdapters();
        setSessionAttrShouldRefreshNavTreeValue(true);

        return actionMapping.findForward("all");
    }

    public void setLayout(AdmintoolTreeLayout tree) {
        _tree = tree;
    }
}
