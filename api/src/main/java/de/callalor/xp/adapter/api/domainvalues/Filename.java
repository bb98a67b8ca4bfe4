/*
 * String-based filename; the constructor passes the value straight to StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class Filename extends StringValue {

    @SuppressWarnings("WeakerAccess")
    public Filename(String value) {
        super(value);
    }

}
