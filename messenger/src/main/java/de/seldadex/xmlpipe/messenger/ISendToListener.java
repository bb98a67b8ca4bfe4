package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.message.XpMessage;

/**
 * Interface implemented by listeners that allows them to receive
 * messages from the Messenger.
 *
 */
public interface ISendToListener
{
    /**
     * This method will be called on the same thread the message
     * came from. It is important this method does not execute for too
     * long in very slow scenarios this could lock up the Messenger for
     * the duration of the operation.
     * 
     * @param message The message that needs sent.
     */
    SendToListenerResult handleMessage(XpMessage message);
}
