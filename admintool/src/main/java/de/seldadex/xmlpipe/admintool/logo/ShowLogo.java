/*
 * Struts action that fills a LogoForm with the header data: the messenger name, the cluster id,
 * the name of the request's user principal and the activation state. The activation control,
 * activation provider and cluster control are injected through setters and must be set before
 * execute runs. Any exception during the lookups is swallowed and the form is marked as trial, and
 * the request then goes to the "all" forward.
 */
package de.seldadex.xmlpipe.admintool.logo;

import de.seldadex.xmlpipe.activation.IActivationControl;
import de.seldadex.xmlpipe.activation.IActivationProvider;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.listener.AbstractMessageReceiver;

import java.security.Principal;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowLogo extends XmlPipeAction {

    private IActivationControl _activationControl;
    private IActivationProvider activationProvider;    
    private IClusterControl    _clusterControl;

    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        LogoForm form = (LogoForm) actionForm;

        String messengerName = AbstractMessageReceiver.MESSENGER_NAME;

        // A null or blank name is skipped, so the form keeps its default empty string.
        if (messengerName != null && messengerName.trim().length() > 0) {
            form.setMessengerName(messengerName);
        }

        try {

            if (_clusterControl.isClusterEnabled()) {
                form.setClusterId(_clusterControl.getClusterId());
            } else {
                // -1 marks that clustering is disabled.
                form.setClusterId(-1);

            }

            Principal user = httpServletRequest.getUserPrincipal();

            if (user != null) {
                form.setUserName(user.getName());
            }

            if (_activationControl.isLicensed()) {
                form.setTrial(false);
                form.setName(activationProvider.getCompanyName());
            } else {
                form.setTrial(true);
                // When the installation is not licensed it is shown as a trial with a null company
                // name.
                form.setName(null);
            }

            // Days left and grace period are read whether or not the installation is licensed.
            form.setDaysLeft(activationProvider.getDaysLeft());
            form.setGracePeriod(activationProvider.calculateGracePeriod());
            form.setActive(_activationControl.isActive());

        } catch (Exception e) {
            // Fields set before the failing call keep their values. Only the trial flag is forced
            // on, so the header falls back to the trial display.
            form.setTrial(true);
        }

        return actionMapping.findForward("all");

    }

    public void setActivationControl(IActivationControl activationControl) {
        this._activationControl = activationControl;
    }
    
    public void setActivationProvider(IActivationProvider activationProvider) {
		this.activationProvider = activationProvider;
	}

    public void setClusterControl(IClusterControl clusterMonitor) {
        this._clusterControl = clusterMonitor;
    }
}
