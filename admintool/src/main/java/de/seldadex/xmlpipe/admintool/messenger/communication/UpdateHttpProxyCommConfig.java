/*
 * Handles two kinds of HTTP proxy form submission. A request that the base action accepts copies
 * host, port, user, domain, bypass list and password into the messenger configuration, persists
 * it, and then clears the cached SSL protocol managers of the HTTP transport provider. Otherwise,
 * if the "use listener proxy" image button was pressed, the proxy is set to the listener host's
 * resolved IP and the listener's proxy port, with blank credentials. Both paths report errors
 * through addError and return the "all" forward.
 */
package de.seldadex.xmlpipe.admintool.messenger.communication;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.messenger.transport.BaseTransportProvider;
import de.seldadex.xmlpipe.messenger.transport.HttpProvider;
import de.seldadex.xmlpipe.messenger.transport.ITransportProviderFactory;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateHttpProxyCommConfig extends XmlPipeAction {

    /**
     * An image button is submitted as name.x and name.y coordinates, so the presence of this
     * parameter means that button was clicked.
     */
    private static final String USE_LISTENER_PROXY_X = "useListenerProxy.x";

    /**
     * If we change the key used to test our SSL configuration things get much
     * easier. That's why it's here.
     */
    private static final String DUMMY_URI = "https://localhost:8443";
    public static final String DEFAULT_DOMAIN = "callalor.xp";
    public static final String DEFAULT_DOMAIN2 = "myown";
    private ITransportProviderFactory _transportProviderFactory;
    private IMessengerConfig _messengerConfig;
    /**
     * Supplies the listener's proxy port, which is copied into the messenger configuration in the
     * listener branch.
     */
    private ListenerConfig listenerConfig;

    @Override
    public ActionForward execute(
    ActionMapping actionMapping,
    ActionForm actionForm,
    HttpServletRequest httpServletRequest,
    HttpServletResponse httpServletResponse)
    throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        HttpProxyCommForm form = (HttpProxyCommForm) actionForm;
        if (isRequestOk()) {
            try {
            	_messengerConfig.setProxyHost(form.getProxyIP().trim());
            	_messengerConfig.setProxyPort(Integer.parseInt(form.getProxyPort().trim()));
            	_messengerConfig.setProxyUser(form.getUser().trim());
            	_messengerConfig.setProxyDomain(form.getDomain().trim());
                String bypassProxyFor = form.getBypassProxyFor();
                // A null or empty field stores an empty bypass list and does not keep the previous
                // entries.
                if ((bypassProxyFor == null) || bypassProxyFor.isEmpty())
                    _messengerConfig.setProxyBypassList(Collections.<String>emptyList());
                else {
                    // All whitespace is removed before the value is split on commas, so " a.com ,
                    // b.com " becomes [a.com, b.com]; "a,,b" yields an empty middle entry, while
                    // trailing commas are dropped by split.
                    bypassProxyFor = bypassProxyFor.replaceAll("\\s","") ;
                    String[] bypassProxForHosts = bypassProxyFor.split(",");
                    _messengerConfig.setProxyBypassList(Arrays.asList(bypassProxForHosts));
                }

            	// Password failures are rewrapped as a JAXBException so they reach the outer catch
            	// and appear as page errors.
            	try {
            	    _messengerConfig.setProxyPassword(getCurrentPassword(form.getPassword().trim()));
                } catch (Exception e) {
                    throw new JAXBException(e.getMessage());
                }
                _messengerConfig.update();
                setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
                
                // If either the SSL certificate checking enabled/disabled 
                // switch or authorized self-signed certificates have been 
                // changed we force the recreation of all SSL protocol managers
                // by causing one access to the transport provider. The URI is
                // more or less arbitrary.
                BaseTransportProvider provider = _transportProviderFactory.getTransportProvider(DUMMY_URI);
                // The SSL cache is cleared only if the factory maps the HTTPS URI to an
                // HttpProvider; any other result is ignored.
                if (provider != null && provider instanceof HttpProvider) {
                    HttpProvider httpProvider = (HttpProvider) provider;
                    httpProvider.clearSslProtocolManagers();
                }
            } catch (JAXBException jae) {
                addError(jae);
            }
        } else {
            if (httpServletRequest.getParameter(USE_LISTENER_PROXY_X) != null) {
                try {
                    InetAddress address = InetAddress.getByName(_messengerConfig.getListenerHost());
                    String listenerIp = address.getHostAddress();
                    _messengerConfig.setProxyHost(listenerIp);
                    _messengerConfig.setProxyPort(listenerConfig.getProperties(false).getProxyPort());
                    // Domain, user and password are blanked so that no credentials from a
                    // previously configured proxy remain in the configuration.
                    _messengerConfig.setProxyDomain("");
                    _messengerConfig.setProxyUser("");
                    try {
                        _messengerConfig.setProxyPassword("");
                    } catch (Exception e) {
                        throw new JAXBException(e.getMessage());
                    }
                    _messengerConfig.update();
                    setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
                } catch (Exception tmme) {
                    addError(tmme);
                }
            }
        }
        return actionMapping.findForward("all");
    }
    

    private String getCurrentPassword(String dbPassword)
            throws JAXBException {
        // The nine-asterisk mask means the password field was left unchanged, so the stored proxy
        // password is kept.
        if ("*********".equals(dbPassword)) {
            try {
                return _messengerConfig.getProxyPassword();
            } catch (Exception e) {
                throw new JAXBException(e.getMessage());
            }
        } else {
            return dbPassword;
        }
    }

    public void setTransportProviderFactory(ITransportProviderFactory transportProviderFactory) {
        this._transportProviderFactory = transportProviderFactory;
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        _messengerConfig = messengerConfig;
    }

    public void setListenerConfig(ListenerConfig listenerConfig) {
        this.listenerConfig = listenerConfig;
    }
}
