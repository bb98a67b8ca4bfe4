/*
 * String-based message type version; the constructor passes the value straight to StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class MessageTypeVersion extends StringValue {
    @SuppressWarnings("WeakerAccess")
    public MessageTypeVersion(String value) {
        super(value);
    }
}
