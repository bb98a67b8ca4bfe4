/*
 * String-based MIME type; the constructor passes the value straight to StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class MimeType extends StringValue {
    @SuppressWarnings("WeakerAccess")
    public MimeType(String value) {
        super(value);
    }
}
