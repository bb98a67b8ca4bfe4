package de.seldadex.xmlpipe.cpa.validator;

import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.messenger.database.tables.EventLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Führt die Validierung der CPA durch.
 */
public class AgreementValidation {

    /**
     * Referenz auf das Kollaborationsprotokoll an dem das Agreement hängt.
     */
    private final Agreements _agreements;

    private final EventLog eventLog;
    /**
     * The event log is handed on to every validator created by this class.
     */
    public AgreementValidation(Agreements agreements, EventLog eventLog){
    this._agreements = agreements;

    this.eventLog = eventLog;
    }

    /**
     *
     * Validiert ein Agreement hinsichtlich der technischen Fähigkeiten im Bezug auf
     * Loopback Interfaces.
     *
     * @param agreement
     *            Das zu validiernde Agreement.
     * @return Flag für erfolgreiche Validierung.
     */
    public boolean validateForLoopback(final Agreement agreement) throws Exception {
        // A new LoopbackValidator is built on each call and uses the messenger config of the whole
        // agreements collection, not one taken from the single agreement.
        return new LoopbackValidator(_agreements.getMessengerConfig(), agreement, eventLog).validate();
    }

    /**
     * Validiert alle Agreements in dieser Collaboration Protokoll Parameter
     * Collection.
     */
    public void validateAllAgreementsForLoopback() {
        // An exception from one agreement is caught so the remaining agreements are still checked;
        // the boolean each validate() returns is not collected.
        for (Agreement agreement : _agreements.getAllAgreements()) {
            try {
            new LoopbackValidator(_agreements.getMessengerConfig(), agreement, eventLog).validate();
            } catch (Exception e) {
            //TODO: ErrorHandling
            }
        }
    }

    /**
     * Führt eine Validierung der Agreements durch.
     *
     * @param agreement
     *            Das Agreement das zu validieren ist.
     * @param validResult
     *            Das Ergebnis der Validierung.
     * @throws Exception
     */
    public void validateAgreement(final Agreement agreement, final AgreementValidationResult validResult) throws Exception {
        // Each area runs only if its need flag is set. A fresh error list is built for each area
        // and replaces the stored one, so errors from an earlier run do not pile up. Areas whose
        // flag is off keep their earlier result and errors. If one validator throws, the areas
        // after it are left unchanged.
        if (validResult.isNeedCommValid()) {
            final List<AgreementError> commError = new ArrayList<AgreementError>();
            validResult.setCommValid(new CommunicationValidator(agreement, eventLog).validate(commError));
            validResult.setCommError(commError);
        }
        if (validResult.isNeedPackValid()) { 
            final List<AgreementError> packError = new ArrayList<AgreementError>();
            validResult.setPackValid(new PackagingValidator(agreement, eventLog).validate(packError));
            validResult.setPackError(packError);
        }
        // Schema set validation is the only area that also receives the whole agreements
        // collection.
        if (validResult.isNeedSchemaSetValid()) { 
            final List<AgreementError> schemaSetError = new ArrayList<AgreementError>();
            validResult.setSchemaSetValid(new SchemaSetValidator(_agreements, agreement, eventLog).validate(schemaSetError));
            validResult.setSchemaSetError(schemaSetError);
        }
        if (validResult.isNeedProcValid()) {
            final List<AgreementError> procError = new ArrayList<AgreementError>();
            validResult.setProcValid(new ProcessingValidator(agreement, eventLog).validate(procError));
            validResult.setProcError(procError);
        }
        if (validResult.isNeedRuleValid()) {
            final List<AgreementError> ruleError = new ArrayList<AgreementError>();
            validResult.setRuleValid(new ContentRuleValidator(agreement, eventLog).validate(ruleError)); 
            validResult.setRuleError(ruleError);
        }
        if (validResult.isNeedPartyIdsValid()) {
            final List<AgreementError> partyIdsError = new ArrayList<AgreementError>();
            validResult.setPartyIdsValid(new PartyIdsValidator(agreement, eventLog).validate(partyIdsError));
            validResult.setPartyIdsError(partyIdsError);
        }
    }

    /**
     * Führt eine Validierung aller Agreements für den übergebenen CPP Partner
     * durch.
     *
     * @param partner
     *            Der CPP Partner.
     * @return Wahr wenn alles gut ist, falsch wenn mindestens ein Agreement
     *         ungültig ist.
     */
    public boolean validateAllAgreementsFor(final CppPartner partner) {
        // Starts true, so a partner with no agreements counts as valid.
        boolean valid = true;
        for (final Agreement agreement : _agreements.getAgreements(partner.getLocalId())) {
            // An agreement whose validation throws counts as not valid and makes the result false.
            try {
                // All need flags are switched on first, so every area is requested no matter how
                // the flags were left before.
                agreement.getValidationResult().setNeedAllValidate(true);
                agreement.validate();
                if (!agreement.isValid()) {
                    valid = false;
                }
            } catch (Exception e) {
                //TODO:ErrorHandling
                valid = false;
            }
        }
        return valid;
    }
}
