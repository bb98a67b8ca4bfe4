package de.seldadex.xmlpipe.admintool.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;

import java.util.ArrayList;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * <code>Action</code> implementation for displaying all configured hot folder adapters.
 */
public class ShowHotFolderAdapters extends AbstractHotFolderAction {
    /**
     * Creates a new instance of ShowHotFolderAdapters
     * 
     * @param hotFolderConfiguration the hot folder configuration to read the adapters from.
     */
    public ShowHotFolderAdapters(HotFolderConfiguration hotFolderConfiguration) {
        super(hotFolderConfiguration);
    }

    /**
     * Reads in all configured adapter id-s and opens the jsp-file, which shows the list of configured adapters
     * 
     * @param mapping Standard parameter of a Struts Action.
     * @param actionForm Standard parameter of a Struts Action.
     * @param request Standard parameter of a Struts Action.
     * @param response Standard parameter of a Struts Action.
     * @return Target <code>ActionForward</code>.
     * @throws java.lang.Exception Something unforeseen is happening.
     */
    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        super.execute(mapping, actionForm, request, response);

        // Starts as an empty list, so a failed lookup still sorts and stores an empty list instead
        // of null.
        ArrayList<String> sortedAdapterIDs = new ArrayList<String>();

        try {
            // On a JAXBException the error is recorded and the page still opens with whatever list
            // is held.
            sortedAdapterIDs = _hfc.getHotFolderIDs();
        } catch (JAXBException e) {
            addError(e);
        }

        // Sorts the IDs so the adapter list is shown in alphabetical order.
        Collections.sort(sortedAdapterIDs);
        request.getSession().setAttribute("adapterIDs", sortedAdapterIDs);

        return mapping.findForward("all");
    }
}
