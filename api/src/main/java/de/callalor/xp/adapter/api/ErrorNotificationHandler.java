/*
 * Single-method callback that receives error notifications and returns nothing.
 */
package de.callalor.xp.adapter.api;

import de.callalor.xp.adapter.api.messages.ErrorNotification;

public interface ErrorNotificationHandler {

	void onErrorNotification(final ErrorNotification notification);
}
