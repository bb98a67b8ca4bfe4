/*
 * Struts action that loads the current logging settings into a LoggingForm for display. The log
 * levels come from the server configuration bean, and the event age and errors-only flag come from
 * the messenger configuration. Both beans are injected through the setters and must be set before
 * execute runs. A JAXB failure while reading is recorded as a page error rather than thrown, and
 * the request is forwarded to "all" in both cases.
 */
package de.seldadex.xmlpipe.admintool.logging;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IServerConfigBean;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowLoggingConfig extends XmlPipeAction {

    private IServerConfigBean _serverConfig;
    private IMessengerConfig  _messengerConfig;

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
        throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
        LoggingForm form = (LoggingForm) actionForm;
        try {
            // The four reads run in order inside one try, so a JAXBException from an earlier read
            // leaves the later form fields at their previous values.
            form.setMessengerLogLevel(_serverConfig.getMessengerLogLevel());
            form.setJdbcLogLevel(_serverConfig.getJDBCLogLevel());
            form.setOkEventAge(_messengerConfig.getOkEventAge());
            form.setOnlyErrors(_messengerConfig.isDetailLogOnlyErrors());

        }
        catch (JAXBException e) {
            addError(e);
        }
        return actionMapping.findForward("all");
    }

    public IServerConfigBean getServerConfig() {
        return _serverConfig;
    }

    public void setServerConfig(IServerConfigBean serverConfig) {
        this._serverConfig = serverConfig;
    }

    public IMessengerConfig getMessengerConfig() {
        return _messengerConfig;
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        this._messengerConfig = messengerConfig;
    }

}
