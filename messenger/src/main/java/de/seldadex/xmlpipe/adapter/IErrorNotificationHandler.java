package de.seldadex.xmlpipe.adapter;

import de.seldadex.xmlpipe.message.BackEndMessage;

/**
 * <p>Implement an IErrorNotificationHandler to process the ErrorNotification messages.</p>
 *
 */

public interface IErrorNotificationHandler {

    /**
     * <p>Processes an ErrorNotification.</p>
     *
     * @param backEndMessage Contains the ErrorNotification to be processed.
     * @return MessageResult
     */
    public MessageResult receiveErrorNotification(BackEndMessage backEndMessage);
}
