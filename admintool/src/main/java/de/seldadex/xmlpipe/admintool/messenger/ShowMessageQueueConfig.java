/*
 * Struts action that copies the message queue settings from the messenger configuration into
 * MessageQueueForm as strings for display. On a JAXBException only the exception message is added
 * as an error, and the page is still shown.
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

public class ShowMessageQueueConfig extends XmlPipeAction {

	private IMessengerConfig messengerConfig;

    @Override
	public ActionForward execute(ActionMapping mapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
		super.execute(mapping, actionForm, request, response);
		MessageQueueForm form = (MessageQueueForm) actionForm;
		try {
			form.setInboundScaninterval(String.valueOf(messengerConfig.getInboundQueueScanTime()));
			// Delivery timeout and retry delay are divided by 1000 for display, e.g. a stored
			// 30000 shows as "30"; the other three values are shown as stored.
			form.setInboundDeliveryTimeout(String.valueOf(messengerConfig.getInboundQueueDeliveryTimeout() / 1000));
			form.setInboundRetryDelay(String.valueOf(messengerConfig.getInboundQueueRetryDelay() / 1000));
			form.setInboundNotificationRetry(String.valueOf(messengerConfig.getInboundQueueNotificationRetry()));
			form.setOutboundScaninterval(String.valueOf(messengerConfig.getOutboundQueueScanTime()));
		} catch (JAXBException e) {
			addError(e.getMessage());
		}
		return mapping.findForward("all");
	}

	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		this.messengerConfig = messengerConfig;
	}
}
