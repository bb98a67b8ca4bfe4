/*
 * Saves proxy settings in two places: the messenger configuration, which says how the messenger
 * reaches the proxy, and the listener properties held by the inherited listenerConfig. When the
 * proxy is enabled, the messenger's proxy host becomes the resolved IP address of the configured
 * listener host, with the form's port and empty domain, user and password. When a previously
 * enabled proxy is switched off, the messenger's proxy settings are reset instead. The listener
 * properties then take the form's flag, address and port and are persisted with
 * updateConfiguration().
 */
package de.seldadex.xmlpipe.admintool.listeners;

import de.callalor.securelistener.config.ListenerProperties;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import java.net.InetAddress;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Update proxy configuration.
 */
public class UpdateProxyConfig extends AbstractListenerAction {

    private IMessengerConfig _messengerConfig;

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        super.execute(actionMapping, actionForm, request, response);
        if (!isRequestOk()) {
            return actionMapping.findForward("all");
        }
        ProxyConfigForm form = (ProxyConfigForm) actionForm;

        try {
            // lp still holds the stored state at this point, so the lp.isProxyEnabled() check
            // below sees whether the proxy was enabled before this request.
            ListenerProperties lp = listenerConfig.getProperties(false);

            if (form.isProxyEnabled()) {
                // The messenger connects to the proxy on the listener host
                InetAddress listenerProxyAddress = InetAddress.getByName(_messengerConfig.getListenerHost());
                String listenerProxyAddressStr = listenerProxyAddress.getHostAddress();
                
                _messengerConfig.setProxyHost(listenerProxyAddressStr);
                // A non-numeric port fails here after the proxy host is already set on the config
                // object, but before update() runs.
                _messengerConfig.setProxyPort(Integer.parseInt(form.getProxyPort()));
                _messengerConfig.setProxyDomain("");
                _messengerConfig.setProxyUser("");
                try {
                    // Any exception from the password setter is rethrown as a JAXBException
                    // carrying the same message, so it is reported through the outer catch like
                    // other failures.
                    _messengerConfig.setProxyPassword("");
                } catch (Exception e) {
                    throw new JAXBException(e.getMessage());
                }
                _messengerConfig.update();                
            }
            else if (lp.isProxyEnabled()){
                // Proxy was disabled: reset the messenger's proxy settings
                _messengerConfig.setProxyHost("");
                // Reached only when the form disables the proxy and the stored properties still
                // had it enabled. If the proxy was already off, the messenger configuration is
                // left untouched.
                _messengerConfig.setProxyPort(3128);
                _messengerConfig.setProxyDomain("");
                _messengerConfig.setProxyUser("");
                try {
                    _messengerConfig.setProxyPassword("");
                } catch (Exception e) {
                    throw new JAXBException(e.getMessage());
                }
                _messengerConfig.update();
            }

            lp.setProxyEnabled(form.isProxyEnabled());
            lp.setProxyAddress(form.getProxyIp());
            // The port is parsed here even when the proxy is being disabled. An empty or invalid
            // port therefore fails after the messenger reset above has already been saved, and
            // updateConfiguration() is not reached.
            lp.setProxyPort(Integer.parseInt(form.getProxyPort()));
            listenerConfig.updateConfiguration();
            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
        } catch (Exception e) {

            addError(e);
            // Only a ListenerConfigException makes the form show its links; other errors just add
            // a message.
            if (e instanceof ListenerConfigException) {
                form.setShowLinks(true);
            }
        }

        return actionMapping.findForward("all");
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        _messengerConfig = messengerConfig;
    }
}
