package de.seldadex.xmlpipe.admintool.messenger.ssl.certificate;

import de.seldadex.xmlpipe.admintool.IRequestCertBean;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * Implementation of bean interface for certificate data.
 * Form for <code>de.seldadex.xmlpipe.admintool.messenger.ssl.certificate.ShowRequestCert</code>
 */
public class RequestCertForm extends XmlPipeForm implements IRequestCertBean {

	/**
	 * Fixed so that serialized forms stay compatible when the field list changes.
	 */
	private static final long serialVersionUID = 6722158597268318607L;
	
	private String _localID;
    /** data structure field */
    private String _cn;
    /** data structure field */
    private String _ou;
    /** data structure field */
    private String _o;
    /** data structure field */
    private String _l;
    /** data structure field */
    private String _st;
    /** data structure field */
    private String _c;
    /** data structure field */
    private String _email;
    /** data structure field */
    private String _fax;
    /** data structure field */
    private String _phone;
    /** data structure field */
    private String _password;
    /** data structure field */
    private String _password2;
    /** data structure field */
    private boolean _sendToCA;
    /** data structure field */
    private String _certificateRequest;
    /** data structure field */
    private String _caEMail;
    /** data structure field*/
    private boolean _extensions;
    private String keyPair;
    

    /**
     * @return String localID
     */
    public String getLocalID() {
        return _localID;
    }

    /**
     * @param localID String
     */
    public void setLocalID(String localID) {
        // Text setters trim surrounding whitespace and keep null as null, so "  x  " is stored as
        // "x" and a blank entry becomes "", which validate reports as missing.
        _localID = (localID != null) ? localID.trim() : null;
    }

    /**
     * @return String Name
     */
    public String getCn() {
        return _cn;
    }

    /**
     * @param cn String
     */
    public void setCn(String cn) {
        _cn = (cn != null) ? cn.trim() : null;
    }

    /**
     * @return String Department
     */
    public String getOu() {
        return _ou;
    }

    /**
     * @param ou String
     */
    public void setOu(String ou) {
        _ou = (ou != null) ? ou.trim() : null;
    }

    /**
     * @return String Organization
     */
    public String getO() {
        return _o;
    }

    /**
     * @param o String
     */
    public void setO(String o) {
        _o = (o != null) ? o.trim() : null;
    }

    /**
     * @return String Location
     */
    public String getL() {
        return _l;
    }

    /**
     * @param l String
     */
    public void setL(String l) {
        _l = (l != null) ? l.trim() : null;
    }

    /**
     * @return String State or Province
     */
    public String getSt() {
        return _st;
    }

    /**
     * @param st String
     */
    public void setSt(String st) {
        _st = (st != null) ? st.trim() : null;
    }

    /**
     * @return String Country
     */
    public String getC() {
        return _c;
    }

    /**
     * @param c String
     */
    public void setC(String c) {
        _c = (c != null) ? c.trim() : null;
    }

    /**
     * @return String email address
     */
    public String getEmail() {
        return _email;
    }

    /**
     * @param email String
     */
    public void setEmail(String email) {
        _email = (email != null) ? email.trim() : null;
    }

    /**
     * @return String fax number
     */
    public String getFax() {
        return _fax;
    }

    /**
     * @param fax String
     */
    public void setFax(String fax) {
        _fax = (fax != null) ? fax.trim() : null;
    }

    /**
     * @return String phone number
     */
    public String getPhone() {
        return _phone;
    }

    /**
     * @param phone String
     */
    public void setPhone(String phone) {
        _phone = (phone != null) ? phone.trim() : null;
    }

    /**
     * @return String Password
     */
    public String getPassword() {
        return _password;
    }

    /**
     * @param password String
     */
    public void setPassword(String password) {
        // Passwords are stored as typed, without trimming, so leading or trailing spaces count as
        // part of the password and of the comparison in validate.
        _password = password;
    }

    /**
     * @return String Password verification
     */
    public String getPassword2() {
        return _password2;
    }

    /**
     * @param password2 String Password verification
     */
    public void setPassword2(String password2) {
        _password2 = password2;
    }

    /**
     * @return boolean true, if certificate request is to be sent to a CA
     */
    public boolean getSendToCA() {
        return _sendToCA;
    }

    /**
     * @param sendToCA boolean true, if certificate request is to be sent to a CA
     */
    public void setSendToCA(boolean sendToCA) {
        _sendToCA = sendToCA;
    }

    /**
     * @return String certificate request
     */
    public String getCertReq() {
        return _certificateRequest;
    }

    /**
     * @param certReq String certificate request
     */
    public void setCertReq(String certReq) {
        // The request text is kept unchanged; getFilteredCertReq derives its escaped form from it
        // on each call.
        _certificateRequest = certReq;
    }

    /**
     * @return String email address of the CA
     */
    public String getCaEMail() {
        return _caEMail;
    }

    /**
     * @param caEMail String email address of the CA
     */
    public void setCaEMail(String caEMail) {
        _caEMail = (caEMail != null) ? caEMail.trim() : null;
    }

    /**
     * @return boolean extensions flag
     */
    public boolean getExtensions() {
        return _extensions;
    }

    /**
     * @param extensions boolean extensions flag
     */
    public void setExtensions(boolean extensions) {
        _extensions = extensions;
    }

    /**
     * provides a handy filtered Certificate Request
     * 
     * @return String filtered certificate request
     */
    public String getFilteredCertReq() {
        // A certificate request must have been set before this is called.
        String cert = getCertReq();
        // Quote, equals sign, LF and CR are percent-escaped so the result holds none of them; for
        // example "a=b\r\n" becomes "a%3Db%0D%0A".
        cert = cert.replaceAll("\"", "%22");
        cert = cert.replaceAll("=", "%3D");
        cert = cert.replaceAll("\n", "%0A");
        cert = cert.replaceAll("\r", "%0D");
        return cert;
    }

    /**
     * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    	// The superclass check runs first; each failing check below adds its own error, so one
    	// submission can return several messages.
    	super.validate(mapping, request);
    	
        if (_cn == null || _cn.length() == 0) {
            addError(getMessage(_label_pmr, "name"), getMessage(_messages_for_jsp_pmr, "missing.name"));
        }
        if (_ou == null || _ou.length() == 0) {
            addError(getMessage(_label_pmr, "department"), getMessage(_messages_for_jsp_pmr, "missing.department"));
        }
        if (_o == null || _o.length() == 0) {
            addError(getMessage(_label_pmr, "organization"), getMessage(_messages_for_jsp_pmr, "missing.organization"));
        }
        if (_email == null || _email.length() == 0) {
            addError(getMessage(_label_pmr, "email"), getMessage(_messages_for_jsp_pmr, "missing.email"));
        } else {
            // The format is checked only when an address was entered, so an empty field yields
            // only the missing-address message.
            checkEmailAddress("eMail", _email);
        }
        if (_password == null || _password.length() == 0) {
            addError(getMessage(_label_pmr, "password"), getMessage(_messages_for_jsp_pmr, "missing.private.key.password"));
        }
        // Runs only for a non-null password; an empty password with a different confirmation
        // reports both "missing" and "not identical".
        if (_password != null && !_password.equals(_password2)) {
            addError(getMessage(_label_pmr, "password"), getMessage(_messages_for_jsp_pmr, "passwords.not.identical"));
        }
        return getErrors();
    }

    /**
     * @see org.apache.struts.action.ActionForm#reset(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // A browser sends nothing for an unchecked checkbox, so the flag is cleared before
        // population; otherwise it would stay true from an earlier request.
        _sendToCA = false;
    }

    public String getKeyPair() {
        return keyPair;
    }

    @Override
    public void setKeyPair(String keyPair) {
        // Implements the IRequestCertBean setter; the value is stored as given.
        this.keyPair = keyPair;
    }
}
