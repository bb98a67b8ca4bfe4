package de.seldadex.xmlpipe.admintool.partner.list;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.Locale;

/**
 * 
 * This class represents presence data for a partner.<br>
 */
public class UIPartner implements Comparable<UIPartner> {

	/** The Company's name */
	private String _displayName = null;

	/** The company's internal ID, e.g. the pipeline id */
	private String _internalId = null;

	/** The local ID, as chosen by the user. */
	private String _localId = null;

	/** Does the pipeline have a certificate stored? */
	private boolean _pipelineCert = false;

	/**
	 * If the pipeline has a certificate: Is it still valid?<br>
	 * In case there is no certificate, the validity is never evaluated and stays <code>true</code>.
	 */
	private boolean _pipelineCertValid = true;

	/** Correct location on the webpage */
	private String _location = null;

	/** Fallback text for an unknown messenging software, if no localized text is available */
	private static final String MESSENGING_SOFTWARE_UNKNOWN = "unknown";

	/**
	 * The constructor always overwrites this default, using the localized text or this same
	 * constant.
	 */
	private String _messengingSoftware = MESSENGING_SOFTWARE_UNKNOWN;

	/**
	 * Creates a new UIPartner
	 */
	public UIPartner(String displayName, String localId, String internalId, String location, Locale locale) {
		_displayName = displayName;
		_localId = localId;
		_internalId = internalId;
		_location = location;
		// Looked up once per instance; a null result for the key falls back to the constant.
		String localizedUnknown = XmlPipeForm._applicationResources.getMessage(locale,"partnerConfig.unknown");
		if(localizedUnknown==null){
			localizedUnknown=MESSENGING_SOFTWARE_UNKNOWN;
		}
		setMessengingSoftware(localizedUnknown);
	}

	/**
	 * @return displayName
	 */
	public String getDisplayName() {
		return _displayName;
	}

	/**
	 * @param displayName
	 *            Zu setzender displayName
	 */
	public void setDisplayName(String displayName) {
		_displayName = displayName;
	}

	/**
	 * @return internalID
	 */
	public String getInternalId() {
		return _internalId;
	}

	/**
	 * @param internalId
	 *            Zu setzender internalID
	 */
	public void setInternalId(String internalId) {
		_internalId = internalId;
	}

	/**
	 * @return location
	 */
	public String getLocation() {
		return _location;
	}

	/**
	 * @param location
	 *            Zu setzender location
	 */
	public void setLocation(String location) {
		_location = location;
	}

	/**
	 * @return pipelineCert
	 */
	public boolean isPipelineCert() {
		return _pipelineCert;
	}

	/**
	 * @param pipelineCert
	 *            Zu setzender pipelineCert
	 */
	public void setPipelineCert(boolean pipelineCert) {
		_pipelineCert = pipelineCert;
	}

	/**
	 * @return pipelineCertValid
	 */
	public boolean isPipelineCertValid() {
		return _pipelineCertValid;
	}

	/**
	 * @param pipelineCertValid
	 *            Zu setzender pipelineCertValid
	 */
	public void setPipelineCertValid(boolean pipelineCertValid) {
		_pipelineCertValid = pipelineCertValid;
	}

	/**
	 * Lowercased display names are compared, so "abc" and "ABC" sort as equal. toLowerCase() uses
	 * the default locale.
	 */
	@Override
	public int compareTo(UIPartner partner) {
		// display name should be caseinsensitive for this view
		return getDisplayName().toLowerCase().compareTo(partner.getDisplayName().toLowerCase());
	}

	/**
	 * Relies on _location already holding a query string. For example, "...?localID=abc" becomes
	 * "...?localID=abc&tabName=certificate&subTabName=show".
	 */
	public String getCertificateLocation() {
		return _location + "&tabName=certificate&subTabName=show";
	}

	public String getMessengingSoftware() {
		return _messengingSoftware;
	}

	public void setMessengingSoftware(String messengingSoftware) {
		_messengingSoftware = messengingSoftware;
	}

	public String getLocalId() {
		return _localId;
	}

	public void setLocalId(String localId) {
		_localId = localId;
	}

}
