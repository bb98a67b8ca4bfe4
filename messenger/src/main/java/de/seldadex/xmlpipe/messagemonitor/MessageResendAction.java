/*
 * Starts a resend of an archived message under a freshly generated message id, reporting the steps
 * as text lines; copying and sending are done by the inherited copyToWorkFolderAndSend.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.io.IOException;
import java.util.ArrayList;

public class MessageResendAction extends MessageAction {
    /**
     * The new id is generated and audited even when info is null and nothing is resent; I/O and
     * class loading errors become a final log line.
     */
    public ArrayList<String> resendMessage(final String messageId, final MessageInfo info, final String user) {
        final ArrayList<String> logs = new ArrayList<String>();
        final String newMessageId = getIdGenerator().generateMessageId();
        logs.add("\nResending message " + messageId + " with new MessageId: " + newMessageId + "\n\n");
        getAudit().info("user '" + user + "' triggered resend of message " + messageId + " with new message id: " + newMessageId);
        try {
            if (info != null) {
                copyToWorkFolderAndSend(info, logs, newMessageId);
            } else {
                logs.add("No message Information available in Database ! \n");
                logs.add("Resend impossible !\n");
            }
        } catch (IOException | ClassNotFoundException e) {
            logs.add("Unable to resend the message. Reason: " + e.toString());
        }
        return logs;
    }
}
