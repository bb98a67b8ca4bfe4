/*
 * Accepts an agreement reference in three cases: its value is absent or blank, its value is an
 * absolute URI, or, failing that, it comes with a non-blank type.
 */
package de.callalor.xmlpipe.rest.cpa.validation;

import de.callalor.xmlpipe.rest.cpa.packaging.as4.AgreementReferenceDto;

import jakarta.validation.ConstraintValidator;
import jakarta.validation.ConstraintValidatorContext;

import java.net.URI;
import java.net.URISyntaxException;

public class AgreementRefValidator implements ConstraintValidator<AgreementRefConstraint, AgreementReferenceDto> {

    @Override
    public boolean isValid(
        final AgreementReferenceDto agreementRef,
        final ConstraintValidatorContext context
    ) {
        if (agreementRef != null) {
            final String as4AgreementRef = agreementRef.getValue();
            final String as4AgreementRefType = agreementRef.getType();
            if (as4AgreementRef != null && !as4AgreementRef.isBlank()) {
                if (!validURI(as4AgreementRef)) {
                    // Example: "abc" parses but has no scheme, so it passes only if a type is set,
                    // while "urn:a" passes with no type; a value that cannot be parsed at all
                    // takes the same path as "abc".
                    return !(as4AgreementRefType == null || as4AgreementRefType.isBlank());
                }
            }
        }
        return true;
    }

    /**
     * True only when the string parses as a URI and has a scheme.
     */
    private boolean validURI(String uri) {
        try {
            return new URI(uri).getScheme() != null;
        } catch (URISyntaxException e) {
            return false;
        }
    }
}
