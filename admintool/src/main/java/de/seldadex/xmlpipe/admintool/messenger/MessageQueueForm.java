/*
 * Form bean for the message queue settings. It carries five numeric values as strings: the inbound
 * and outbound scan intervals, and the inbound delivery timeout, retry delay and notification
 * retry count. ShowMessageQueueConfig fills it from the messenger configuration, and validate
 * checks each value as a long against its bounds and returns the collected errors.
 */
package de.seldadex.xmlpipe.admintool.messenger;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

public class MessageQueueForm extends XmlPipeForm {

	private static final long serialVersionUID = 2217459410126463257L;
	private String _inboundScaninterval;
	private String _inboundDeliveryTimeout;
	private String _inboundRetryDelay;
	private String _outboundScaninterval;
	private String _inboundNotificationRetry;

	public String getInboundScaninterval() {
		return _inboundScaninterval;
	}

	public void setInboundScaninterval(String inboundScaninterval) {
		_inboundScaninterval = inboundScaninterval;
	}

	public String getInboundDeliveryTimeout() {
		return _inboundDeliveryTimeout;
	}

	public void setInboundDeliveryTimeout(String timeout) {
		_inboundDeliveryTimeout = timeout;
	}

	public String getInboundRetryDelay() {
		return _inboundRetryDelay;
	}

	public void setInboundRetryDelay(String retryInterval) {
		_inboundRetryDelay = retryInterval;
	}

	public String getOutboundScaninterval() {
		return _outboundScaninterval;
	}

	public void setOutboundScaninterval(String outboundScaninterval) {
		_outboundScaninterval = outboundScaninterval;
	}

	@Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
		super.validate(mapping, request);
        // Both scan intervals and the delivery timeout are checked with a lower bound of 5 and the
        // retry delay with 1; the notification retry count alone has Integer.MAX_VALUE as its
        // upper bound instead of Long.MAX_VALUE.
        checkLong(getMessage(_applicationResources, "messageQueueConfig.inbound.queue.scan.interval"), _inboundScaninterval, 5, Long.MAX_VALUE);
        checkLong(getMessage(_applicationResources, "messageQueueConfig.outbound.queue.scan.interval"), _outboundScaninterval, 5, Long.MAX_VALUE);
        checkLong(getMessage(_applicationResources, "messageQueueConfig.inbound.queue.delivery.timeout"), _inboundDeliveryTimeout, 5, Long.MAX_VALUE);
        checkLong(getMessage(_applicationResources, "messageQueueConfig.inbound.queue.retry.delay"), _inboundRetryDelay, 1, Long.MAX_VALUE);
        checkLong(getMessage(_applicationResources, "messageQueueConfig.inbound.queue.notification.retry"), _inboundNotificationRetry, 1, Integer.MAX_VALUE);
		return getErrors();
	}

    public String getInboundNotificationRetry() {
        return _inboundNotificationRetry;
    }

    public void setInboundNotificationRetry(String inboundNotificationRetry) {
        _inboundNotificationRetry = inboundNotificationRetry;
    }
}
