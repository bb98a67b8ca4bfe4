package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.messenger.filter.MessageRecognitionException;

/**
 * Adapter Interface to convert a given {@link BackEndMessage} in a {@link XpMessage} and return a {@link XpMessage}.
 * Ending with a fitting {@link BackEndMessage}.
 */

public interface IBackEndMessageConverter {
    /**
     * <b>Must Have:</b><br>
     * convert your given {@link BackEndMessage}, to a {@link XpMessage}.<br>
     * <b>Caution:</b><br>
     * The Message returned does NOT point to any data storage.<br>
     * 
     * @param backendMessage
     *            the {@link BackEndMessage} in your Backend
     * @return the {@link XpMessage}
     * @throws BackEndMessageException
     *             any exception caught or is absolutely necessary
     * @throws MessageRecognitionException
     *             any exception to present that your MessageRecognizer has recognize that there is no way to come on.
     */
    XpMessage getXpMessage(BackEndMessage backendMessage) throws BackEndMessageException,
            MessageRecognitionException;

    /**
     * <b>Must Have:</b><br>
     * convert the Xp-Message to an BackEndMessage and return it. DO NOT Point to any dataStorage.
     * 
     * @param xpMessage
     *            the {@link XpMessage}
     * @return the moved {@link BackEndMessage}
     * @throws BackEndMessageException
     *             any exception caught or is absolutely necessary
     */
    BackEndMessage getBackEndMessage(XpMessage xpMessage) throws BackEndMessageException;
}
