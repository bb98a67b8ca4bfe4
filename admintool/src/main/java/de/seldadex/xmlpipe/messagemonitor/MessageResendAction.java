/*
 * Resends a stored message under a newly generated message id and returns readable lines
 * describing the outcome for display.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.io.IOException;
import java.util.ArrayList;

public class MessageResendAction extends MessageAction
{
	public ArrayList<String> resendMessage(String messageId, MessageInfo info, String user)
	{
		ArrayList<String> logs = new ArrayList<String>();
		// The new id is generated, shown and audited before info is checked, so it also appears
		// when the resend turns out to be impossible.
		String newMessageId = getIdGenerator().generateMessageId();
		logs.add("\n" + getMessage(_applicationResources, "messageMonitor_commandLog.resending.message.with.new.messageid", messageId,newMessageId) + "\n\n");
		getAudit().info("user '" + user + "' triggered resend of message " + messageId + " with new message id: " + newMessageId);
		try 
		{
			if (info != null)
			{
				// An IOException or ClassNotFoundException from this copy-and-send step is caught
				// below and becomes a single reason line.
				copyToWorkFolderAndSend(info, logs, newMessageId);
			}
			else
			{
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.no.message.information.available.in.database") + "\n");
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.resend.impossible") + "\n");
			}
		}
		catch (IOException e)
		{
			logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.unable.to.resend.the.message.reason", e.toString()));
		}
		catch (ClassNotFoundException e)
		{
			logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.unable.to.resend.the.message.reason", e.toString()));
		} 
		finally
		{
		}
		return logs;
	}

}
