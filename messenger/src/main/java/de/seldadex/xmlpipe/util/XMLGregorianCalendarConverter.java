package de.seldadex.xmlpipe.util;

import java.time.LocalTime;
import java.time.format.DateTimeParseException;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeConstants;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;

/**
 * Converts between text and XMLGregorianCalendar values of the configuration.
 */
public final class XMLGregorianCalendarConverter {

	private XMLGregorianCalendarConverter() {
	}

	/**
	 * @param time a time of day "HH:mm:ss" (or "HH:mm")
	 * @return an xs:time value without time zone
	 * @throws DatatypeConfigurationException if the text is no time of day
	 */
	public static XMLGregorianCalendar asXMLGregorianCalendar(final String time) throws DatatypeConfigurationException {
		final LocalTime localTime;
		try {
			localTime = LocalTime.parse(time.trim());
		} catch (final DateTimeParseException e) {
			throw new DatatypeConfigurationException("not a time of day: " + time, e);
		}
		return DatatypeFactory.newInstance().newXMLGregorianCalendarTime(localTime.getHour(), localTime.getMinute(),
				localTime.getSecond(), DatatypeConstants.FIELD_UNDEFINED);
	}
}
