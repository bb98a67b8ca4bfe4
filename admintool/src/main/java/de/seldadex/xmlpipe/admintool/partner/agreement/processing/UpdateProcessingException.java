/*
 * A Struts action that adds, deletes or renames processing exceptions in one direction of an
 * agreement. It first checks that both partner profiles exist, maps local and non-local ids to
 * sender and receiver by page type, and loads the agreement and its communication. The submitted
 * image button ("add.x", "delete.x" or "change.x") selects the operation on the communication,
 * after which the whole agreement is saved. Validation failures and any exception during the
 * change or the save become page errors, and the action always forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.processing;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.admintool.partner.agreement.AbstractAgreementAction;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * Adds, deletes, or renames processing exceptions for agreements
 */
public class UpdateProcessingException extends AbstractAgreementAction {

    /**
     * Both collaborators are injected through the setters at the end of the class.
     */
    private IAgreements _agreements;

    private IProfiles   _profiles;

    public static final String REQ_ATTRIBUTE_PROCESSING_EXCEPTION_ID = "processingExceptionId";

    @Override
    public ActionForward execute (ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse httpServletResponse)
            throws Exception {
        // always call this first
        super.execute(actionMapping, actionForm, request, httpServletResponse);

        ProcessingExceptionsForm form = (ProcessingExceptionsForm) actionForm;
        Locale locale = request.getLocale();

        String pageType = form.getPageType();
        String s_locId = form.getLocalID();
        // s_oursId holds the non-local partner id from the form.
        String s_oursId = form.getNonLocalID();

        // The lookups only prove the profiles exist; their results are discarded.
        try {
            form.setLocalID(s_locId);
            _profiles.getProfileForLocalId(s_locId);
        } catch (ProfileNotFoundException exc) {
            addError(getMessage(_messages_for_jsp_pmr, "missing.profile.for.partner",
                    s_locId));
            return actionMapping.findForward("all");
        } catch (ProfileException exc) {
            addError(LocalizedException.getUserMessage(exc, _error_messages, locale));
            return actionMapping.findForward("all");
        }

        try {
            form.setNonLocalID(s_oursId);
            _profiles.getProfileForLocalId(s_oursId);
        } catch (ProfileNotFoundException exc) {
            addError(getMessage(_messages_for_jsp_pmr, "missing.profile.for.partner",
                    s_oursId));
            return actionMapping.findForward("all");
        } catch (ProfileException exc) {
            addError(LocalizedException.getUserMessage(exc, _error_messages, locale));
            return actionMapping.findForward("all");
        }

        String exceptionId = form.getExceptionId();

        String senderId = null;
        String receiverId = null;

        // Same mapping as in ShowProcessingOptions: "send" and "global" make the local id the
        // sender, "receive" makes it the receiver; any other value leaves both ids null.
        if ("send".equals(pageType)) {
            senderId = s_locId;
            receiverId = s_oursId;
        } else if ("receive".equals(pageType)) {
            senderId = s_oursId;
            receiverId = s_locId;
        } else if ("global".equals(pageType)) { // WARNING: THIS IS JUST AN ADDITIONAL
            // HELP!
            senderId = s_locId;
            receiverId = s_oursId;
        }

        String[] localizedErrorMsgHolder = new String[1];
        IAgreement agreement = _agreements.getAgreement(this, senderId, receiverId,
                locale, localizedErrorMsgHolder);
        if (agreement == null) { return actionMapping.findForward("all"); }

        ICommunication comm = agreement.getCommunication(this, senderId, receiverId,
                locale, localizedErrorMsgHolder);
        if (comm == null) { return actionMapping.findForward("all"); }

        try {
            // Image buttons submit their click coordinates as "name.x", so the presence of the
            // parameter identifies which button was pressed.
            if (request.getParameter("add.x") != null) {

                // Add needs a non-blank name; e.g. "   " is rejected before the communication is
                // touched.
                if ((exceptionId == null) || (exceptionId.trim().equals(""))) {
                    addError(getMessage(_messages_for_jsp_pmr,
                            "processing.exception.name.empty"));
                    return actionMapping.findForward("all");
                }
                // The name is trimmed before the character check and the duplicate check, so "
                // Orders " is stored as "Orders".
                exceptionId = exceptionId.trim();
                // The whole name must consist only of characters outside the listed set; e.g.
                // "Orders 2" passes, while "a/b" or "50%" are rejected.
                if (!exceptionId.matches("[^\\\\/\"\t\r!\u00a7$%&()=?`#*+~<>|]+")) {
                    addError(getMessage(_messages_for_jsp_pmr,
                            "processing.exception.name.not.allowed.chars"));
                    return actionMapping.findForward("all");
                }

                // The duplicate test is an exact, case-sensitive String comparison, so "orders"
                // and "Orders" can coexist.
                List<String> processingExceptions = Arrays.asList(comm
                        .getProcessingExceptionIds());
                if (processingExceptions.contains(exceptionId)) {
                    addError(getMessage(_messages_for_jsp_pmr,
                            "processing.exception.name.duplicate", exceptionId));
                    return actionMapping.findForward("all");
                }

                // Add processing exception
                comm.addProcessingException(exceptionId, true);

                setSuccess(getMessage(_messages_for_jsp_pmr,
                        "processing.exception.successfully.added", exceptionId));

            } else if (request.getParameter("delete.x") != null) {
                // Delete uses the exception id exactly as it comes from the form.
                comm.deleteProcessingException(exceptionId);
                setSuccess(getMessage(_messages_for_jsp_pmr,
                        "processing.exception.successfully.deleted", exceptionId));

            } else if (request.getParameter("change.x") != null) {

                // The new name is passed to renameProcessingException as it comes from the form.
                String newExceptionId = form.getNewExceptionId();
                // Rename Exception
                comm.renameProcessingException(exceptionId, newExceptionId);

                setSuccess(getMessage(_messages_for_jsp_pmr,
                        "processing.exception.successfully.renamed", exceptionId,
                        newExceptionId));
            }
            // Saving happens after any of the three operations, and also when no known button was
            // submitted; it is skipped only by the early error returns above.
            agreement.save();
        } catch (Exception exc) {
            // A failure in the operation or in the save is shown as an error instead of
            // propagating, and the success message set before it stays set.
            addError(exc);
        }

        return actionMapping.findForward("all");
    }

    public void setAgreements (IAgreements agreements) {
        _agreements = agreements;
    }

    public void setProfiles (IProfiles profiles) {
        _profiles = profiles;
    }
}
