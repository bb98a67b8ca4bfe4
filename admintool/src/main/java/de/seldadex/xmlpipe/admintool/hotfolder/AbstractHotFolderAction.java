/*
 * Base for the hot-folder admin actions. It keeps the hot-folder configuration passed to the
 * constructor in _hfc, where subclasses read and change it. After the inherited execute runs, it
 * puts CustomNameBuilder.PATTERN_VARIABLES into the request under filenamePattern.
 */
package de.seldadex.xmlpipe.admintool.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.adapter.hotfolder.support.CustomNameBuilder;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public abstract class AbstractHotFolderAction extends XmlPipeAction {

    /**
     * Request attribute key for the file name pattern variables; AbstractHotFolderForm uses the
     * same key.
     */
    public static final String filenamePattern = "filenamePatternVariables";

    protected final HotFolderConfiguration _hfc;

    public AbstractHotFolderAction(HotFolderConfiguration hotFolderConfiguration) {
        _hfc = hotFolderConfiguration;
    }

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        ActionForward forward = super.execute(actionMapping, actionForm, request, response);

        request.setAttribute(filenamePattern, CustomNameBuilder.PATTERN_VARIABLES);

        return forward;
    }

}
