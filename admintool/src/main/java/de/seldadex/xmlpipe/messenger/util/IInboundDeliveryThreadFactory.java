/*
 * Declares a factory contract that produces an inbound delivery thread for a single message.
 */
package de.seldadex.xmlpipe.messenger.util;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IInboundMessageQueueCallback;
import de.seldadex.xmlpipe.messenger.InboundDeliveryThread;

public interface IInboundDeliveryThreadFactory {

    /**
     * Implementations receive the target adapter, the message to deliver and the queue callback.
     */
    public InboundDeliveryThread createInboundDeliveryThread(AdapterInfo adapterInfo,
            XpMessage message, IInboundMessageQueueCallback callback);

}
