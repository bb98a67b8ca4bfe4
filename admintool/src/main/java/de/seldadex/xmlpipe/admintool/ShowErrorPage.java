/*
 * Struts action that turns an errorCode request parameter into a global error message and always
 * returns the all forward.
 */
package de.seldadex.xmlpipe.admintool;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowErrorPage extends XmlPipeAction {

	private static final String REQ_PARAM_EROR_CODE = "errorCode";

    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {
        // The base execute must run first. It stores the request that addError writes to, and it
        // performs the CSRF token check for XmlPipeForm forms.
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
        String errorCode = httpServletRequest.getParameter(REQ_PARAM_EROR_CODE);
        
        if (errorCode != null && !errorCode.trim().equals("")) {
            String message = getMessage(_messages_for_jsp_pmr, "error." + errorCode);
            // This getMessage overload does not turn a null lookup into an empty string, so a
            // missing error.<code> key arrives here. Code 404 then gives "HTTP Status 404".
            if (message == null) {
                message = "HTTP Status " + errorCode;
            }
            addError(errorCode, message);
        }
        
        return actionMapping.findForward(FORWARD_ALL);
    }

}
