package de.seldadex.xmlpipe.admintool.messenger.communication;

import de.seldadex.xmlpipe.adapter.pingall.PingAllThread;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.cpa.validator.IAgreementValidation;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.messenger.transport.BaseTransportProvider;
import de.seldadex.xmlpipe.messenger.transport.HttpProvider;
import de.seldadex.xmlpipe.messenger.transport.ITransportProviderFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts action that saves the common communication settings from CommonCommForm into the
 * messenger config and then refreshes the runtime state that depends on them. Nothing is changed
 * unless isRequestOk() holds, and the "all" forward is returned either way.
 */
public class UpdateCommonCommConfig extends XmlPipeAction {

    /**
     * If we change the key used to test our SSL configuration things get much
     * easier. That's why it's here.
     */
    private static final String DUMMY_URI = "https://localhost:8443";
    public static final String DEFAULT_DOMAIN = "callalor.xp";
    public static final String DEFAULT_DOMAIN2 = "myown";
    private ITransportProviderFactory _transportProviderFactory;
    private IMessengerConfig _messengerConfig;
    private IAgreementValidation _agreementValidation;
    private IEventLogDAO _eventLogDAO;
    private PingAllThread _pingAllThread;

    @Override
    public ActionForward execute(
    ActionMapping actionMapping,
    ActionForm actionForm,
    HttpServletRequest httpServletRequest,
    HttpServletResponse httpServletResponse)
    throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        CommonCommForm form = (CommonCommForm) actionForm;
        if (isRequestOk()) {
            try {
                // Numeric fields are trimmed and parsed. A non-numeric or null value throws
                // NumberFormatException or NullPointerException, which the JAXBException handler
                // below does not catch, so it leaves execute.
                _messengerConfig.setDefaultRetransmissionRetries(Integer.parseInt(form.getRetries().trim()));
                _messengerConfig.setDefaultRetransmissionRetryInterval(Integer.parseInt(form.getInterval().trim()));

                String domain = form.getMessageIdDomain();
                // Only null falls back to DEFAULT_DOMAIN; an empty string is stored as given.
                if (domain == null) {
                    domain = DEFAULT_DOMAIN;
                }
                
                _messengerConfig.setMessageIdDomain(domain);
                
                _messengerConfig.setSSLCertificateCheck(form.isSslCertificateCheck());
                _messengerConfig.setRequeueFailedMessages(form.isRequeueFailedMessages());

                boolean allowLoopback = form.isLoopback();
                _messengerConfig.setLoopback(allowLoopback);
                // Kept after setLoopback so validation runs with the new flag already set on the
                // config.
                _agreementValidation.validateAllAgreementsForLoopback();

                // Read before the new interval is set, because it is the only record of the
                // previous value. It decides below whether ping-all is woken.
                int oldPingAllInterval = _messengerConfig.getPingAllInterval();
                _messengerConfig.setPingAllEnabled(form.isPingall());
                int newPingAllInterval = Integer.parseInt(form.getPingallInterval().trim());
                _messengerConfig.setPingAllInterval(newPingAllInterval);
                // Persists every value set above. A JAXBException here skips the success message
                // and all later steps, and is reported through addError.
                _messengerConfig.update();
                setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));

                // If either the SSL certificate checking enabled/disabled
                // switch or authorized self-signed certificates have been
                // changed we force the recreation of all SSL protocol managers
                // by causing one access to the transport provider. The URI is
                // more or less arbitrary.
                // The second reason to wake up pingall is the change of interval.
                // We want to use the new interval immediately.
                if(oldPingAllInterval != newPingAllInterval) {
                    _pingAllThread.wakeUpPingAll();
                }
                BaseTransportProvider provider = _transportProviderFactory.getTransportProvider(DUMMY_URI);
                if (provider != null && provider instanceof HttpProvider) {
                    HttpProvider httpProvider = (HttpProvider) provider;
                    httpProvider.clearSslProtocolManagers();
                }
                
                // The domain is read back from the config. Any other domain only clears the
                // domain-problem event. A default domain (callalor.xp or myown) gets the old event
                // deleted before a fresh warning is written, so repeated saves do not stack
                // warnings. Event log failures are swallowed and do not undo the saved config.
                if (!DEFAULT_DOMAIN.equals(_messengerConfig.getMessageIdDomain()) && !DEFAULT_DOMAIN2.equals(_messengerConfig.getMessageIdDomain())) {
                   try {
                       _eventLogDAO.deleteEvent("messenger.config_check.msgdomainproblem");
                   } catch (Exception e1) {
                      // There seems to be no event, don't care
                   }
                } else if (DEFAULT_DOMAIN.equals(_messengerConfig.getMessageIdDomain()) || DEFAULT_DOMAIN2.equals(_messengerConfig.getMessageIdDomain())) {
                   try {
                      _eventLogDAO.deleteEvent("messenger.config_check.msgdomainproblem");
                      _eventLogDAO.writeWarning("messenger.config_check.msgdomainproblem",
                              "messenger.config_check.component", "messenger.config_check.desciptionKey", "", new String[] {_messengerConfig.getMessageIdDomain()},
                              "/private/communication/serverTab.jsp?tabName=common");
                   } catch (Exception e) {
                      // Shouldn't happen, just in case
                   }
                }
                
            } catch (JAXBException jae) {
                addError(jae);
            }
        }
        return actionMapping.findForward("all");
    }

    public void setTransportProviderFactory(ITransportProviderFactory transportProviderFactory) {
        this._transportProviderFactory = transportProviderFactory;
    }
    
    public void setEventLogDAO(IEventLogDAO eventLogDAO) {
        this._eventLogDAO = eventLogDAO;
    }

    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        _messengerConfig = messengerConfig;
    }

    public void setAgreementValidation(IAgreementValidation agreementValidation) {
        _agreementValidation = agreementValidation;
    }
    
    public void setPingAllThread(PingAllThread pingAllThread) {
        _pingAllThread = pingAllThread;
    }
}
