/*
 * String-based conversation identifier; the constructor passes the value straight to StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class ConversationId extends StringValue{

    @SuppressWarnings("WeakerAccess")
    public ConversationId(String value) {
        super(value);
    }

}
