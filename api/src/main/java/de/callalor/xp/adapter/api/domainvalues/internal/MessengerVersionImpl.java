/*
 * Wraps a messenger version string as the MessengerVersion domain value, with storage and
 * behaviour inherited from StringValue.
 */
package de.callalor.xp.adapter.api.domainvalues.internal;

import de.callalor.xp.adapter.api.domainvalues.MessengerVersion;
import de.callalor.xp.adapter.api.domainvalues.StringValue;

public class MessengerVersionImpl extends StringValue implements MessengerVersion {

    public MessengerVersionImpl(String messengerVersion) {
        super(messengerVersion);
    }
}
