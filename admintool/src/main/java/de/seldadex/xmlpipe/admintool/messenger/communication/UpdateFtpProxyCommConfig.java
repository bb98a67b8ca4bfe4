/*
 * Saves the FTP proxy host, port, user and password from the submitted form into the messenger
 * configuration and persists them with a single update call, but only when the base action accepts
 * the request. A password equal to the asterisk mask keeps the stored password. A JAXBException,
 * including a rewrapped password failure, is reported through addError, and the "all" forward is
 * returned either way.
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

public class UpdateFtpProxyCommConfig extends XmlPipeAction {

    public static final String DEFAULT_DOMAIN = "callalor.xp";
    public static final String DEFAULT_DOMAIN2 = "myown";
    private IMessengerConfig _messengerConfig;

    @Override
    public ActionForward execute(
    ActionMapping actionMapping,
    ActionForm actionForm,
    HttpServletRequest httpServletRequest,
    HttpServletResponse httpServletResponse)
    throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        FtpProxyCommForm form = (FtpProxyCommForm) actionForm;
        if (isRequestOk()) {
            try {
            	_messengerConfig.setFtpProxyHost(form.getFtpProxyIP().trim());
            	_messengerConfig.setFtpProxyPort(Integer.parseInt(form.getFtpProxyPort().trim()));
            	_messengerConfig.setFtpProxyUser(form.getFtpProxyUser().trim());
            	// Any exception from the password lookup or setter is rewrapped as a JAXBException
            	// so the outer catch reports it on the page instead of it leaving execute.
            	try {
            	    _messengerConfig.setFtpProxyPassword(getCurrentPassword(form.getFtpProxyPassword().trim()));
                } catch (Exception e) {
                    throw new JAXBException(e.getMessage());
                }
                // The config is persisted only after all four fields are set, so a failure in any
                // earlier step skips the update and the success message.
                _messengerConfig.update();
                setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
            } catch (JAXBException jae) {
                addError(jae);
            }
        }
        return actionMapping.findForward("all");
    }

    private String getCurrentPassword(String dbPassword)
            throws JAXBException {
        // A submitted value equal to the nine-asterisk mask counts as "unchanged", so the
        // currently stored password is returned instead of saving the mask itself.
        if ("*********".equals(dbPassword)) {
            try {
                return _messengerConfig.getFtpProxyPassword();
            } catch (Exception e) {
                throw new JAXBException(e.getMessage());
            }
        } else {
            return dbPassword;
        }
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        _messengerConfig = messengerConfig;
    }
}
