/*
 * Retries sending a stored message under its existing message id and returns readable lines
 * describing the outcome for display.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.io.IOException;
import java.util.ArrayList;

public class MessageRetryAction extends MessageAction
{
	public ArrayList<String> retryMessage(String messageId, MessageInfo info, String user)
	{
		ArrayList<String> logs = new ArrayList<String>();
		logs.add("\n" + getMessage(_applicationResources, "messageMonitor_commandLog.retry.to.send.message", messageId) + "\n\n");
		getAudit().info("user '" + user + "' triggered resend of message " + messageId);
		try 
		{
			if (info != null)
			{
				// Unlike resend, no new message id is passed. An IOException or
				// ClassNotFoundException here is caught below and becomes a single reason line.
				copyToWorkFolderAndSend(info, logs);
			}
			else
			{
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.no.message.information.available.in.database") + "\n");
				logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.retry.impossible") + "\n");
			}
		}
		catch (IOException e)
		{
			logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.unable.to.retry.sending.reason", e.toString()));
		}
		catch (ClassNotFoundException e)
		{
			logs.add(getMessage(_applicationResources, "messageMonitor_commandLog.unable.to.retry.sending.reason", e.toString()));
		} 
		finally
		{
		}
		return logs;
	}
}
