/*
 * Builds the detail view for one message: it works out a message data id from the request, lets a
 * MessageDetailSearcher load the details and state flags for it, stores the detail list as a
 * request attribute and fills the DetailForm with ids, permission flags, retry and resend flags,
 * the message's adapter and the other adapters it could move to. The registry, the DAOs and the
 * messages object come in through the setters and must all be set before execute runs. Without a
 * messageid parameter the form is left as it is and the "all" forward is returned.
 */
package de.seldadex.xmlpipe.messagemonitor;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.IAdapterRegistry;
import de.seldadex.xmlpipe.message.IMessages;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IInboundQueueingDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageLogDAO;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DetailAction extends XPStrutsAction {
    private static final String FORWARD_NO_MESSAGE = "messagenotfound";
    private static final String ATTR_MESSAGE_DETAILS = "messagedetails";
    private static final String PARAM_MESSAGE_ID = "messageid";
    private static final String PARAM_MESSAGE_DATA_ID = "messagedataid";
    private static final String PARAM_INBOUND = "inbound";

    private IAdapterRegistry _adapterRegistry;
    private IMessageDAO _messageDAO;
    private IInboundQueueingDAO _inboundQueueingDAO;
    private IMessageLogDAO _messageLogDAO;
    private IMessages _messages;


    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
                                 HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        // The forward returned by the superclass is ignored; only the code below decides which
        // forward this method returns.
        super.execute(actionMapping, actionForm, request, response);

        if (request.getParameter(PARAM_MESSAGE_ID) != null) {
            try {
                String messageId = request.getParameter(PARAM_MESSAGE_ID);
                // Every branch below overwrites -1, and an explicit messagedataid parameter wins
                // over any lookup by message id.
                long messageDataID = -1;

                if (request.getParameter(PARAM_MESSAGE_DATA_ID)!=null){
                    String temp = request.getParameter(PARAM_MESSAGE_DATA_ID);
                    // A value that is not a number, e.g. "abc", throws NumberFormatException,
                    // which the generic catch turns into the messagenotfound forward.
                    messageDataID = Long.parseLong(temp);
                }
                else{
                    String inboundParam = request.getParameter(PARAM_INBOUND);
                    if (inboundParam != null) {
                        // Boolean.valueOf is true only for "true" in any letter case, so a value
                        // such as "yes" or "1" looks up the message with 0.
                        boolean isInbound = Boolean.valueOf(inboundParam);
                        messageDataID = _messageDAO.getMessageDataID(messageId, isInbound ? 1 : 0);
                    } else {
                        // With neither messagedataid nor inbound given, the one-argument lookup
                        // searches by message id alone.
                        messageDataID = _messageDAO.getMessageDataID(messageId);
                    }
                }


                MessageDetailSearcher msgDetailSearcher =
                        new MessageDetailSearcher(
                                messageDataID,
                                _inboundQueueingDAO,
                                _messageDAO,
                                _messageLogDAO,
                                _messages);
                // Runs before any detail or flag is read from the searcher.
                msgDetailSearcher.initFileReferences();

                List<MessageDetailItem> msgDetails = msgDetailSearcher.getMessageDetails(getLocale());

                request.setAttribute(ATTR_MESSAGE_DETAILS, msgDetails);

                DetailForm form = (DetailForm) actionForm;

                form.setMessageId(messageId);
                form.setMessageDataId(messageDataID);
                // Both outbound flags start as false, so only the backup branch below can switch
                // them on.
                form.setOutResend(false);
                form.setOutRetry(false);


                // Either role grants delete, resend and reroute together; for other users these
                // flags keep whatever value the form already holds.
                if(request.isUserInRole("ROLE_administrator") || request.isUserInRole("ROLE_config_administrator")){
                    form.setDeletePermission(true);
                    form.setResendPermission(true);
                    form.setReroutePermission(true);
                }

                if (msgDetailSearcher.isXpBackup()) {

                    // Example: an outbound backup message that failed gets retry true and resend
                    // false; one that neither failed nor is unknown gets retry false and resend
                    // true.
                    if (canBeResent(msgDetailSearcher.getMessageInfo()) && msgDetailSearcher.isOutbound()) {
                        // if the message failed, display the retry, else the resend button
                        // if the message has state "Unknown", there won't be any retry/resend button
                        form.setOutRetry(msgDetailSearcher.isFailed());
                        form.setOutResend((!msgDetailSearcher.isFailed() && !msgDetailSearcher.isUnknown()));
                    }

                    // Every inbound backup message gets inRetry true, whatever its state.
                    if (!msgDetailSearcher.isOutbound()) {
                        // again there is just either a retry button or no button
                        form.setInRetry(true);
                    }
                    else{
                        form.setInRetry(false);
                    }


                }
                form.setAdapter(msgDetailSearcher.getAdapterId());

                // The list offers only the other adapters: ids that are null or equal to the
                // message's own adapter are skipped, so with adapters A, B and PingAll and current
                // adapter A the list ends as [B].
                AdapterInfo[] adapters = _adapterRegistry.getAllAdapters();
                ArrayList<String> adapterList = new ArrayList<String>();

                for (int i = 0; i < adapters.length; i++) {
                    if (adapters[i].getId() != null &&
                            !adapters[i].getId().equals(form.getAdapter())) {
                        adapterList.add(adapters[i].getId());
                    }
                }

                // These two ids are dropped after the loop, so they never appear as targets even
                // when the message's own adapter is a different one.
                adapterList.remove("PingAll");
                adapterList.remove("AS4CertificateUpdateAdapter");

                form.setAdapters(adapterList);

                form.setBackendEnv(msgDetailSearcher.isBackendEnv());
                form.setTransportEnv(msgDetailSearcher.isTransportEnv());
                form.setPayload(msgDetailSearcher.isPayload());
                form.setSignature(msgDetailSearcher.isSignature());

            } catch (DbException e) {
                // database failures are passed on to the framework's exception handling
                throw e;
            } catch (Exception pce) {
                // Any other failure, such as a bad number, also ends here, and the form may
                // already be partly filled.
                return actionMapping.findForward(FORWARD_NO_MESSAGE);
            }
        }

        return actionMapping.findForward("all");
    }

    public void setAdapterRegistry(IAdapterRegistry adapterRegistry) {
        _adapterRegistry = adapterRegistry;
    }

    /**
     * False only for type "PING" in schema set "callalor", compared case-sensitively. A null type or
     * schema set simply yields true.
     */
    private boolean canBeResent(MessageInfo messageInfo) {
        boolean result = true;
        if ("PING".equals(messageInfo.getMessageType()) &&
                "callalor".equals(messageInfo.getSchemaSet())) {
            result = false;
        }

        return result;
    }

    public void setMessageDAO(IMessageDAO messageDAO) {
        this._messageDAO = messageDAO;
    }

    public void setInboundQueueingDAO(IInboundQueueingDAO inboundQueueingDAO) {
        this._inboundQueueingDAO = inboundQueueingDAO;
    }

    public void setMessageLogDAO(IMessageLogDAO messageLogDAO) {
        this._messageLogDAO = messageLogDAO;
    }

    public void setMessages(IMessages messages) {
        this._messages = messages;
    }
}
