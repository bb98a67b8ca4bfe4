/*
 * Base Struts form that gathers field validation failures into one ActionErrors list, with
 * localized text. validate() replaces that list with whatever the superclass returns, or an empty
 * one, and stores the request; reset() stores it too. Each protected check helper reports a
 * failure through addError, joining a label resolved by getLocalizedLabel with a message looked up
 * in the JSP message bundle in the current locale, then HTML-escaping it. Until a request has been
 * stored, getLocale falls back to the user.language system property and isRequestOk returns false.
 */
package de.seldadex.xmlpipe.admintool;

import de.seldadex.xmlpipe.Util;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import jakarta.mail.internet.AddressException;
import jakarta.mail.internet.InternetAddress;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessage;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.util.PropertyMessageResources;

public class XmlPipeForm extends ActionForm
{
	private static final long serialVersionUID = 3655373643896680413L;

	/**
	 * Message key given to every ActionMessage built in addError; the escaped text and the label
	 * are passed as its two replacement values.
	 */
	protected static final String HTML_ERRORS_PROPERTY_ERROR = "error";

	/**
	 * Error list shared by all check helpers; validate() replaces it, and addError creates it on
	 * demand if it is still null.
	 */
	private ActionErrors _errors;

	/**
	 * Bundles are loaded once when the class is initialized, from paths supplied by Util, and are
	 * shared by every form instance; check messages come from this one, and labels from _label_pmr
	 * with _options as fallback.
	 */
	public static final PropertyMessageResources _messages_for_jsp_pmr = (PropertyMessageResources) PropertyMessageResources
			.getMessageResources(Util.getMessagesForJsp_Path());
	public static final PropertyMessageResources _label_pmr = (PropertyMessageResources) PropertyMessageResources
			.getMessageResources(Util.getLabels_Path());
	public static final PropertyMessageResources _error_messages = (PropertyMessageResources) PropertyMessageResources
			.getMessageResources(Util.getErrorMessages_Path());
	public static final PropertyMessageResources _applicationResources = (PropertyMessageResources) PropertyMessageResources
	.getMessageResources(Util.getApplicationResources_Path());
	public static final PropertyMessageResources _certificateResources = (PropertyMessageResources) PropertyMessageResources
			.getMessageResources(Util.getCertificateResources_Path());
	public static final PropertyMessageResources _events = (PropertyMessageResources) PropertyMessageResources
			.getMessageResources(Util.getEvents_Path());
	public static final PropertyMessageResources _options = (PropertyMessageResources) PropertyMessageResources
			.getMessageResources(Util.getOptions_Path());
	public static final PropertyMessageResources _passwordValidation = (PropertyMessageResources ) PropertyMessageResources
			.getMessageResources(Util.getPasswordValidation_Path());

	/**
	 * Source of the user locale and of the ok.x button check; set by both reset() and validate().
	 */
	private HttpServletRequest _request;
	
	private String _csrfToken; // CSRF

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request)
	{
		// Replacing the list here drops any error added before validate() ran, and super.validate
		// may return null, which the next line turns into an empty list.
		_errors = super.validate(mapping, request);
		_errors = (_errors == null) ? new ActionErrors() : _errors;
		// Exposes the context path to the page rendered for this request.
		request.setAttribute("contextPath", request.getContextPath());
		_request = request;
		return _errors;
	}

	public ActionErrors getErrors()
	{
		return _errors;
	}

	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request)
	{
		super.reset(mapping, request);
		_request = request;
	}

	// //////////////////////////////////////////
	// validation methods
	// //////////////////////////////////////////

	protected boolean checkNumber(String label, String toCheck)
	{
		// Passing -1 for both bounds means neither bound is enforced, so only the parse is
		// checked.
		return checkNumber(label, toCheck, -1, -1);
	}

	/**
	 * Returns true only when the text parses as an int and lies within the bounds; a null or
	 * non-numeric value ends in the not.valid.number error and false.
	 */
	protected boolean checkNumber(String label, String toCheck, int min, int max)
	{
		int value = -1;
		try
		{
			value = Integer.parseInt(toCheck);
			return checkNumber(label, value, min, max);
		}
		catch (NumberFormatException e)
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.number", toCheck));
		}
		return false;
	}

	protected boolean checkNumber(String label, int toCheck, int min, int max)
	{
		// -1 is the no-bound marker, so a bound of exactly -1 cannot be enforced. Example: min 1,
		// max 10, value 0 adds min.value and returns false without testing max.
		if ((min != -1) && (toCheck < min))
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "min.value", "" + min));
			return false;
		}
		if ((max != -1) && (toCheck > max))
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "max.value", "" + max));
			return false;
		}
		return true;
	}

	protected void checkDouble(String label, String toCheck, double min, double max)
	{
		double value = -1;
		try
		{
			value = Double.parseDouble(toCheck);
		}
		catch (NumberFormatException e)
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.number", toCheck));
			return;
		}
		checkDouble(label, value, min, max);
	}

	protected void checkDouble(String label, double toCheck, double min, double max)
	{
		// Unlike the int version, both bounds are tested and nothing is returned, so callers learn
		// of failures only through the error list.
		if ((min != -1) && (toCheck < min))
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "min.value", "" + min));
		}
		if ((max != -1) && (toCheck > max))
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "max.value", "" + max));
		}
	}

	protected void checkLong(String label, String toCheck, long min, long max)
	{
		long value = -1;
		try
		{
			value = Long.parseLong(toCheck);
		}
		catch (NumberFormatException e)
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.number", toCheck));
			return;
		}
		checkLong(label, value, min, max);
	}

	protected void checkLong(String label, long toCheck, long min, long max)
	{
		// Same -1 no-bound rule as the int and double checks.
		if ((min != -1) && (toCheck < min))
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "min.value", "" + min));
		}
		if ((max != -1) && (toCheck > max))
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "max.value", "" + max));
		}
	}

	protected void checkURI(String label, String toCheck)
	{
		try
		{
			// URI.create throws IllegalArgumentException on a syntax error; relative references
			// such as "a/b" still pass.
			URI.create(toCheck);
		}
		catch (IllegalArgumentException e)
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.uri", toCheck));
		}
	}

	protected void checkURL(String label, String toCheck)
	{
		try
		{
			// Beyond syntax, new URL also needs a protocol the JVM has a handler for; it reports
			// failure with the same not.valid.uri message as checkURI.
			new URL(toCheck);
		}
		catch (MalformedURLException e)
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.uri", toCheck));
		}
	}

	protected void checkStringIfNotEmpty(String label, String toCheck)
	{
		// Reports is.not.set when the value is null or only whitespace; any other text passes.
		if (toCheck == null || toCheck.trim().equals(""))
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "is.not.set"));

		}
	}

	protected boolean checkIP(String label, String toCheck, boolean starAllowed)
	{
		if ((toCheck == null) || (toCheck.equals("")))
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.ip") + ": " + toCheck);
			return false;
		}
		try
		{
			// "*" with surrounding spaces is accepted only when starAllowed is true.
			if (starAllowed && toCheck.trim().equals("*"))
			{
				return true;
			}
			// A literal address turns back into the same text; an IPv6 literal may be written
			// shorter. A host name triggers a DNS lookup and is refused.
			if (InetAddress.getByName(toCheck).getHostAddress().equals(toCheck) || (toCheck.indexOf(':') != -1))
			{
				return true;
			}
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.ip") + ": " + toCheck);
			return false;
		}
		catch (Exception e)
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.ip") + ": " + toCheck);
			return false;
		}
	}

	protected boolean checkPort(String label, String toCheck)
	{
		try
		{
			return checkPort(label, Integer.parseInt(toCheck));
		}
		catch (NumberFormatException e)
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.port") + ": " + toCheck);
		}
		return false;
	}

	protected boolean checkPort(String label, int toCheck)
	{
		// Valid ports are 1 to 65535; 0 is rejected.
		if ((toCheck < 1) || (toCheck > 65535))
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.port") + ": " + toCheck);
			return false;
		}
		return true;
	}

	// checks that no port is assigned twice to an ip
	protected boolean checkPortsForIPs(List<String> ips, List<String> ports, String label)
	{
		// The lists are read pairwise by index, so ports must be at least as long as ips. Example:
		// ips [a, a], ports [80, 80]: the second add of "a:80" returns false, adding
		// duplicate.port.for.ip and making the result false.
		boolean uniquePorts = true;
		// uses set.add() instead of contains, because set.add returns false if element already in set
		Set<String> ipsset = new HashSet<String>(ips);
		for (int i = 0; i < ips.size(); i++)
		{
			String ip = ips.get(i);
			String port = ports.get(i);
			if (!ipsset.add(ip+":"+port))
			{
				addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "duplicate.port.for.ip", ip, port));
				uniquePorts = false;
			}
		}
		return uniquePorts;
	}

	//
	// to allow both
	//
	// aaa@bbb.ccc.ddd
	// <aaa@bbb.ccc.ddd>
	// label <aaa@bbb.ccc.ddd>
	//
	// is used.
	//
	protected void checkEmailAddress(String label, String toCheck)
	{
		try
		{
			// Blank input is turned into an AddressException so it reaches the same error message
			// as a parse failure.
			if (toCheck==null||toCheck.trim().length()==0)
			{
				throw new AddressException();
			}
			// A comma-separated value can parse into several addresses; only the first is
			// validated.
			InternetAddress[] parsed = InternetAddress.parse(toCheck);
			InternetAddress address = (parsed.length == 0) ? null : parsed[0];
			if (address == null)
			{
				throw new AddressException();
			}
			address.validate();
		}
		catch (AddressException e)
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "not.valid.email.address", toCheck));
		}
	}

	protected void addError(String msg)
	{
		addError("", msg);
	}

	protected String getLocalizedLabel(String label)
	{
		// Example: "Server Port" becomes the key "server.port" in the label bundle; if that lookup
		// gives null, the untrimmed label is tried in the options bundle, and finally the label
		// itself is returned.
		if (label == null || label.trim().length() == 0)
		{
			return "";
		}
		String key = label.trim().toLowerCase();
		key = key.replaceAll(" ", ".");
		String msg = getMessage(_label_pmr, key);
		if (msg == null)
		{
			msg = getMessage(_options, label);
		}

		if (msg == null)
		{
			return label;
		}
		return msg;
	}

	protected void addError(String label, String msg)
	{
		label = (label == null || label.length() == 0) ? "" : label;
		// Messages can embed the user's input (toCheck), so the text is HTML-escaped before it is
		// stored; the label is passed through as given.
		String newMsg = StringEscapeUtils.escapeHtml(msg);
		addError(new ActionMessage(HTML_ERRORS_PROPERTY_ERROR, newMsg, label));
	}

	private void addError(ActionMessage error)
	{
		_errors = (_errors == null) ? new ActionErrors() : _errors;
		// Every error is stored under the global key rather than a property name; the label
		// argument is what ties it to a field.
		_errors.add(ActionMessages.GLOBAL_MESSAGE, error);
	}

	protected String getMessage(PropertyMessageResources pmr, String key)
	{
		return pmr.getMessage(getLocale(), key);
	}

	protected String getMessage(PropertyMessageResources pmr, String key, Object arg1)
	{
		// The one- to three-argument overloads pad with null and end in the four-argument lookup.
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

	protected String getMessage(PropertyMessageResources pmr, String key, Object arg1, Object arg2, Object arg3, Object arg4)
	{
		String msg = pmr.getMessage(getLocale(), key, arg1, arg2, arg3, arg4);
		msg = (msg == "") ? "" : msg;
		return msg;
	}

	protected Locale getLocale()
	{
		if (_request == null)
		{
			// TODO Hier eventuell einen Default-Wert setzen
			return new Locale(System.getProperty("user.language"));
		}
		// With a request stored, the locale comes from the shared UI utility instead of the system
		// property.
		return de.seldadex.common.ui.Util.determineUserLocale(_request);
	}

	protected boolean hasIllegalChars(String string)
	{
		for (int i = 0; i < string.length(); i++)
		{
			char chr = string.charAt(i);
			if (isIllegalChar(chr))
			{
				return true;
			}
		}
		return false;
	}

	protected boolean isIllegalChar(char chr)
	{
		// Allowed characters are ASCII letters, digits, '-', '_', space, '.' and '@'. Example:
		// "user.name@host" passes, while "a/b" or any umlaut is illegal.
		if (((chr >= 'a') && (chr <= 'z')) || ((chr >= 'A') && (chr <= 'Z')) || ((chr >= '0') && (chr <= '9')) || (chr == '-') || (chr == '_')
				|| (chr == ' ') || (chr == '.') || (chr == '@'))
		{
			return false;
		}
		else
		{
			return true;
		}
	}

	protected void checkInputChars(String label, String string)
	{
		// Adds at most one chars.illegal error per value, however many bad characters it holds.
		if (hasIllegalChars(string))
		{
			addError(getLocalizedLabel(label), getMessage(_messages_for_jsp_pmr, "chars.illegal"));
		}
	}

	protected boolean isRequestOk()
	{
		if (_request == null)
		{
			return false;
		}
		// A browser sends "ok.x" when an image submit input named "ok" is clicked, so this is true
		// only for that button.
		return (_request.getParameter("ok.x") != null);
	}
	
	/**
	 * Plain property for the CSRF token; this class neither creates nor compares it.
	 */
	public String getCsrfToken()
	{
		return _csrfToken;
	}
	
	public void setCsrfToken(String csrfToken)
	{
		_csrfToken = csrfToken;
	}
}
