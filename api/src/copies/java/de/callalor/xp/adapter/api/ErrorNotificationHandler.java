/*
 * Callback that MessengerConnection passes to its connection bundles for ErrorNotification
 * messages.
 */
package de.callalor.xp.adapter.api;

import de.callalor.xp.adapter.api.messages.ErrorNotification;

public interface ErrorNotificationHandler {

    void onErrorNotification(final ErrorNotification notification);

}
