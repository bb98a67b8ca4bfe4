/*
 * Long-based unique id. It takes a boxed Long, so null can reach LongValue.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class MessageUniqueId extends LongValue {

    @SuppressWarnings("WeakerAccess")
    public MessageUniqueId(Long value) {
        super(value);
    }
}
