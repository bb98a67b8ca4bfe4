/*
 * Struts action that copies the listener host, port, SSL flag and data connection count from the
 * submitted form into the messenger configuration and saves it with update(). It then asks the
 * websocket client to reconnect and waits up to five seconds for that to finish. The outcome is
 * shown as a success or error message, and every path forwards to "all". Both setters must be
 * called before execute, because the fields are used without null checks.
 */
package de.seldadex.xmlpipe.admintool.listeners;

import de.callalor.xmlpipe.websocket.WebsocketClient;
import de.seldadex.xmlpipe.config.IMessengerConfig;

import java.util.concurrent.CancellationException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Update basic configuration.
 */
public class UpdateListenerConfig extends AbstractListenerAction {

    /**
     * Message key for the error shown when the reconnect does not finish within the five second
     * wait.
     */
    protected static final String LISTENER_CONNECT_TIMEOUT =
            "listener.connect.timeout";

    private IMessengerConfig _messengerConfig;
    private WebsocketClient _websocketClient;

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest,
                httpServletResponse);
        if (!isRequestOk()) {
            return actionMapping.findForward("all");
        }
        ListenerConfigForm form = (ListenerConfigForm) actionForm;

        try {
            _messengerConfig.setListenerHost(form.getListenerIP());
            // A non-numeric port throws NumberFormatException, which the generic catch below
            // reports. The host is then already set on the config object, but update() is never
            // reached.
            _messengerConfig.setListenerPort(Integer.parseInt(form
                    .getListenerPort()));
            _messengerConfig.setListenerSSL(form.isSsl());
            _messengerConfig.setListenerDataConnectionCount(form
                    .getDataConnectionCount());
            _messengerConfig.update();
            
            // Reconnect and wait for the connection to be established
            Future<Boolean> connectFuture = _websocketClient.reconnect();
            // The configuration is saved before this wait, so a timeout reports an error but does
            // not undo the change. A cancelled future ends with neither a success nor an error
            // message.
            connectFuture.get(5, TimeUnit.SECONDS);
            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
        } catch(CancellationException e) {
            // ignore
        } catch(TimeoutException e) {
            addError(getMessage(_messages_for_jsp_pmr, LISTENER_CONNECT_TIMEOUT));
        } catch (Exception e) {
            addError(e);
        }

        return actionMapping.findForward("all");
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        _messengerConfig = messengerConfig;
    }

    public void setWebsocketClient(WebsocketClient websocketClient) {
        _websocketClient = websocketClient;
    }
}
