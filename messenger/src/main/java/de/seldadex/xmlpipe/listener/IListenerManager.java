/*
 * Looks up receivers by service, lists the activated services and shuts down.
 */
package de.seldadex.xmlpipe.listener;

import java.util.List;

public interface IListenerManager {

	IMessageReceiver getListener(String service);

	List<String> getActivatedServices();

	void shutdown();
}
