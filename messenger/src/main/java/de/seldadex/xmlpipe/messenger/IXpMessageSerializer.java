package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.message.XpMessage;

/**
 * An interface to serialize an XpMessage object.
 *
 */
public interface IXpMessageSerializer
{

    /**
     * Serializes the XpMessage Object and stores it as a file.
     * 
     * @param isInbound if the message is an inbound or outbound message.
     * @param message The message.
     * @return True of false for success.
     */
    boolean serialize(boolean isInbound, XpMessage message);

}
