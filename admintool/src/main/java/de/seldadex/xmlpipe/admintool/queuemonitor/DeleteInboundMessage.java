/*
 * Struts action that removes one message from the inbound queue, chosen by an index encoded in a
 * submitted parameter name, and then records the removal. The index is checked against the form's
 * message list. For a valid entry the action deletes it from the queue, writes a messenger log
 * entry, updates the message status and has the archiver move its files. Log, status and archive
 * failures become page errors, but the queue delete has already happened by then; every path that
 * returns forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.queuemonitor;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.messenger.IArchiver;
import de.seldadex.xmlpipe.messenger.database.InboundDataResult;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessengerLog;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Deletes a message from the inbound queue (without delivering it, obviously).
 * Writes a messenger log entry.
 */
public class DeleteInboundMessage extends XmlPipeAction {

    private IArchiver _archiver;
    private IInboundQueueingDAO _inboundQueueingDAO;
    private IMessageDAO _messageDAO;
    private IMessengerLog _messengerLog;

    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        super.execute(mapping, actionForm, request, response);
        InboundQueueMessages form = (InboundQueueMessages) actionForm;

        // -1 marks "not found" and stays in place when no parameter name matches or parses.
        int deleteMessageIndex = -1;
        Enumeration<?> paramNames = request.getParameterNames();
        while (paramNames.hasMoreElements()) {
            String key = (String) paramNames.nextElement();
            // Matches image-button names such as "deleteMessageIndex.3.x": cutting the
            // 19-character prefix leaves "3.x", dropping the last two characters leaves "3", and
            // that parses to index 3.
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
        // The bounds check also keeps get from reading past the end of the form's lazy list, which
        // would create placeholder entries instead of failing.
        if (deleteMessageIndex < 0 || deleteMessageIndex >= form.getMessages().size()) {
            addError(
                    getMessage(_messages_for_jsp_pmr,
                            "messageid.to.be.deleted.not.found"));
        } else {
            InboundDataResult inboundData = (InboundDataResult) form.getMessages().get(deleteMessageIndex);
            // This call is not inside a try, so a failed queue delete propagates out of execute
            // and none of the later steps run.
            _inboundQueueingDAO.deleteFromInboundQueue(inboundData.getMessageDataID());
            setSuccess(getMessage(_messages_for_jsp_pmr,
                    "message.successfully.deleted.from.queue"));
            try {
                _messengerLog.log2db(212,
                        inboundData.getMessageDataID(), "");
            } catch (Exception e) {
                addError(getMessage(_messages_for_jsp_pmr,
                        "could.not.add.logentry", inboundData.getMessageId(), e.getMessage()));
            }
            try {
                // The status update and the file move share one try, so a failed status update
                // also skips the move.
                _messageDAO.updateMessageStatus(inboundData.getMessageDataID(),
                        inboundData.getMessageId(),
                        1,
                        4);
                _archiver.moveMessageFiles(inboundData.getMessageDataID(), true);
            } catch (Exception e) {
                addError(getMessage(_messages_for_jsp_pmr,
                        "could.not.update.message.status", inboundData.getMessageId(), e.getMessage()));
            }
        }
        return mapping.findForward("all");
    }

    public void setArchiver(IArchiver archiver) {
        _archiver = archiver;
    }

    public void setInboundQueueingDAO(IInboundQueueingDAO inboundQueueingDAO) {
        _inboundQueueingDAO = inboundQueueingDAO;
    }

    public void setMessageDAO(IMessageDAO messageDAO) {
        _messageDAO = messageDAO;
    }

    public void setMessengerLog(IMessengerLog messengerLog) {
        _messengerLog = messengerLog;
    }
}
