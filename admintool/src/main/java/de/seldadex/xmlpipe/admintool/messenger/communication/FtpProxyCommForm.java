package de.seldadex.xmlpipe.admintool.messenger.communication;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;

/**
 * Form for FTP proxy settings. The port is held as text and checked in validate.
 */
public class FtpProxyCommForm extends XmlPipeForm {
    private static final long serialVersionUID = 2454593235982577005L;

    private String _ftpProxyIP;

    private String _ftpProxyPort;

    private String _ftpProxyUser;
    /**
     * When filled by ShowFtpProxyCommConfig this holds a mask or empty, never the stored password.
     */
    private String _ftpProxyPassword;

    /**
     * @return host
     */
    public String getFtpProxyIP() {
        return _ftpProxyIP;
    }


    /**
     * @param ftpProxyIP
     *            The host to set.
     */
    public void setFtpProxyIP(String ftpProxyIP) {
        _ftpProxyIP = ftpProxyIP;
    }


    /**
     * @return port
     */
    public String getFtpProxyPort() {
        return _ftpProxyPort;
    }


    /**
     * @param ftpProxyPort
     *            The port to set.
     */
    public void setFtpProxyPort(String ftpProxyPort) {
        _ftpProxyPort = ftpProxyPort;
    }

       
    /**
     * @return user
     */
    public String getFtpProxyUser() {
        return _ftpProxyUser;
    }


    /**
     * @param ftpProxyUser
     *            The user to set.
     */
    public void setFtpProxyUser(String ftpProxyUser) {
        _ftpProxyUser = ftpProxyUser;
    }


    /**
     * @return password
     */
    public String getFtpProxyPassword() {
        return _ftpProxyPassword;
    }


    /**
     * @param ftpProxyPassword
     *            The password to set.
     */
    public void setFtpProxyPassword(String ftpProxyPassword) {
        _ftpProxyPassword = ftpProxyPassword;
    }

    
    /**
     * @see org.apache.struts.action.ActionForm#validate(org.apache.struts.action.ActionMapping,
     *      javax.servlet.http.HttpServletRequest)
     */
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

    	// An empty or null port becomes 3128. Otherwise it must be a number from 0 to 65535, so 0
    	// passes.
    	super.validate(mapping, request);
    	
    	// port is required field...
        if (_ftpProxyPort == null || _ftpProxyPort.length() == 0){   

            // set default value
            _ftpProxyPort = "3128";
        }else {
            this.checkNumber("port", _ftpProxyPort, 0, 65535);
        }	
      
    	return getErrors();
    }
}
