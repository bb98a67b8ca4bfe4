package de.seldadex.xmlpipe.cpa.validator;

import de.seldadex.xmlpipe.cp.PartyId;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.IdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.List;

/**
 * Validates the party_ids of the partners/cpps.
 * actually there will be only a global validation
 * if one of two partners has no party id the agreement is not configured correctly
 */
public class PartyIdsValidator extends AgreementValidator {
    private static final String SUB_ID = ".partyIds";
    /**
     * Together with SUB_ID this gives ".partyIds.partyIds", followed by the checked partner's
     * local id.
     */
    public static final String EVENT_SUB_ID_PARTY_IDS = ".partyIds";

    public PartyIdsValidator(final Agreement agreement, final EventLog eventLog) throws  ProfileException  {
        super(agreement, eventLog);
    }

    @Override
    public boolean validateSend(final List<AgreementError> agreementErrors) throws Exception {
        // Party ids are checked only globally; send always reports valid.
        return true;
    }

    @Override
    public boolean validateSend() throws Exception {
        return validateSend(null);
    }

    @Override
    public boolean validateReceive(final List<AgreementError> agreementErrors) throws Exception {
        // Receive also always reports valid.
        return true;
    }

    @Override
    public boolean validateReceive() throws Exception {
        return validateReceive(null);
    }

    @Override
    public boolean validateGlobal(final List<AgreementError> agreementErrors) throws Exception {
        // The result is not used. A missing party id shows only as a warning in the event log, and
        // global validation stays valid.
        validatePartyIds();
        return true;
    }

    @Override
    public boolean validateGlobal() throws Exception {
        return validateGlobal(null);
    }


    /**
     * validation rule
     * every partner (Cpp) should have at least one party id for validation
     * @return true if valid
     * @throws DbException if the eventlog persistence encounters a problem
     */
    public boolean validatePartyIds() throws DbException {

        // The second partner is checked even when the first fails, so each partner's warning is
        // written or cleared.
        boolean valid = validatePartyIds(getPartner1());
        if (!validatePartyIds(getPartner2())) valid = false;

        return valid;
    }


    /**
     *  checks if a valid partyId is available for this partner; a missing party id only writes a warning
     * @param partner The CPP with its parties
     * @return always true
     * @throws DbException - on error in event log persistence
     */
    public boolean validatePartyIds(final CppPartner partner) throws DbException {

        // get all party ids of partner (CPP)
        PartyId[] partnersPartyId = partner.getPartyIds();

        // check whether or not  partner party id is valid
        boolean valid = true;
        // A null array and an empty array both count as a missing party id.
        if (partnersPartyId == null || partnersPartyId.length == 0) {
            valid = false;
        }

        // setup logging
        String logId = getEventId(_partner1.getLocalId(), _partner2.getLocalId(),  SUB_ID + EVENT_SUB_ID_PARTY_IDS + partner.getLocalId());

        // log of the event details
        if (!valid) {
            // The event id combines the agreement pair with the checked partner's local id, so
            // each partner has its own warning. The location is null, so no link is attached.
            getEventLog().writeWarning(
                    logId, // unique event id
                    "agreementValidation.global.partyIds.partyIds.component", // component of cpp
                    "agreementValidation.global.partyIds.partyIds.descriptionKey", // build key to infrastructure details in messages file
                    "",  // infrastructure details
                    // arguments for the message key
                    new String[]{partner.getDisplayName(), _partner1.getDisplayName(),_partner2.getDisplayName()},
                    null // location of the action
            );
        } else {
            // avoid duplicate entries
            getEventLog().deleteEvent(logId);
        }

        // Always returns true, as documented above; the outcome is visible only in the event log.
        return true;
    }

    @Override
    public String getOptionValue(final CppPartner partner, final String id, final UIOption uiOption)
            throws IdNotFoundException {
        return null;
    }

    @Override
    protected boolean isCertOptionSupportedInProfile(final Communication comm, final String idForValidation, final UIOption uiOption,
                                                     final String exceptionId, final String optionSort) {
        return true;
    }
}
