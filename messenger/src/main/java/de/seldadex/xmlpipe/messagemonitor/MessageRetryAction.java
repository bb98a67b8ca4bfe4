package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Resends a message whose send failed, and returns a log of the attempt in place of throwing.
 */
public class MessageRetryAction extends MessageAction
{
    public  MessageRetryAction()
    {
    }
    
    /**
     * resends the message going through the complete adapter and pipeline chain.
     * 
     * @param messageId message id of the message
     * @param message the metadata
     * @param user the name of the user accessing the service to resend the message
     * @return an array list containing the retry log
     */
    public  ArrayList<String> retryMessage(String messageId, MessageInfo message, String user) {
        ArrayList<String> logs = new ArrayList<String>();
        logs.add("\nRetry to send message " + messageId + "\n\n");
        
        // Audited before the null check, so a retry with no message data is still recorded against
        // the user.
        getAudit().info("user '" + user + "' triggered resend of message " + messageId);
        try
        {
            // With no message data nothing is sent, and the caller only sees the explanation in
            // the returned log.
            if (message != null)
            {
                copyToWorkFolderAndSend(message, logs);
            }
            else
            {
                logs.add("No message Information available in Database !\n");
                logs.add("Retry impossible !\n");
            }
        }
        catch (IOException | ClassNotFoundException e)
        {
        	// Only these two exceptions end up in the log; any other exception leaves this method.
        	logs.add("Unable to retry sending. Reason: " + e);
        }

        return logs;
    }
}
