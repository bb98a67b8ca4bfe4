/*
 * Defines an option whose validation depends on the receiver's certificates. validate checks
 * whether the active value is one of the configured validation values. If it is, the receiver must
 * have at least one valid certificate. If it does not, the option marks itself as not
 * certificate-supported and not up to date. Every constructor passes its arguments straight to the
 * matching UIOption constructor. clone reuses the base copy and then carries the validation values
 * across.
 */
package de.seldadex.xmlpipe.uioption;

import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpp.CppPartner;

import java.util.Arrays;
import java.util.List;

public class RequestAcknowledgementUIOption
extends UIOption {

    /**
     * Defaults to an empty array, so until values are set, validate never matches and always
     * returns true.
     */
    private String[] _valuesForValidation = new String[0];

    /**
     * Used by clone, which fills every field afterwards through copyValuesTo and
     * setValuesForValidation.
     */
    public RequestAcknowledgementUIOption() {
        super();
    }

    /**
     * Each constructor mirrors a UIOption constructor with the same parameters; any field set by
     * those constructors is set the same way here.
     */
    public RequestAcknowledgementUIOption(final String nameKey, final String optionPath, final String optionType,
            final String values, final String help, final String helpHeader, final String agreementHelpText,
            final String profileHelpText, final Integer dependence, final boolean standardActive,
            final boolean isEmptyValueAllowed) {
        super(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText, profileHelpText, dependence,
                standardActive, isEmptyValueAllowed);
    }

    public RequestAcknowledgementUIOption(final String nameKey, final String optionPath, final String optionType,
            final String values, final String help, final String helpHeader, final String agreementHelpText,
            final String profileHelpText, final Integer dependence, final boolean standardActive) {
        super(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText, profileHelpText, dependence,
                standardActive);
    }

    public RequestAcknowledgementUIOption(final String nameKey, final String optionPath, final String optionType,
            final String values, final String help, final String helpHeader, final String agreementHelpText,
            final String profileHelpText, final Integer dependence, final String defaultValue, final String certMode) {
        super(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText, profileHelpText, dependence,
                defaultValue, certMode);

    }

    public RequestAcknowledgementUIOption(final String nameKey, final String optionPath, final String optionType,
            final String values, final String help, final String helpHeader, final String agreementHelpText,
            final String profileHelpText, final Integer dependence, final String defaultValue) {
        super(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText, profileHelpText, dependence,
                defaultValue);
    }

    public RequestAcknowledgementUIOption(final String nameKey, final String optionPath, final String optionType,
            final String values, final String help, final String helpHeader, final String agreementHelpText,
            final String profileHelpText, final Integer dependence) {
        super(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText, profileHelpText, dependence);
    }

    public RequestAcknowledgementUIOption(final String nameKey, final String optionPath, final String optionType,
            final String values, final String help, final String helpHeader, final String agreementHelpText,
            final String profileHelpText) {
        super(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText, profileHelpText);
    }

    public RequestAcknowledgementUIOption(final String nameKey, final String optionPath, final String optionType,
            final String values, final String help, final String helpHeader, final String agreementHelpText) {
        super(nameKey, optionPath, optionType, values, help, helpHeader, agreementHelpText);
    }

    public RequestAcknowledgementUIOption(final String path, final String help, final String helpHeader,
            final String agreementHelpText, final String profileHelpText) {
        super(path, help, helpHeader, agreementHelpText, profileHelpText);
    }

    public RequestAcknowledgementUIOption(final String path, final String help, final String helpHeader,
            final String agreementHelpText) {
        super(path, help, helpHeader, agreementHelpText);
    }

    public RequestAcknowledgementUIOption(final String path) {
        super(path);
    }

    public String[] getValuesForValidation() {
        return _valuesForValidation;
    }

    public void setValuesForValidation(final String[] valuesForValidation) {
        _valuesForValidation = valuesForValidation;
    }

    @Override
    protected Object clone() throws CloneNotSupportedException {
        // Builds the copy through the no-argument constructor rather than Object.clone, so the
        // result is this subclass and not a plain UIOption.
        RequestAcknowledgementUIOption newUIOption = new RequestAcknowledgementUIOption();
        copyValuesTo(newUIOption);
        // The getter returns the field and the setter assigns it, so the copy holds the same array
        // object as the original. Base copyValuesTo clones the common values array instead.
        newUIOption.setValuesForValidation(getValuesForValidation());
        return newUIOption;
    }

    @Override
    public boolean validate(final CppPartner sender, final CppPartner receiver, final Communication comm) {
        boolean valid = true;

        // Example: validation values {"a"} with active value "a" and a receiver whose
        // getAllValidCertificates() is empty gives false. A null active value matches only if the
        // array holds a null entry.
        List<String> optionValuesForValidation = Arrays.asList(getValuesForValidation());
        String setValue = getActiveOptionValue();

        if (optionValuesForValidation.contains(setValue)) {
            // The receiver is read only on this branch; sender and comm are not used.
            valid = receiver.getAllValidCertificates().size() > 0;
        }

        // This method never sets the two flags back to true, so a later passing validate leaves
        // them false. Because isValid includes isCertSupported, a failure here also makes isValid
        // return false.
        if (!valid) {
            setCertSupported(false);
            setUptodate(false);
        }

        return valid;
    }
}
