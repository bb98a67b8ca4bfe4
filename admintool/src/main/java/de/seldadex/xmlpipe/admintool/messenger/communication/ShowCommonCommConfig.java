/*
 * Loads the common messaging settings from the injected IMessengerConfig into a CommonCommForm for
 * display. These are the retry count and interval, the message-id domain, the SSL check, loopback
 * and requeue flags, and ping-all with its interval. Numbers are converted to strings because the
 * form holds them as text and checks them in its validate method. A JAXBException from the config
 * is added as a page error and the page still forwards to "all", keeping any fields set before the
 * failure.
 */
package de.seldadex.xmlpipe.admintool.messenger.communication;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Show communication configuration action
 *
 */
public class ShowCommonCommConfig extends XmlPipeAction {

  private IMessengerConfig _messengerConfig;

    /**
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
        HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
        throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        CommonCommForm form = (CommonCommForm) actionForm;

        try
        {


            // show values
            form.setRetries(String.valueOf(_messengerConfig.getDefaultRetransmissionRetries()));
            form.setInterval(String.valueOf(_messengerConfig.getDefaultRetransmissionRetryInterval()));

            form.setMessageIdDomain(_messengerConfig.getMessageIdDomain());

            form.setSslCertificateCheck(_messengerConfig.isSSLCertificateCheck());
            form.setLoopback(_messengerConfig.isLoopback());
            form.setRequeueFailedMessages(_messengerConfig.isRequeueFailedMessagesEnabled());

            form.setPingall(_messengerConfig.isPingAllEnabled());
            // A stored ping-all interval of 0 is shown as an empty field. When the form is
            // validated, CommonCommForm replaces an empty interval with the default "5".
            form.setPingallInterval(_messengerConfig.getPingAllInterval() == 0 ? ""
                                : String.valueOf(_messengerConfig.getPingAllInterval()));

         }
        catch (JAXBException e)
        {
            this.addError(e);
        }

        return actionMapping.findForward("all");
    }
    /**
     * @param messengerConfig the _messengerConfig to set
     */
    public void setMessengerConfig(IMessengerConfig messengerConfig)
    {
        _messengerConfig = messengerConfig;
    }
}
