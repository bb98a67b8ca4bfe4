package de.callalor.api.internal;

import de.callalor.xp.adapter.api.AdapterStatusRequestHandler;
import de.callalor.xp.adapter.api.ErrorNotificationHandler;
import de.callalor.xp.adapter.api.MessageHandler;
import de.callalor.xp.adapter.api.OutboundMessageStatusUpdateHandler;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;

/**
 * This interface is used to identify internal adapters.
 */
public interface InternalAdapter {

	/**
	 * Called by the Messenger when the adapter instance is started.
	 *
	 * @throws Exception An implementation-specific exception if the adapter could not be started properly.
	 */
	void start() throws Exception;

	/**
	 * Called by the Messenger when the adapter instance is stopped.
	 * <br>this method may be used to execute cleanup tasks.
	 *
	 * @throws Exception An implementation-specific exception if the adapter could not be stopped properly.
	 */
	void stop() throws Exception;

	/**
	 * Called by the Messenger to determine the capabilities of this adapter.
	 *
	 * @return The capabilities of this adapter instance.
	 */
	AdapterInfo getAdapterInfo();

	/**
	 * Called by the Messenger to obtain the number of threads available to this adapter.
	 * <br>If a number greater than 1 is returned, multi-threading must be supported.
	 * <br>By default, a single thread will be used. Overwriting this method is required to allow for multiple threads.
	 *
	 * @return The number of concurrent calls to onMessage this adapter can handle.
	 */
	default int getMaximumThreads() {
		// Returning 1 keeps implementations that are not thread-safe to one onMessage call at a
		// time. An override returning a larger value promises that onMessage can run that many
		// times at once. Any state shared between calls must then be guarded by the adapter
		// itself. Raise this only when the handler code is known to be safe under concurrent
		// calls.
		return 1;
	}

	/**
	 * Called by the Messenger to obtain the adapter's message handler.
	 *
	 * @return The message handler to forward inbound and outbound messages to the adapter.
	 */
	MessageHandler getMessageHandler();

	/**
	 * Called by the Messenger to obtain the adapter's status request handler.
	 *
	 * @return The status request handler to retrieve the status of the adapter.
	 */
	AdapterStatusRequestHandler getAdapterStatusRequestHandler();

	/**
	 * Called by the Messenger to obtain the adapter's outbound message status update handler.
	 *
	 * @return The outbound message status update handler to optionally report the delivery status of outbound messages.
	 */
	OutboundMessageStatusUpdateHandler getOutboundMessageStatusUpdateHandler();

	/**
	 * Called by the Messenger to obtain the adapter's error notification handler.
	 *
	 * @return The error notification handler to send business error messages from the partner to the adapter.
	 */
	ErrorNotificationHandler getErrorNotificationHandler();

}
