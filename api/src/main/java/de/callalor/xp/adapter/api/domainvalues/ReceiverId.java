/*
 * String-based receiver identifier; the constructor passes the value straight to StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class ReceiverId extends StringValue {

    @SuppressWarnings("WeakerAccess")
    public ReceiverId(String value) {
        super(value);
    }

}
