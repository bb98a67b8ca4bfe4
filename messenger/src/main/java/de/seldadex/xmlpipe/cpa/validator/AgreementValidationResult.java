package de.seldadex.xmlpipe.cpa.validator;

import java.util.ArrayList;
import java.util.List;

/**
 * Enthält einiges Validieruns Informationen über ein Agreement.
 */
public class AgreementValidationResult {

    /**
     * Gibt an ob eine Validierung der Kommunikationsparameter durchgeführt werden
     * soll.
     */
    private boolean _needCommValid = true;

    /**
     * Das Ergebnis der Kommunikationsparameter Validierung.
     */
    private boolean _commValid;

    /**
     * Die Fehler die sich nach der Validierung ergeben haben.
     */
    private List<AgreementError> _commError = new ArrayList<AgreementError>();

    /**
     * Gibt an ob eine Validierung der Verpackungseigenschaften durchgeführt
     * werden soll.
     */
    private boolean _needPackValid = true;

    /**
     * Das Ergebnis der Validierung der Verpackungseigenschaften.
     */
    private boolean _packValid;

    /**
     * Die Fehler die sich bei der Validierung ergeben haben.
     */
    private List<AgreementError> _packError = new ArrayList<AgreementError>();

    /**
     * Gibt an ob eine Validierung der Schemata durchgeführt werden soll.
     */
    private boolean _needSchemaSetValid = true;

    /**
     * Das Ergebnis der Schemata Validierung.
     */
    private boolean _schemaSetValid;

    /**
     * Die Fehler die sich bei der Validierung der Schemata ergeben haben.
     */
    private List<AgreementError> _schemaSetError = new ArrayList<AgreementError>();

    /**
     * Gibt an ob eine Validierung der Verarbeitungsparameter durchgeführt werden
     * soll.
     */
    private boolean _needProcValid = true;

    /**
     * Das Ergebnis der Verarbeitungsparameter Validierung.
     */
    private boolean _procValid;

    /**
     * Die Fehler die sich bei der Validierung der Verarbeitungsparameter ergeben
     * haben.
     */
    private List<AgreementError> _procError = new ArrayList<AgreementError>();

    /**
     * Gibt an ob eine Validierung der Inhaltsregeln durchgeführt werden soll.
     */
    private boolean _needRuleValid = true;

    /**
     * Das Ergebnis der Inhaltsregel Validierung.
     */
    private boolean _ruleValid;

    /**
     * Die Fehler die sich bei der Validierung der Inhaltsregeln ergeben haben.
     */
    private List<AgreementError> _ruleError = new ArrayList<AgreementError>();

    /**
     * Gibt an ob eine Validierung der Partner Kennungen durchgeführt werden soll.
     */
    private boolean _needPartyIdsValid = true;

    /**
     * Das Ergebnis der Validierung der Partner Kennungen.
     */
    private boolean _partyIdsValid;

    /**
     * Die Fehler die sich bei der Validierung der Partner Kennungen ergeben haben.
     */
    private List<AgreementError> _partyIdsError = new ArrayList<AgreementError>();

    /**
     * @return Wahr bei gültigen Kommunikationsparametern.
     */
    public boolean isCommValid() {
        // Every result flag starts false, so an area that has never been validated reports invalid
        // even though its need flag starts true.
        return _commValid;
    }

    /**
     * @param commValid
     *            Gültigkeitsstatus der Kommunikationsparameter.
     */
    public void setCommValid(final boolean commValid) {
        _commValid = commValid;
    }

    /**
     * @return Wahr bei gültigen Verpackungsparametern.
     */
    public boolean isPackValid() {
        return _packValid;
    }

    /**
     * @param packValid
     *            Gültigkeitsstatus der Verpackungsparameter.
     */
    public void setPackValid(final boolean packValid) {
        _packValid = packValid;
    }

    /**
     * @return Wahr bei gültigen Partner IDs.
     */
    public boolean isPartyIdsValid() {
        return _partyIdsValid;
    }

    /**
     * @param partyIdsValid
     *            Gültigkeitsstatus der Partner IDs.
     */
    public void setPartyIdsValid(final boolean partyIdsValid) {
        _partyIdsValid = partyIdsValid;
    }

    /**
     * @return Wahr bei gültigen Verarbeitungsparametern.
     */
    public boolean isProcValid() {
        return _procValid;
    }

    /**
     * @param procValid
     *            Gültigkeitsstatus der Verarbeitungsparameter.
     */
    public void setProcValid(final boolean procValid) {
        _procValid = procValid;
    }

    /**
     * @return Wahr bei gültigen Validierungsregeln.
     */
    public boolean isRuleValid() {
        return _ruleValid;
    }

    /**
     * @param ruleValid
     *            Gültigkeitsstatus der Validierungsregeln.
     */
    public void setRuleValid(final boolean ruleValid) {
        _ruleValid = ruleValid;
    }

    /**
     * @return Wahr bei gültigen Schemata.
     */
    public boolean isSchemaSetValid() {
        return _schemaSetValid;
    }

    /**
     * @param schemaSetValid
     *            Gültigkeitsstatus der Schemata.
     */
    public void setSchemaSetValid(final boolean schemaSetValid) {
        _schemaSetValid = schemaSetValid;
    }

    /**
     * @return Liste der Kommunikationsparameter Fehler.
     */
    public List<AgreementError> getCommError() {
        // Like the other error getters, this returns the stored list itself rather than a copy, so
        // changes by the caller alter this result.
        return _commError;
    }

    /**
     * @param commError
     *            Liste der Kommunikationsparameter Fehler.
     */
    public void setCommError(final List<AgreementError> commError) {
        // The list is stored as given. It must not be null if getErrors() is called later, because
        // addAll on null throws a NullPointerException. The same applies to the other error
        // setters.
        _commError = commError;
    }

    /**
     * @return Liste der Verpackungsparameter Fehler.
     */
    public List<AgreementError> getPackError() {
        return _packError;
    }

    /**
     * @param packError
     *            Liste der Verpackungsparameter Fehler.
     */
    public void setPackError(final List<AgreementError> packError) {
        _packError = packError;
    }

    /**
     * @return Liste der Partner Kennungen Fehler.
     */
    public List<AgreementError> getPartyIdsError() {
        return _partyIdsError;
    }

    /**
     * @param partyIdsError
     *            Liste der Partner Kennungen Fehler.
     */
    public void setPartyIdsError(final List<AgreementError> partyIdsError) {
        _partyIdsError = partyIdsError;
    }

    /**
     * @return Liste der Verarbeitungsparametern Fehler.
     */
    public List<AgreementError> getProcError() {
        return _procError;
    }

    /**
     * @param procError
     *            Liste der Verarbeitungsparametern Fehler.
     */
    public void setProcError(final List<AgreementError> procError) {
        _procError = procError;
    }

    /**
     * @return Liste der Validierungsregeln Fehler.
     */
    public List<AgreementError> getRuleError() {
        return _ruleError;
    }

    /**
     * @param ruleError
     *            Liste der Validierungsregel Fehler.
     */
    public void setRuleError(final List<AgreementError> ruleError) {
        _ruleError = ruleError;
    }

    /**
     * @return Liste der Schemata Fehler.
     */
    public List<AgreementError> getSchemaSetError() {
        return _schemaSetError;
    }

    /**
     * @param schemaSetError
     *            Fehlerliste der Schemata Validierung.
     */
    public void setSchemaSetError(final List<AgreementError> schemaSetError) {
        _schemaSetError = schemaSetError;
    }

    /**
     * @return WAHR bei notwendiger Überprüfung der Kommunikationsparameter.
     */
    public boolean isNeedCommValid() {
        // Starts true, like every need flag, so a new result asks for all areas to be validated.
        return _needCommValid;
    }

    /**
     * @param needCommValid
     *            Flag der Autorisierung der Validierung der
     *            Kommunikationsparameter.
     */
    public void setNeedCommValid(final boolean needCommValid) {
        _needCommValid = needCommValid;
    }

    /**
     * @return WAHR bei notwendiger Überprüfung der Verpackungsparameter.
     */
    public boolean isNeedPackValid() {
        return _needPackValid;
    }

    /**
     * @param needPackValid
     *            Flag der Autorisierung der Validierung der
     *            Verpackungsparameter.
     */
    public void setNeedPackValid(final boolean needPackValid) {
        _needPackValid = needPackValid;
    }

    /**
     * @return WAHR bei notwendiger Überprüfung der Partner Kennungen.
     */
    public boolean isNeedPartyIdsValid() {
        return _needPartyIdsValid;
    }

    /**
     * @param needPartyIdsValid
     *            Flag der Autorisierung der Validierung der Partner Kennungen.
     */
    public void setNeedPartyIdsValid(final boolean needPartyIdsValid) {
        _needPartyIdsValid = needPartyIdsValid;
    }

    /**
     * @return WAHR bei notwendiger Überprüfung der Verarbeitungsparameter.
     */
    public boolean isNeedProcValid() {
        return _needProcValid;
    }

    /**
     * @param needProcValid
     *            Flag der Autorisierung der Validierung der
     *            Verarbeitungsparameter.
     */
    public void setNeedProcValid(final boolean needProcValid) {
        _needProcValid = needProcValid;
    }

    /**
     * @return WAHR bei notwendiger Überprüfung der Inhaltsregeln.
     */
    public boolean isNeedRuleValid() {
        return _needRuleValid;
    }

    /**
     * @param needRuleValid
     *            Flag der Autorisierung der Validierung der Inhaltsregeln.
     */
    public void setNeedRuleValid(final boolean needRuleValid) {
        _needRuleValid = needRuleValid;
    }

    /**
     * @return WAHR bei notwendiger Überprüfung der Schemata.
     */
    public boolean isNeedSchemaSetValid() {
        return _needSchemaSetValid;
    }

    /**
     * @param needSchemaSetValid
     *            Flag der Autorisierung der Validierung der Schemata.
     */
    public void setNeedSchemaSetValid(final boolean needSchemaSetValid) {
        _needSchemaSetValid = needSchemaSetValid;
    }

    /**
     * @return WAHR bei notwendiger Validierung.
     */
    public boolean isNeedValid() {
        // True if at least one area is flagged. Because every flag starts true, a new result needs
        // validation until the flags are switched off.
        return isNeedCommValid() || isNeedPackValid() || isNeedPartyIdsValid() || isNeedProcValid() || isNeedRuleValid() || isNeedSchemaSetValid() || isNeedPackValid();
    }

    /**
     * Setze alle autorisierungen auf den selben Wert.
     *
     * @param trueOrFalse
     *            Neuer Wert der Autorisierungen.
     */
    public void setNeedAllValidate(final boolean trueOrFalse) {
        // Sets only the six need flags; the results and error lists stay as they are.
        setNeedCommValid(trueOrFalse);
        setNeedPackValid(trueOrFalse);
        setNeedPartyIdsValid(trueOrFalse);
        setNeedProcValid(trueOrFalse);
        setNeedRuleValid(trueOrFalse);
        setNeedSchemaSetValid(trueOrFalse);
    }

    /**
     * @return WAHR bei gültigem Agreement. Bevor diese Methode verwendet wird muss
     *         validate() einmal aufgerufen worden sein.
     */
    public boolean isValid() {
        // All six result flags must be true. Areas skipped in a later run keep their old result,
        // so the answer can combine results from different runs.
        return isCommValid() && isPackValid() && isPartyIdsValid() && isProcValid() && isRuleValid() && isSchemaSetValid();
    }

    /**
     * @return Liste aller Fehler.
     */
    public List<AgreementError> getErrors() {
        // Builds a new list on each call, in the order comm, pack, partyIds, proc, rule,
        // schemaSet. Adding to it leaves the stored lists unchanged, but the AgreementError
        // objects are shared. The list is empty when no area has errors.
        final List<AgreementError> errors = new ArrayList<AgreementError>();
        errors.addAll(getCommError());
        errors.addAll(getPackError());
        errors.addAll(getPartyIdsError());
        errors.addAll(getProcError());
        errors.addAll(getRuleError());
        errors.addAll(getSchemaSetError());
        return errors;
    }
}
