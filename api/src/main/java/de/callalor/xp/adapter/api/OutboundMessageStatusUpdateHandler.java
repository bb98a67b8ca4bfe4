/*
 * Callback that receives status updates for outbound messages.
 */
package de.callalor.xp.adapter.api;

import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;

public interface OutboundMessageStatusUpdateHandler {
	void onOutboundMessageStatusUpdate(final OutboundMessageStatusUpdate statusUpdate);
}
