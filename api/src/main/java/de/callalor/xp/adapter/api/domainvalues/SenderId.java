/*
 * String-based sender identifier; the constructor passes the value straight to StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class SenderId extends StringValue {

    @SuppressWarnings("WeakerAccess")
    public SenderId(String value) {
        super(value);
    }

}
