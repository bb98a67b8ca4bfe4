/*
 * Shows the schema set upload page. It runs the shared XmlPipeAction setup and forwards to "all"
 * without reading the form or the request. SchemaSetUploadAction handles the submitted file.
 */
package de.seldadex.xmlpipe.admintool.schemaset;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SchemaSetUploadShowAction extends XmlPipeAction {

    @Override
    public ActionForward execute(
            ActionMapping mapping,
            ActionForm actionForm,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        super.execute(mapping, actionForm, request, response);
        return mapping.findForward("all");
    }
}
