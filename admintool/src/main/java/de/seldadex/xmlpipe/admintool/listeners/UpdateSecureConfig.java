/*
 * Writes the secure listener's HTTP and HTTPS endpoints, the sender certificate check, the partner
 * certificate synchronisation flag and the maximum forwarded data size into the listener
 * properties, then persists them. Switching partner synchronisation from off to on also installs
 * all partner certificates at once, through the injected installer. Any exception forwards to
 * "failure". Success, or a request that fails isRequestOk(), forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.listeners;

import de.callalor.securelistener.config.ListenerProperties;
import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.config.listener.IClientCertificateInstaller;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Update certificates and web configuration.
 */
public class UpdateSecureConfig extends AbstractListenerAction {

    /**
     * Injected through the setter. It must be set before a request that turns partner
     * synchronisation on, because it is called without a null check.
     */
    private IClientCertificateInstaller _clientCertificateInstaller;

    public UpdateSecureConfig() {
        super();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm, HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest,
                httpServletResponse);
        // When the request check fails, nothing is changed and no message is set before forwarding
        // to "all".
        if (isRequestOk()) {
            SecureConfigForm form = (SecureConfigForm) actionForm;
            try {
                ListenerProperties lp = listenerConfig.getProperties(false);
                // The enabled flag is always written, but address and port only when enabled.
                // Disabling HTTP therefore keeps the previously stored address and port.
                lp.setSecureListenerHttpEnabled(form.isHttp());
                if (form.isHttp()) {
                    lp.setSecureListenerHttpAddress(form.getSecureLstnHttpIP());
                    // A non-numeric port throws here. The flags already set on lp are then not
                    // persisted, because updateConfiguration() is not reached.
                    lp.setSecureListenerHttpPort(Integer.parseInt(form
                            .getSecureLstnHttpPort()));
                }
                lp.setSecureListenerHttpsEnabled(form.isHttps());
                if (form.isHttps()) {
                    lp.setSecureListenerHttpsAddress(form.getSecureLstnHttpsIP());
                    lp.setSecureListenerHttpsPort(Integer.parseInt(form
                            .getSecureLstnHttpsPort()));
                }
                lp.setSenderCertificateCheck(form.isSenderCertCheck());

                // Must be read before the setter two lines below overwrites it. Read afterwards,
                // it would always equal the new value and the installation would never run.
                boolean oldSynchronizePartnerCertificates = lp.getSynchronizePartnerCertificates();
                boolean newSynchronizePartnerCertificates = form.isUsePartnerCert();

                lp.setSynchronizePartnerCertificates(newSynchronizePartnerCertificates);
                // Only the off-to-on transition installs. Keeping synchronisation on or turning it
                // off installs nothing. If the installation throws, updateConfiguration() is
                // skipped.
                if (oldSynchronizePartnerCertificates == false
                        && newSynchronizePartnerCertificates == true) {
                    _clientCertificateInstaller.installAllPartnerCertificate();
                }
                if (form.isHttp() || form.isHttps()) {
                    // With both HTTP and HTTPS off, the stored maximum data size keeps its
                    // previous value.
                    lp.setForwardMaxDatasize( Util.getFullDataSize(form.getMaxDataSize(), 1048576));
                }
                listenerConfig.updateConfiguration();
                this.setSuccess(getMessage(_messages_for_jsp_pmr,
                        "success.configuration.changed"));
            } catch (Exception e) {
                this.addError(e);
                if (e instanceof ListenerConfigException) {
                    form.setShowLinks(true);
                }
                // Unlike the success path, any failure goes to the "failure" forward.
                return actionMapping.findForward("failure");
            }
        }

        return actionMapping.findForward("all");
    }

    public void setClientCertificateInstaller(IClientCertificateInstaller clientCertificateInstaller) {
        _clientCertificateInstaller = clientCertificateInstaller;
    }
}
