package de.seldadex.xmlpipe.admintool.treejs;

import de.seldadex.common.treejs.TreeLayout;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This class uses one of the classes derived from {@link TreeLayout} to fill the
 * {@link TreeBean#setHtml(String)}.
 */
public class TreeAction extends XmlPipeAction {

    private TreeLayout _layout;

    private static final String TREE_NOT_AVAILABLE = "<script language=\"JavaScript\">"
            + "function initializeDocument(){" + "   document.write(\"<br>&nbsp;&nbsp;"
            + "<font class='font' id='errorBold'>Tree not available.</font>\");"
            + "}" + "</script>";

    /**
     * This method uses {@link #_layout} to fill the {@link TreeBean#setHtml(String)}
     */
    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
                                 HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
            throws Exception {
        // The base action runs first, before the tree is rendered.
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        // Construct tree
        String html = "";
        // Without a layout, the page gets a script whose initializeDocument writes a "Tree not
        // available" message instead of the tree.
        if (_layout != null) {
            // The HTML is built per request because it receives the current request.
            html = _layout.getTreeRoot().getHtml(httpServletRequest);
        } else {
            html = TREE_NOT_AVAILABLE;
        }

        // Pass constructed tree to TreeBean
        TreeBean form = (TreeBean) actionForm;
        form.setHtml(html);

        // The flag is cleared once the tree has been rebuilt for this request.
        setSessionAttrShouldRefreshNavTreeValue(false);

        return actionMapping.findForward("all");
    }

    /**
     * Set the tree to be used.
     * 
     * @param layout
     *            the layout to set
     */
    public void setLayout(TreeLayout layout) {
        _layout = layout;
    }
}
