/*
 * Callback that receives the connected, connecting and disconnected counts for one messenger
 * instance.
 */
package de.callalor.xp.adapter.api;

import de.callalor.xp.adapter.api.domainvalues.MessengerInstance;

public interface ConnectionStatusChangeHandler {
    void connectionCountChanged(MessengerInstance messengerInstance, int connections, int connecting, int disconnected);
}
