/*
 * Saves the status and log info edited on a MessageEditForm back through IMessageDAO, keyed by the
 * form's message data id. It then forwards to "all" with either a success message or an error.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateMessageEditAction extends XPStrutsAction
{
    private IMessageDAO _messageDAO;

    public ActionForward execute (ActionMapping actionMapping,
                                  ActionForm actionForm,
                                  HttpServletRequest request,
                                  HttpServletResponse response)
            throws Exception
    {
        super.execute(actionMapping, actionForm, request, response);

        MessageEditForm form = (MessageEditForm)actionForm;

        form.setRefreshResult (false);

        try {
            long messageDataId = form.getMessageDataId();

            // A null message id means no message was loaded into the form, so nothing is written
            // and a not-found error is added instead.
            if (form.getMessageId() != null) {

                String logInfo = form.getLogInfo();
                logInfo = Util.isEmpty(logInfo) ? null : logInfo;

                _messageDAO.updateMessageStatusAndLogInfo(messageDataId, form.getStatus(), logInfo);

                setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
                // The refresh flag is set only after the DAO call has returned, so a failed update
                // leaves it false.
                form.setRefreshResult (true);
            }
            else {
                addError (getMessage(_applicationResource, "mm_detail_header.no.message.found"));
            }
        }
        catch (Exception e) {
            // Every exception, database ones included, becomes an error message with the exception
            // text appended, and the request still forwards to "all".
            addError(getMessage(_messages_for_jsp_pmr, "error.saving.configuration") + " " + e.getMessage());
        }

        return (actionMapping.findForward ("all"));
    }

    /**
     * @param messageDAO The _messageDAO to set.
     */
    public void setMessageDAO(IMessageDAO messageDAO) {
        _messageDAO = messageDAO;
    }
}
