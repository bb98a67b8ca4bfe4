package de.seldadex.xmlpipe.adapter;

import de.seldadex.xmlpipe.message.BackEndMessage;

/**
 * <p>Implement an IMessageStatusHandler to process the status notification messages.</p>
 */

public interface IMessageStatusHandler {

    /**
     * <p>Processes a status notification.</p>
     *
     * @param backEndMessage Contains the status notification to be processed.
     * @return MessageResult
     */
    public MessageResult receiveStatusResponse(BackEndMessage backEndMessage);
}
