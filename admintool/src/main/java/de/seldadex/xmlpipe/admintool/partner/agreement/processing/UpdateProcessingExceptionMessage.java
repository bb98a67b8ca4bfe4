/*
 * A Struts action that assigns message types, given as schema locations, to a processing exception
 * of an agreement or removes them. After checking both partner profiles and mapping them to sender
 * and receiver by page type, it loads the agreement and its communication. The "add.x" button adds
 * either one selected location or every location of the chosen schema set that no non-default
 * exception uses yet. "delete.x" removes the single selected location, and "deleteSelected.x"
 * removes all checked ones. The agreement is saved after a successful change, and every path
 * forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.processing;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.admintool.partner.agreement.AbstractAgreementAction;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/*
 * Adds or deletes message types of processing exceptions for agreements
 */
public class UpdateProcessingExceptionMessage extends AbstractAgreementAction {
    /**
     * Request parameter of the image button that deletes all checked message types at once.
     */
    private static final String REQ_PARAM_DELETE_SELCTED = "deleteSelected.x";

    private IAgreements         _agreements;

    private IProfiles           _profiles;

    @Override
    public ActionForward execute (ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse httpServletResponse)
            throws Exception {
        // always call this first
        super.execute(actionMapping, actionForm, request, httpServletResponse);

        ProcessingExceptionMessagesForm form = (ProcessingExceptionMessagesForm) actionForm;
        Locale locale = request.getLocale();

        String pageType = form.getPageType();
        String s_locId = form.getLocalID();
        String s_oursId = form.getNonLocalID();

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
            // Unlike the local id, the non-local id is only checked here and not written back to
            // the form.
            _profiles.getProfileForLocalId(s_oursId);
        } catch (ProfileNotFoundException exc) {
            addError(getMessage(_messages_for_jsp_pmr, "missing.profile.for.partner",
                    s_oursId));
            return actionMapping.findForward("all");
        } catch (ProfileException exc) {
            addError(LocalizedException.getUserMessage(exc, _error_messages, locale));
            return actionMapping.findForward("all");
        }

        String senderId = null;
        String receiverId = null;
        // Same direction mapping as the other agreement actions; an unknown page type leaves both
        // ids null.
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
            String exceptionId = form.getExceptionId();

            // used for knowing, which Schemalocation must or must not be set:
            if (request.getParameter("add.x") != null) {
                String selectedLoc = form.getSelectedSchemaLocation();
                String currentSchemaSet = form.getCurrentSchemaSet();
                // The dashed entry is the placeholder meaning that no schema set has been chosen,
                // so add stops with an error.
                if ("---------".equals(currentSchemaSet)) {
                    addError(getMessage(_messages_for_jsp_pmr,
                            "processing.exception.message.no.selected.schema.set"));
                    return actionMapping.findForward("all");
                }

                // The special value "all.message.types" selects the whole schema set instead of a
                // single location.
                if ("all.message.types".equals(selectedLoc)) {

                    // Schema sets are looked up by name in the agreement, and each entry is a list
                    // of document types whose schema locations are collected.
                    List<String> schemaLocations = getSchemaLocations((List<DocumentType>) agreement
                            .getSchemaSets().get(currentSchemaSet));
                    // Example: a set with locations L1, L2 and L3, where L2 belongs to exception
                    // "X" and L3 to "default", yields L1 and L3.
                    List<String> unusedLocations = getUnusedSchemaLocations(
                            schemaLocations, comm);
                    comm.addProcessingExceptionMessage(exceptionId, unusedLocations);

                    // When nothing was unused, the action returns with an error before the save
                    // below, so the agreement is not persisted.
                    if (unusedLocations.size() == 0) {
                        addError(getMessage(_messages_for_jsp_pmr,
                                "processing.exception.no.unused.message.types",
                                currentSchemaSet));
                        return actionMapping.findForward("all");
                    }
                    // The success message reports how many locations were added, e.g. 2 in the
                    // example above.
                    setSuccess(getMessage(_messages_for_jsp_pmr,
                            "processing.exception.message.types.successfully.added",
                            unusedLocations.size()));

                } else {
                    // A single selected location is added directly, and the message count is fixed
                    // at 1.
                    comm.addProcessingExceptionMessage(exceptionId, selectedLoc);
                    setSuccess(getMessage(_messages_for_jsp_pmr,
                            "processing.exception.message.types.successfully.added", 1));
                }
            } else if (request.getParameter("delete.x") != null) {
                // Removes the one location selected in the form from this exception.
                comm.deleteProcessingExceptionMessage(exceptionId,
                        form.getSelectedSchemaLocation());

                setSuccess(getMessage(_messages_for_jsp_pmr,
                        "processing.exception.message.type.successfully.deleted",
                        form.getSelectedSchemaLocation()));
            } else if (request.getParameter(REQ_PARAM_DELETE_SELCTED) != null) {
                String[] selectedSchemaLocations = form.getSelectedToDeleteSchemaLocations();
                // A null or empty selection ends with an error and no save.
                if ((selectedSchemaLocations == null)
                        || (selectedSchemaLocations.length == 0)) {
                    addError(getMessage(_messages_for_jsp_pmr,
                            "processing.exception.message.no.selected.message.type"));
                    return actionMapping.findForward("all");
                }

                comm.deleteProcessingExceptionMessage(exceptionId,
                        Arrays.asList(selectedSchemaLocations));
                setSuccess(getMessage(_messages_for_jsp_pmr,
                        "processing.exception.message.types.successfully.deleted",
                        selectedSchemaLocations.length));
            }
            // Reached only after one of the operations succeeded or when no known button was
            // submitted; every error return above skips it.
            agreement.save();
        } catch (Exception exc) {
            addError(exc);
        }

        return actionMapping.findForward("all");
    }

    /*
     * Returns the List of schemalocations, which are not used in a CPA for an
     * exceptionId
     */
    private List<String> getUnusedSchemaLocations (List<String> schemaLocations,
            ICommunication comm) {
        // Keeps the input order. A location counts as unused when the communication assigns it to
        // no exception or only to "default", so locations owned by other named exceptions are left
        // out.
        List<String> result = new ArrayList<>();
        for (String message : schemaLocations) {
            String id = comm.getProcessingExceptionId(message);
            if ((id == null) || (id.equals("default"))) {
                result.add(message);
            }
        }
        return result;
    }

    /**
     * Maps each document type to its schema location in list order, keeping duplicates; a null
     * list throws NullPointerException, which execute turns into a page error.
     */
    private List<String> getSchemaLocations (List<DocumentType> docs) {
        List<String> schemaLocations = new ArrayList<>();
        for (DocumentType docType : docs) {
            schemaLocations.add(docType.getSchemalocation());
        }
        return schemaLocations;
    }

    /**
     * Both collaborators must be injected before execute runs.
     */
    public void setAgreements (IAgreements agreements) {
        _agreements = agreements;
    }

    public void setProfiles (IProfiles profiles) {
        _profiles = profiles;
    }
}
