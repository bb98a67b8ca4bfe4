package de.seldadex.xmlpipe.admintool.messenger.ssl.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.LineNumberReader;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * Form behind the SSL certificate pages. ShowCertificate fills the display fields, validate
 * requires a private-key password, and the two FormFile fields carry uploads.
 */
public class ShowInstallCertForm extends XmlPipeForm {

    /** force compatibility of versions dealing with serialization */
    private static final long serialVersionUID = -4192631417631973896L;

    /**
     * Every kept certificate line ends with CRLF, including the last one.
     */
    private static final String LINE_BREAK = "\r\n";

    /** data structure field */
    private String _partnerID;
    /** data structure field */
    private String _partnerType;
    /** data structure field */
    private String _localID;
    /** data structure field */
    private String _subject;
    /** data structure field */
    private String _issuer;
    /** data structure field */
    private String _validFrom;
    /** data structure field */
    private String _validTo;
    /** data structure field */
    private String _serialNum;
    /** data structure field */
    private String _serialNumHex;
    /** data structure field */
    private String keyPairInfo;
    /** data structure field */
    private String _cert;
    /** data structure field */
    private String _password;

	private FormFile _uploadFile;
	private FormFile _uploadFile2;
	private boolean _valid;
	private boolean _base64;

    /**
     * @return String the partner ID
     */
    public String getPartnerID() {
        return _partnerID;
    }

    /**
     * @param partnerId String the partner ID
     */
    public void setPartnerID(String partnerId) {
        _partnerID = (partnerId != null) ? partnerId.trim() : null;
    }

    /**
     * @return String the partner type
     */
    public String getPartnerType() {
        return _partnerType;
    }

    /**
     * @param partnerType String the partner type
     */
    public void setPartnerType(String partnerType) {
        _partnerType = (partnerType != null) ? partnerType.trim() : null;
    }

    /**
     * @return String local ID
     */
    public String getLocalID() {
        return _localID;
    }

    /**
     * @param localID String local ID
     */
    public void setLocalID(String localID) {
        _localID = (localID != null) ? localID.trim() : null;
    }

    /**
     * @return String base64 encoded certificate
     */
    public String getCert() {
        return _cert;
    }

    /**
     * @param cert String base64 encoded certificate; empty lines are removed
     */
    public void setCert(String cert) {
        // cert must not be null, since the reader is created outside the try. Each line is trimmed
        // and blank lines are dropped: " AB\n\n CD \n" becomes "AB\r\nCD\r\n", and "" stays "".
        LineNumberReader lr = new LineNumberReader(new StringReader(cert));
        String line = null;
        try {
            StringBuffer newCert = new StringBuffer();
            while ((line = lr.readLine()) != null) {
                line = line.trim();
                if (line.length() != 0) { // rebuild base64 string, filtering out empty lines
                    newCert.append(line);
                    newCert.append(LINE_BREAK);
                }
            }
            _cert = newCert.toString();
        } catch (Exception e) { // if anything fails, use an empty string
            // A read failure leaves an empty certificate rather than a partial one.
            _cert = "";
        }
    }

    /**
     * @return String Password for private key
     */
    public String getPassword() {
        return _password;
    }

    /**
     * @param password String Password for private key
     */
    public void setPassword(String password) {
        _password = password;
    }

    /**
     * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    	super.validate(mapping, request);
    	
        // Only presence is checked; a password of spaces passes, since setPassword does not trim.
        if (_password == null || _password.length() == 0) {
            addError(getMessage(_label_pmr, "password"), getMessage(_messages_for_jsp_pmr, "to.install.own.certificate.password.required"));
        }
        return getErrors();
    }

	public String getIssuer(){return _issuer;} 
	public void setIssuer(String s){_issuer=s;}

	public FormFile getUploadFile() {
		return _uploadFile;
	}
	public void setUploadFile(FormFile s) {
		_uploadFile = s;
	}

	public FormFile getUploadFile2() {
		return _uploadFile2;
	}
	public void setUploadFile2(FormFile s) {
		_uploadFile2 = s;
	}

	public boolean isValid() {
		return _valid;
	}
	public void setValid(boolean s) {
		// Set by ShowCertificate to whether the certificate's end date is still ahead of now.
		_valid = s;
	}

	public boolean isBase64() {
		return _base64;
	}
	public void setBase64(boolean b) {
		_base64 = b;
	}

	public String getSerialNum()				{ 
		return _serialNum;
	}

	public String getHtmlSerialNum()				{ 
		String serialNum = getSerialNum();
		// A null or blank decimal serial yields "" whatever the hex field holds. Otherwise the hex
		// form comes first, with the decimal in parentheses, e.g. "<hex> (255)".
		if(serialNum==null || serialNum.trim().equals("")) return "";
		return getSerialNumHex() + " (" + serialNum + ")";
	}
	
	public void setSerialNum(String num)		{ _serialNum = num;}

	public String getSubject(){return _subject;}
	public void setSubject(String s){_subject=s;}

	public String getValidFrom(){return _validFrom;} 
	public void setValidFrom(String s){_validFrom=s;}

	public String getValidTo()					{return _validTo;}
	public void setValidTo(String to)			{_validTo = to;}

	public String getSerialNumHex() {
		return _serialNumHex;
	}
	public void setSerialNumHex(String serialNumHex) {
		this._serialNumHex = serialNumHex;
	}

    public String getKeyPairInfo() {
        return keyPairInfo;
    }
    
    /**
     * Returns the form for chaining. Because the return type is not void, standard JavaBeans
     * introspection does not treat this as the property's setter.
     */
    public ShowInstallCertForm setKeyPairInfo( String keyPairInfo ) {
        this.keyPairInfo = keyPairInfo;
        return this;
    }
    
	
}
