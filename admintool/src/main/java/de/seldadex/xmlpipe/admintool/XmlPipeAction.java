/*
 * Base Struts action for the admin tool. It sets up per-request state, enforces CSRF tokens, and
 * offers helpers for messages, locale, session flags and request parameters. execute stores the
 * current request in an instance field that many helpers read, so subclasses call it before
 * anything else. Errors collect in the ActionErrors under the Struts error key, while success,
 * warning and other texts go into plain request attributes. The Spring context injected through
 * setApplicationContext supplies the CSRF token manager, and a static hot folder configuration is
 * loaded from the servlet context.
 */
package de.seldadex.xmlpipe.admintool;

import de.seldadex.common.ui.Util;
import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.admintool.filter.XSSRequestFilter;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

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
 * This is the base class of every Action in the XmlPipe Administration Tool.
 */
public class XmlPipeAction extends Action implements ApplicationContextAware {
    
    public static final String ADMINTOOL_TREENAME = "admintool";
    public static final String SESSION_ATTR_SHOULD_REFRESH_NAV_TREE_VIEW = "shouldRefreshNavTreeView";
    
    public static final int MIN_PASSWORD_LENGTH = 6;
    
    public static final String DUMMY_PASSWORD = "*********";
    
    //Forwards
    public static final String FORWARD_ALL = "all";
    public static final String FORWARD_SUCCESS = "success";
    public static final String FORWARD_FAILURE = "failure";
    public static final String FORWARD_OK = "ok";
    public static final String FORWARD_NO_SSL = "nossl";
    public static final String FORWARD_CANCEL = "cancel";
    public static final String FORWARD_CLOSE = "close";
    public static final String FORWARD_DISPLAY = "display";
    
    //Action Parameters
    public static final String REQ_PARAM_OK = "ok.x";
    /**
     * Like REQ_PARAM_OK, these names end in .x, the coordinate parameter a browser sends for a
     * clicked image submit button. A non-null value means that button was pressed.
     */
    public static final String REQ_PARAM_SYNCHRONIZE = "synchronize.x";
    public static final String REQ_PARAM_CREATE = "create.x";
    public static final String REQ_PARAM_ADD = "add.x";
    public static final String REQ_PARAM_SAVE = "save.x";
    public static final String REQ_PARAM_DELETE = "delete.x";
    public static final String REQ_PARAM_CHANGE = "change.x";
    public static final String REQ_PARAM_EXPORT = "export.x";
    public static final String REQ_PARAM_SHOW = "show.x";
    
    //Attributes
    public static final String REQ_ATTR_MSG = "msg";
    public static final String REQ_ATTR_SUCCESS = "success";
    public static final String REQ_ATTR_WARNING = "warning";
    public static final String REQ_ATTR_SUCCESS_MESSAGE = "successMessage";
    public static final String REQ_ATTR_TEST_MESSAGE = "testMessage";
    public static final String REQ_ATTR_ERROR_MESSAGE = "errorMessage";
    public static final String REQ_ATTR_REFRESH = "refresh";

    //Messages
    protected static final String MSG_CONFIG_CHANGED = "success.configuration.changed";
    
    /**
     * These are the same static resource instances that XmlPipeForm holds, so forms and actions
     * resolve keys against one set of bundles.
     */
    protected static final PropertyMessageResources _messages_for_jsp_pmr = XmlPipeForm._messages_for_jsp_pmr;
    protected static final PropertyMessageResources _label_pmr = XmlPipeForm._label_pmr;
    
    public static final PropertyMessageResources _error_messages = XmlPipeForm._error_messages;
    public static final PropertyMessageResources _applicationResources = XmlPipeForm._applicationResources;
    public static final PropertyMessageResources _certificateResources = XmlPipeForm._certificateResources;
    public static final PropertyMessageResources _events = XmlPipeForm._events;
    
    protected ApplicationContext _context;
    
    /**
     * Holds the request from the latest execute call or from setHttpServletRequest. It must be set
     * before addError, the set*Message methods or the session flag methods are used.
     */
    protected HttpServletRequest _httpServletRequest;
    
    private ActionForward _input;

    /**
     * This field is static, so one configuration is shared by all action classes. It is read from
     * the servlet context attribute hotfolder_config whenever execute finds it null.
     */
    protected static HotFolderConfiguration _hfc;
    

    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        this._httpServletRequest = request;
        // Keeps the mapping's input path as a forward that subclasses can return through getInput,
        // for example to show a form again.
        this._input = new ActionForward(actionMapping.getInput());

        if (_hfc == null)
        {
            _hfc = (HotFolderConfiguration) getServlet().getServletContext().getAttribute("hotfolder_config");
        }
        
        request.setAttribute("contextPath", request.getContextPath()); 

        // be sure that shouldRefreshNavigationTree is always present in the session
        getSessionAttrShouldRefreshNavTree();

        ActionForward actionForward = super.execute(actionMapping, actionForm, request, response);
        
        if (actionForm instanceof XmlPipeForm) {
            CSRFTokenManager csrfTokenManager = getCsrfTokenManager();
            XmlPipeForm xmlPipeForm = (XmlPipeForm) actionForm;
            // A mapping without validation is treated as the first display of a form. A new token
            // tied to the session id is put into the form so the page can send it back.
            if (!actionMapping.getValidate()) {
                xmlPipeForm.setCsrfToken(csrfTokenManager
                        .createCsrfToken(request.getSession().getId()));
            } else {
                // On a validated mapping, the submitted token must be non-blank and known to the
                // manager for this session, or an exception is thrown. Subclasses call this method
                // first, so a rejected token stops the request before their own work runs.
                String csrfToken = xmlPipeForm.getCsrfToken();
                //Only validate for CSRF if the given form is not initially created by the action
                if(StringUtils.isBlank(csrfToken)) 
                    throw new Exception("No CSRF token found in HTTP Request. Please refresh the page and execute your action again.");
                if (!csrfTokenManager.contains(request.getSession().getId(), xmlPipeForm.getCsrfToken()))
                    throw new Exception("The page was opened for too long. Please execute your action again.");
            }
        }
        
        return actionForward;
    }
     
    public void addError(Exception e) {
        addError("", LocalizedException.getUserMessage(e, LocalizedException._exc_pmr, getLocale()));
    }
    
    public void addError(String label, Exception e) {
        addError(label, LocalizedException.getUserMessage(e, LocalizedException._exc_pmr, getLocale()));
    }
    
    /**
     * writes an error msg to the struts error container to process within the jsp
     * @param msg
     */
    public void addError(String msg) {
        addError("", msg);
    }
    
    public void addError(String label, String msg) {
        // Reuses any ActionErrors already on the request, so several calls in one request add up
        // instead of replacing each other.
        ActionErrors errors = (ActionErrors)_httpServletRequest.getAttribute(Globals.ERROR_KEY);
        errors = errors == null ? new ActionErrors() : errors;
        // force HTML encoding through Apache string lib
        String newMsg = StringEscapeUtils.escapeHtml(msg);
        // The escaped message and the label become the two replacement values of the error
        // resource key.
        errors.add(ActionErrors.GLOBAL_MESSAGE, new ActionMessage("error", newMsg, label));
        _httpServletRequest.setAttribute(Globals.ERROR_KEY, errors);
    }
    
    protected ActionForward getInput() {
        return _input;
    }

    protected void setSuccess(String msg) {
        _httpServletRequest.setAttribute(REQ_ATTR_SUCCESS, msg);
    }
    
    protected void setWarning(String msg) {
        _httpServletRequest.setAttribute(REQ_ATTR_WARNING, msg);
    }
    
    protected void setSuccessMessage(String msg) {
        _httpServletRequest.setAttribute(REQ_ATTR_SUCCESS_MESSAGE, msg);
    }
    
    protected void setTestMessage(String msg) {
        _httpServletRequest.setAttribute(REQ_ATTR_TEST_MESSAGE, msg);
    }
    
    protected void setErrorMessage(String msg) {
        _httpServletRequest.setAttribute(REQ_ATTR_ERROR_MESSAGE, msg);
    }
    
    protected String getMessage(Exception e) {
        return LocalizedException.getUserMessage(e, LocalizedException._exc_pmr, getLocale());
    }
    
    protected String getMessage(PropertyMessageResources pmr, String key) {
        // Unlike the overloads with arguments, this one returns the lookup result unchanged, so it
        // can be null for a missing key.
        return pmr.getMessage(getLocale(), key);
    }
        
    protected String getMessage(PropertyMessageResources pmr, String key, Object arg1) {
        // Each shorter overload pads the missing arguments with null and passes on to the
        // four-argument form, which maps a null result to an empty string.
        return getMessage(pmr, key, arg1, null);
    }
    
    protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2) {
        return getMessage(pmr, key, arg1, arg2, null);
    }

    protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2, Object arg3) {
        return getMessage(pmr, key, arg1, arg2, arg3, null);
    }

    protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        String msg = pmr.getMessage(getLocale(), key, arg1, arg2, arg3, arg4);
        msg = msg == null ? "" : msg;
        return msg;
    }

    protected String getMessage(PropertyMessageResources pmr, String key, Object[] args) {
        // A null array falls back to the plain lookup and so can return null. A non-null array
        // yields an empty string for a missing key.
        if (args == null) {
            return getMessage(pmr, key);
        }
        String msg = pmr.getMessage(getLocale(), key, args);
        msg = msg == null ? "" : msg;
        return msg;
    }
    
    protected Locale getLocale() {
        // Without a request, the locale carries only the JVM's user.language, so its country part
        // is empty.
        if (_httpServletRequest == null) {
            return new Locale(System.getProperty("user.language"));
        }
        return Util.determineUserLocale(_httpServletRequest);
    }
    
    protected void setLocale(String lang) {
        if (_httpServletRequest == null) {
            return;
        }
        Locale newLocale = new Locale(lang);
        // The locale is stored in the session under the Struts locale key, so later requests in
        // the same session use it too.
        _httpServletRequest.getSession().setAttribute("org.apache.struts.action.LOCALE", newLocale);
    }

    public Boolean getSessionAttrShouldRefreshNavTree() {
        Boolean attr = (Boolean) _httpServletRequest.getSession().getAttribute(SESSION_ATTR_SHOULD_REFRESH_NAV_TREE_VIEW);
        // A missing flag is first stored as false and then read back, so this method does not
        // return null.
        if (attr == null) {
            setSessionAttrShouldRefreshNavTreeValue(false);
            attr = (Boolean) _httpServletRequest.getSession().getAttribute(SESSION_ATTR_SHOULD_REFRESH_NAV_TREE_VIEW);
        }
        return attr;
    }

    public void setSessionAttrShouldRefreshNavTreeValue(boolean value) {
        _httpServletRequest.getSession().setAttribute(SESSION_ATTR_SHOULD_REFRESH_NAV_TREE_VIEW, value);
    }
    
    public boolean getSessionAttrShouldRefreshNavTreeValue() {
        // Unboxes the getter's result, which is never null because the getter stores false for a
        // missing flag.
        return getSessionAttrShouldRefreshNavTree();
    }

    public void setHttpServletRequest(HttpServletRequest httpServletRequest) {
        this._httpServletRequest = httpServletRequest;
    }
    
    public String getCountryCodeForCert() {
        Locale l = getLocale();
        String countryCode = l.getCountry();
        // Locale.getCountry gives an empty string for a language-only locale such as de. This is
        // always the case without a request, and then the JVM's user.country is used instead.
        if (countryCode == null || countryCode.trim().equals("")) {
            countryCode = System.getProperty("user.country");
        }
        return countryCode;
    }
    
    public String getContext() {
        return getContext(_httpServletRequest); 
    }
    
    public static String getContext(HttpServletRequest request) {
        // Returns the request's context path as is; the root context gives an empty string.
        String contextPath = request.getContextPath();
        String context = contextPath;
        if ("".equals(contextPath)) {
            context = "";
        }
        return context; 
    }

    protected boolean isIpAddressValid(String ip) {
        
        // Null, an empty string and the wildcard * are rejected, as is anything that starts with
        // 127 after trimming.
        if (ip == null || ip.length() == 0 || "*".equals(ip))
            return false;

        if (ip != null && ip.trim().startsWith("127"))
            return false;
        
        StringTokenizer st = new StringTokenizer(ip, ".");
        
        return st.countTokens() == 4;
    }
    
    protected String getFirstAllowedIpAddress(List<String> ips) {
        Iterator<String> iter = ips.iterator();
        while (iter.hasNext()) {
            String ip = (String) iter.next();
            // Returns the first address in list order that passes isIpAddressValid, or null when
            // none does.
            if (isIpAddressValid(ip))
                return ip;
        }
        
        return null;
    }
    
    public List<String> getMessengerAllowedIps() throws SocketException, UnknownHostException {
        List<String> ips = new ArrayList<String>();
        
        for (Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces(); interfaces.hasMoreElements(); ) {
               NetworkInterface iface = interfaces.nextElement();
               for (Enumeration<InetAddress> addresses = iface.getInetAddresses(); addresses.hasMoreElements(); ) {
                   InetAddress address = addresses.nextElement();
                   if (!ips.contains(address.getHostAddress()) && !"127.0.0.1".equals(address.getHostAddress()))
                   {
                       ips.add(address.getHostAddress());
                   }
               }
        }
           
        return ips;
    }
    
    protected CSRFTokenManager getCsrfTokenManager(){
        // Looks up the bean named CSRFTokenManager, so setApplicationContext must have run before
        // execute.
        return (CSRFTokenManager) _context.getBean("CSRFTokenManager");
    }

    public void setApplicationContext(ApplicationContext applicationContext)
            throws BeansException {
        this._context = applicationContext;
    }
    
    protected ApplicationContext getApplicationContext() {
        return this._context;
    }

    public boolean isContainerEmptyOrNull(List<?> list) {
        return list == null || list.size() == 0;
    }
    
    public boolean isContainerEmptyOrNull(Object[] array) {
        return array == null || array.length == 0;
    }
    
    protected boolean isRequestOk() {
        if (_httpServletRequest == null)
            return false;
        return _httpServletRequest.getParameter(REQ_PARAM_OK) != null;
    }
    
    protected String getRequestParameter(String reqParam) {
        if (_httpServletRequest == null)
            return null;
        
        if (StringUtils.isBlank(reqParam))
            return null;
        
        String parameter = _httpServletRequest.getParameter(reqParam);
        
        // Returns null when there is no request or the parameter name is blank. A value that
        // XSSRequestFilter flags is returned in its stripped form, and any other value is returned
        // unchanged.
        if (XSSRequestFilter.isDirty(parameter))
        {
            return XSSRequestFilter.stripXSS(parameter);
        }
        else
        {
            return parameter;
        }
         
    }

}
