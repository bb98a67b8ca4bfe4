/*
 * Copies the queue timing fields of a MessageQueueForm into the messenger configuration and saves
 * it. Scan intervals and the notification retry count pass through unchanged. Delivery timeout and
 * retry delay are converted from seconds to milliseconds, so 45 in the form becomes 45000.
 */
package de.seldadex.xmlpipe.admintool.messenger;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateMessageQueueConfig extends XmlPipeAction {

    private IMessengerConfig messengerConfig;

    @Override
    public ActionForward execute(ActionMapping mapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.execute(mapping, actionForm, request, response);
        MessageQueueForm form = (MessageQueueForm) actionForm;

        if (isRequestOk()) {
            try {
                messengerConfig.setInboundQueueScanTime(Long.valueOf(form.getInboundScaninterval()));
                messengerConfig.setInboundQueueDeliveryTimeout(Long.valueOf(form.getInboundDeliveryTimeout()) * 1000);//config holds ms, gui provides s
                messengerConfig.setInboundQueueRetryDelay(Long.valueOf(form.getInboundRetryDelay()) * 1000);//config holds ms, gui provides s
                messengerConfig.setInboundQueueNotificationRetry(Integer.valueOf(form.getInboundNotificationRetry()));
                messengerConfig.setOutboundQueueScanTime(Long.valueOf(form.getOutboundScaninterval()));

                // A failed save is reported with its message and sends the user to the "failure"
                // forward instead of "all", skipping the success text.
                try {
                    messengerConfig.update();
                } catch (JAXBException e) {
                    addError(e.getMessage());
                    return mapping.findForward("failure");
                }

                setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
            } catch (JAXBException e) {
                // This handles a JAXBException from the other calls in the block, since the one
                // from update is already handled by the inner catch. The error is recorded and
                // "all" is still returned.
                addError(e.getMessage());
            }
        }
        return mapping.findForward("all");

    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        this.messengerConfig = messengerConfig;
    }
}
