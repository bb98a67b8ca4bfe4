package de.seldadex.xmlpipe.cpa.validator;

import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.IdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.List;

/**
 * Validation of the agreement with regard to the Content Rule.
 * CPA validation contains
 * - the overall validation
 * - the sub validations of tabs and certs
 * - the showing tab and certs
 * ContentRuleValidator contains the validation methods
 * ContentRuleValidator
 */
public class ContentRuleValidator  extends AgreementValidator {


    /**
     * Creates the content rule validator; the common parts are put into the AgreementValidator superclass
     * @param agreement Agreement
     * @param eventLog the event log
     * @throws ProfileNotFoundException
     * @throws ProfileException
     */
    public ContentRuleValidator(final Agreement agreement, EventLog eventLog)
            throws ProfileNotFoundException, ProfileException {
        // All common parts, including the partners, are set up by the superclass. This class adds
        // nothing.
        super(agreement, eventLog);

    }

    /**
     * Reports valid without any check and writes or deletes no event, so no errors are ever added.
     */
    @Override
    public boolean validateSend(final List<AgreementError> agrrementErrors) throws Exception {
        // tba
        return true;
    }

    @Override
    public boolean validateSend() throws Exception {
        return validateSend(null);
    }

    /**
     * Same as send: always valid, with no event log access.
     */
    @Override
    public boolean validateReceive(final List<AgreementError> agrrementErrors) throws Exception {
        // tba
        return true;
    }

    @Override
    public boolean validateReceive() throws Exception {
        return validateReceive(null);
    }


    /**
     * Always valid, with no event log access.
     */
    @Override
    public boolean validateGlobal(final List<AgreementError> agrrementErrors) throws Exception {
        // tba
        return true;
    }

    @Override
    public boolean validateGlobal() throws Exception {
        return validateGlobal(null);
    }

    @Override
    public String getOptionValue(final CppPartner partner, final String id, final UIOption uiOption)
            throws IdNotFoundException {
        // Content rules have no option values; null is returned for every partner and id.
        return null;
    }

    @Override
    protected boolean isCertOptionSupportedInProfile(final Communication comm, final String idForValidation, final UIOption uiOption,
                                                     final String exceptionId, final String optionSort) {
        // Every cert option counts as supported.
        return true;
    }
}
