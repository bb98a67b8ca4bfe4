/*
 * Fills an HttpProxyCommForm with the HTTP proxy settings from IMessengerConfig and the listener
 * proxy flag from ListenerConfig. Host, port, user, masked password and domain follow the same
 * pattern as the FTP proxy page, with port 0 shown as an empty field. The bypass list is joined
 * into one multi-line string. The listener flag is read in its own try block, so a failure there
 * only sets it to false. A JAXBException from the other reads is added as a page error before
 * forwarding to "all".
 */
package de.seldadex.xmlpipe.admintool.messenger.communication;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.ListenerConfig;

import java.util.List;
import java.util.stream.Collectors;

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
public class ShowHttpProxyCommConfig extends XmlPipeAction {

    private IMessengerConfig _messengerConfig;
    /**
     * Set through setListenerConfig and read only for its proxy-enabled property.
     */
    private ListenerConfig listenerConfig;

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

        HttpProxyCommForm form = (HttpProxyCommForm) actionForm;

        try {
            // show values
            form.setProxyIP(_messengerConfig.getProxyHost());
            int port = _messengerConfig.getProxyPort();
            form.setProxyPort(port == 0 ? "" : String.valueOf(port));

            // Without a user, both user and password are cleared. With a user but an empty stored
            // password, the password field is left untouched.
            if(_messengerConfig.getProxyUser() != null){
                form.setUser(_messengerConfig.getProxyUser());
                try {
                    String password = _messengerConfig.getProxyPassword();
                    if (password != null && password.length() != 0) {
                        form.setPassword("*********");
                    }
                } catch (Exception e) {
                    throw new JAXBException(e.getMessage());
                }
            }else{
                form.setUser("");
                form.setPassword("");
            }
            form.setDomain(_messengerConfig.getProxyDomain());
            List<String> bypassProxyFor = _messengerConfig.getProxyBypassList();
            if(bypassProxyFor != null) {
                // Entries are joined with a comma and a newline, so ["host1","host2"] becomes
                // "host1,\nhost2". A null list leaves the field unchanged, and an empty list gives
                // "".
                form.setBypassProxyFor(bypassProxyFor.stream().collect(Collectors.joining(",\n")));
            }

            try
            {
                // Any exception here, not only a JAXBException, sets the flag to false and lets
                // the rest of the page display normally.
                form.setListenerProxyEnabled(this.listenerConfig.getProperties(true)
                                                                .isProxyEnabled());

            }
            catch (Exception e) // NOSONAR
            {
                form.setListenerProxyEnabled(false);
            }

        } catch (JAXBException e) {
            this.addError(e);
        }

        return actionMapping.findForward("all");
    }


    /**
     * @param messengerConfig the _messengerConfig to set
     */
    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        _messengerConfig = messengerConfig;
    }


    /**
     * @param listenerConfig The listenerConfig to set.
     */
    public void setListenerConfig(ListenerConfig listenerConfig)
    {
        this.listenerConfig = listenerConfig;
    }
}
