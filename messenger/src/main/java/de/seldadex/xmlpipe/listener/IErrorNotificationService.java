/*
 * Hands a message and its error notification results to an adapter.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.message.XpMessage;

import java.util.List;

public interface IErrorNotificationService {
	void notifyAdapter(XpMessage msg, List<ErrorNotificationResult> mdn);
}
