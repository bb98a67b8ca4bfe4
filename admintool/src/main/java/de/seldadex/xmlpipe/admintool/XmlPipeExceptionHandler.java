/*
 * Struts exception handler that logs a failed request with its URI and stack trace. It adds the
 * exception message as a global error and sends the user to the action's all forward. When the
 * mapping has no such forward, it uses the input form instead.
 */
package de.seldadex.xmlpipe.admintool;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ExceptionHandler;
import org.apache.struts.config.ExceptionConfig;
import org.apache.struts.util.ResponseUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlPipeExceptionHandler extends ExceptionHandler {

    private static final Logger LOG = LoggerFactory.getLogger("Messenger.StrutsExceptionHandler");
    
    public ActionForward execute(Exception ex, ExceptionConfig ae, ActionMapping mapping, ActionForm formInstance, HttpServletRequest request, HttpServletResponse response) throws ServletException {
        LOG.error("error while processing web request {}",request.getRequestURI(), ex);
        
        // Existing errors on the request are kept and the new one is appended, in the same way as
        // XmlPipeAction.addError.
        ActionErrors errors = (ActionErrors)request.getAttribute(Globals.ERROR_KEY);
        errors = errors == null ? new ActionErrors() : errors;
        // ResponseUtils.filter HTML-escapes the exception message before it is stored for display.
        // The empty string fills the label slot that addError uses.
        errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("error", ResponseUtils.filter(ex.getMessage()), ""));
        request.setAttribute(Globals.ERROR_KEY, errors);
        ActionForward forward = mapping.findForward(XmlPipeAction.FORWARD_ALL);
        
        if (forward == null) {
            forward = mapping.getInputForward();
        }
        return forward;
    }
}
