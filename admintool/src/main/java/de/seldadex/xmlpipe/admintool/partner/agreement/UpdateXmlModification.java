/*
 * Handles saving a partner agreement's XML modification settings for one direction. execute turns
 * the posted pageType into a sender/receiver pair and looks up the agreement, then its
 * communication for that pair. It copies the settings from XmlModificationForm onto the
 * communication, saves the agreement and records whether it still validates. Each outcome forwards
 * to "all": a failed lookup goes out as a request attribute, an agreement error as an added error,
 * and success as a success message. updateAgreementPage fills the page bean with the same partners
 * and direction on the xmlmodification tab.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateXmlModification extends AgreementAction {

    private IAgreements _agreements;

    public void setAgreements(IAgreements agreements) {
        _agreements = agreements;
    }

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        super.execute(actionMapping, actionForm, request, response);

        XmlModificationForm smForm = (XmlModificationForm) actionForm;

        String pageType = request.getParameter("pageType");
        String localPartnerId = getRequestParameter("localID");
        String nonLocalPartnerId = getRequestParameter("nonLocalID");  

        if (isRequestOk()) {

            Locale loc = getLocale();
            // One-slot out-parameter handed to both lookups; whatever is left in slot 0 is
            // published as the errorMessage request attribute when a lookup returns null.
            String[] errorMessage = new String[1];

            // The ids and direction go onto the form before any lookup, so every forward below
            // re-renders with them.
            smForm.setLocalID(localPartnerId);
            smForm.setNonLocalID(nonLocalPartnerId);
            smForm.setPageType(pageType);

            String senderID = null;
            String receiverID = null;
            
            // For "send" the local partner is the sender, for "receive" it is the receiver; e.g.
            // localID=A, nonLocalID=B, pageType=receive gives sender B and receiver A. Any other
            // pageType leaves both null.
            if ("send".equals(pageType)) {
                senderID = localPartnerId;
                receiverID = nonLocalPartnerId;
            } else if ("receive".equals(pageType)) {
                senderID = nonLocalPartnerId;
                receiverID = localPartnerId;
            }

            IAgreement agreement = _agreements.getAgreement(this, senderID, receiverID, loc, errorMessage);
            if (agreement == null) {
                smForm.setValid(false);
                request.setAttribute("errorMessage", errorMessage[0]);
                return actionMapping.findForward("all");
            }

            ICommunication comm = agreement.getCommunication(this, senderID, receiverID, loc, errorMessage);
            if (comm == null) {
                smForm.setValid(false);
                request.setAttribute("errorMessage", errorMessage[0]);
                return actionMapping.findForward("all");
            }

            try {

                // The enable flag is written on every save that gets this far, but the five detail
                // settings only when it is true, so disabling leaves the stored detail values
                // untouched.
                comm.setXmlModificationEnabled(smForm.isXmlModificationEnabled());
                if (smForm.isXmlModificationEnabled()) {
                    comm.setXmlEncoding(smForm.getXmlEncoding());
                    comm.setLineEnding(smForm.getLineEnding());
                    comm.setPrettyPrint(smForm.isPrettyPrint());
                    comm.setUpdatePapinet1Envelope(smForm.isUpdatePapinet1Envelope());
                    comm.setDoctypeAction(smForm.getDoctypeAction());
                }

                // Saved first, then validated; the result of validateAgreement becomes the form's
                // valid flag shown on the page.
                agreement.save();
                smForm.setValid(validateAgreement(agreement, null));

            } catch (AgreementNotFoundException e) {
                // Either failure adds a localized user message and forwards without setting the
                // success message.
                addError(LocalizedException.getUserMessage(e, _error_messages, loc));
                return actionMapping.findForward("all");
            } catch (AgreementException e) {
                addError(LocalizedException.getUserMessage(e, _error_messages, loc));
                return actionMapping.findForward("all");
            }

            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));           
        }

        return actionMapping.findForward("all");
    }

    @Override
    protected void updateAgreementPage() {
        String pageType = _httpServletRequest.getParameter("pageType");
        String localPartnerId = getRequestParameter("localID");
        String nonLocalPartnerId = getRequestParameter("nonLocalID");

        AgreementPageBean apb = getAgreementPageBean();
        apb.setLocalPartner(localPartnerId);
        apb.setRemotePartner(nonLocalPartnerId);
        apb.setDirection(pageType);
        apb.setTab("xmlmodification");
        apb.setSubTab(null);
    }
}
