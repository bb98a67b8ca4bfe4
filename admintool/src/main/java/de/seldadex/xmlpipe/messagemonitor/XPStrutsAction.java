package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.admintool.CSRFTokenManager;

import java.util.Locale;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.Globals;
import org.apache.struts.action.Action;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.util.PropertyMessageResources;
import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

/**
 * Base class for message monitor actions. Each execute stores the request (per thread) and the
 * servlet context in fields that addError, setSuccess and getLocale read afterwards. The Spring
 * context comes in through setApplicationContext.
 */
public class XPStrutsAction extends Action implements ApplicationContextAware
{
    protected static final String FORWARD_ALL = "all";
    protected static final String FORWARD_SUCCESS = "success";
    protected static final String FORWARD_FAILURE = "failure";
    protected static final String FORWARD_OK = "ok";
    protected static final String FORWARD_CANCEL = "cancel";

    protected final String HTML_ERRORS_PROPERTY_ERROR = "error";

    public static final String REQ_ATTR_SUCCESS = "success";

    protected static final String MSG_CONFIG_CHANGED = "success.configuration.changed";

    protected static final String MSG_ERROR_CONFIG_CHANGED = "error.saving.configuration";

    protected IMessageMonitorConfiguration _config;

    protected final ThreadLocal<HttpServletRequest> _request = new ThreadLocal<HttpServletRequest>();

    protected ServletContext _context;

    private ApplicationContext _springContext;

    protected static final PropertyMessageResources _messages_for_jsp_pmr = (PropertyMessageResources) PropertyMessageResources
        .getMessageResources(Util.getMessagesForJsp_Path());

    protected static final PropertyMessageResources _label_pmr = (PropertyMessageResources) PropertyMessageResources
        .getMessageResources(Util.getLabels_Path());

    protected static final PropertyMessageResources _applicationResource = (PropertyMessageResources) PropertyMessageResources
        .getMessageResources(Util.getApplicationResources_Path());

    public XPStrutsAction()
    {
    }

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request,
        HttpServletResponse response) throws Exception
    {
        // These fields are set before super.execute, so the request is in place for anything that
        // runs inside it.
        _context = servlet.getServletContext();
        _request.set(request);

        // The forward is computed before the CSRF check and is returned unchanged whatever the
        // check records.
        ActionForward actionForward = super.execute(actionMapping, actionForm, request, response);

        if (actionForm instanceof XPStrutsActionForm)
        {
            CSRFTokenManager csrfTokenManager = getCsrfTokenManager();
            XPStrutsActionForm xpStrutsActionForm = (XPStrutsActionForm) actionForm;

            // if struts-config says validate="false"
            if (!actionMapping.getValidate())
            {
                // generate a new csrf token
                xpStrutsActionForm.setCsrfToken(csrfTokenManager.createCsrfToken(request.getSession().getId()));
            }
            else
            {
                // if no csrf token, stop execution
                String csrfToken = xpStrutsActionForm.getCsrfToken();
                if (StringUtils.isBlank(csrfToken))
                {
                    // A missing token aborts the request with an exception and no forward is
                    // returned.
                    throw new Exception("No CSRF token found in HTTP Request. Please refresh the page and execute your action again.");
                }
                // A token that is present but unknown for this session adds a global error and
                // aborts the request with an exception.
                if (!csrfTokenManager.contains(request.getSession().getId(), xpStrutsActionForm.getCsrfToken()))
                {
                    // since we had a CSRF token once, it is just too long ago
                    addError("The page was opened for too long. Please execute your action again.");
                    throw new Exception("The page was opened for too long. Please execute your action again.");
                }
            }
        }
        return actionForward;
    }

    private CSRFTokenManager getCsrfTokenManager()
    {
        // A bean named "CSRFTokenManager" must exist in the Spring context set through
        // setApplicationContext.
        return (CSRFTokenManager) _springContext.getBean("CSRFTokenManager");
    }

    protected void addError(String msg)
    {
        addError("", msg);
    }

    protected void addError(String item, String msg)
    {
        // New errors are merged into any ActionErrors already stored under Globals.ERROR_KEY, so
        // repeated calls add up instead of replacing each other.
        ActionErrors errors = (ActionErrors) _request.get().getAttribute(Globals.ERROR_KEY);

        errors = (errors == null) ? new ActionErrors() : errors;

        // no html in the field please
        String newMsg = StringEscapeUtils.escapeHtml(msg);
        // Every entry uses the key "error". The escaped message is the first argument and the item
        // the second.
        errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage(HTML_ERRORS_PROPERTY_ERROR, newMsg, item));

        _request.get().setAttribute(Globals.ERROR_KEY, errors);
    }

    /**
     * Returns the user Message for Exception.
     * 
     * @param e
     *            the Exception
     * @return the user Message for Exception.
     */
    protected String getMessage(Exception e)
    {
        // The user message is resolved from the exception resources in the current user locale.
        return LocalizedException.getUserMessage(e, LocalizedException._exc_pmr, getLocale());
    }

    /**
     * Returns the localized Message from PropertyMessageResources for key.
     * 
     * @param pmr
     *            the PropertyMessageResources
     * @param key
     *            message key
     * @return the localized Message from PropertyMessageResources for key.
     */
    protected String getMessage(PropertyMessageResources pmr, String key)
    {
        return pmr.getMessage(getLocale(), key);
    }

    /**
     * Returns the localized Message from PropertyMessageResources for key.
     * 
     * @param pmr
     *            the PropertyMessageResources
     * @param key
     *            message key
     * @param arg1
     *            an argument which is put into placeholder in message
     * @return the localized Message from PropertyMessageResources for key.
     */
    protected String getMessage(PropertyMessageResources pmr, String key, Object arg1)
    {
        // The shorter overloads pad the missing arguments with null and delegate to the
        // four-argument version.
        return getMessage(pmr, key, arg1, null);
    }

    /**
     * Returns the localized Message from PropertyMessageResources for key.
     * 
     * @param pmr
     *            the PropertyMessageResources
     * @param key
     *            message key
     * @param arg1
     *            an argument which is put into placeholder in message
     * @param arg2
     *            an argument which is put into placeholder in message
     * @return the localized Message from PropertyMessageResources for key.
     */
    protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2)
    {
        return getMessage(pmr, key, arg1, arg2, null);
    }

    /**
     * Returns the localized Message from PropertyMessageResources for key.
     * 
     * @param pmr
     *            the PropertyMessageResources
     * @param key
     *            message key
     * @param arg1
     *            an argument which is put into placeholder in message
     * @param arg2
     *            an argument which is put into placeholder in message
     * @param arg3
     *            an argument which is put into placeholder in message
     * @return the localized Message from PropertyMessageResources for key.
     */
    protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2, Object arg3)
    {
        return getMessage(pmr, key, arg1, arg2, arg3, null);
    }

    /**
     * Returns the localized Message from PropertyMessageResources for key.
     * 
     * @param pmr
     *            the PropertyMessageResources
     * @param key
     *            message key
     * @param arg1
     *            an argument which is put into placeholder in message
     * @param arg2
     *            an argument which is put into placeholder in message
     * @param arg3
     *            an argument which is put into placeholder in message
     * @param arg4
     *            an argument which is put into placeholder in message
     * @return the localized Message from PropertyMessageResources for key.
     */
    protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2, Object arg3,
        Object arg4)
    {
        String msg = pmr.getMessage(getLocale(), key, arg1, arg2, arg3, arg4);
        // A missing key yields "" here. The key-only overload returns whatever pmr gives back.
        msg = msg == null ? "" : msg;

        return msg;
    }

    protected Locale getLocale()
    {
        // Outside a request the locale falls back to the JVM's user.language property.
        if (_request.get() == null)
        {
            return new Locale(System.getProperty("user.language"));
        }
        return de.seldadex.common.ui.Util.determineUserLocale(_request.get());
    }

    public void setConfig(IMessageMonitorConfiguration config)
    {
        _config = config;
    }

    protected void setSuccess(String msg)
    {
        // Stored under "success" for the page to read.
        _request.get().setAttribute(XPStrutsAction.REQ_ATTR_SUCCESS, msg);
    }

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException
    {
        _springContext = applicationContext;
    }
}
