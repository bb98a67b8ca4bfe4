/*
 * Prepares the install-activation page for display. After the base action runs, it fills an
 * InstallActivationForm with the active flag, the days left and the grace period read from the
 * inherited activation objects, clears the activation field and forwards to "all". When the
 * installation is already active it also sets a success message saying no request is needed, but
 * the form is still filled the same way.
 */
package de.seldadex.xmlpipe.admintool.messenger.activation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Show Install activation form
 *
 */
public class ShowInstallActivation extends ActivationAction {

    /**
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {

        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        InstallActivationForm form = (InstallActivationForm) actionForm;

        if (activationControl.isActive()) {
            // active so we don't need activation request
            setSuccess(getMessage(_messages_for_jsp_pmr, "activation.request.not.needed"));
        }

        // show controls
        form.setActive(activationControl.isActive());
        form.setDaysLeft(activationProvider.getDaysLeft());
        form.setGracePeriod(activationProvider.calculateGracePeriod());
        // Set to an empty string, not null, so the activation field starts blank each time this
        // page is shown.
        form.setActivation("");

        return actionMapping.findForward("all");
    }
}
