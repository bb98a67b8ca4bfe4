package de.seldadex.xmlpipe.soap.ebxml;

import de.seldadex.xmlpipe.XMLPipeException;

/**
 * An ebXML error found in a message: the error number, the ebXML severity ("Error"/"Warning"),
 * the ebXML errorCode (e.g. "OtherXml") and a description. Severity and code go into the
 * ErrorList of the error message sent back.
 */
public class EbXmlException extends XMLPipeException
{
	private static final long serialVersionUID = 2712052957034717318L;

	private final String _severity;

	private final String _code;

	private final String _description;

	public EbXmlException(final int errorNumber, final String severity, final String code, final String description)
	{
		this(errorNumber, new String[0], severity, code, description);
	}

	public EbXmlException(final int errorNumber, final String[] arguments, final String severity, final String code,
			final String description)
	{
		super(errorNumber, arguments, description);
		_severity = severity;
		_code = code;
		_description = description;
	}

	public EbXmlException(final int errorNumber, final String[] arguments, final String severity, final String code,
			final String description, final Throwable cause)
	{
		super(errorNumber, arguments, description, cause);
		_severity = severity;
		_code = code;
		_description = description;
	}

	public String getSeverity()
	{
		return _severity;
	}

	public String getCode()
	{
		return _code;
	}

	public String getDescription()
	{
		return _description;
	}
}
