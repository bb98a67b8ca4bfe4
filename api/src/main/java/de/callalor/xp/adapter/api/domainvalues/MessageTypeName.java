/*
 * String-based message type name; the constructor passes the value straight to StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class MessageTypeName extends StringValue {
    @SuppressWarnings("WeakerAccess")
    public MessageTypeName(String value) {
        super(value);
    }
}
