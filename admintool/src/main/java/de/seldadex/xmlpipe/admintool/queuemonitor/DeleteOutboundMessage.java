/*
 * Struts action that removes one message from the outbound queue, chosen by an index encoded in a
 * submitted parameter name, in the same way as the inbound delete action. After the index is
 * checked against the form's message list, the queue delete runs first. Only if it succeeds does
 * the action write a messenger log entry, update the message status and move the message files
 * through the archiver. Failures in the delete, log, status and move steps become page errors, and
 * the action forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.queuemonitor;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.messenger.IArchiver;
import de.seldadex.xmlpipe.messenger.database.OutboundDataResult;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;
import de.seldadex.xmlpipe.messenger.database.tables.IOutboundQueueingDAO;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DeleteOutboundMessage extends XmlPipeAction {

    private IArchiver _archiver;
    private IOutboundQueueingDAO _outboundQueueingDAO;
    private IMessageDAO _messageDAO;
    private IMessengerLog _messengerLog;

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.execute(mapping, actionForm, request, response);
        OutboundQueueMessages form = (OutboundQueueMessages) actionForm;

        // -1 marks "no usable index" and survives only when no parameter name parses.
        int deleteMessageIndex = -1;
        Enumeration<?> paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String key = (String) paramNames.nextElement();
            // A name such as "deleteMessageIndex.12.x" loses its 19-character prefix and its
            // trailing ".x", which leaves "12" and index 12; names that fail to parse, such as
            // "deleteMessageIndex.x", are skipped by the catch.
            if (key.startsWith("deleteMessageIndex.") && key.endsWith(".x")) {
                String messageIndex = null;
                try {
                    messageIndex = key.substring(19);
                    messageIndex = messageIndex.substring(0,
                            messageIndex.length() - 2);
                    deleteMessageIndex = Integer.parseInt(messageIndex);
                    break;
                } catch (Exception e) {
                    continue;
                }
            }
        }
        // Rejects negative and too-large indexes before get, because the form's lazy list would
        // otherwise create an entry past its end.
        if (deleteMessageIndex < 0 || deleteMessageIndex >= form.getMessages().size()) {
            addError(
                    getMessage(_messages_for_jsp_pmr,
                            "messageid.to.be.deleted.not.found"));
        } else {
            OutboundDataResult outboundData = (OutboundDataResult) form.getMessages().get(deleteMessageIndex);
            // A failed queue delete is reported and the log entry, status update and file move
            // below are skipped.
            try {
                _outboundQueueingDAO.deleteFromOutboundQueue(outboundData.getMessageDataID());
                setSuccess(getMessage(_messages_for_jsp_pmr,
                        "message.successfully.deleted.from.queue"));
            } catch (Exception e) {
                addError(getMessage(_messages_for_jsp_pmr,
                        "message.cannot.be.deleted.from.queue", outboundData.getMessageId(), e.getMessage()));
                // Returns to the same forward the normal path uses, so the page shows this error
                // and no success message.
                return mapping.findForward("all");
            }
            try {
                // Runs only after a successful queue delete; a failed log write is reported but
                // does not stop the status update.
                _messengerLog.log2db(212,
                        outboundData.getMessageDataID(), "");
            } catch (Exception e) {
                addError(getMessage(_messages_for_jsp_pmr,
                        "could.not.add.logentry",
                        outboundData.getMessageId(), e.getMessage()));
            }
            try {
                // The third argument is 0 here, where the inbound action passes 1; a failed status
                // update also skips the file move, which sits in the same try.
                _messageDAO.updateMessageStatus(outboundData.getMessageDataID(),
                        outboundData.getMessageId(),
                        0,
                        4);
                _archiver.moveMessageFiles(outboundData.getMessageDataID(),
                        true);
            } catch (Exception e) {
                addError(getMessage(_messages_for_jsp_pmr,
                        "could.not.update.message.status",
                        outboundData.getMessageId(), e.getMessage()));
            }
        }
        return mapping.findForward("all");
    }

    public void setArchiver(IArchiver archiver) {
        _archiver = archiver;
    }

    public void setMessageDAO(IMessageDAO messageDAO) {
		_messageDAO = messageDAO;
	}

	public void setMessengerLog(IMessengerLog messengerLog) {
        _messengerLog = messengerLog;
    }

    public void setOutboundQueueingDAO(IOutboundQueueingDAO outboundQueueingDAO) {
        _outboundQueueingDAO = outboundQueueingDAO;
    }
}
