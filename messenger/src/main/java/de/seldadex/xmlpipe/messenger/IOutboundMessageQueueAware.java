package de.seldadex.xmlpipe.messenger;

/**
 * Classes implementing this can be notified of an instance of {@link IOutboundMessageQueue} used in the core messaging
 * flow of the messenger.
 *
 */
public interface IOutboundMessageQueueAware
{

    /**
     * Notifies the implementing instance of an implementation of {@link IOutboundMessageQueue} used by the messenger.
     *
     * @param queue The implementation of {@link IOutboundMessageQueue} used by the messenger.
     */
    void setOutboundMessageQueue(IOutboundMessageQueue queue);
}
