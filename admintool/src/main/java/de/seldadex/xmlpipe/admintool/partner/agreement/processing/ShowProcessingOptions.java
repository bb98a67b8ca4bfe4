/*
 * A Struts action that shows the processing options of one direction of a partner agreement. It
 * looks up the local and non-local profiles named in the request and maps them to sender and
 * receiver by page type. It then loads the agreement and its communication for that direction and
 * reads the option definitions of the pipeline chosen in the request. createUIOptions validates
 * and filters those options, and updateProcessingOptionsPath prefixes their paths for a
 * non-default processing exception. The result, plus certificate beans for both partners, is put
 * in the session, and validity flags go on the form; every path forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.processing;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.admintool.partner.agreement.ShowAgreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpa.validator.AgreementValidator;
import de.seldadex.xmlpipe.cpa.validator.ProcessingValidator;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.IPipelineFactory;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Shows the processing options of a partner agreement in the Partner Agreement module.
 */
public class ShowProcessingOptions extends ShowAgreement {

    /**
     * Names the pipeline whose options are shown; ShowProcessingOptionsHelpText reads the same
     * parameter, so renaming it affects both actions.
     */
    public static final String REQ_PARAM_PIPELINE_ID = "pipelineId";

    /**
     * A missing value is treated as the "default" exception by createUIOptions, and
     * updateProcessingOptionsPath leaves paths unprefixed for it.
     */
    public static final String REQ_PARAM_PROCESSING_EXCEPTION_ID = "exceptionId";

    /**
     * These collaborators are injected through the setters at the end of the class and must be set
     * before execute runs.
     */
    private IAgreements          _agreements;

    private IProfiles            _profiles;

    private IPipelineFactory     _pipelineFactory;

    private IEventLogDAO         _eventLogDAO;

    /**
     * Failures are reported through addError followed by an early forward to "all", so the page
     * renders in every case and only the state stored so far is available to it.
     */
    @Override
    public ActionForward execute (ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse httpServletResponse)
            throws Exception {
        // always call this first
        super.superExecute(actionMapping, actionForm, request, httpServletResponse);

        HttpSession session = request.getSession();

        ProcessingOptionsForm form = (ProcessingOptionsForm) actionForm;
        Locale locale = request.getLocale();

        // The page type decides direction: "send" makes the local partner the sender, "receive"
        // makes the non-local partner the sender, and "global" is handled like "send".
        String pageType = request.getParameter("pageType");
        form.setPageType(pageType);

        String localPartnerId = request.getParameter("localID");
        String nonLocalPartnerId = request.getParameter("nonLocalID");

        // nonLocalPartner needs no initial value because each catch block of its lookup returns.
        ICppPartner localPartner = null, nonLocalPartner;

        try {

            form.setLocalID(localPartnerId);
            // Only existence and loading errors are handled here; a missing profile becomes a
            // localized message naming the requested id instead of an exception.
            localPartner = _profiles.getProfileForLocalId(localPartnerId);

        } catch (ProfileNotFoundException exc) {
            addError(getMessage(_messages_for_jsp_pmr,
                    "missing.profile.for.partner", localPartnerId));
            return actionMapping.findForward("all");
        } catch (ProfileException exc) {
            addError(LocalizedException.getUserMessage(exc, _error_messages, locale));
            return actionMapping.findForward("all");
        }

        try {

            form.setNonLocalID(nonLocalPartnerId);
            // The non-local id is resolved through the same getProfileForLocalId lookup as the
            // local one.
            nonLocalPartner = _profiles.getProfileForLocalId(nonLocalPartnerId);

        } catch (ProfileNotFoundException exc) {
            addError(getMessage(_messages_for_jsp_pmr, "missing.profile.for.partner",
                    nonLocalPartnerId));
            return actionMapping.findForward("all");
        } catch (ProfileException exc) {
            addError(LocalizedException.getUserMessage(exc, _error_messages, locale));
            return actionMapping.findForward("all");
        }

        /*
         * Getting the current Processing Exception ID
         */
        String exceptionId = request.getParameter(REQ_PARAM_PROCESSING_EXCEPTION_ID);
        form.setExceptionId(exceptionId);

        String senderId = null;
        String receiverId = null;
        ICppPartner sender = null, receiver = null;

        // Example: pageType "receive", localID "A", nonLocalID "B" gives senderId "B", receiverId
        // "A", sender B's profile and receiver A's profile.
        if ("send".equals(pageType)) {
            senderId = localPartnerId;
            receiverId = nonLocalPartnerId;

            sender = localPartner;
            receiver = nonLocalPartner;
        } else if ("receive".equals(pageType)) {
            senderId = nonLocalPartnerId;
            receiverId = localPartnerId;

            sender = nonLocalPartner;
            receiver = localPartner;
        } else if ("global".equals(pageType)) { // WARNING: THIS IS JUST AN ADDITIONAL
            // HELP!
            senderId = localPartnerId;
            receiverId = nonLocalPartnerId;

            sender = localPartner;
            receiver = nonLocalPartner;
        }

        // Any page type other than the three above leaves sender null, so nothing is loaded and
        // the page is shown without options.
        if (sender == null) { return actionMapping.findForward("all"); }

        form.setSenderLocalPartner(sender.isLocal());

        String[] localizedErrorMsgHolder = new String[1];
        // The agreement goes into the inherited _agreement field, which createUIOptions reads to
        // build its validators, so this assignment must come before that call.
        _agreement = _agreements.getAgreement(this, senderId, receiverId, locale,
                localizedErrorMsgHolder);
        if (_agreement == null) { return actionMapping.findForward("all"); }

        // Getting the pipeline ID
        String actualPipelineId = request.getParameter(REQ_PARAM_PIPELINE_ID);
        // A missing or whitespace-only parameter falls back to the pipeline id already held by the
        // form; e.g. "  " keeps the previous selection, while "p2" replaces it.
        if ((actualPipelineId == null)
                || (actualPipelineId != null) && (actualPipelineId.trim().equals(""))) {
            actualPipelineId = form.getActualPipelineID();
        }

        form.setActualPipelineID(actualPipelineId);

        // The communication holds the option values and processing exceptions for this sender and
        // receiver pair; without it there is nothing to show.
        ICommunication comm = _agreement.getCommunication(this, senderId, receiverId,
                locale, localizedErrorMsgHolder);

        if (comm == null) { return actionMapping.findForward("all"); }

        // identify the pipeline id configured in the agreement
        String agreementPipelineId = comm.getPipelineId();
        // The pipeline configured in the agreement is stored separately from the pipeline being
        // viewed, which can differ when the user browses another pipeline.
        form.setActivePipeline(agreementPipelineId);

        // get the options of the pipeline selected in the request
        UIOption correctUIOptions[] = null;
        // The option definitions come from the viewed pipeline, not necessarily from the one the
        // agreement uses; a null result is replaced by an empty array so the loop in
        // createUIOptions runs zero times.
        correctUIOptions = _pipelineFactory.getPipelineOptions(actualPipelineId);

        // if correctUIOptions is NULL
        if (correctUIOptions == null)
            correctUIOptions = new UIOption[0];

        // Creating the UIOption array for the UI
        UIOption uiOptionsForGUI[] = createUIOptions(exceptionId, correctUIOptions, comm,
                sender, receiver, localPartner, nonLocalPartner, actualPipelineId,
                pageType);

        // The filtered array is replaced by the result of deleteMissedParentOptions, so later
        // steps and the session see only options it keeps.
        uiOptionsForGUI = deleteMissedParentOptions("processing", exceptionId,
                uiOptionsForGUI, _messages_for_jsp_pmr, getLocale());

        // Certificate beans for each side are built with that side's default certificate for the
        // viewed pipeline; the receiver bean follows the same pattern.
        session.setAttribute("agreement.senderPipelineCerts",
                getPartnerCertificateBeans(
                        sender,
                        getDefaultPipelineCertId(
                                sender, actualPipelineId), getCertificateUtility()));
        session.setAttribute("agreement.receiverPipelineCerts",
                getPartnerCertificateBeans(
                        receiver,
                        getDefaultPipelineCertId(
                                receiver, actualPipelineId), getCertificateUtility()));

        // set the uiOptions to the form
        if (!_uiConfig.isExpertModus(request))
            updateUIOptions("processing", actualPipelineId, uiOptionsForGUI);

        // Paths are prefixed only after createUIOptions has read the values with the unprefixed
        // paths and the exception id passed separately; doing it earlier would make those lookups
        // use prefixed paths.
        updateProcessingOptionsPath(exceptionId, uiOptionsForGUI);

        // The session receives the same array whose elements were just mutated, so the page sees
        // the exception-specific paths.
        session.setAttribute("pipelineOptions", uiOptionsForGUI);

        // validate the agreement on all agreement options
        form.setValid(validateAgreement(_agreement, localPartner, nonLocalPartner, null));

        // The exception check receives the raw request id, which may be null, rather than the
        // "default" substitute used inside createUIOptions.
        form.setExceptionValid(new ProcessingValidator(_agreement, _eventLogDAO)
                .validateOptions(exceptionId, comm));

        return actionMapping.findForward("all");
    }

    /**
     * For each option, fills in a missing name, reads the value set for the exception, and runs a
     * ProcessingValidator on it. The option is then kept or dropped based on its flags, visibility
     * and page type. Elements of the input array are modified in place, and a new, possibly
     * shorter, array is returned.
     */
    protected UIOption[] createUIOptions (String exceptionId, UIOption[] uiOptions,
            ICommunication comm, ICppPartner sender, ICppPartner receiver,
            ICppPartner localPartner, ICppPartner remotePartner, String id, String pageType) throws Exception {
        // A null exception id means the default processing exception.
        if (exceptionId == null)
            exceptionId = "default";

        List<UIOption> resultOptions = new ArrayList<>();

        UIOption uiOption = null;

        for (int i = 0; i < uiOptions.length; i++) {
            boolean isAgreementOption = true;

            uiOption = uiOptions[i];
            // A nameless option gets a name derived from its path; e.g. path "/Signing/Mode"
            // becomes "partnerAgreement.signing.mode".
            if (uiOption.getName() == null) {
                uiOption.setName("partnerAgreement"
                        + uiOption.getOptionPath().replaceAll("/", ".").toLowerCase());
            }

            AgreementValidator validator = null;
            try {
                // A new validator is built for every option from the current _agreement.
                validator = new ProcessingValidator(_agreement, _eventLogDAO);
            } catch (ProfileNotFoundException ignored) {
            } catch (ProfileException ignored) {
            }

            String setOptionValue = null;
            // OptionNotFoundException marks the option as not being part of the agreement; any
            // other failure only clears the value, so the option still counts as an agreement
            // option.
            try {
                setOptionValue = comm.getPipelineOptionValue(uiOption.getOptionPath(),
                        exceptionId);
            } catch (OptionNotFoundException exc) {
                isAgreementOption = false;
                setOptionValue = null;
            } catch (Exception exc) {
                setOptionValue = null;
            }

            // The option's flags tested below are read only after this call has run for it.
            validator.validateOption("processing", id, exceptionId, uiOption,
                    setOptionValue, sender, receiver, comm);

            // An option is kept if it is supported or active, or if it belongs to the agreement
            // and is neither supported nor up to date.
            if ((uiOption.getSupported()) || (uiOption.getActiveOption())
                    || ((isAgreementOption) && (!uiOption.getSupported()) && (!uiOption
                            .getUptodate()))) {
                // Kept options without an active value show their default value.
                if (!uiOption.getActiveOption())
                    uiOption.setActiveOptionValue(uiOption.getDefaultValue());

                // Valid INBOUND options survive only on the "receive" page and valid OUTBOUND ones
                // only on "send", so on "global" both kinds are dropped; BOTH and invalid options
                // are always kept.
                if (uiOption.isValid()
                        && (uiOption.getVisibility() != UIOption.VISIBILITY.BOTH)) {
                    if ((uiOption.getVisibility() == UIOption.VISIBILITY.INBOUND)
                            && ("receive".equals(pageType)))
                        resultOptions.add(uiOption);
                    else if ((uiOption.getVisibility() == UIOption.VISIBILITY.OUTBOUND)
                            && ("send".equals(pageType)))
                        resultOptions.add(uiOption);
                } else
                    resultOptions.add(uiOption);
            }

            // Tooltips are set for every option, including ones just dropped from the result.
            setErrorToolTips(uiOption, "processing", sender, receiver);

        }

        return resultOptions.toArray(new UIOption[resultOptions.size()]);
    }

    /**
     * Prefixes each option path with the path of the given processing exception, as computed by
     * Communication. Null or "default" leaves paths unchanged. Each call prefixes again, so it
     * must run only once per array.
     */
    protected void updateProcessingOptionsPath (String exceptionId, UIOption[] uiOptions) {
        if ((exceptionId == null) || "default".equals(exceptionId))
            return; // do nothing for default exceptions

        // set the correct path to the uiOptions
        for (int i = 0; i < uiOptions.length; i++) {
            UIOption uiOption = uiOptions[i];
            uiOption.setOptionPath(Communication
                    .determineProcessingExceptionPath(exceptionId)
                    + uiOption.getOptionPath());
        }
    }

    @Override
    public void setAgreements (IAgreements agreements) {
        _agreements = agreements;
    }

    @Override
    public void setProfiles (IProfiles profiles) {
        _profiles = profiles;
    }

    /**
     * Supplies the factory that execute uses to get a pipeline's option definitions.
     */
    public void setPipelineFactory (IPipelineFactory pipelineFactory) {
        _pipelineFactory = pipelineFactory;
    }

    @Override
    public void setEventLogDAO (IEventLogDAO eventLogDAO) {
        _eventLogDAO = eventLogDAO;
    }

}
