/*
 * Prepares the activation-request page. It first records the active flag. When activation is
 * active, it clears the request and sets a success message, using the "success" request attribute
 * if present and the localized "not needed" text otherwise. An installed license is then
 * validated. If validation throws, the request is cleared and an expired-license error is added.
 * Otherwise a base64 activation request is generated with the injected extension builder and
 * stored with the contact email and trial flag, even when already active, replacing the empty
 * request set above.
 */
package de.seldadex.xmlpipe.admintool.messenger.activation;

import de.seldadex.activation.ActivationRequest;
import de.seldadex.activation.IRequestExtensionBuilder;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action to show the request activation page.
 *
 */
public class ShowRequestActivation extends ActivationAction
{
    /**
     * Set through setRequestExtensionBuilder and passed unchanged to generateActivationRequest;
     * nothing else in this class reads it.
     */
    private IRequestExtensionBuilder requestExtensionBuilder;


    /**
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm,
     *      javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
        HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception
    {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        RequestActivationForm form = (RequestActivationForm) actionForm;

        // active flag
        form.setActive(activationControl.isActive());

        // check active
        if (form.getActive())
        {
            form.setRequest("");
            form.setCaEMail(activationControl.getEmailAddress());

            if (httpServletRequest.getAttribute("success") == null)
                setSuccess(getMessage(_messages_for_jsp_pmr, "activation.request.not.needed"));
            else
                setSuccess((String) httpServletRequest.getAttribute("success"));
        }
        // Without an installed license, valid stays true, so an unlicensed installation always
        // goes on to request generation.
        boolean valid = true;
        if (activationControl.isLicensed())
        {
            try
            {
                activationManager.validateLicense(activationProvider.getLicense());
            }
            catch (Exception e) // NOSONAR
            {
                // Any exception from validateLicense counts as invalid and its message is dropped.
                // The error added below reports an expired license whatever the cause was.
                valid = false;
            }
        }
        if (valid)
        {

            try
            {
                ActivationRequest activationRequest = activationManager
                    .generateActivationRequest(requestExtensionBuilder);

                String requestAsASCII = activationRequest.getBase64Encoded();

                form.setRequest(requestAsASCII);
                form.setCaEMail(activationControl.getEmailAddress());
                form.setTrial(!activationControl.isLicensed());
            }
            catch (Exception e)
            {
                // A generation failure becomes a page error and the page still renders. The
                // request field keeps whatever value it had before, which is "" when the active
                // branch ran.
                addError(e);
            }
        } // isvalid
        else
        {
            form.setRequest("");
            form.setCaEMail(activationControl.getEmailAddress());
            addError(getMessage(_messages_for_jsp_pmr, "activation.request.license.is.expired"));

        }

        return actionMapping.findForward("all");
    }


    public void setRequestExtensionBuilder(IRequestExtensionBuilder requestExtensionBuilder)
    {
        this.requestExtensionBuilder = requestExtensionBuilder;
    }
}
