package de.seldadex.xmlpipe.message.signals;

import de.seldadex.xmlpipe.message.XpMessage;

/**
 * Stores signal messages and finds them again, either by the id of the message they reference or
 * by database id. Both lookups may return null.
 */
public interface ISignalRegistry {

    /**
     * save the SignalMessage in the {@link IUserDatabase}.
     * 
     * @param signal
     *            the SignalMessage
     */
    void registerSignalMessage(XpSignal signal);

    /**
     * try to fetch the {@link XpMessage} from the UserDatabase.
     * 
     * @param referencedMessageId
     *            the MessageId which is referenced
     * @param sentMessageExpected
     *            indicator, if the Message was a Sent (true) or an received Message.
     * @return the SignalMessage or null
     */
    XpMessage getSignalMessage(String referencedMessageId, boolean sentMessageExpected);

    /**
     * delete the Signal Idenfied by messageId.
     * 
     * @param messageId
     *            the Message-ID of the Messagae to delete.
     * @return true, if at least one Signal was deleted.
     */
    boolean deleteSignalMessage(String messageId);

    /**
     * returns the {@link SignalMessage} idenfied by dataBaseId.
     * 
     * @param dataBaseId
     *            the databaseId
     * @return the message or null
     */
    XpMessage getSignalMessage(long dataBaseId);
}
