package de.seldadex.xmlpipe.messenger;

/**
 * Used to generate various ids.
 *
 */
public interface IIdGenerator
{
    /**
     * Generate a new message id.
     * 
     * @return the message id, never null.
     */
    String generateMessageId();

    /**
     * Generate a new conversation id.
     * 
     * @return the conversation id, never null.
     */
    String generateConversationId();

    /**
     * Get a standard message id from a custom message id. Returns <tt>null</tt>
     * if there is no standard message id associated with the customMessageId.
     * 
     * @param messageId the custom message id.
     * @return the standard message id.
     */
    String getStandardMessageId(String messageId);

    /**
     * Get the id for the soap thread
     * 
     * @return the id of the soap thread.
     */
    String getSoapId();
}
