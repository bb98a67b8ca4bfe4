package de.seldadex.xmlpipe.messenger;

/**
 * Interface used by the inbound message queue delivery thread
 * to inform the IInboundMessageQueue that it has finished.
 *
 */
public interface IInboundMessageQueueCallback
{
    /**
     * Called by the InboundMessageQueueThread to inform the IInboundMessageQueue 
     * that it is finished. 
     */
    void deliveryThreadFinished();
}
