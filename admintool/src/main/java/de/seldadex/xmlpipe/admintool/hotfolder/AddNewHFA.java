/*
 * Creates a hot-folder adapter from the ID in AddHFAForm. It rejects an ID already present, adds
 * the adapter with default settings and folder paths, saves, and then rebuilds the navigation
 * tree. Any failure records an error and forwards to "failure". If saving fails, the adapter just
 * added is removed again so the in-memory configuration matches what was stored. Success forwards
 * to "all" and flags the session so the nav tree is refreshed.
 */
package de.seldadex.xmlpipe.admintool.hotfolder;

import de.seldadex.xmlpipe.XMLPipeException;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.admintool.treejs.AdmintoolTreeLayout;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.wicket.util.file.File;

public class AddNewHFA extends AbstractHotFolderAction {

    /**
     * Platform file separator inherited from java.io.File, used to build the default folder paths.
     */
    private static final String SEP = File.separator;

    /**
     * Set through setLayout; it must be set before a successful execute reaches the tree update.
     */
    private AdmintoolTreeLayout _tree;

    public AddNewHFA(HotFolderConfiguration hotFolderConfiguration) {
        super(hotFolderConfiguration);
    }

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        AddHFAForm form = (AddHFAForm) actionForm;
        String adapterID = form.getAdapterID();

        // adapter name already in use?
        try {
            if (_hfc.getHotFolderIDs().contains(adapterID)) {
                // Thrown only to be caught just below, so a duplicate ID and a configuration read
                // error share one error path.
                throw new XMLPipeException(1001, new String[] { adapterID },
                    "Adapter ID '" + adapterID + "' is already in use. Please use another one.");
            }
        } catch (JAXBException e) {
            addError(getMessage(_label_pmr, "adapterID"), e);
            return actionMapping.findForward("failure");
        } catch (XMLPipeException e) {
            addError(getMessage(_label_pmr, "adapterID"), e);
            return actionMapping.findForward("failure");
        }

        HotFolderCfg newHFA = null;
        try {
            /* add the new protocol adapter to the configuration */
            newHFA = _hfc.addHotFolder(adapterID);

            newHFA.setSaveWithBackEndEnvelope(true);
            newHFA.setSupportsAttachments(true);
            // The $PONTONXP_HOME prefix is stored as literal text; for example, ID erp1 on a
            // Unix-like system gives $PONTONXP_HOME/erp1/inbox.
            newHFA.setInbox("$PONTONXP_HOME" + SEP + adapterID + SEP + "inbox");
            newHFA.setOutbox("$PONTONXP_HOME" + SEP + adapterID + SEP + "outbox");
            newHFA.setFailed("$PONTONXP_HOME" + SEP + adapterID + SEP + "failed");
            newHFA.setWork("$PONTONXP_HOME" + SEP + adapterID + SEP + "work");
            newHFA.setERPInbox("$PONTONXP_HOME" + SEP + adapterID + SEP + "AckInbox");

        } catch (JAXBException e) {
            addError(e);
            return actionMapping.findForward("failure");
        }

        // save configuration
        try {
            _hfc.save();
        } catch (JAXBException e) {
            // remove new hotfolder node again, cause save failed
            try {
                // Undoes the earlier addHotFolder in memory; errors from both this undo and the
                // save are reported.
                _hfc.removeHotFolder(adapterID);
            } catch (JAXBException e1) {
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
