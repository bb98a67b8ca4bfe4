/*
 * Deletes a message together with its reference messages and what is stored for it, and returns
 * the steps as text lines for display. The public deleteMessage audits the request, fetches the
 * reference messages and passes each one, then the message itself, to the private deleteMessage.
 * That method first issues and removes an internal error acknowledgment for some outbound
 * messages. It then deletes rows keyed by the message's database id from the inbound queue,
 * outbound queue, MDN data, file reference, message log and message tables, in that order, and
 * finally removes the archived files. Each table step from the outbound queue on catches its own
 * DbException, so one failing table does not stop the rest.
 */
package de.seldadex.xmlpipe.messagemonitor;

import static de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO.LOG_INTERNAL_ACK;

import de.seldadex.xmlpipe.message.XpAcknowledgment;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.Messenger;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.schlichtherle.truezip.file.TFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MessageDeleteAction extends MessageAction {
    /**
     * Entry point for a user-triggered delete. The audit entry is written before the null check,
     * so a request for an unknown message is audited too. With null info the returned list holds
     * only the heading and a refusal line, and nothing is touched.
     */
    public ArrayList<String> deleteMessage(final String messageId, final MessageInfo info, final String user) {
        final ArrayList<String> logs = new ArrayList<String>();
        logs.add("\nDeleting message " + messageId + "\n\n");
        getAudit().warn("User '" + user + "' deleted message " + messageId);
        if (info == null) {
            logs.add("No Information about MessageId: '" + messageId + "' in the database. Delete is not possible\n");
            return logs;
        }
        try {
            logs.add("*******************************************");
            // Reference messages go first. If this lookup throws, the catch logs it and adds an
            // error line to the result, and the message itself is not deleted either.
            final List<MessageInfo> references = getMessageDAO().getReferenceMessageInfos(info.getDatabaseId());
            // Only direct references are removed here: the private deleteMessage does not look up
            // references of its own, so references of a reference are not followed.
            if (references.size() > 0) {
                for (final MessageInfo reference : references) {
                    logs.add("Deleting reference message " + reference.getMessageId() + "\n");
                    logs.addAll(deleteMessage(reference));
                    logs.add("*******************************************");
                }
            }
            logs.addAll(deleteMessage(info));
        } catch (final DbException e1) {
            getLog().error("Could not get reference message info: Message ID='" + info.getMessageId() + "'; DB ID='" + info.getDatabaseId() + "' : " + e1);
            logs.add("Could not get reference message info: " + e1 + ". Delete is not possible\n");
        }
        return logs;
    }

    /**
     * Removes one message without looking at its references. DbExceptions from the tables are not
     * passed on; each one shows up as "No rows deleted." in the lines and as an error log entry.
     */
    private ArrayList<String> deleteMessage(final MessageInfo info) {
        final ArrayList<String> logs = new ArrayList<String>();
        File archiveFolder = null;
        // Only outbound messages whose status is not 3, 4 or 5 get an acknowledgment.
        // createDeletedAck builds the returned info with setInbound(1), so when that ack is
        // deleted recursively below it takes the inbound path and creates no further ack.
        if (!info.isInbound() && info.getStatus() != 3 && info.getStatus() != 5 && info.getStatus() != 4) {
            final MessageInfo ackInfo = createDeletedAck(info);
            if (ackInfo != null) {
                try {
                    // The acknowledgment has just been handed to the receive listener. This pause
                    // comes before its rows are deleted. An interrupt keeps the interrupt status
                    // and stops the deletion.
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    // Nothing has been added to logs yet at this point, so the caller gets no
                    // lines for this message.
                    return logs;
                }
                // The ack's own rows and files are removed first, followed by a separator line
                // before the original's table steps.
                logs.addAll(deleteMessage(ackInfo));
                logs.add("*******************************************");
            }
        }
        // Holds the row count of whichever table was deleted last; 0 means the delete matched no
        // rows and is reported as such.
        int dbDeleteResult = 0;
        logs.add("Deleting message from database table 'INBOUND_QUEUE'\n");
        // For this table no row count or failure is reported, only the heading line above.
        getInboundMessageQueue().deleteFromInboundQueue(info.getDatabaseId(), info.getAdapterId());
        logs.add("Deleting message from database table 'OUTBOUND_QUEUE'\n");
        try {
            // A successful outbound delete adds no line after the heading; only a DbException adds
            // "No rows deleted.".
            getOutboundMessageQueue().deleteFromOutboundQueue(info.getDatabaseId(), info.getReceiverId());
        } catch (DbException e) {
            logs.add("No rows deleted.\n");
            getLog().error("Could not delete the message: Message ID='" + info.getMessageId() + "'; DB ID='" + info.getDatabaseId() + "' from Outbound Queue: " + e);
        }
        logs.add("Deleting message from database table 'MDNDATA'\n");
        try {
            dbDeleteResult = getMdnDataDAO().deleteMDNData(info.getDatabaseId());
            if (dbDeleteResult != 0) {
                logs.add("Deleted " + dbDeleteResult + " rows from table\n");
            } else {
                logs.add("No rows deleted.\n");
            }
        } catch (DbException e) {
            logs.add("No rows deleted.\n");
            getLog().error("Could not delete the message: Message ID='" + info.getMessageId() + "'; DB ID='" + info.getDatabaseId() + "' from MDN Data: " + e);
        }
        logs.add("Deleting message from database table 'FILE_REFS'\n");
        try {
            dbDeleteResult = getFileRefDAO().deleteFromFileRef(info.getDatabaseId());
            if (dbDeleteResult != 0) {
                logs.add("Deleted " + dbDeleteResult + " rows from table\n");
            } else {
                logs.add("No rows deleted.\n");
            }
        } catch (DbException e) {
            logs.add("No rows deleted.\n");
            getLog().error("Could not delete the message: Message ID='" + info.getMessageId() + "'; DB ID='" + info.getDatabaseId() + "' from File Ref: " + e);
        }
        logs.add("Deleting message from database table 'MESSAGE_LOG'\n");
        try {
            dbDeleteResult = getMessageLogDAO().deleteFromMessageLog(info.getDatabaseId());
            if (dbDeleteResult != 0) {
                logs.add("Deleted " + dbDeleteResult + " rows from table\n");
            } else {
                logs.add("No rows deleted.\n");
            }
        } catch (DbException e) {
            logs.add("No rows deleted.\n");
            getLog().error("Could not delete the message: Message ID='" + info.getMessageId() + "'; DB ID='" + info.getDatabaseId() + "' from Message Log: " + e);
        }
        logs.add("Deleting message from database table 'MESSAGE'\n");
        try {
            // The MESSAGE row is deleted after every other table keyed by the same database id.
            dbDeleteResult = getMessageDAO().deleteFromMessage(info.getDatabaseId());
            if (dbDeleteResult != 0) {
                logs.add("Deleted " + dbDeleteResult + " rows from table\n");
            } else {
                logs.add("No rows deleted.\n");
            }
        } catch (DbException e) {
            logs.add("No rows deleted.\n");
            getLog().error("Could not delete the message: Message ID='" + info.getMessageId() + "'; DB ID='" + info.getDatabaseId() + "' from Message: " + e);
        }
        // Without a payload file the "Will remove folder" line is still written, but nothing is
        // removed.
        archiveFolder = info.getMessageFolder();
        if (archiveFolder != null) {
            logs.add("\nWill remove folder " + archiveFolder + "\n");
            boolean deleted = false;
            try {
                if (info.getPayloadFile() != null) {
                    // The folder that gets emptied and removed is the parent of the payload found
                    // under archiveFolder, not archiveFolder itself.
                    final File payload = findFile(archiveFolder, info.getPayloadFile().getName());
                    // A TrueZIP TFile lets listFiles and delete treat an archive file as a
                    // directory, so entries inside it are deleted one by one before the archive
                    // itself.
                    final TFile archive = new TFile(payload.getParentFile());
                    final File[] files = archive.listFiles();
                    for (int i = 0; i < files.length; ++i) {
                        // Every file is tried even if an earlier one failed; deleted only keeps
                        // the latest outcome.
                        deleted = files[i].delete();
                        if (deleted) {
                            logs.add("File " + files[i].getName() + " removed.\n");
                        } else {
                            logs.add("Could not remove file " + files[i].getName() + "\n");
                        }
                    }
                    deleted = archive.delete();
                    if (deleted) {
                        logs.add("Deleted archive folder.\n");
                    } else {
                        logs.add("Could not delete archive folder.\n");
                    }
                    archive.getEnclArchive();
                }
            } catch (Exception e2) {
                // Any exception ends the file removal with one line holding its message; files
                // already deleted stay deleted.
                logs.add("Could not remove file " + e2.getMessage() + "\n");
            }
        }
        return logs;
    }

    /**
     * Builds an internal inbound ACK from the sender to itself, with overall result "Error", that
     * refers to the deleted message. It is registered, saved to the work inbound folder and passed
     * to the receive listener. Returns info for it marked inbound, or null if there is no sender
     * id or a step fails before it is registered. Without a sender id, only the outbound queue row of the original is
     * removed.
     */
    private MessageInfo createDeletedAck(final MessageInfo message) {
        MessageInfo messageInfo = null;
        final String messageId = message.getMessageId();
        if (getLog().isDebugEnabled()) {
            getLog().debug("creating internal XpAcknowledgment for Deleted message mid:" + message.getMessageId());
        }
        final String senderId = message.getSenderId();
        if (senderId != null) {
            final XpMessage xpMessage = new XpMessage();
            xpMessage.setIsAck(true);
            xpMessage.setMessageId(getIdGenerator().generateMessageId());
            xpMessage.setConversationId(getIdGenerator().generateConversationId());
            xpMessage.setSenderLocalId(senderId);
            // Sender and receiver are both the original sender's local id.
            xpMessage.setReceiverLocalId(senderId);
            xpMessage.setMessageType("ACK");
            xpMessage.setMessageVersion("2.1");
            xpMessage.setSchemaSet("callalor");
            xpMessage.setInboundMessage(true);
            xpMessage.setProtocol("Internal");
            xpMessage.setMessageTimestamp(getReferenceDateTask().getReferenceDate());
            xpMessage.setReferenceId(message.getMessageId());
            xpMessage.setMessengerId(getClusterControl().getClusterId());
            boolean registered = false;
            try {
                final String destinationAdapter = getMessageDAO().getAdapterId(message.getDatabaseId());
                xpMessage.setAdapterId(destinationAdapter);
                final String transferId = getMessageDAO().getTransferId(message.getDatabaseId());
                xpMessage.setTransferId(transferId);
                getMessageDAO().registerMessage(xpMessage);
                // Once this is set, a failure in any later step still yields a returned info, so
                // the caller's recursive delete also removes the ack rows that registerMessage
                // created.
                registered = true;
                getMessengerLog().log2db(LOG_INTERNAL_ACK, message.getDatabaseId(), null);
                final Date date = getReferenceDateTask().getReferenceDate();
                // messageId here is the deleted message's id; the reference date serves as both
                // date arguments.
                final XpAcknowledgment ack = new XpAcknowledgment(xpMessage, messageId, date, date);
                ack.setOverallResult("Error");
                ack.addError("Error", "Message was deleted locally");
                // The ack is written into the work inbound folder under a filename that
                // Messenger.getFixedFilename derives from the ack's own message id. The returned
                // file becomes the message's content reference before it is handed to the receive
                // listener.
                final File ackRef = ack.saveToDisk(new File(getFolders().getWorkInboundFolder(), Messenger.getFixedFilename(ack.getMessageId())));
                xpMessage.setCurrentContentReference(ackRef);
                getReceiveFromListener().handleMessage(xpMessage);
                messageInfo = new MessageInfo(xpMessage.getDatabaseId(), xpMessage.getMessageId());
                messageInfo.setInbound(1);
            } catch (Exception e) {
                getLog().error("Error occured while processing MessageError:" + e);
                if (registered) {
                    messageInfo = new MessageInfo(xpMessage.getDatabaseId(), xpMessage.getMessageId());
                    messageInfo.setInbound(1);
                }
            }
        } else {
            try {
                // A DbException here only produces a warning; null is still returned, so
                // deleteMessage skips the pause and the ack deletion.
                getOutboundMessageQueue().deleteFromOutboundQueue(message.getDatabaseId(), message.getReceiverId());
            } catch (DbException e2) {
                getLog().warn("could not delete message " + messageId + " from queue: " + e2);
            }
        }
        return messageInfo;
    }
}
