/*
 * Loads one stored message for editing. It resolves the message's data id from the request, fills
 * the MessageEditForm with the ids, log info and status read through IMessageDAO, and forwards to
 * "all". Without a messageid parameter nothing is loaded, and the form is forwarded unchanged.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowMessageEditAction extends XPStrutsAction
{

    private static final String FORWARD_NO_MESSAGE = "messagenotfound";

    private static final String PARAM_MESSAGE_ID = "messageid";
    private static final String PARAM_MESSAGE_DATA_ID = "messagedataid";
    private static final String PARAM_INBOUND = "inbound";

    private IMessageDAO _messageDAO;

    public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response)
                                 throws Exception
    {
        super.execute(actionMapping, actionForm, request, response);

        if (request.getParameter(PARAM_MESSAGE_ID) != null) {
            try {
                String messageId = request.getParameter(PARAM_MESSAGE_ID);

                long messageDataID = -1;

                // The data id is resolved in priority order. An explicit messagedataid parameter
                // wins; otherwise a direction lookup runs when inbound is present; otherwise the
                // lookup uses the message id alone.
                if (request.getParameter(PARAM_MESSAGE_DATA_ID) != null) {
                    String temp = request.getParameter(PARAM_MESSAGE_DATA_ID);
                    messageDataID = Long.parseLong(temp);
                } else {

                    String inboundParam = request.getParameter(PARAM_INBOUND);
                    if (inboundParam != null) {
                        // Boolean.valueOf is true only for "true" in any letter case, so any other
                        // inbound value, such as "yes", looks up the outbound entry.
                        boolean isInbound = Boolean.valueOf(inboundParam).booleanValue();
                        // direction: 1 = inbound, 0 = outbound
                        messageDataID = _messageDAO.getMessageDataID(messageId,
                                isInbound ? 1 : 0);
                    } else {
                        messageDataID = _messageDAO.getMessageDataID(messageId);
                    }
                }

                MessageEditForm form = (MessageEditForm) actionForm;
                // The refresh flag starts false on a fresh load; UpdateMessageEditAction sets it
                // true only after a successful save.
                form.setRefreshResult(false);
                form.setMessageId(messageId);
                form.setMessageDataId(messageDataID);

                // The forwarded view can read the message id from this request attribute as well
                // as from the form.
                request.setAttribute (PARAM_MESSAGE_ID, messageId);
                
                MessageInfo messageInfo = _messageDAO.getMessageInfo(messageDataID);

                String logInfo = messageInfo.getLogInfo();

                // Empty log text becomes null, so the form holds either real text or null;
                // UpdateMessageEditAction applies the same rule before saving.
                logInfo = Util.isEmpty(logInfo) ? null : logInfo;

                form.setLogInfo(logInfo);

                int status = messageInfo.getStatus();
                form.setStatus(status);

            } catch (DbException e) {
                // database errors are passed on to the caller
                throw e;
            } catch (Exception e) {
                // DbException is caught above and rethrown, so database failures do not forward
                // to "all". Any other exception, such as a non-numeric
                // data id, forwards to "messagenotfound".
                return actionMapping.findForward(FORWARD_NO_MESSAGE);
            } 
        }
        return actionMapping.findForward("all");
    }


    /**
     * @param messageDAO The _messageDAO to set.
     */
    public void setMessageDAO(IMessageDAO messageDAO) {
        _messageDAO = messageDAO;
    }
}
