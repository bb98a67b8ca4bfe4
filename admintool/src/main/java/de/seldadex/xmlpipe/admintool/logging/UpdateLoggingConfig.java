/*
 * Struts action that writes the logging settings submitted in a LoggingForm back to the
 * configuration and then asks the logging system to update its log configuration. Nothing is
 * written unless the base class reports the request as ok. On success a localized confirmation
 * message is set, and a JAXBException becomes a page error. The three collaborators are injected
 * through setters.
 */
package de.seldadex.xmlpipe.admintool.logging;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IServerConfigBean;
import de.seldadex.xmlpipe.server.ILoggingSystem;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateLoggingConfig extends XmlPipeAction {

    private IServerConfigBean _serverConfig;
    private IMessengerConfig  _messengerConfig;
    private ILoggingSystem    _loggingSystem;

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse)
        throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        LoggingForm form = (LoggingForm) actionForm;

        if (isRequestOk()) {
            try {
                // Server settings are saved before the messenger settings are touched, so a
                // JAXBException in the messenger part leaves the new log levels saved while the
                // event age and flag keep their old values.
                _serverConfig.setMessengerLogLevel(form.getMessengerLogLevel());
                _serverConfig.setJDBCLogLevel(form.getJdbcLogLevel());
                _serverConfig.save();

                _messengerConfig.setOkEventAge(form.getOkEventAge());
                _messengerConfig.setDetailLogOnlyErrors(form.isOnlyErrors());
                _messengerConfig.update();
                
                // Called last, after both stores, and skipped when either one throws a
                // JAXBException.
                _loggingSystem.updateLogConfig();
                
                setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
            }
            catch (JAXBException e) {
                addError(e);
            }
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

    public void setLoggingSystem(ILoggingSystem loggingSystem) {
        this._loggingSystem = loggingSystem;
    }

}
