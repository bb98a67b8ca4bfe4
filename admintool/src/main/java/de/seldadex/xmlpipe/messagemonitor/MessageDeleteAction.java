/*
 * Deletes a message chosen in the monitor, plus the messages that reference it, from the database
 * tables and from its archive folder, and returns readable lines describing each step. The public
 * deleteMessage writes an audit entry, looks up the referencing messages, and removes each of them
 * before the message itself through the private deleteMessage. For an outbound message whose
 * status is not 3, 4 or 5, the private method first calls createDeletedAck to build an internal
 * error acknowledgment, waits, and deletes that acknowledgment as well. Each table delete catches
 * its own DbException, so a failure in one table does not stop the later ones.
 */
package de.seldadex.xmlpipe.messagemonitor;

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

public class MessageDeleteAction extends MessageAction
{
	/**
	 * The audit warning is written before the null check, so a delete attempt is audited even when
	 * the database has no entry for the id. The returned lines are meant for display; the header
	 * line comes first.
	 */
	public ArrayList<String> deleteMessage(String messageId, MessageInfo info, String user)
	{
		ArrayList<String> logs = new ArrayList<String>();
		logs.add("\n" + getMessage(_applicationResources, "messageMonitor_commandLog.deleting.message", messageId) + "\n\n");
		getAudit().warn("User '" + user + "' deleted message "  + messageId);
		// Without database info, only the header and one "not possible" line are returned, and
		// nothing is touched.
		if (info == null)
		{
			logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.no.information.about.messageid.in.the.database.delete.is.not.possible", messageId) + "\n");
			return logs;
		}
		try
		{
			logs.add("*******************************************");

			// A DbException here skips both the references and the message itself. The error log
			// and the returned lines record it.
			List<MessageInfo> references = getMessageDAO().getReferenceMessageInfos(info.getDatabaseId());
			if (references.size() > 0)
			{
				// Each reference goes through the private deleteMessage, which does no reference
				// lookup of its own, so only direct references of the given message are removed
				// here.
				for (MessageInfo reference: references)
				{
					logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.deleting.reference.message", reference.getMessageId()) + "\n");
					logs.addAll(deleteMessage(reference));
					logs.add("*******************************************");
				}
			}
			// The message itself is removed only after all of its references.
			logs.addAll(deleteMessage(info));
			
		}
		catch (DbException e1)
		{
			getLog().error("Could not get reference message info: Message ID='" +
					       info.getMessageId() +
					       "'; DB ID='" + info.getDatabaseId() +
					       "' : " + e1.toString());
			logs.add("Could not get reference message info: " + e1 + ". Delete is not possible\n");
		}
		return logs;
	}
	/**
	 * Removes one message in a fixed order: an optional acknowledgment, then the inbound queue,
	 * outbound queue, MDN data, file refs, message log and message rows, all keyed by the
	 * message's database id, and finally the payload files in its archive folder. If the wait for
	 * the acknowledgment is interrupted, an empty list is returned and nothing has been deleted.
	 */
	private ArrayList<String> deleteMessage(MessageInfo info)
	{
		ArrayList<String> logs = new ArrayList<String>();
		File archiveFolder = null;

		// For an inbound message, or one with status 3, 4 or 5, no acknowledgment is created.
		if ((! info.isInbound()) && (info.getStatus() != 3) && 
		    (info.getStatus() != 5) && (info.getStatus() != 4))
		{
			// A null result means there was no sender id, or the acknowledgment failed before it
			// was registered; in both cases there is nothing extra to delete.
			MessageInfo ackInfo = createDeletedAck(info);
			if (ackInfo != null)
			{
				//wait for creation of Ack-Message
				try
				{
	                // An interruption keeps the interrupt status and stops the deletion.
	                Thread.sleep(5000);
                }
                catch (InterruptedException e)
                {
                	Thread.currentThread().interrupt();
                	return logs;
                }
				// The acknowledgment created for the deleted message goes through these same
				// steps, and its lines come before the message's own.
				logs.addAll(deleteMessage(ackInfo));
				logs.add("*******************************************");
			}
		}
		// Reused for each table's row count; a non-zero count is reported as "deleted rows", and a
		// zero count as "no rows deleted".
		int dbDeleteResult = 0;
		logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.deleting.message.from.database.table", "INBOUND_QUEUE") + "\n");
		getInboundQueueingDAO().deleteFromInboundQueue(info.getDatabaseId());
		
		logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.deleting.message.from.database.table", "OUTBOUND_QUEUE") + "\n");
		try
		{
			// A failure here is shown as "no rows deleted" and written to the error log; the MDN
			// data step still runs.
			getOutboundQueueingDAOforMessages().deleteFromOutboundQueue(info.getDatabaseId());
		}
		catch (DbException e)
		{
			logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.no.rows.deleted") + "\n");
			getLog().error("Could not delete the message: Message ID='" +
					info.getMessageId() +
					"'; DB ID='" + info.getDatabaseId() +
					"' from Outbound Queue: " + e.toString());
		}

		logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.deleting.message.from.database.table", "MDNDATA") + "\n");
		try
		{
			// For example, 2 removed rows add the "deleted rows" line with "2"; 0 rows add the "no
			// rows deleted" line.
			dbDeleteResult = getMdnDataDAO().deleteMDNData(info.getDatabaseId());
			if (dbDeleteResult != 0)
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.deleted.rows.from.table", String.valueOf(dbDeleteResult)) + "\n");
			else
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.no.rows.deleted") + "\n");
		}
		catch (DbException e)
		{
			logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.no.rows.deleted") + "\n");
			getLog().error("Could not delete the message: Message ID='" +
					info.getMessageId() +
					"'; DB ID='" + info.getDatabaseId() +
					"' from MDN Data: " + e.toString());
		}

		logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.deleting.message.from.database.table", "FILE_REFS") + "\n");
		try
		{
			dbDeleteResult = getFileRefDAO().deleteFromFileRef(info.getDatabaseId());
			if (dbDeleteResult != 0)
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.deleted.rows.from.table", String.valueOf(dbDeleteResult)) + "\n");
			else
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.no.rows.deleted") + "\n");
		}
		catch (DbException e)
		{
			logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.no.rows.deleted") + "\n");
			getLog().error("Could not delete the message: Message ID='" +
					info.getMessageId() +
					"'; DB ID='" + info.getDatabaseId() +
					"' from File Ref: " + e.toString());
		}

		logs.add("\n" + getMessage(_applicationResources, "messageMonitor_commandLog.deleting.message.from.database.table", "MESSAGE_LOG") + "\n");
		try
		{
			dbDeleteResult = getMessageLogDAO().deleteFromMessageLog(info.getDatabaseId());
			if (dbDeleteResult != 0)
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.deleted.rows.from.table", String.valueOf(dbDeleteResult)) + "\n");
			else
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.no.rows.deleted") + "\n");
		}
		catch (DbException e)
		{
			logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.no.rows.deleted") + "\n");
			getLog().error("Could not delete the message: Message ID='" +
					info.getMessageId() +
					"'; DB ID='" + info.getDatabaseId() +
					"' from Message Log: " + e.toString());
		}
		
		logs.add("\n" + getMessage(_applicationResources, "messageMonitor_commandLog.deleting.message.from.database.table", "MESSAGE") + "\n");
		try
		{
			// The MESSAGE row is removed last among the tables, after the other rows stored under
			// the same database id.
			dbDeleteResult = getMessageDAO().deleteFromMessage(info.getDatabaseId());
			if (dbDeleteResult != 0)
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.deleted.rows.from.table", String.valueOf(dbDeleteResult)) + "\n");
			else
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.no.rows.deleted") + "\n");
		}
		catch (DbException e)
		{
			logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.no.rows.deleted") + "\n");
			getLog().error("Could not delete the message: Message ID='" +
					info.getMessageId() +
					"'; DB ID='" + info.getDatabaseId() +
					"' from Message: " + e.toString());
		}
		
		// The folder step runs no matter how the database steps ended.
		archiveFolder = info.getMessageFolder();
		
		if (archiveFolder != null)
		{
			logs.add("\n" + getMessage(_applicationResources, "messageMonitor_commandLog.will.remove.folder", archiveFolder) + "\n");
			boolean deleted = false;
			try
			{
				// Without a known payload file, only the "will remove folder" line is added and no
				// file is touched.
				if (info.getPayloadFile() != null)
				{
					File payload = findFile(archiveFolder,info.getPayloadFile().getName());
					// TrueZIP's TFile treats both a plain directory and an archive file, such as a
					// ZIP, as a directory. The payload's parent is therefore emptied entry by
					// entry in the same way.
					TFile  archive = new TFile(payload.getParentFile());
					File[] files = archive.listFiles();
					for (int i=0; i<files.length;i++)
					{
						// Each entry is deleted and reported on its own, and a failed entry does
						// not stop the rest.
						deleted = files[i].delete();
						if (deleted)
							logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.file.removed", files[i].getName())+"\n" );
						else
							logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.could.not.remove.file", files[i].getName())+"\n");
					}
					// The container is deleted only after its entries, since a non-empty directory
					// cannot be removed.
					deleted = archive.delete();
					if (deleted)
						logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.deleted.archive.folder") + "\n" );
					else
						logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.could.not.delete.archive.folder") + "\n");
					archive.getEnclArchive();
				}
			}
			catch (Exception e)
			{
				// Any exception in the folder step becomes one line carrying its message; the
				// database deletes above stay done.
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.could.not.remove.file", e.getMessage()+"\n"));
			}
		}
		
		return logs;
	}
	/**
	 * Builds an internal inbound "ACK" message with overall result "Error" and registers it. It
	 * writes the message to the work inbound folder and passes it to the receive listener. Returns
	 * its ids, or null when there is no sender id or a step throws before it is registered.
	 */
	private MessageInfo createDeletedAck(MessageInfo message )
	{
		MessageInfo messageInfo = null;
		String messageId = message.getMessageId();
		if (getLog().isDebugEnabled())
		{
			getLog().debug("creating internal XpAcknowledgment for Deleted message mid:" + message.getMessageId());
		}
		String senderId = message.getSenderId();
		// The acknowledgment needs the sender id as both its sender and its receiver, so it is
		// built only when one is present.
		if (senderId != null)
		{
			XpMessage xpMessage = new XpMessage();
			xpMessage.setIsAck(true);
			xpMessage.setMessageId(getIdGenerator().generateMessageId());
			xpMessage.setConversationId(getIdGenerator().generateConversationId());
			xpMessage.setSenderLocalId(senderId);
			// The acknowledgment is addressed from the original sender back to the same local id.
			xpMessage.setReceiverLocalId(senderId);
			xpMessage.setMessageType("ACK");
			xpMessage.setMessageVersion("2.1");
			xpMessage.setSchemaSet("callalor");
			xpMessage.setInboundMessage(true);
			xpMessage.setProtocol("Internal");
			xpMessage.setMessageTimestamp(getReferenceDateTask().getReferenceDate());
			xpMessage.setReferenceId(message.getMessageId());
			xpMessage.setMessengerId(getClusterControl().getClusterId());
			// Once registerMessage has succeeded, the acknowledgment has a database row. A later
			// failure still returns its ids so that the caller deletes that row again.
			boolean registered = false;
			try
			{
				String destinationAdapter = getMessageDAO().getAdapterId(message.getDatabaseId());
				xpMessage.setAdapterId(destinationAdapter);
				String transferId = getMessageDAO().getTransferId(message.getDatabaseId());
				xpMessage.setTransferId(transferId);
				getMessageDAO().registerMessage(xpMessage);
				registered = true;
				// This log entry is recorded under the deleted message's database id, not the
				// acknowledgment's.
				getMessengerLog().log2db(206, message.getDatabaseId(), null);
				Date date = getReferenceDateTask().getReferenceDate();
				// The acknowledgment refers to the deleted message's id, and the same reference
				// date is used for both date arguments.
				XpAcknowledgment ack = new XpAcknowledgment(xpMessage, messageId, date, date);
				ack.setOverallResult("Error");
				ack.addError("Error", "Message was deleted locally");

				// The acknowledgment is saved in the work inbound folder under the fixed file name
				// for its own message id; the message then points to that file before it is passed
				// on.
				File ackRef = ack.saveToDisk(new File(getFolders().getWorkInboundFolder(), Messenger.getFixedFilename(ack.getMessageId())));
				xpMessage.setCurrentContentReference(ackRef);
				getReceiveFromListener().handleMessage(xpMessage);
				
				// Set only after handleMessage returns.
				messageInfo = new MessageInfo(xpMessage.getDatabaseId(), xpMessage.getMessageId());
				messageInfo.setInbound(1);
			}
			catch (Exception e)
			{				
				getLog().error("Error occured while processing MessageError:" + e);
				if (registered)
				{
					messageInfo = new MessageInfo(xpMessage.getDatabaseId(), xpMessage.getMessageId());
					messageInfo.setInbound(1);
				}
			}
		}
		else
		{
			try
			{
				// When removal from the message queue returns null, the signal queue is tried with
				// the same database id.
				if (getOutboundQueueingDAOforMessages().deleteFromOutboundQueue(message.getDatabaseId()) == null)
					getOutboundQueueingDAOforSignals().deleteFromOutboundQueue(message.getDatabaseId());
			}
			catch (DbException e)
			{
				getLog().warn("could not delete message " + messageId +
				              " from queue: " + e);
			}

		}
		return messageInfo;
	}
}
