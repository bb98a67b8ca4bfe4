package de.callalor.xmlpipe.xmladapter;

import java.time.format.DateTimeFormatter;
import java.util.Date;

import jakarta.xml.bind.DatatypeConverter;
import jakarta.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Maps a Date to an xs:dateTime in UTC (for example 2024-05-01T10:15:30.250Z) and back. Read
 * values may carry any offset; a value without one is taken as local time.
 */
public class DateTimeAdapter extends XmlAdapter<String, Date> {
    @Override
    public Date unmarshal(String value) throws Exception {
        if (value == null) {
            return null;
        }
        return DatatypeConverter.parseDateTime(value.trim()).getTime();
    }

    @Override
    public String marshal(Date date) throws Exception {
        if (date == null) {
            return null;
        }
        return DateTimeFormatter.ISO_INSTANT.format(date.toInstant());
    }
}
