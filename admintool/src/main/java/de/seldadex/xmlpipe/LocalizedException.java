package de.seldadex.xmlpipe;

import java.util.Locale;

import org.apache.struts.util.MessageResources;
import org.apache.struts.util.PropertyMessageResources;

/**
 * class LocalizedException is used by methods which can throw an exception
 * with a localized message
 *
 */
public class LocalizedException extends Exception
{

	/**
	 * Keep fixed so that serialized instances stay readable.
	 */
	private static final long serialVersionUID = -5801512872473570771L;

	/**
	 * the resource for the exception messages
	 */
	public static final PropertyMessageResources _exc_pmr = (PropertyMessageResources)
			PropertyMessageResources.getMessageResources(Util.getErrorMessages_Path());

	/**
	 * the error number of the exception type
	 */
	protected int _errorNumber = -1;

	/**
	 * list of parameters for parameterized error message
	 */
	protected String _arguments[] = null;

	/**
	 * Creates a new LocalizedException object. 
	 * Use this constructor in order to create an empty LocalizedException object
         */
	private LocalizedException()
	{
	}

	/**
	 * Creates a new LocalizedException object. 
	 * Use this constructor in order to create a standard LocalizedException. 
	 * The exception message is looked up from the exception resource 
	 *
	 * @param errorNumber the error number of the exception
	 */
	public LocalizedException(int errorNumber)
	{
		// Goes through the no-argument constructor, so getMessage() is null and only the error
		// number identifies the error.
		this();
		_errorNumber = errorNumber;
	}

	/**
	 * Creates a new LocalizedException object. 
	 * Use this constructor in order to create a parameterized 
	 * LocalizedException object. 
	 * The exception message is looked up from the exception resource
	 *
	 * @param errorNumber the error number of the LocalizedException 
	 * @param arguments the arguments for a parameterized LocalizedException
	 */
	public LocalizedException(int errorNumber, String arguments[])
	{
		this();
		_errorNumber = errorNumber;
		_arguments = arguments;
	}

	/**
	 * Creates a new LocalizedException object with the specified detail
	 * message.
	 *
	 * @param errorNumber the error number of the LocalizedException 
	 * @param message the detail message.
	 */
	public LocalizedException(int errorNumber, String message)
	{
		// No arguments, so getArguments() returns null.
		this(errorNumber, null, message);
	}

	/**
	 * Creates a new LocalizedException object with the specified detail
	 * message.
	 *
	 * @param errorNumber the error number of the LocalizedException 
	 * @param arguments list of arguments for the detail message
	 * @param message the detail message
	 */
	public LocalizedException(int errorNumber, String arguments[], String message)
	{
		super(message);
		_errorNumber = errorNumber;
		_arguments = arguments;
	}

	/**
	 * Creates a new LocalizedException object with the specified detail
	 * message and cause.
	 *
	 * @param errorNumber the error number of the LocalizedException 
	 * @param message the detail message
	 * @param cause the detail cause
	 */
	public LocalizedException(int errorNumber, String message, Throwable cause)
	{
		this(errorNumber, null, message, cause);
	}

	/**
	 * Creates a new LocalizedException object with the specified detail
	 * message and cause.
	 *
	 * @param errorNumber the error number of the LocalizedException 
	 * @param arguments list of arguments for the detail message
	 * @param message the detail message
	 * @param cause the detail cause
	 */
	public LocalizedException(int errorNumber, String arguments[], String message, Throwable cause)
	{
		super(message, cause);
		_errorNumber = errorNumber;
		_arguments = arguments;
	}

	/**
	 * Creates a new LocalizedException object with the specified detail
	 * message and cause.
	 *
	 * @param errorNumber the error number of the LocalizedException 
	 * @param cause the detail cause.
	 */
	public LocalizedException(int errorNumber, Throwable cause)
	{
		// The Throwable(cause) constructor sets the detail message to cause.toString(), or null
		// when cause is null.
		super(cause);
		_errorNumber = errorNumber;
	}

	/**
	 * Get the localized exception message for a specified locale.
	 * All messages are taken from a message resource.
	 *
	 * @param locale the language for the exception message
	 * @return exception message 
	 */
	public String getLocalizedMessage(Locale locale)
	{
		// The message is read while the JVM-wide user.language property holds the requested
		// language, and the previous value is put back afterwards. The lock is the class lock,
		// the same one used by the static overload. The message for the error number comes from
		// the exception resource in the given locale, else the detail message is taken.
		synchronized (LocalizedException.class)
		{
			String localMsg = null;
			String lang_back = System.getProperty("user.language");
			System.setProperty("user.language", locale.getLanguage());
			localMsg = getUserMessage(_exc_pmr, locale);
			System.setProperty("user.language", lang_back);
			return localMsg;
		}
	}

	/**
	 * Get the localized exception message for a specified locale.
	 * All messages are taken from a message resource.
	 *
	 * @param e the exception
	 * @param locale the language for the exception message
	 * @return exception message 
	 */
	public static synchronized String getLocalizedMessage(Exception e, Locale locale)
	{
		// Same property swap as the instance method, but locked on the class.
		String localMsg = null;
		String lang_back = System.getProperty("user.language");
		System.setProperty("user.language", locale.getLanguage());
		localMsg = e.getLocalizedMessage();
		System.setProperty("user.language", lang_back);
		return localMsg;
	}

	/**
	 * Get the error number of the LocalizedException object
	 *
	 * @return the error number
	 */
	public int getErrorNumber()
	{
		return _errorNumber;
	}

	/**
	 * get the user message of a LocalizedException.
	 * The message is localized for the user locale. The message is taken from 
	 * a exception resource.
	 *
	 * @param userLocaleErrorMessagesRes the error message resource to which
	 *                                   the message of the LocalizedException
	 *                                   is translated
	 * @param userLocale the locale of the user
	 * @return user message if found in exception resource. Otherwise
	 *         the detail message of the exception is taken.
	 */
	public String getUserMessage(MessageResources userLocaleErrorMessagesRes, Locale userLocale)
	{
		String theMessage = null;

		// Resource key is the error number in decimal: 1234 gives "1234", and an exception created
		// without a number gives "-1".
		String key = getErrorNumber() + "";
		try
		{
			// Any failure during lookup is treated like a missing key.
			theMessage = userLocaleErrorMessagesRes.getMessage(userLocale, key, getArguments());
		} catch (Exception ex)
		{
			theMessage = null;
		}

		if (theMessage == null)
		{
			// Falls back to the detail message, which may itself be null.
			theMessage = getMessage();
		}

		return theMessage;
	}

	/**
	 * get the user message of a LocalizedException. 
	 * The message is localized for the user locale. The message is taken from 
	 * a exception resource.
         *
	 * @param e the exception
	 * @param userLocaleErrorMessagesRes the error message resource to which
	 *                                   the message of the LocalizedException
	 *                                   is translated
	 * @param userLocale the locale of the user
	 * @return user message if found in LocalizedException message.
	 *         Otherwise the localized message of the exception 
	 *         is taken.
         */
	public static String getUserMessage(Exception e, MessageResources userLocaleErrorMessagesRes, Locale userLocale)
	{
		String theMessage = null;

		if (e instanceof LocalizedException)
		{
			theMessage = ((LocalizedException) e).getUserMessage(userLocaleErrorMessagesRes, userLocale);
			// An empty string counts as missing too, and falls back to the locale-switched
			// message.
			if ((theMessage == null) || theMessage.equals(""))
			{
				theMessage = getLocalizedMessage(e, userLocale);
			}
		}
		else
		{
			theMessage = getLocalizedMessage(e, userLocale);
		}
		return theMessage;
	}

	/**
	 * get the error number of a LocalizedException object
	 *
	 * @param e the exception
	 * @return the error number of a LocalizedException object if a
	 *       LocalizedException is given. Otherwise the return value is -1.
	 */
	public static long getErrorNumber(Exception e)
	{
		if (e instanceof LocalizedException)
		{
			// Widened from int. The -1 returned for other exception types equals the default
			// _errorNumber, so the two cases look the same to callers.
			return ((LocalizedException) e).getErrorNumber();
		}
		else
		{
			return -1;
		}
	}

	/**
	 * get the list of arguments of a LocalizedException object
	 *
	 * @param e the exception
	 * @return the list of arguments if a LocalizedException is given.
         *         Otherwise null is returned.
	 */
	public static String[] getArguments(Exception e)
	{
		if (e instanceof LocalizedException)
		{
			return ((LocalizedException) e).getArguments();
		}
		else
		{
			return null;
		}
	}

	/**
	 * get the list of arguments of a LocalizedException object
	 *
	 * @return the list of arguments
	 */
	public String[] getArguments()
	{
		// Returns the stored array itself, so changes by the caller are visible here.
		return _arguments;
	}

}  // end of class LocalizedException
