package de.seldadex.xmlpipe.messenger;

import de.seldadex.xmlpipe.message.XpMessage;

/**
 * An interface to unserialize an XpMessage object.
 *
 */
public interface IXpMessageDeserializer {

    /**
     * Load the serialized message with the given id.
     * @param isInbound True, if this was an inbound message.
     * @param id The id.
     * @return The fully loaded message.
     */
    XpMessage deserialize(boolean isInbound, long id);

}
