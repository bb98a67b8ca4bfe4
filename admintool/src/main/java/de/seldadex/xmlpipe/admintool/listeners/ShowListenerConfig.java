/*
 * Loads listener host, port, SSL flag and data connection count from the messenger configuration
 * into the form, grants the secure and FTP listener flags in the session, and then tests the
 * connection through getStatus. The outcome ends up as a success or error message, and the action
 * always forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.listeners;

import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang3.StringUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowListenerConfig extends AbstractListenerAction {

    /**
     * Supplied by setMessengerConfig; execute fails with a NullPointerException if it was never
     * set.
     */
    private IMessengerConfig _messengerConfig;

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        ListenerConfigForm form = (ListenerConfigForm)actionForm;

        form.setListenerIP(_messengerConfig.getListenerHost());
        form.setListenerPort(String.valueOf(_messengerConfig.getListenerPort()));
        form.setSsl(_messengerConfig.isListenerSSL());
        form.setDataConnectionCount(_messengerConfig.getListenerDataConnectionCount());

        // Both flags are set to true on every display of this page.
        setSecureLstnAllowed(true);
        setFtpLstnAllowed(true);

        setTestMessage(getMessage(_messages_for_jsp_pmr, "result.of.connection.test"));

        try {
            // The returned status is discarded; the call serves only as a connection test.
            getStatus();

            setSuccessMessage(getMessage(_messages_for_jsp_pmr, "successfully.connected"));
        } catch (ListenerConfigException e) {
            // Listener errors are cut to at most 100 characters by StringUtils.abbreviate, ending
            // in "..." when shortened; other exceptions are shown in full through toString.
            setErrorMessage(StringUtils.abbreviate(e.getMessage(), 100));
        } catch (Exception e) {
            setErrorMessage(e.toString());
        }

        return actionMapping.findForward("all");
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        this._messengerConfig = messengerConfig;

    }

}
