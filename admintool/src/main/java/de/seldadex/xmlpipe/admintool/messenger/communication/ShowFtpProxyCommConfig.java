/*
 * Fills an FtpProxyCommForm with the FTP proxy host, port and user from the injected
 * IMessengerConfig, plus a fixed mask in place of the password. A port of 0 is shown as an empty
 * field, and the stored password itself is never copied into the form. Any error while reading the
 * password is rethrown as a JAXBException, so the outer handler adds it as a page error and the
 * page still forwards to "all".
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
public class ShowFtpProxyCommConfig extends XmlPipeAction {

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

        FtpProxyCommForm form = (FtpProxyCommForm) actionForm;

        try {
            // show values
            form.setFtpProxyIP(_messengerConfig.getFtpProxyHost());
            int ftpProxyPort = _messengerConfig.getFtpProxyPort();
            form.setFtpProxyPort(ftpProxyPort == 0 ? "" : String.valueOf(ftpProxyPort));

            // Without a user, both user and password are cleared to "", so no mask appears even if
            // a password is stored.
            if(_messengerConfig.getFtpProxyUser() != null){
                form.setFtpProxyUser(_messengerConfig.getFtpProxyUser());
                try {
                    String ftpProxyPassword = _messengerConfig.getFtpProxyPassword();
                    // A null or empty password leaves the form's password field as it was instead
                    // of clearing it.
                    if (ftpProxyPassword != null && ftpProxyPassword.length() != 0) {
                        form.setFtpProxyPassword("*********");
                    }
                } catch (Exception e) {
                    // Only the message is carried over; the original exception and its stack trace
                    // are not attached.
                    throw new JAXBException(e.getMessage());
                }
            }else{
                form.setFtpProxyUser("");
                form.setFtpProxyPassword("");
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
}
