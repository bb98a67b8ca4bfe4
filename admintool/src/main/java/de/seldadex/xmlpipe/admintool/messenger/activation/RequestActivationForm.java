package de.seldadex.xmlpipe.admintool.messenger.activation;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

/**
 * Form for request license activation action
 *
 */
public class RequestActivationForm extends XmlPipeForm {

    /**
     * Serialized form version; change it only when the serialized layout of the fields changes.
     */
    private static final long serialVersionUID = -7233558753165833683L;

    /**
     * Activation request text. ShowRequestActivation sets it to the Base64 request, or to empty
     * when no request is offered.
     */
    private String _request;

    /** Activation Request Send Type */
    private String  _sendType = "http";

    /** Determine if the license is currently active. */
    private boolean _isActive;

    /**
     * Set by ShowRequestActivation to true when no license is installed.
     */
    private boolean     _isTrial;

    /** Contact Email CA */
    private String      _caEMail;


    /**
     * @return String
     */
    public String getRequest() {
        return _request;
    }


    /**
     * @param request
     *            The _request to set.
     */
    public void setRequest(String request) {
        this._request = request;
    }


    /**
     * Get Send Type
     *
     * @return send type
     */
    public String getSendType() {
        return _sendType;
    }


    /**
     * Set Send Type
     *
     * @param sendType
     */
    public void setSendType(String sendType) {
        _sendType = sendType;
    }


    /**
     * Get Active Flag.
     *
     * @return active flag
     */
    public boolean getActive() {
        return _isActive;
    }


    /**
     * Set Active Flag.
     *
     * @param isActive
     *            flag value
     */
    public void setActive(boolean isActive) {
        this._isActive = isActive;
    }


    /**
     * @return String
     */
    public String getCaEMail() {
        return this._caEMail;
    }


    /**
     * @param mail
     *            The _caEMail to set.
     */
    public void setCaEMail(String mail) {
        this._caEMail = mail;
    }

    /**
     * @return the filtered Activation Request
     */
    public String getFilteredActReq() {
        // Returns null when no request is set. Each quote, equals sign, LF and CR becomes its
        // percent code, so a="b" becomes a%3D%22b%22. All other characters stay unchanged.
        String req = getRequest();
        if (req != null) {
            // escape quotes, equals signs and line breaks
            req = req.replaceAll("\"", "%22");
            req = req.replaceAll("=", "%3D");
            req = req.replaceAll("\n", "%0A");
            req = req.replaceAll("\r", "%0D");
        }
        return req;
    }


    /**
     * @return _isTrial
     */
    public boolean getTrial() {
        return _isTrial;
    }


    /**
     * @param trial
     *            The _isTrial to set.
     */
    public void setTrial(boolean trial) {
        _isTrial = trial;
    }
}
