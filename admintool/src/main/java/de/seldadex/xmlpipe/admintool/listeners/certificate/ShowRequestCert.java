/*
 * Prefills a certificate request form. The CA e-mail comes from the messenger configuration, with
 * a fixed fallback address. The installed server certificate, if one can be read, supplies the
 * form values through RequestCertUtility. When no certificate ends up available, only the country
 * field is set, from getCountryCodeForCert.
 */
package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.seldadex.xmlpipe.admintool.RequestCertUtility;
import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowRequestCert extends AbstractListenerAction {

    private IMessengerConfig _messengerConfig;
    private final CertificateUtility _certificateUtility;
    private final RequestCertUtility _requestCertUtility;


    public ShowRequestCert(CertificateUtility certificateUtility,
                           RequestCertUtility requestCertUtility) {

        _certificateUtility = certificateUtility;
        _requestCertUtility = requestCertUtility;
    }

    @Override
    public ActionForward execute(ActionMapping actionMapping,
                                 ActionForm actionForm,
                                 HttpServletRequest httpServletRequest,
                                 HttpServletResponse httpServletResponse) throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
        RequestCertForm form = (RequestCertForm) actionForm;

        try {
            // Any failure reading the configured request e-mail, including an unset messenger
            // config, falls back to the constant below.
            form.setCaEMail(_messengerConfig.getCertificateRequestEmail());
        } catch (Exception e) {
            form.setCaEMail("info@certs.example");
        }

        X509Certificate cert = null;
        try {

            //prefill the request from the installed server certificate
            cert = _certificateUtility.getX509Certificate(listenerConfig.getServerCertificate().getCertificate());

            // Copies the existing certificate's values into the form, so a renewal request starts
            // from the current subject data.
            _requestCertUtility.fillRequestCetBean(cert, form);
        } catch (ListenerConfigException e) {
            // Configuration errors are shown to the user; cert stays null, so the country default
            // below still applies.
            addError(e);
        } catch (Exception e) {
            // Resetting cert matters when parsing succeeded but filling the form threw: the
            // country field is then set from the default instead of being left as it was.
            cert = null;
        }
        if (cert == null) {
            form.setC(getCountryCodeForCert());
        }
        return actionMapping.findForward("all");
    }


    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        _messengerConfig = messengerConfig;
    }
}
