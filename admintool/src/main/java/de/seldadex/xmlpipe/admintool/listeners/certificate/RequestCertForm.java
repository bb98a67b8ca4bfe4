package de.seldadex.xmlpipe.admintool.listeners.certificate;

import de.seldadex.xmlpipe.admintool.IRequestCertBean;
import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 *
 * The form bean class for the 'Send Certificate Request' page
 *
 */
public class RequestCertForm extends XmlPipeForm implements IRequestCertBean {

    private static final long serialVersionUID = -1196156510502966433L;

    private String _cn;
    private String _ou;
    private String _o;
    private String _l;
    private String _st;
    private String _c;
    private String _email;
    private String _fax;
    private String _phone;

    /**
     * The password to encrypt the private key
     */

    private String _password;
    /**
     * Confirmation entry. It must equal _password and is compared in validate().
     */
    private String _password2;

    /**
     * Send the certificate request to the CA
     */
    private boolean _sendToCA;

    /**
     * Set by RequestCert to the subject line plus the request text shown on the page; see
     * getFilteredCertReq().
     */
    private String _certificateRequest;

    /**
     * The CA email address
     */
    private String _caEMail;

    private boolean _extensions;

    /**
     * Must be the name of a KeyPairAlgorithm constant, because RequestCert converts it with
     * valueOf().
     */
    private String keyPair;

    /**
     * Creates a new instance of {@link RequestCertForm}.
     */
    public RequestCertForm() {
        super();
    }

    /**
     * @return Returns the _cn.
     */
    @Override
    public String getCn() {
        return _cn;
    }

    /**
     * @param cn
     *            The cn to set.
     */
    @Override
    public void setCn(String cn) {
        // These setters trim input and keep null, so the length checks in validate() also reject
        // whitespace-only entries.
        this._cn = cn != null ? cn.trim() : null;
    }

    /**
     * @return Returns the _ou.
     */
    @Override
    public String getOu() {
        return _ou;
    }

    /**
     * @param ou
     *            The ou to set.
     */
    @Override
    public void setOu(String ou) {
        this._ou = ou != null ? ou.trim() : null;
    }

    /**
     * @return Returns the _o.
     */
    @Override
    public String getO() {
        return _o;
    }

    /**
     * @param o
     *            The o to set.
     */
    @Override
    public void setO(String o) {
        this._o = o != null ? o.trim() : null;
    }

    /**
     * @return Returns the _l.
     */
    @Override
    public String getL() {
        return _l;
    }

    /**
     * @param l
     *            The l to set.
     */
    @Override
    public void setL(String l) {
        this._l = l != null ? l.trim() : null;
    }

    /**
     * @return Returns the _st.
     */
    @Override
    public String getSt() {
        return _st;
    }

    /**
     * @param st
     *            The st to set.
     */
    @Override
    public void setSt(String st) {
        this._st = st != null ? st.trim() : null;
    }

    /**
     * @return Returns the _c.
     */
    @Override
    public String getC() {
        return _c;
    }

    /**
     * @param c
     *            The c to set.
     */
    @Override
    public void setC(String c) {
        this._c = c != null ? c.trim() : null;
    }

    /**
     * @return Returns the _email.
     */
    @Override
    public String getEmail() {
        return _email;
    }

    /**
     * @param email
     *            The email to set.
     */
    @Override
    public void setEmail(String email) {
        this._email = email != null ? email.trim() : null;
    }

    /**
     * @return Returns the _fax.
     */
    @Override
    public String getFax() {
        return _fax;
    }

    /**
     * @param fax
     *            The fax to set.
     */
    @Override
    public void setFax(String fax) {
        this._fax = fax != null ? fax.trim() : null;
    }

    /**
     * @return Returns the _phone.
     */
    @Override
    public String getPhone() {
        return _phone;
    }

    /**
     * @param phone
     *            The phone to set.
     */
    @Override
    public void setPhone(String phone) {
        this._phone = phone != null ? phone.trim() : null;
    }

    /**
     * @return Returns the password.
     */
    public String getPassword() {
        return _password;
    }

    /**
     * @param password
     *            The password to set.
     */
    public void setPassword(String password) {
        // Both password fields are trimmed the same way, so the equality check in validate()
        // ignores surrounding blanks. The stored password has them removed.
        this._password = password != null ? password.trim() : null;
    }

    /**
     * {@link #_password2}
     */
    public String getPassword2() {
        return _password2;
    }

    /**
     * {@link #_password2}
     */
    public void setPassword2(String password2) {
        this._password2 = password2 != null ? password2.trim() : null;
    }

    /**
     * @return Returns the _sendToCA.
     */
    public boolean getSendToCA() {
        return _sendToCA;
    }

    /**
     * @param sendToCA
     *            The sendToCA to set.
     */
    public void setSendToCA(boolean sendToCA) {
        this._sendToCA = sendToCA;
    }

    /**
     * @return Returns the certReq.
     */
    public String getCertReq() {
        return _certificateRequest;
    }

    /**
     * @param certReq
     *            The certReq to set.
     */
    public void setCertReq(String certReq) {
        this._certificateRequest = certReq;
    }

    /**
     * @return Returns the caEMail.
     */
    public String getCaEMail() {
        return _caEMail;
    }

    /**
     * @param caEMail
     *            The caEMail to set.
     */
    public void setCaEMail(String caEMail) {
        this._caEMail = caEMail != null ? caEMail.trim() : null;
    }

    public boolean getExtensions() {
        return _extensions;
    }

    public void setExtensions(boolean extensions) {
        _extensions = extensions;
    }

    /**
     * Creates a filtered version of the certificate request.
     *
     * @return
     *            the certificate request whose characters '"', '=' and line breaks
     *            are replaced by their percent-encoded values
     */
    public String getFilteredCertReq() {
        // Precondition: certReq is set. A null value throws NullPointerException here.
        String cert = this.getCertReq();
        // The patterns are plain characters with no regex meaning. Example: CN="a" followed by
        // CRLF becomes CN%3D%22a%22%0D%0A.
        cert = cert.replaceAll("\"", "%22");
        cert = cert.replaceAll("=", "%3D");
        cert = cert.replaceAll("\n", "%0A");
        cert = cert.replaceAll("\r","%0D");
        return cert;
    }

    /**
     * Validate the properties that have been set from this HTTP request, and
     * return an <code>ActionErrors</code> object that encapsulates any
     * validation errors that have been found. If no errors are found, return
     * <code>null</code> or an <code>ActionErrors</code> object with no
     * recorded error messages.
     *
     * @param mapping
     *            The mapping used to select this instance
     * @param request
     *            The servlet request we are processing
     */
    @Override
    public ActionErrors validate(ActionMapping mapping,
                                 HttpServletRequest request) {
        super.validate(mapping, request);

        // Name is mandatory and its characters are checked
        if (_cn == null || _cn.length() == 0) {
            addError(getMessage(_label_pmr, "name"),
                    getMessage(_messages_for_jsp_pmr, "missing.name"));
        } else {
            // The character check runs only for a non-empty name, so a missing name yields one
            // error.
            checkInputChars("name", _cn);
        }

        if (_ou == null || _ou.length() == 0) {
            addError(getMessage(_label_pmr, "department"),
                    getMessage(_messages_for_jsp_pmr, "missing.department"));
        }
        if (_o == null || _o.length() == 0) {
            addError(getMessage(_label_pmr, "organization"),
                    getMessage(_messages_for_jsp_pmr, "missing.organization"));
        }

        if (_email == null || _email.length() == 0) {
            addError(getMessage(_label_pmr, "email"),
                    getMessage(_messages_for_jsp_pmr, "missing.email"));
        } else {
            // The address format is checked only when an address was entered.
            checkEmailAddress("eMail", _email);
        }

        // An empty password with a null or different second entry gives both the missing and the
        // not-identical error.
        if (_password == null || _password.length() == 0) {
            addError(getMessage(_label_pmr, "password"),
                    getMessage(_messages_for_jsp_pmr, "missing.private.key.password"));
        }
        // A null password skips the comparison; the missing error above already covers it.
        if (_password != null) {
            if (!_password.equals(_password2)) {
                addError(getMessage(_label_pmr, "password"),
                        getMessage(_messages_for_jsp_pmr, "passwords.not.identical"));
            }
        }

        return getErrors();
    }

    /**
     * Resets the 'send to CA' flag.
     *
     * @param mapping
     *            The mapping used to select this instance
     * @param request
     *            The servlet request we are processing
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // An unchecked checkbox sends no parameter, so the flag must be cleared before population
        // or it would stay true from an earlier request. The other fields keep their values.
        this._sendToCA = false;

    }

    public String getKeyPair() {
        return keyPair;
    }

    @Override
    public void setKeyPair(String keyPair) {
        this.keyPair = keyPair;
    }
}
