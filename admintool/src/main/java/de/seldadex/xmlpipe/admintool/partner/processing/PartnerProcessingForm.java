package de.seldadex.xmlpipe.admintool.partner.processing;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.List;

/**
 * Form-Object to represent the input-data for the partner processing configuration
 */
public class PartnerProcessingForm extends XmlPipeForm {

    private static final long serialVersionUID = -490292470649009539L;

    /**
     * Session key under which ShowPartnerProcessing stores the partner's certificate beans. The
     * page reads the alias choices from it, so both sides must use this constant.
     */
    public static final String SESSION_ATTR_PARTNER_CERT_ALIASES = "partnerCertificateAliases";

    /**
     * processing flag
     */
	private boolean	_processing		= false;

    /**
     * local Id
     */
	private String	_localID		= null;

    /**
     * pipeline id
     */
    private String 	_pipelineId 	= null;

    private boolean 	_preferred 			= false;
    /**
     * This field is public as well as having a getter. It defaults to true, so the preferred
     * checkbox shows unless ShowPartnerProcessing hides it.
     */
    public 	boolean 	_preferredVisible 	= true;
    /**
     * Defaults to "" rather than null. ShowPartnerProcessing also turns a null preferred id into
     * "".
     */
    private String 		_preferredId 		= "";

    /**
     * active pipeline security options
     */
    private String[] _activePipelineOptions	= new String[0];
    
    /**
     * selected certificate alias name
     */
    private String _selectedCertAlias;
    
    /**
     * list of certificate alias names to choose from
     */
    private List<String> _certAliases;
    
    /**
     * flag to indicate that a certificate will be fetched
     */
    private boolean _certificate = false;
    
    /**
     * the issuer of the certificate
     */
    private String _issuer;
    
    /**
     * the subject of the certificate
     */
    private String _subject;
    
    /**
     * the serial number of the certificate as a decimal number
     */
    private String _serialNumber;
    
    /**
     * the serial number of the certificate as an hex number
     */
    private String _serialNumberHex;
    
    /**
     * the date since when the certificate is valid
     */
    private String _notBefore;
    
    /**
     * the date after which the certificate expires
     */
    private String _notAfter;
    
    private String keyPairInfo;
    
    /**
     * flag that indicates that a certificate is valid
     */
    private boolean _valid;
    
    /**
     * reset all certificate information
     */
    public void resetCertInfo() {
       	// Display fields are set to "" rather than null so they render blank. The valid and
       	// certificate flags are not touched here and keep their previous values.
       	setIssuer("");
    	setSelectedCertAlias("");
    	setSerialNumber("");
    	setSerialNumberHex("");
    	setSubject("");
    	setNotBefore("");
    	setNotAfter("");
    	setKeyPairInfo("");
    }

    /**
     * @return whether pipeline is preferred pipeline
     */
    public boolean isPreferred() {
        return _preferred;
    }

    /**
     * @param preferred whether pipeline is preferred pipeline
     */
    public void setPreferred(boolean preferred) {
        this._preferred = preferred;
    }

    /**
     * @return id of preferred pipeline option
     */
    public String getPreferredId() {
        return _preferredId;
    }

    /**
     * @param preferredId id of preferred pipeline option
     */
    public void setPreferredId(String preferredId) {
        this._preferredId = preferredId;
    }

    /**
     * get the processing flag
     * @return boolean
     */
	public boolean getProcessing() {
		return _processing;
	}
	/**
	 * set the processing flag
	 * @param processing boolean
	 */
	public void setProcessing(boolean processing) {
		_processing = processing;
	}
	/** 
	 * get the local Id
	 * @return the local in string format
	 */
	public String getLocalID() {
		return _localID;
	}
	/** 
	 * set the local Id
	 * @param localID in string format
	 */
	public void setLocalID(String localID) {
		_localID = localID;
	}
	/**
	 * if true then the certificate is valid
	 * @return boolean
	 */
	public boolean isValid() {
		return _valid;
	}
	/**
	 * set the valid flag
	 * @param valid boolean
	 */
	public void setValid(boolean valid) {
		_valid = valid;
	}
	/**
	 * get the certificate flag
	 * @return boolean
	 */
	public boolean getCertificate() {
		return _certificate;
	}
	/**
	 * set the certificate flag
	 * @param certificate boolean
	 */
	public void setCertificate(boolean certificate) {
		_certificate = certificate;
	}
	/**
	 * get the Issuer
	 * @return Issuer in string format
	 */
	public String getIssuer() {
		return _issuer;
	}
	/**
	 * set the Issuer
	 * @param issuer in string format
	 */
	public void setIssuer(String issuer) {
		_issuer = issuer;
	}
	/**
	 * the Subject
	 * @return Subject in string format
	 */
	public String getSubject() {
		return _subject;
	}
	/**
	 * set the Subject
	 * @param subject in string format
	 */
	public void setSubject(String subject) {
		_subject = subject;
	}
	/**
	 * get the serialnumber
	 * the serialnumber in string format
	 * @return serialnumber in string format
	 */
	public String getSerialNumber() {
		return _serialNumber;
	}

    public String getHtmlSerialNumber() {
        String serialNum = getSerialNumber();
        // Only the decimal serial is checked. Null or blank gives "" even if a hex value is set.
        if (serialNum == null || serialNum.trim().equals("")) return "";

        // Hex first, then decimal in parentheses. For example, hex "0A" and decimal "10" give "0A
        // (10)". A null hex value would print as "null".
        return getSerialNumberHex() + " (" + serialNum + ")";
    }

	/**
	 * set the serialnumber in string format
	 * @param serialNumber in string format
	 */
	public void setSerialNumber(String serialNumber) {
		_serialNumber = serialNumber;
	}
	/**
	 * get the NotBefore
	 * @return _notBefore in string format
	 */
	public String getNotBefore() {
		return _notBefore;
	}
	/**
	 * set the NotBefore
	 * @param notBefore in string format
	 */
	public void setNotBefore(String notBefore) {
		_notBefore = notBefore;
	}
	/**
	 * get the NotAfter
	 * @return notAfter in string format
	 */
	public String getNotAfter() {
		return _notAfter;
	}
	/**
	 * set the NotAfter
	 * @param notAfter in string format
	 */
	public void setNotAfter(String notAfter) {
		_notAfter = notAfter;
	}
	/**
	 * get the active security pipeline option
	 * @return the active security pipeline option in String-Array
	 */
    public String[] getActiveOption() {
		return _activePipelineOptions;
	}
    /**
     * set the active security pipeline option
     * @param pipelineOptions in String-Array Format
     */
	public void setActiveOption( String[] pipelineOptions ) {
		_activePipelineOptions = pipelineOptions;
	}

    public String getProcessingPipelineID() {
        return _pipelineId;
    }

    public void setProcessingPipelineID( String processingPipelineID ) {
        _pipelineId = processingPipelineID;
    }

	public void setSerialNumberHex(String serialNumberHex) {
		_serialNumberHex = serialNumberHex;
	}

	public String getSerialNumberHex() {
		return _serialNumberHex;
	}

	public boolean isPreferredVisible() {
		return _preferredVisible;
	}

	public void setPreferredVisible(boolean preferredVisible) {
		_preferredVisible = preferredVisible;
	}
	
	/**
	 * returns the selected certificate alias name
	 * @return certificate alias name as string 
	 */
	public String getSelectedCertAlias() {
		return _selectedCertAlias;
	}

	/**
	 * sets the selected certificate alias name
	 * @param selectedCertAlias certificate alias name as string
	 */
	public void setSelectedCertAlias(String selectedCertAlias) {
		this._selectedCertAlias = selectedCertAlias;
	}
	
	
	/**
	 * returns the list of available certificate alias names as a list of string objects 
	 * @return list of objects of type string
	 */
	public List<String> getCertAliases() {
		return _certAliases;
	}

	/**
	 * sets the the list of available certificate alias names
	 * @param certAliases list of objects of type string
	 */
	public void setCertAliases(List<String> certAliases) {
		this._certAliases = certAliases;
	}

	public String getKeyPairInfo() {
		return keyPairInfo;
	}

	/**
	 * Unlike the other setters this returns the form, so calls can be chained.
	 */
	public PartnerProcessingForm setKeyPairInfo(String keyPairInfo) {
		this.keyPairInfo = keyPairInfo;
		return this;
	}
}
