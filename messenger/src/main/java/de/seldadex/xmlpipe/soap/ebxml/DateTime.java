package de.seldadex.xmlpipe.soap.ebxml;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Converts between dates and the xsd:dateTime text used in ebXML headers, e.g.
 * "2004-02-24T15:14:24.000Z".
 */
public final class DateTime
{
	private DateTime()
	{
	}

	/**
	 * Formats the date in UTC with milliseconds and a trailing "Z".
	 */
	public static String formatDate(final Date date)
	{
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(date);
	}

	/**
	 * Parses any xsd:dateTime value. A value without a zone is taken as UTC.
	 */
	public static Date parseDate(final String text) throws ParseException
	{
		if (text == null)
		{
			throw new ParseException("no date given", 0);
		}
		try
		{
			final XMLGregorianCalendar calendar = DatatypeFactory.newInstance().newXMLGregorianCalendar(text.trim());
			if (calendar.getXMLSchemaType() != DatatypeConstants.DATETIME)
			{
				throw new ParseException("not a dateTime: " + text, 0);
			}
			if (calendar.getTimezone() == DatatypeConstants.FIELD_UNDEFINED)
			{
				calendar.setTimezone(0);
			}
			return calendar.toGregorianCalendar().getTime();
		}
		catch (final IllegalArgumentException | IllegalStateException | DatatypeConfigurationException e)
		{
			throw new ParseException("invalid dateTime '" + text + "': " + e.getMessage(), 0);
		}
	}
}
