/*
 * Saves the communication settings of a partner agreement from a send or receive page. The page
 * type decides which of localID and nonLocalID is the sender and which is the receiver; the
 * agreement and its communication are then looked up with that pair. On the send page it sets the
 * transport, fallback URL, transport login, retries, retry intervals, parallel deliveries and the
 * ping-all flag, checking each number as it goes. On the receive page it sets only the default
 * adapter id. Each failure adds an error and forwards to "all" before agreement.save() is reached.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.cp.Authentication;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import jakarta.xml.bind.JAXBException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UpdateCommunication extends AbstractAgreementAction {

    private IAgreements _agreements;

    private IProfiles _profiles;

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
        // Must run first, because it sets what isRequestOk() returns.
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        if (isRequestOk()) {
            AgreementForm form = (AgreementForm) actionForm;
            Locale locale = getLocale();

            String pageType = httpServletRequest.getParameter("pageType");
            String senderId = null;
            String receiverId = null;
            // Any other page type leaves both ids null, and they are passed to the agreement
            // lookup as they are.
            if ("send".equals(pageType)) {
                senderId = getRequestParameter("localID");
                receiverId = getRequestParameter("nonLocalID");
            } else if ("receive".equals(pageType)) {
                senderId = getRequestParameter("nonLocalID");
                receiverId = getRequestParameter("localID");
            }

            // One-element holder passed to both lookups to receive a localized error message.
            String[] localizedErrorMsgHolder = new String[1];
            IAgreement agreement = _agreements.getAgreement(this, senderId, receiverId, locale, localizedErrorMsgHolder);

            // A null agreement or communication ends the request without saving, for example when
            // the user deleted the communication meanwhile.
            if (agreement == null) {
                return actionMapping.findForward("all");
            }

            ICommunication comm = agreement.getCommunication(this, senderId, receiverId, locale, localizedErrorMsgHolder);

            // validieren (wenn der Benutzer das kommuniktionsobjekt gelöscht
            // hat)
            if (comm == null) {
                return actionMapping.findForward("all");
            }

            if ("send".equals(pageType)) {

                // Returns false when the receiver's profile lookup fails; the error has already
                // been recorded.
                if (!setActivCommunication(comm, senderId, receiverId, form.getTransportId(), form.getFallbackId(),
                                locale)) {
                    return actionMapping.findForward("all");
                }

                String user = form.getTransportUser();
                // A given user whose resolved password is blank leaves the stored authentication
                // as it is. An empty user clears both form fields and removes the authentication.
                if (user != null && user.trim().length() > 0) {
                    String password = getCurrentPassword(comm, form.getTransportPassword());
                    if (password != null && password.trim().length() > 0) {
                        Authentication auth = new Authentication(user, password);
                        comm.setTransportAuthentication(auth);
                    }
                } else {
                    form.setTransportUser("");
                    form.setTransportPassword("");
                    comm.setTransportAuthentication(null);
                }

                // ---------
                // retries
                // ---------
                try {
                    // A non-numeric or empty retries field adds an error and returns before
                    // save().
                    comm.setNumberOfRetries(Integer.parseInt(form.getRetries()));
                } catch (NumberFormatException e) {
                    addError(getMessage(_label_pmr, "retries"), getMessage(_messages_for_jsp_pmr,
                                    "please.give.a.number.only"));
                    return actionMapping.findForward("all");
                }

                // -----------------
                // retry intervals
                // -----------------
                try {
                    List<Integer> retryIntervals = new ArrayList<Integer>(5);

                    String[] retryIntervalsAsString = form.getIntervals();

                    // Null and blank entries are skipped, so "10", "", "30" gives [10, 30]. A
                    // single non-numeric entry aborts before setRetryIntervals, so the previously
                    // set intervals stay in place.
                    for (int i = 0; i < retryIntervalsAsString.length; i++) {

                        String temp = retryIntervalsAsString[i];
                        if (temp != null) {
                            temp = temp.trim();

                            if (temp.length() > 0) {
                                retryIntervals.add(Integer.valueOf(Integer.parseInt(temp)));
                            }

                        }
                    }

                    comm.setRetryIntervals(retryIntervals);
                } catch (NumberFormatException e) {
                    addError(getMessage(_label_pmr, "retry.interval"), getMessage(_messages_for_jsp_pmr,
                                    "please.give.a.number.only"));
                    return actionMapping.findForward("all");
                }

                // ---------------------
                // parallel deliveries
                // ---------------------
                try {
                    // Zero and negative values are refused with their own message; the value is
                    // parsed a second time for the setter.
                    if (Integer.parseInt(form.getParallelDeliveries()) <= 0) {
                        addError(getMessage(_label_pmr, "parallel.deliveries"), getMessage(_messages_for_jsp_pmr,
                                        "please.give.a.positive.number.only"));
                        return actionMapping.findForward("all");
                    }
                    comm.setNumberOfParallelDeliveries(Integer.parseInt(form.getParallelDeliveries()));
                } catch (NumberFormatException e) {
                    addError(getMessage(_label_pmr, "parallel.deliveries"), getMessage(_messages_for_jsp_pmr,
                                    "please.give.a.number.only"));
                    return actionMapping.findForward("all");
                }

                // Reached only when all send-page fields were accepted.
                agreement.setPingAllEnabled(form.isPingAllEnabled());
            } else if ("receive".equals(pageType)) {
                agreement.setDefaultAdapterId(form.getDefaultAdapterId());
            }

            try {
                // Both exception kinds are turned into a localized message for the user.
                agreement.save();
            } catch (AgreementNotFoundException e) {
                addError(LocalizedException.getUserMessage(e, _error_messages, locale));
                return actionMapping.findForward("all");
            } catch (AgreementException e) {
                addError(LocalizedException.getUserMessage(e, _error_messages, locale));
                return actionMapping.findForward("all");
            }
            setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));
        }
        return actionMapping.findForward("all");
    }

    private String getCurrentPassword(ICommunication comm, String transportPassword) throws JAXBException {
        // The masked value the page shows for a stored password means "keep the current one". The
        // stored password is returned, or null when there is no authentication, which makes the
        // caller leave the authentication unchanged.
        if ("*********".equals(transportPassword)) {// use current password
            try {
                Authentication auth = comm.getTransportAuthentication();
                if (auth == null) {
                    return null;
                }
                return auth.getPassword();
            } catch (Exception e) {
                // Any failure reading the stored authentication is rethrown as JAXBException with
                // the same message, which then propagates out of execute.
                throw new JAXBException(e.getMessage());
            }
        }
        return transportPassword;
    }

    // -------------------------------------------------------------------------
    private boolean setActivCommunication(ICommunication comm, String senderId, String receiverId, String transportId,
                    String fallbackURI, Locale locale) throws AgreementNotFoundException, AgreementException {

        ICppPartner receiver = null;

        // Transport-ID
        comm.setTransportId(transportId);

        // Lookup der Transport-URL beim Empfänger-Profil
        try {
            // The transport URL for the chosen transport id comes from the receiver's profile,
            // found by receiverId. The transport id is set on comm before this, so it stays
            // changed even when the lookup fails. The fallback URL is set only after a successful
            // lookup.
            receiver = _profiles.getProfileForLocalId(receiverId);
            comm.setTransportURL(receiver.getTransportUrl(transportId));
        } catch (ProfileNotFoundException e) {
            addError(getMessage(_messages_for_jsp_pmr, "missing.profile.for.partner", receiverId));
            return false;
        } catch (ProfileException e) {
            addError(LocalizedException.getUserMessage(e, _error_messages, locale));
            return false;
        }

        // Fallback URI
        comm.setTransportFallbackURL(fallbackURI);

        return true;
    }

    public void setAgreements(IAgreements agreements) {
        _agreements = agreements;
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }
}
