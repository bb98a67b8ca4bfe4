package de.seldadex.xmlpipe.messenger.database;

import de.seldadex.xmlpipe.messenger.IMessageResources;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Class containing a single log entry for message events.
 */
public class EventLogEntry implements Comparable<EventLogEntry>
{
	/**
	 * Internal ID (Database).
	 */
	private String _id;

	/**
	 * Event time as timestamp
	 */
	private long _timestamp;

	/**
	 * Component originating the event.
	 */
	private String _component;

	/**
	 * i18n language key identifying the event.
	 */
	private String _descriptionKey;

	/**
	 * i18n language key identifying the event details
	 */
	private String[] _descriptionArgs;

	/**
	 * Verbose description of the event.
	 */
	private String _description;

	/**
	 * Resulting Status of the message after the described @{@link #_descriptionKey}.
	 */
	private int _status;

	/**
	 * Message location.
	 */
	private String _location;

	/**
	 * The Date Formatter for the Event Times.
	 */
	private final SimpleDateFormat _dateFormatter;

	/**
	 * The Message FileResources.
	 */
	private IMessageResources _mr;

	/**
	 * The chosen Locale
	 */
	private Locale _locale;

	/**
	 * Creates an entry without description arguments and with an empty location,
	 * @see {@link #EventLogEntry(String, long, String, String, String[], String, int, String)}.
	 */
	public EventLogEntry(final String id,
						 final long timestamp,
						 final String component,
						 final String descriptionKey,
						 final String description,
						 final int status)
	{
		// The shorter constructors pass an empty array, not null, so getI18NDescription can loop
		// over the arguments; a missing location becomes "".
		this(id,
				timestamp,
				component,
				descriptionKey,
				new String[]{},
				description,
				status,
				"");
	}

	/**
	 * Creates an entry without description arguments,
	 * @see {@link #EventLogEntry(String, long, String, String, String[], String, int, String)}.
	 */
	public EventLogEntry(final String id,
						 final long timestamp,
						 final String component,
						 final String descriptionKey,
						 final String description,
						 final int status,
						 final String location)
	{
		this(id,
				timestamp,
				component,
				descriptionKey,
				new String[]{},
				description,
				status,
				location);
	}

	/**
	 * Creates an entry with an empty location,
	 * @see {@link #EventLogEntry(String, long, String, String, String[], String, int, String)}.
	 */
	public EventLogEntry(final String id,
						 final long timestamp,
						 final String component,
						 final String descriptionKey,
						 final String[] descArgs,
						 final String description,
						 final int status)
	{
		this(id, timestamp, component, descriptionKey, descArgs, description, status, "");
	}

	/**
	 * Complete constructor to create an Event Log Entry object.
	 */
	public EventLogEntry(final String id,
						 final long timestamp,
						 final String component,
						 final String descriptionKey,
						 final String[] descArgs,
						 final String description,
						 final int status,
						 final String location)
	{
		_id = id;
		_timestamp = timestamp;
		_component = component;
		_descriptionKey = descriptionKey;
		_descriptionArgs = descArgs;
		_description = description;
		_status = status;
		_location = location;
		// Each entry has its own SimpleDateFormat, which is not thread-safe. The pattern puts a
		// literal "&nbsp;" entity between the time and the zone, giving "yyyy-MM-dd
		// HH:mm:ss&nbsp;zone".
		_dateFormatter = new SimpleDateFormat("yyyy-MM-dd' 'HH:mm:ss'&nbsp;'z");
	}

	/**
	 * @return the id
	 */
	public String getId()
	{
		return _id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(final String id)
	{
		_id = id;
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp()
	{
		return _timestamp;
	}

	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(final long timestamp)
	{
		_timestamp = timestamp;
	}

	public String getFormattedTimestamp()
	{
		// The timestamp is milliseconds since the epoch and is formatted in the JVM default time
		// zone.
		return _dateFormatter.format(new Date(_timestamp));
	}

	/**
	 * Get Component.
	 *
	 * @return the component
	 */
	public String getComponent()
	{
		return _component;
	}

	/**
	 * @param component the component to set
	 */
	public void setComponent(final String component)
	{
		_component = component;
	}

	/**
	 * Get International Representation of the Component.
	 *
	 * @return the international description of the component.
	 */
	public String getI18NComponent()
	{
		// setPmrAndLocale must be called first. A null or empty translation falls back to the raw
		// component name.
		String i18nComponent = _mr.getMessage(_locale, _component);
		if (i18nComponent == null || i18nComponent.length() == 0)
		{
			i18nComponent = _component;
		}
		return i18nComponent;
	}

	/**
	 * @return the descriptionKey
	 */
	public String getDescriptionKey()
	{
		return _descriptionKey;
	}

	/**
	 * @param descriptionKey the descriptionKey to set
	 */
	public void setDescriptionKey(final String descriptionKey)
	{
		_descriptionKey = descriptionKey;
	}


	/**
	 * @return the descriptionArgs
	 */
	public String[] getDescriptionArgs()
	{
		return _descriptionArgs;
	}

	/**
	 * Set Description arguments.
	 *
	 * @param descArgs the descriptionArgs to set
	 */
	public void getDescriptionArgs(final String[] descArgs)
	{
		_descriptionArgs = descArgs;
	}


	/**
	 * Get international description
	 *
	 * @return the International Description
	 */
	public String getI18NDescription()
	{

		// Each argument is translated when a text exists for it; otherwise it is used verbatim.
		// Here only null triggers the fallback, not an empty string.
		final String[] args = new String[_descriptionArgs.length];
		for (int i = 0; i < args.length; i++)
		{
			args[i] = _mr.getMessage(_locale, _descriptionArgs[i]);
			if (args[i] == null)
			{
				args[i] = _descriptionArgs[i];
			}
		}

		// A non-null translation is joined with a non-empty description, e.g. "Sent" and "timeout"
		// give "Sent : timeout". The description alone is returned only when the translation is
		// null. Without a description the translation is returned as is, even null.
		String i18nDesc = _mr.getMessage(_locale, _descriptionKey, args);

		if (i18nDesc != null && _description != null && _description.length() > 0)
		{
			i18nDesc = i18nDesc + " : " + _description;
		}
		else if ((i18nDesc == null || i18nDesc.length() == 0) && _description != null && _description.length() > 0)
		{
			i18nDesc = _description;
		}

		return i18nDesc;

	}

	/**
	 * @return the description
	 */
	public String getDescription()
	{
		return _description;
	}

	/**
	 * @param description the description to set
	 */
	public void setDescription(final String description)
	{
		_description = description;
	}

	/**
	 * @return the status
	 */
	public int getStatus()
	{
		return _status;
	}

	/**
	 * @param status the status to set
	 */
	public void setStatus(final int status)
	{
		_status = status;
	}

	public String getLocation()
	{
		return _location;
	}

	public void setLocation(final String location)
	{
		_location = location;
	}

	/**
	 * Set the Message Resources and Locale used by this method.
	 *
	 * @param mr the Message Resources File
	 * @param locale the Locale
	 */
	public void setPmrAndLocale(final IMessageResources mr, final Locale locale)
	{
		// This must be called before getI18NComponent or getI18NDescription, which read both
		// fields.
		_mr = mr;
		_locale = locale;
	}

	/** {@inheritDoc} */
	@Override
	public int compareTo(EventLogEntry eventLogEntry)
	{
		// Orders chronologically by timestamp alone; entries with equal timestamps compare as 0
		// whatever their ids.
		return Long.compare(getTimestamp(), eventLogEntry.getTimestamp());
	}

	/** {@inheritDoc} */
	@Override public boolean equals(Object object)
	{
		 if(object instanceof EventLogEntry)
		 {
			 // Equality depends on the id only; an entry with a null id throws
			 // NullPointerException here.
			 return _id.equals(((EventLogEntry) object).getId());
		 }
		 return false;
	}

	/** {@inheritDoc} */
	@Override public int hashCode()
	{
		return _id == null ? 0 : _id.hashCode();
	}

	/** {@inheritDoc} */
	@Override public String toString()
	{
		return "EventLogEntry [_id=" + _id + ", _timestamp=" + _timestamp + ", _component=" + _component + ", _descriptionKey=" + _descriptionKey + ", _descriptionArgs=" + Arrays
				.toString(_descriptionArgs) + ", _description=" + _description + ", _status=" + _status + ", _location=" + _location + ", _dateFormatter=" + _dateFormatter + ", _mr="
				+ _mr + ", _locale=" + _locale + "]";
	}

}
