/*
 * Declares agreement checks. validateAgreement writes its findings into a caller-supplied
 * AgreementValidationResult, and the other methods return a boolean or nothing.
 */
package de.seldadex.xmlpipe.cpa.validator;

import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpp.ICppPartner;

public interface IAgreementValidation {
    public boolean validateAllAgreementsFor(ICppPartner p);

    public void validateAgreement(IAgreement agr, AgreementValidationResult result) throws Exception;

    public boolean validateForLoopback(IAgreement agr) throws Exception;

    public void validateAllAgreementsForLoopback();
}
