package de.seldadex.xmlpipe.admintool.messenger.communication;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * Form for HTTP proxy configuration action
 *
 */
public class HttpProxyCommForm extends XmlPipeForm {
    private static final long serialVersionUID = -9068364104926132159L;

    private String _proxyIP;

    private String _proxyPort;

    private String _user;
    /**
     * When filled by ShowHttpProxyCommConfig this holds a mask or empty, never the stored
     * password.
     */
    private String _passwd;
    private String _domain;

    /**
     * Entries joined by a comma and a newline, as built by ShowHttpProxyCommConfig. Stored without
     * trimming.
     */
    private String _bypassProxyFor;

    /**
     * ShowHttpProxyCommConfig sets this to false when the listener properties cannot be read.
     */
    private boolean _listenerProxyEnabled;

    /**
     * @return _proxyIP
     */
    public String getProxyIP() {
        return _proxyIP;
    }


    /**
     * @param proxyIP
     *            The _proxyIP to set.
     */
    public void setProxyIP(String proxyIP) {
        // Every text setter except setBypassProxyFor trims its value. Null stays null, and
        // validate treats null and empty the same way.
        _proxyIP = (proxyIP != null) ? proxyIP.trim(): null;
    }


    /**
     * @return port
     */
    public String getProxyPort() {
        return _proxyPort;
    }


    /**
     * @param proxyPort
     *            The port to set.
     */
    public void setProxyPort(String proxyPort) {
        _proxyPort = (proxyPort != null) ? proxyPort.trim(): null;
    }

    
    /**
     * @return user
     */
    public String getUser() {
        return _user;
    }


    /**
     * @param user
     *            The user to set.
     */
    public void setUser(String user) {
        _user = (user != null) ? user.trim(): null;
    }


    /**
     * @return password
     */
    public String getPassword() {
        return _passwd;
    }


    /**
     * @param password
     *            The password to set.
     */
    public void setPassword(String password) {
        _passwd = (password != null) ? password.trim(): null;
    }

    
    /**
     * @return domain
     */
    public String getDomain() {
        return _domain;
    }


    /**
     * @param domain
     *            The domain to set.
     */
    public void setDomain(String domain) {
        _domain = (domain != null) ? domain.trim(): null;
    }

    
    /**
     * @return bypassProxyFor
     */
    public String getBypassProxyFor() {
        return _bypassProxyFor;
    }


    /**
     * @param bypassProxyFor
     *            The bypassProxyFor to set.
     */
    public void setBypassProxyFor(String bypassProxyFor) {
        _bypassProxyFor = bypassProxyFor;
    }


    /**
     * @return _listenerProxyEnabled
     */
    public boolean isListenerProxyEnabled() {
        return _listenerProxyEnabled;
    }


    /**
     * @param listenerProxyEnabled
     *            The _listenerProxyEnabled to set.
     */
    public void setListenerProxyEnabled(boolean listenerProxyEnabled) {
        _listenerProxyEnabled = listenerProxyEnabled;
    }


    /**
     * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

    	// Same rule as the FTP proxy form. An empty port becomes 3128, and a given port must be 0
    	// to 65535, so 0 passes.
    	super.validate(mapping, request);
    	
    	// port is required field...
        if (_proxyPort == null || _proxyPort.length() == 0){   

            // set default value
            _proxyPort = "3128";
        }else {
            this.checkNumber("port", _proxyPort, 0, 65535);
        }	
      
    	return getErrors();
    }
}
