/*
 * Wraps a messenger name string as the MessengerName domain value, with storage and behaviour
 * inherited from StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues.internal;

import de.callalor.xp.adapter.api.domainvalues.MessengerName;
import de.callalor.xp.adapter.api.domainvalues.StringValue;

public class MessengerNameImpl extends StringValue implements MessengerName {

    public MessengerNameImpl(String messengerName) {
        super(messengerName);
    }
}
