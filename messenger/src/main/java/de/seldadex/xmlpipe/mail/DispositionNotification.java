/*
 * Holds the fields of a disposition notification and converts between them and their text form.
 * The stream constructor fills the fields from header lines, and toString, used by writeTo, writes
 * them back in a fixed order and skips null ones. The Disposition value is split by setDisposition
 * and joined again by getDisposition. Received-Content-MIC is split at its last comma into value
 * and algorithm, and joined back with ", ". Failure, Error and Warning fields may repeat, so they
 * are kept in lists in the order they were read or added.
 */
package de.seldadex.xmlpipe.mail;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetHeaders;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The fields of a message/disposition-notification body part (RFC 3798, chapter 3) with the AS2
 * Received-Content-MIC field (RFC 4130, 7.3.1). A notification is either filled field by field and
 * written with {@link #writeTo(OutputStream)} or read from such a part.
 * <p>
 * The Disposition field is kept split up: "automatic-action/MDN-sent-automatically;
 * processed/error: authentication-failed" has the type "processed", the modifier "error" and the
 * modifier text "authentication-failed".
 */
public class DispositionNotification
{
	public static final String REPORTING_UA = "Reporting-UA";
	public static final String ORIGINAL_RECIPIENT = "Original-Recipient";
	public static final String FINAL_RECIPIENT = "Final-Recipient";
	public static final String ORIGINAL_MESSAGE_ID = "Original-Message-ID";
	public static final String DISPOSITION = "Disposition";
	public static final String RECEIVED_CONTENT_MIC = "Received-Content-MIC";
	public static final String FAILURE = "Failure";
	public static final String ERROR = "Error";
	public static final String WARNING = "Warning";

	public static final String DISPOSITION_MODE_AUTOMATIC = "automatic-action/MDN-sent-automatically";

	private static final String CRLF = "\r\n";

	private String _reportingUA;
	private String _originalRecipient;
	private String _finalRecipient;
	private String _originalMessageID;
	/**
	 * Used when no Disposition is parsed, or when setDisposition gets a value without a semicolon,
	 * since only a semicolon replaces it.
	 */
	private String _dispositionMode = DISPOSITION_MODE_AUTOMATIC;
	private String _dispositionType;
	private String _dispositionModifier;
	private String _dispositionModifierText;
	private String _receivedContentMIC;
	private String _receivedContentMICAlg;
	/**
	 * Only errors have an adder; failures and warnings are filled only by the stream constructor.
	 */
	private final List<String> _failures = new ArrayList<String>();
	private final List<String> _errors = new ArrayList<String>();
	private final List<String> _warnings = new ArrayList<String>();

	public DispositionNotification()
	{
	}

	/**
	 * Reads the fields from the content of a message/disposition-notification part. Field names
	 * are matched ignoring case; angle brackets around the Original-Message-ID are removed.
	 */
	public DispositionNotification(final InputStream in) throws MessagingException
	{
		// Reads header lines up to a blank line or the end of the stream; with a null delimiter,
		// getHeader returns only the first value of a repeated field.
		final InternetHeaders fields = new InternetHeaders(in);
		_reportingUA = fields.getHeader(REPORTING_UA, null);
		_originalRecipient = fields.getHeader(ORIGINAL_RECIPIENT, null);
		_finalRecipient = fields.getHeader(FINAL_RECIPIENT, null);
		final String messageId = fields.getHeader(ORIGINAL_MESSAGE_ID, null);
		if (messageId != null)
		{
			// Brackets become spaces and the trim removes them at the ends, e.g. "<a1@host>" gives
			// "a1@host".
			_originalMessageID = messageId.replace('<', ' ').replace('>', ' ').trim();
		}
		final String disposition = fields.getHeader(DISPOSITION, null);
		if (disposition != null)
		{
			setDisposition(disposition);
		}
		final String mic = fields.getHeader(RECEIVED_CONTENT_MIC, null);
		if (mic != null)
		{
			// Splitting at the last comma gives "AbC=, sha-256" the value "AbC=" and the algorithm
			// "sha-256"; with no comma the whole text is the value and the algorithm stays null.
			final int comma = mic.lastIndexOf(',');
			_receivedContentMIC = (comma < 0 ? mic : mic.substring(0, comma)).trim();
			_receivedContentMICAlg = comma < 0 ? null : mic.substring(comma + 1).trim();
		}
		// The one-argument getHeader returns every value of the field, or null when it is absent,
		// which addAll ignores.
		addAll(fields.getHeader(FAILURE), _failures);
		addAll(fields.getHeader(ERROR), _errors);
		addAll(fields.getHeader(WARNING), _warnings);
	}

	private static void addAll(final String[] values, final List<String> target)
	{
		if (values != null)
		{
			for (final String value : values)
			{
				target.add(value.trim());
			}
		}
	}

	/**
	 * Sets the whole Disposition field value: "mode; type[/modifier[: text]]".
	 */
	public void setDisposition(final String disposition)
	{
		// The argument must not be null. For "processed" alone, the mode keeps its earlier value,
		// the type becomes "processed" and both modifier fields stay null.
		String rest = disposition.trim();
		final int semicolon = rest.indexOf(';');
		if (semicolon >= 0)
		{
			_dispositionMode = rest.substring(0, semicolon).trim();
			rest = rest.substring(semicolon + 1).trim();
		}
		// Cleared first so a modifier from an earlier call does not survive a value that has none.
		_dispositionModifier = null;
		_dispositionModifierText = null;
		final int slash = rest.indexOf('/');
		if (slash < 0)
		{
			_dispositionType = rest;
			return;
		}
		_dispositionType = rest.substring(0, slash).trim();
		final String modifier = rest.substring(slash + 1).trim();
		// The colon is searched only after the slash: "failed/failure: bad format" gives modifier
		// "failure" and text "bad format".
		final int colon = modifier.indexOf(':');
		if (colon < 0)
		{
			_dispositionModifier = modifier;
		}
		else
		{
			_dispositionModifier = modifier.substring(0, colon).trim();
			_dispositionModifierText = modifier.substring(colon + 1).trim();
		}
	}

	public String getDisposition()
	{
		// toString calls this only when a type is set; with a null type, StringBuilder would
		// append the text "null". Modifier text is written only when a non-empty modifier precedes
		// it.
		final StringBuilder disposition = new StringBuilder(_dispositionMode).append("; ").append(_dispositionType);
		if (_dispositionModifier != null && _dispositionModifier.length() > 0)
		{
			disposition.append('/').append(_dispositionModifier);
			if (_dispositionModifierText != null && _dispositionModifierText.length() > 0)
			{
				disposition.append(": ").append(_dispositionModifierText);
			}
		}
		return disposition.toString();
	}

	/**
	 * Writes the fields, each line ending in CRLF. Fields without a value are left out.
	 */
	public void writeTo(final OutputStream out) throws IOException
	{
		// The text is encoded as UTF-8 bytes.
		out.write(toString().getBytes(StandardCharsets.UTF_8));
	}

	@Override
	public String toString()
	{
		final StringBuilder text = new StringBuilder();
		appendField(text, REPORTING_UA, _reportingUA);
		appendField(text, ORIGINAL_RECIPIENT, _originalRecipient);
		appendField(text, FINAL_RECIPIENT, _finalRecipient);
		if (_originalMessageID != null)
		{
			// Brackets are added unless the id already starts with "<", so an id parsed without
			// brackets is written with them again.
			appendField(text, ORIGINAL_MESSAGE_ID, _originalMessageID.startsWith("<") ? _originalMessageID : "<" + _originalMessageID + ">");
		}
		if (_dispositionType != null)
		{
			appendField(text, DISPOSITION, getDisposition());
		}
		if (_receivedContentMIC != null)
		{
			// Written as "value, algorithm", the form the stream constructor splits at the last
			// comma.
			appendField(text, RECEIVED_CONTENT_MIC, _receivedContentMICAlg == null ? _receivedContentMIC : _receivedContentMIC + ", " + _receivedContentMICAlg);
		}
		// Each repeated value becomes its own line, in list order.
		for (final String failure : _failures)
		{
			appendField(text, FAILURE, failure);
		}
		for (final String error : _errors)
		{
			appendField(text, ERROR, error);
		}
		for (final String warning : _warnings)
		{
			appendField(text, WARNING, warning);
		}
		return text.toString();
	}

	private static void appendField(final StringBuilder text, final String name, final String value)
	{
		// Only null values are skipped; an empty string is still written, e.g. "Error: " followed
		// by CRLF.
		if (value != null)
		{
			text.append(name).append(": ").append(value).append(CRLF);
		}
	}

	public String getReportingUA()
	{
		return _reportingUA;
	}

	public void setReportingUA(final String reportingUA)
	{
		_reportingUA = reportingUA;
	}

	public String getOriginalRecipient()
	{
		return _originalRecipient;
	}

	public void setOriginalRecipient(final String originalRecipient)
	{
		_originalRecipient = originalRecipient;
	}

	public String getFinalRecipient()
	{
		return _finalRecipient;
	}

	public void setFinalRecipient(final String finalRecipient)
	{
		_finalRecipient = finalRecipient;
	}

	public String getOriginalMessageID()
	{
		return _originalMessageID;
	}

	public void setOriginalMessageID(final String originalMessageID)
	{
		_originalMessageID = originalMessageID;
	}

	public String getDispositionType()
	{
		return _dispositionType;
	}

	public void setDispositionType(final String dispositionType)
	{
		_dispositionType = dispositionType;
	}

	public String getDispositionModifier()
	{
		return _dispositionModifier;
	}

	public void setDispositionModifier(final String dispositionModifier)
	{
		_dispositionModifier = dispositionModifier;
	}

	public String getDispositionModifierText()
	{
		return _dispositionModifierText;
	}

	public void setDispositionModifierText(final String dispositionModifierText)
	{
		_dispositionModifierText = dispositionModifierText;
	}

	public String getReceivedContentMIC()
	{
		return _receivedContentMIC;
	}

	public void setReceivedContentMIC(final String receivedContentMIC)
	{
		_receivedContentMIC = receivedContentMIC;
	}

	public String getReceivedContentMICAlg()
	{
		return _receivedContentMICAlg;
	}

	public void setReceivedContentMICAlg(final String receivedContentMICAlg)
	{
		_receivedContentMICAlg = receivedContentMICAlg;
	}

	public void addError(final String error)
	{
		// Unlike values read from a stream, the added text is not trimmed.
		_errors.add(error);
	}

	public Iterator<String> getFailureIterator()
	{
		// Iterates the live list, so removing through the iterator changes what toString writes.
		return _failures.iterator();
	}

	public Iterator<String> getErrorIterator()
	{
		return _errors.iterator();
	}

	public Iterator<String> getWarningIterator()
	{
		return _warnings.iterator();
	}
}
