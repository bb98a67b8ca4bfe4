package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.message.XpMessage;

/**
 * Interface implemented by the Messenger that allows messages to be received from a listener.
 *
 */
public interface IReceiveFromListener
{
    /**
     * Invoked by a listener when it recieves a message.
     * Thi method will be called on the same thread the message
     * was received.
     * 
     * @param message The message that was recieved.
     * @return The results of processing the message.
     */
    ProcessingResult[] handleMessage(XpMessage message);
}
