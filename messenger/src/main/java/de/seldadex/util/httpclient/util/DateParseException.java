/*
 * Checked exception that can be built with or without a message.
 */
package de.seldadex.util.httpclient.util;

public class DateParseException extends Exception {

    public DateParseException() {
    }

    public DateParseException(String message) {
        super(message);
    }
}
