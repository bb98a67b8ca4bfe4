package de.seldadex.xmlpipe.admintool.partner.agreement.processing;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.admintool.partner.agreement.AbstractAgreementAction;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.IAgreements;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.uioption.UIOptionFinder;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * This action updates the options of the agreement processing bean.
 */

public class UpdateProcessingOptions extends AbstractAgreementAction {

    /**
     * The agreements repository.
     */

    private IAgreements _agreements;

    /**
     * The profiles repository.
     */

    private IProfiles _profiles;

    /**
     * Modifies the agreements and sets the pipeline and the options for the pipeline from the modified form.
     *
     * @see Action#execute(ActionMapping, ActionForm, HttpServletRequest, HttpServletResponse)
     */

    @Override
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
        // Retrieve the actual form instance from the actionForm variable.
        ProcessingOptionsForm form = (ProcessingOptionsForm) actionForm;
        if (!isRequestOk()) {
            return actionMapping.findForward("all");
        }

        Locale locale = httpServletRequest.getLocale();

        // Find the agreement for the given parameters contained in the form.

        String pageType = form.getPageType();
        // If pageType is neither "send" nor "receive", both ids stay null and are passed to the
        // agreement lookup as null.
        String senderId = null;
        String receiverId = null;

        if ("send".equals(pageType)) {
            senderId = form.getLocalID();
            receiverId = form.getNonLocalID();
        } else if ("receive".equals(pageType)) {
            senderId = form.getNonLocalID();
            receiverId = form.getLocalID();
        }

        // Retrieve the specified agreement.

        String[] localizedErrorMsg = new String[1];
        // localizedErrorMsg is a one-element out-parameter shared by the agreement and
        // communication lookups; a null result forwards to "all" without adding an error in this
        // method.
        IAgreement agreement = _agreements.getAgreement(this, senderId, receiverId, locale, localizedErrorMsg);
        if (agreement == null) {
            return actionMapping.findForward("all");
        }

        // Retrieve the communication for which to change the pipeline.

        ICommunication comm = agreement.getCommunication(this, senderId, receiverId, locale, localizedErrorMsg);
        if (comm == null) {
            return actionMapping.findForward("all");
        }

        // Set the pipeline.

        try {
            // The pipeline must be set before the options: for the "default" exception a null
            // active pipeline is turned into "" on the form, which setPipelineOptions then treats
            // as "no pipeline".
            setAgreementActivePipeline(form, comm);

            // Retrieve the profiles of the sender and the receiver.

            ICppPartner receiver = _profiles.getProfileForLocalId(receiverId);
            ICppPartner sender = _profiles.getProfileForLocalId(senderId);

            // Set (store) the pipeline options.

            String result = this.setPipelineOptions(httpServletRequest, form, comm, sender, receiver);
            if (result != null) {
                // On an option error the communication is refreshed and agreement.save() is never
                // reached on this path.
                comm.refresh();
                addError(result);
                return actionMapping.findForward("all");
            }
        } catch (Exception e) {
            addError(e);
            return actionMapping.findForward("all");
        }

        // Store the agreement in the repository.

        try {
            // Saving is only reached after the pipeline and every option were applied without
            // error.
            agreement.save();
        } catch (Exception e) {
            addError(getMessage(_messages_for_jsp_pmr, "could.not.save.agreement"));
            return actionMapping.findForward("all");
        }
        setSuccess(getMessage(_messages_for_jsp_pmr, "success.configuration.changed"));

        return actionMapping.findForward("all");
    }

    /*
     * Sets the pipeline for the given agreement from the request and the given form.
     */

    private void setAgreementActivePipeline(ProcessingOptionsForm form, ICommunication comm) {
        // Just set the pipeline for the default exception.
        if (!"default".equals(form.getExceptionId())) {
            // Only the "default" exception may switch the pipeline; other exception ids keep the
            // current pipeline and only update their options.
            return;
        }

        // Set the pipeline for the given communication.
        String activePipelineId = form.getActivePipeline();
        if (activePipelineId != null) {
            // An unchanged pipeline keeps its stored options.
            if (activePipelineId.equals(comm.getPipelineId())) {
                // Pipeline has not been changed.
                return;
            }

            comm.setPipelineId(activePipelineId);
            // The pipeline has been changed so remove all options for it.
            comm.removePipelineOptions();
        } else {
            // A null pipeline is normalised to "" on both the form and the communication, so later
            // steps see one empty value.
            form.setActivePipeline("");
            comm.setPipelineId("");
        }
    }

    /*
     * Sets the options for the pipeline belonging to the given communication.
     */

    private String setPipelineOptions(HttpServletRequest request, ProcessingOptionsForm form, ICommunication comm,
            ICppPartner sender, ICppPartner receiver) throws LocalizedException {
        String result = null;
        if (form.getActivePipeline() == null || "".equals(form.getActivePipeline())) {
            // If no pipeline is set remove all options.
            comm.removePipelineOptions();
            // Disable pipeline options for the specified pipeline.
            comm.setPipelineOptionValue("", "", "");
        } else {
            // If the pipeline has been changed then ignore the options and return.
            if (!form.getActivePipeline().equals(form.getActualPipelineID())) {
                // Remove previously set options.
                comm.removePipelineOptions();
                // Disable pipeline options for the specified pipeline.
                comm.setPipelineOptionValue("", "", "");
                return null;
            }

            // Retrieve the actual exception identifier.

            String exceptionId = form.getExceptionId();
            String[] activeOptions;
            String[] activeOptionValues;
            UIOption tempOption = null;

            // Retrieve the submitted options and their values.

            activeOptions = form.getActiveOption();
            activeOptionValues = form.getActiveOptionValue();

            // The "default" exception clears the default options; any other exception clears only
            // its own options.
            if ("default".equals(exceptionId)) {
                // Remove all default options for this pipeline.
                comm.removePipelineDefaultOptions();
                // Disable pipeline options for the specified pipeline.

                if (isContainerEmptyOrNull(activeOptions)) {
                    // With no submitted options, an empty placeholder entry is stored for the
                    // default exception.
                    comm.setPipelineOptionValue("", "", "");
                }
            } else {
                // Remove all exception options for this pipeline.
                comm.removePipelineOptions(exceptionId);
            }

            String tempOptionPath = null;

            // activeOptions and activeOptionValues are read in parallel by index, so the values
            // array must be at least as long as the options array.
            for (int i = 0; activeOptions != null && i < activeOptions.length; i++) {
                tempOptionPath = activeOptions[i];
                // The actual pipeline id equals the active one here, because a mismatch returned
                // earlier.
                tempOption = UIOptionFinder.getUIOption("processing", form.getActualPipelineID(), tempOptionPath);
                String value = activeOptionValues[i];

                // Options unknown to the finder are skipped without storing anything or checking
                // certificates.
                if (tempOption != null) {
                    String optionType = tempOption.getType();

                    if ("boolean".equals(optionType)) {
                        comm.setPipelineOptionValue(tempOptionPath, value, "boolean");
                    } else if ("string".equals(optionType)) {
                        // Store the option's default values if no value, or a blank value that is not
                        // allowed for this option, was submitted.
                        if (value == null || (value.trim().equals("") && !tempOption.isEmptyValueAllowed())) {
                            // A missing value, or a blank one the option does not allow, falls
                            // back to the option's own values.
                            comm.setPipelineOptionValue(tempOptionPath, tempOption.getValues(), "string");
                        } else {
                            comm.setPipelineOptionValue(tempOptionPath, value, "string");
                        }
                    } else if ("list".equals(optionType)) {
                        comm.setPipelineOptionValue(tempOptionPath, value, "list");
                    }

                    // The first certificate error stops the loop; options already set on comm are
                    // not undone here.
                    result = setOptionCert(form, comm, sender, receiver, tempOption, i);
                    if (result != null) {
                        return result;
                    }

                }
            }
        }

        return result;
    }

    /**
     * Sets certificate to a pipeline option.
     *
     * @return an error message, or null if everything is ok
     *
     * @throws PipelineIdNotFoundException if the configuration for the corresponding feature was not found
     * @throws OptionNotFoundException if access to the option was not possible.
     */
    private String setOptionCert(ProcessingOptionsForm form, ICommunication comm, ICppPartner sender, ICppPartner receiver,
            UIOption uiOption, int optionIndex) throws PipelineIdNotFoundException, OptionNotFoundException {
        // Certificates are only stored for options that need one, when the sender is local and
        // certificate references were submitted.
        if (uiOption.getNeedsCertificate() && sender.isLocal() && !isContainerEmptyOrNull(form.getCertRefId())) {
            ICppPartner partner = null;
            if ("senderCertificate".equals(uiOption.getCertMode())) {
                partner = sender;
            } else if ("receiverCertificate".equals(uiOption.getCertMode())) {
                partner = receiver;
            }

            // Certificate references are indexed by the same option position as the option arrays.
            String certId = form.getCertRefId()[optionIndex];
            // "default" skips the existence check and is stored as given.
            if (!"default".equals(certId)) {
                try {
                    // The lookup only checks that the certificate exists; any exception is
                    // reported as a missing certificate.
                    partner.getX509Certificate(certId);
                } catch (Exception e) {
                    return getMessage(_messages_for_jsp_pmr, "could.not.find.certificate", new String[] { certId,
                            partner.getLocalId() });
                }
            }
            // The certificate is stored under the form's exception id.
            comm.setPipelineOptionCert(form.getExceptionId(), uiOption.getOptionPath(), certId);
        }
        return null;
    }

    public void setAgreements(IAgreements agreements) {
        _agreements = agreements;
    }

    public void setProfiles(IProfiles profiles) {
        _profiles = profiles;
    }

}
