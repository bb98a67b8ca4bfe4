/*
 * Holds the state of the partner packaging page: the partner's local ID, the package being edited,
 * the preferred-package flags, the option paths the browser submitted and the details of one
 * partner certificate. ShowPartnerPackaging calls resetCertInfo and then fills these fields for
 * display. UpdatePartnerPackaging reads back the preferred flag, the submitted option paths and
 * the selected certificate alias, and writes them into the partner profile.
 */
package de.seldadex.xmlpipe.admintool.partner.packaging;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.List;

public class PartnerPackagingForm extends XmlPipeForm {

	private static final long serialVersionUID = -8816256973455940037L;

	/**
	 * Session key under which ShowPartnerPackaging stores the list built from the partner's
	 * certificates.
	 */
	public static final String SESSION_ATTR_PARTNER_CERT_ALIASES = "partnerCertificateAliases";

	private String _localID = null;
	private String _packageId = null;

	private boolean _preferred = false;
	/**
	 * Defaults to true, so the preferred control counts as visible until ShowPartnerPackaging
	 * decides otherwise.
	 */
	public boolean _preferredVisible = true;
	private String _preferredId = "";

	/**
	 * Both arrays start empty rather than null, so Arrays.asList and length checks on them work
	 * until a setter passes null.
	 */
	private String[] _activePckgOptions = new String[0];
	private String[] _set_pckgOptions = new String[0];

	//Used for certificate management
	private String _selectedCertAlias;
	private List<String> _certAliases;
	private String _subject;
	private String _issuer;
	private String _validFrom;
	private String _validTo;
	private String _serialNum;
	private String _serialNumHex;
	private String keyPairInfo;
	private boolean _valid;

	public boolean isPreferred() {
		return _preferred;
	}

	public void setPreferred(boolean preferred) {
		_preferred = preferred;
	}

	public String getPreferredId() {
		return _preferredId;
	}

	public void setPreferredId(String id) {
		_preferredId = id;
	}

	/**
	 * Returns the option paths the browser submitted as active. ShowPartnerPackaging matches them
	 * against each option path on reload, and UpdatePartnerPackaging writes them into the profile.
	 */
	public String[] getActiveOption() {
		return _set_pckgOptions;
	}

	public void setActiveOption(String[] optionValue) {
		_set_pckgOptions = optionValue;
	}

	public String getPackageId() {
		return _packageId;
	}

	public void setPackageId(String packageId) {
		_packageId = packageId;
	}

	public String[] getActivePckgOptions() {
		return _activePckgOptions;
	}

	public void setActivePckgOptions(String[] options) {
		_activePckgOptions = options;
	}

	public String getLocalID() {
		return _localID;
	}

	public void setLocalID(String _localid) {
		_localID = _localid;
	}

	public boolean isPreferredVisible() {
		return _preferredVisible;
	}

	public void setPreferredVisible(boolean preferredVisible) {
		_preferredVisible = preferredVisible;
	}

	public String getSerialNum() {
		return _serialNum;
	}

	/**
	 * This methode create the serial number string to display. It will be show the hexadecimal values
	 * in the first place and the decimal values in braces.
	 * @return the String in the needed format
	 */
	public String getHtmlSerialNum() {
		// A null or whitespace-only decimal serial gives an empty string, whatever the hex field
		// holds. Otherwise a decimal serial "255" gives the hex string followed by " (255)".
		String serialNum = getSerialNum();
		if ( serialNum == null || serialNum.trim().equals("")) {
			return "";
		}
		return getSerialNumHex() + " (" + serialNum + ")";
	}

	public void setSerialNum(String serialNum) {
		_serialNum = serialNum;
	}

	public String getSubject() {
		return _subject;
	}

	public void setSubject(String subject) {
		_subject = subject;
	}

	public boolean isValid() {
		return _valid;
	}

	public void setValid(boolean valid) {
		_valid = valid;
	}

	public String getValidFrom() {
		return _validFrom;
	}

	public void setValidFrom(String validFrom) {
		_validFrom = validFrom;
	}

	public String getValidTo() {
		return _validTo;
	}

	public void setValidTo(String validTo) {
		_validTo = validTo;
	}

	public List<String> getCertAliases() {
		return _certAliases;
	}

	public void setCertAliases(List<String> certAliases) {
		_certAliases = certAliases;
	}

	public String getSelectedCertAlias() {
		return _selectedCertAlias;
	}

	public void setSelectedCertAlias(String selectedCertAlias) {
		_selectedCertAlias = selectedCertAlias;
	}

	public String getSerialNumHex() {
		return _serialNumHex;
	}

	public void setSerialNumHex(String serialNumHex) {
		_serialNumHex = serialNumHex;
	}

	public String getIssuer() {
		return _issuer;
	}

	public void setIssuer(String issuer) {
		_issuer = issuer;
	}

	public String getKeyPairInfo() {
		return keyPairInfo;
	}

	/**
	 * Returns the form itself so calls can be chained, unlike the other setters.
	 */
	public PartnerPackagingForm setKeyPairInfo(final String keyPairInfo) {
		this.keyPairInfo = keyPairInfo;
		return this;
	}

	/**
	 * Blanks every certificate field before a certificate is loaded, so a missing certificate or a
	 * failed load shows empty values rather than those of the previous certificate. _valid is
	 * reset to true, not false.
	 */
	public void resetCertInfo() {
		setIssuer("");
		setSelectedCertAlias("");
		setSerialNum("");
		setSerialNumHex("");
		setSubject("");
		setValid(true);
		setValidFrom("");
		setValidTo("");
		setKeyPairInfo("");
	}
}
