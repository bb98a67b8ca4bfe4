package de.seldadex.xmlpipe.admintool.messenger.communication;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * Form for common communication configuration action
 *
 */
public class CommonCommForm extends XmlPipeForm
{
    private static final long serialVersionUID = -5877795582980269274L;

    /**
     * Matches any character other than letters, digits, hyphen, underscore and dot. One match is
     * enough to reject the domain.
     */
    private static final Pattern NOT_ALLOWED_DOMAIN_CHARACTERS = Pattern.compile("[^a-z0-9A-Z\\-_.]");
    
    private String _retries;
    
    private String _interval;
    
    private String _messageIdDomain;
    
    /** Flag if SSL Certificate Chain check should be done <b>is_ssl_certificate_check</b>. */
    private boolean _sslCertificateCheck;
    
    /** Loopback flag */
    private boolean _loopback;

    /** Flag to requeue failed messages */
    private boolean _requeueFailedMessages;

    /** Flag to ping all partners */
    private boolean _pingall;
    /**
     * Kept as text. ShowCommonCommConfig shows a stored 0 as empty, and validation then turns
     * empty into 5.
     */
    private String  _pingallInterval;
    

    /**
     * @return domain
     */
    public String getMessageIdDomain()
    {
        return _messageIdDomain;
    }
    
    
    /**
     * @param messageIdDomain message id domain
     */
    public void setMessageIdDomain(String messageIdDomain)
    {
        // Trimmed, so surrounding blanks neither count as content nor fail the character check.
        // Null stays null.
        _messageIdDomain = (messageIdDomain != null) ? messageIdDomain.trim() : null;
    }
    
    
    /**
     * @return retry count
     */
    public String getRetries()
    {
        return _retries;
    }
    
    
    /**
     * @param retries Transmission retry count value
     */
    public void setRetries(String retries)
    {
        _retries = (retries != null) ? retries.trim() : null;
    }
    
    
    /**
     * @return retry interval
     */
    public String getInterval()
    {
        return _interval;
    }
    
    
    /**
     * @param interval retry interval
     */
    public void setInterval(String interval) {
        _interval = (interval != null) ? interval.trim() : null;
    }
    
    
    /**
     * @return ssl certificate check
     */
    public boolean isSslCertificateCheck() {
        return _sslCertificateCheck;
    }

    /**
     * @param certCheck
     *            The SSL Certificate Chain Check flag.
     */
    public void setSslCertificateCheck(boolean certCheck) {
        this._sslCertificateCheck = certCheck;
    }
    
    /**
     * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
        // Empty fields get defaults instead of errors: retries 0, retry interval 5, ping-all
        // interval 5. Non-empty values are checked against each lower bound and Integer.MAX_VALUE,
        // so a retry interval of 3 falls below 5.
        super.validate(mapping, request);

        // _retries is a required field ...
        if (_retries == null || _retries.length() == 0) {
            // set default value
            _retries = "0";
        } else {
            checkNumber("retries", _retries, 0, Integer.MAX_VALUE);
        }

        // _interval is a required field ...
        if (_interval == null || _interval.length() == 0) {
            // set default value
            _interval = "5";
        } else {
            checkNumber("retry.interval", _interval, 5, Integer.MAX_VALUE);
        }

        // _pingallInterval is a required field ...
        if (_pingallInterval == null || _pingallInterval.length() == 0) {
            // set default value
            _pingallInterval = "5";
        } else {
            // The lower bound here is 1, while the default for an empty value is 5.
            checkNumber("pingall.interval", _pingallInterval, 1, Integer.MAX_VALUE);
        }

        // The domain also gets a character check, so "my domain" fails on the inner blank.
        checkStringIfNotEmpty("message_id_domain", _messageIdDomain);
        Matcher m = NOT_ALLOWED_DOMAIN_CHARACTERS.matcher(_messageIdDomain != null ? _messageIdDomain : "");
        if (m.find()) {
            addError(getLocalizedLabel("message_id_domain"),
                            getMessage(_messages_for_jsp_pmr, "communication.id_domain.invalid_characters"));
        }
        
        
        // Errors collected by the base validation, checkNumber and addError are returned together.
        return getErrors();
    }


    /**
     * @return loopback
     */
    public boolean isLoopback()
    {
        return _loopback;
    }


    /**
     * @param loopback loopback
     */
    public void setLoopback(boolean loopback)
    {
        this._loopback = loopback;
    }


    /**
     * @return requeueFailedMessages
     */
    public boolean isRequeueFailedMessages()
    {
        return _requeueFailedMessages;
    }


    /**
     * @param requeueFailedMessages
     *            requeueFailedMessages
     */
    public void setRequeueFailedMessages(boolean requeueFailedMessages)
    {
        this._requeueFailedMessages = requeueFailedMessages;
    }


    /**
     * @return the pingall
     */
    public boolean isPingall()
    {
        return _pingall;
    }


    /**
     * @param pingall the pingall to set
     */
    public void setPingall(boolean pingall)
    {
        this._pingall = pingall;
    }


    /**
     * @return the pingallInterval
     */
    public String getPingallInterval()
    {
        return _pingallInterval;
    }


    /**
     * @param pingallInterval the pingallInterval to set
     */
    public void setPingallInterval(String pingallInterval)
    {
        // Unlike the other text setters, this value is stored without trimming.
        this._pingallInterval = pingallInterval;
    }
}
