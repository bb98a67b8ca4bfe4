/*
 * Base form that collects validation errors in its own ActionErrors and offers checks for numbers,
 * dates, URIs, URLs and mail addresses which add an HTML-escaped global error instead of throwing.
 * validate and reset keep the request so that message lookups can use the request locale; before
 * either has run, the JVM's user.language is used. validate replaces the collected errors with the
 * superclass result, so subclasses run their checks after it. The CSRF token is only held here;
 * XPStrutsAction creates it or checks it against the session.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.Util;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.text.ParseException;
import java.util.Date;
import java.util.Locale;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.util.PropertyMessageResources;

public class XPStrutsActionForm extends ActionForm
{
    private static final long serialVersionUID = 5909631434222493222L;

    final static String HTML_ERRORS_PROPERTY_ERROR = "error";

    /**
     * Null until validate runs or the first error is added; addError creates it on demand.
     */
    private ActionErrors _errors;

    private HttpServletRequest _request = null;

    private String _csrfToken;

    public XPStrutsActionForm()
    {
    }

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
    {
        // Kept so that getLocale can use the request locale for messages built during validation.
        _request = request;

        _errors = super.validate(mapping, request);
        // Normalized so that getErrors returns a non-null list once validate has run.
        _errors = (_errors == null) ? new ActionErrors() : _errors;

        return _errors;
    }

    protected ActionErrors getErrors()
    {
        return _errors;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request)
    {
        super.reset(mapping, request);
        _request = request;
    }

    protected void checkNumber(String label, String toCheck)
    {
        try
        {
            // Rejects null, empty, decimal and out-of-range input, so "1.5" and "3000000000" both
            // add an error.
            Integer.parseInt(toCheck);
        }
        catch (NumberFormatException e)
        {
            addError(label, "'" + toCheck + "' is not a valid number.");
        }
    }

    protected void checkDate(String label, String date, String dateFormat)
    {
        // A blank date counts as valid here; whether the field is required is left to the caller.
        if (date == null || date.trim().equals(""))
        {
            return;
        }
        try
        {
            checkDate(date, dateFormat);
        }
        catch (ParseException e)
        {
            addError(label, "'" + date + "' is not a valid date.");
        }
    }

    protected void checkDate(String date, String dateFormat) throws ParseException
    {
        if (date == null || date.trim().equals(""))
        {
            return;
        }
        // Parsing and printing back with the same format, then comparing with the raw input,
        // rejects values that parse but are not written exactly in dateFormat.
        Date dateObect = Util.createDate(date, dateFormat);
        String newDate = Util.printDate(dateObect, dateFormat);
        // reject input that does not print back exactly as it was entered
        if (!date.equals(newDate))
        {
            throw new ParseException("date format is wrong", 0);
        }
    }

    protected void checkURI(String label, String toCheck)
    {
        try
        {
            URI.create(toCheck);
        }
        catch (IllegalArgumentException e)
        {
            addError(label, "'" + toCheck + "' is not a valid URI.");
        }
    }

    protected void checkURL(String label, String toCheck)
    {
        try
        {
            new URL(toCheck);
        }
        catch (MalformedURLException e)
        {
            addError(label, "'" + toCheck + "' is not a valid URI.");
        }
    }

    protected void checkInternetAddress(String label, String toCheck)
    {
        try
        {
            // The parse accepts comma-separated lists, so several addresses in one field pass as
            // valid.
            InternetAddress.parse(toCheck);
        }
        catch (AddressException e)
        {
            addError(label, "'" + toCheck + "' is not a valid internet address.");
        }
    }

    protected void checkEmailAddress(String label, String toCheck)
    {
        try
        {
            // Same parse as checkInternetAddress; only the error text differs.
            InternetAddress.parse(toCheck);
        }
        catch (AddressException e)
        {
            addError(label, "'" + toCheck + "' is not a valid email address.");
        }
    }

    protected void addError(String msg)
    {
        addError("", msg);
    }

    protected void addError(String label, String msg)
    {
        // A null label becomes "", so the message always gets a third argument.
        label = (label != null && label.length() != 0) ? label : "";

        // no html in the field please
        String newMsg = StringEscapeUtils.escapeHtml(msg);
        addError(new ActionMessage(HTML_ERRORS_PROPERTY_ERROR, newMsg, label));
    }

    private void addError(ActionMessage error)
    {
        // Created on demand so errors added before validate are not lost, although a later
        // validate replaces them.
        _errors = _errors == null ? (new ActionErrors()) : _errors;
        _errors.add(ActionErrors.GLOBAL_MESSAGE, error);
    }

    protected String getMessage(PropertyMessageResources pmr, String key)
    {
        return pmr.getMessage(getLocale(), key);
    }

    protected String getMessage(PropertyMessageResources pmr, String key, Object arg1)
    {
        return getMessage(pmr, key, arg1, null);
    }

    protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2)
    {
        return getMessage(pmr, key, arg1, arg2, null);
    }

    protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2, Object arg3)
    {
        return getMessage(pmr, key, arg1, arg2, arg3, null);
    }

    protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2, Object arg3,
        Object arg4)
    {
        String msg = pmr.getMessage(getLocale(), key, arg1, arg2, arg3, arg4);
        msg = msg == null ? "" : msg;

        return msg;
    }

    private Locale getLocale()
    {
        if (_request == null)
        {
            return new Locale(System.getProperty("user.language"));
        }
        return _request.getLocale();
    }

    public String getCsrfToken()
    {
        return _csrfToken;
    }

    public void setCsrfToken(String csrfToken)
    {
        _csrfToken = csrfToken;
    }

}
