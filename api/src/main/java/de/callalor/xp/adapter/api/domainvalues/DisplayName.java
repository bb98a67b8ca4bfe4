/*
 * String-based display name; the constructor passes the value straight to StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class DisplayName extends StringValue {

    @SuppressWarnings("WeakerAccess")
    public DisplayName(String value) {
        super(value);
    }

}
