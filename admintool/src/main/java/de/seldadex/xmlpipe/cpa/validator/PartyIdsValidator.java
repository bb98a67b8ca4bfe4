package de.seldadex.xmlpipe.cpa.validator;

import de.seldadex.xmlpipe.Util;
import de.seldadex.xmlpipe.cp.PartyId;
import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.IEventLogDAO;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.List;

/**
 * Checks that the party ids the agreement holds for each partner match the ids in that partner's
 * profile. A mismatch is only logged as a warning and never makes the validation fail.
 */
public class PartyIdsValidator extends AgreementValidator {

    /**
     * sub-ID for identification of source and Message-Box
     */
    private static final String SUB_ID = ".partyIds";

    /**
     * ID for identification of source and Message-Box
     */
    public static final String EVENT_SUB_ID_PARTY_IDS = SUB_ID;

    public PartyIdsValidator(IAgreement agreement, IEventLogDAO eventLogDAO) throws ProfileNotFoundException,
            ProfileException {
        super(agreement, eventLogDAO);
    }

    @Override
    public boolean validateSend(List<AgreementError> agreementErrors)
            throws Exception {
        return true; // not used in this class
    }

    @Override
    public boolean validateSend() throws Exception {
        // Passing null is harmless because the list-taking overload never reads the list.
        return validateSend(null);
    }

    @Override
    public boolean validateReceive(List<AgreementError> agreementErrors)
            throws Exception {
        return true; // not used in this class
    }

    @Override
    public boolean validateReceive() throws Exception {
        return validateReceive(null);
    }

    @Override
    public boolean validateGlobal(List<AgreementError> agreementErrors)
            throws Exception {
        // The result and the error list are ignored, so this also works with a null list.
        // Mismatches show up only in the event log.
        validatePartyIds();

        return true; // not used in this class
    }

    @Override
    public boolean validateGlobal() throws Exception {
        return validateGlobal(null);
    }

    /**
     * Validates IDs in the CPA with the IDs in the CPP
     *
     * @return false if the validation of one of the involved partners fails
     * @throws DbException if the event log cannot be accessed
     */
    public boolean validatePartyIds() throws DbException {
        // Both partners are checked without short-circuit, so each partner's warning is written or
        // cleared on every run. The per-partner check always returns true, so this result is
        // always true as well.
        boolean valid = true;

        if (!validatePartyIds(getPartner1())) {
            valid = false;
        }
        if (!validatePartyIds(getPartner2())) {
            valid = false;

        }

        return valid;
    }

    /**
     * Validates IDs in the CPA with the IDs in the CPP
     *
     * @return always true; mismatching IDs are only logged as a warning
     * @throws DbException if the event log cannot be accessed
     */
    public boolean validatePartyIds(ICppPartner partner) throws DbException {
        boolean valid = true;

        // get all partyIds of the actual partner from the CPA
        PartyId[] partyIdsInAgreement = this._agreement.getPartyIds(partner
                .getLocalId());

        // get all partyIds of the actual partner from the CPP
        PartyId[] partnersPartyId = partner.getPartyIds();

        // A profile without any party ids counts as a mismatch, whatever the agreement lists.
        if ((partnersPartyId == null) || (partnersPartyId.length == 0)) {
            valid = false;
        } else {
            valid = (Util.equals(partnersPartyId, partyIdsInAgreement)
                    && valid);
        }

        // The event id combines both agreement partners' local ids with the checked partner's
        // local id. Each partner thus gets its own warning, and the same key is used for writing
        // and for deleting it.
        String logId = getEventId(this._partner1.getLocalId(), this._partner2.getLocalId(),
                SUB_ID + EVENT_SUB_ID_PARTY_IDS + partner.getLocalId());
        if (!valid) {
            getEventLogDAO().writeWarning(logId,
                    "agreementValidation.global.partyIds.partyIds.component",
                    "agreementValidation.global.partyIds.partyIds.descriptionKey",
                    "",
                    new String[]{partner.getDisplayName(), _partner1.getDisplayName(),
                            _partner2.getDisplayName()}, null);
        } else {
            // The ids match, so any warning left by an earlier run is removed.
            getEventLogDAO().deleteEvent(logId);
        }

        return true; // warnings don't affect "valid" state
    }

    @Override
    public String getOptionValue(ICppPartner partner, String id, UIOption uiOption) throws IdNotFoundException {
        return null;
    }

    @Override
    protected boolean isCertOptionSupportedInProfile(ICommunication comm, String idForValidation, UIOption uiOption, String exceptionId, String optionSort) {
        return true;
    }
}
