/*
 * Holds the request data for installing a partner certificate from one of three sources: an LDAP
 * entry, pasted base64 text or one or two uploaded files. Struts fills the fields through the
 * setters, and validate then checks only the fields that the chosen source needs, collecting
 * errors through the base form. The install action reads the same flags in the same order (LDAP
 * first, then base64, then upload) to decide how to load the certificate.
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.io.LineNumberReader;
import java.io.StringReader;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

/**
 * The Struts-Form associated with the certificate installation action.
 **/
public class InstallPipelineCertificateForm extends XmlPipeForm  {
	private static final long serialVersionUID = 3174033348303218730L;
	private static final String LINE_BREAK = "\r\n";

	// encoded certificate form file
    private FormFile _uploadFile;
    // optional second file
    private FormFile _uploadFile2;

    private String _localID;
    private boolean _ldap;

    // base64 encoded certificate
    private boolean _base64;
    private String _cert;
    
    private String _password;
    
    private String _host;
    /**
     * With the default port flag set, the action still parses "389" to connect but stores a null
     * port for the partner.
     */
    private boolean _portDefault = true;
    private String _port="389";
    
    private String _entryDN;
    /**
     * With the default attribute flag set, the action passes a null attribute name to the LDAP
     * loader instead of "userCertificate".
     */
    private boolean _attributeDefault = true;
    private String _attributeName="userCertificate";
    
    public InstallPipelineCertificateForm() {
		super();
	}
    
    public String getLocalID() {
		return _localID;
	}

	public void setLocalID(String localID) {
		// Null stays null; otherwise surrounding blanks are removed, so " ABC " is looked up as
		// "ABC".
		_localID = localID != null ? localID.trim() : null;
	}

	public String getPassword() {
		return _password;
	}

	public void setPassword(String password) {
		_password = password != null ? password.trim() : null;
	}

	/**
	 * Integer.parseInt throws NumberFormatException for non-numeric text, so validate calls this
	 * only after checkNumber has returned true.
	 */
	public int getPort_int() {
		return Integer.parseInt(getPort());
	}
	
    @Override
	public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {
    	super.validate(mapping, request);
    	if (_ldap) {
    		if (_host == null || _host.trim().length() == 0) {
    			addError(getMessage(_label_pmr, "ldap.host"), getMessage(_messages_for_jsp_pmr, "ldap.missing.host"));
    		}
			// The range check runs only for a custom port, so "0" and "70000" are rejected while
			// "65535" passes.
			if (!_portDefault && checkNumber("port", getPort())) {
				if (getPort_int()<1 || getPort_int()>65535) {
	    			addError(getMessage(_label_pmr, "ldap.port"), getMessage(_messages_for_jsp_pmr,"ldap.wrong.port"));
				}
			}
    		if (_entryDN == null || _entryDN.trim().length() == 0) {
    			addError(getMessage(_label_pmr, "ldap.entry.dn"), getMessage(_messages_for_jsp_pmr, "ldap.missing.entry.dn"));
    		}
    		if (!_attributeDefault) {
    			if (_attributeName == null || _attributeName.trim().length() == 0) {
    				addError(getMessage(_label_pmr, "ldap.attr"), getMessage(_messages_for_jsp_pmr, "ldap.missing.attr"));
                }
    		}
    		
    	} else {
    		if (_base64) {
    	        // Because setCert drops blank lines, a paste of only spaces and newlines is stored
    	        // as "" and reported as missing here.
    	        if (_cert == null || _cert.length() == 0) {
    	        	addError(getMessage(_label_pmr, "certificate"), getMessage(_messages_for_jsp_pmr, "paste.certificate.in.input.field"));
    	        }				
    		} else {
    			// An empty file name counts as no file being chosen.
    			if (_uploadFile == null || _uploadFile.getFileName().length()  == 0) {
    				addError(getMessage(_label_pmr, "file"), getMessage(_messages_for_jsp_pmr, "missing.cert.file"));
    			}
    		}
    		// The local ID and password are checked only in this non-LDAP branch.
    		if (_localID == null || _localID.length() == 0) {
    			addError(getMessage(_label_pmr, "local.id"), getMessage(_messages_for_jsp_pmr, "missing.local.id"));
    		}
            if (_password == null || _password.length() == 0) {
            	addError(getMessage(_label_pmr, "password"), getMessage(_messages_for_jsp_pmr, "to.install.own.certificate.password.required"));
            }
    	}
    	// Returns every error added above, or none when all checks pass.
    	return getErrors();
    }
    
	public FormFile getUploadFile() {
		return _uploadFile;
	}

	public void setUploadFile(FormFile uploadFile) {
		_uploadFile = uploadFile;
	}

	public FormFile getUploadFile2() {
		return _uploadFile2;
	}

	public void setUploadFile2(FormFile uploadFile2) {
		_uploadFile2 = uploadFile2;
	}

	public String getCert() {
		return _cert;
	}

	public void setCert(String cert) {
		// Trim every line, drop empty lines and join them with CR+LF
        LineNumberReader lr = new LineNumberReader(new StringReader(cert));
        String line = null;
        try {
        	StringBuffer newCert = new StringBuffer();
            // Example: "  LINE1 \n\n LINE2" becomes "LINE1\r\nLINE2\r\n", always ending in CR+LF
            // after the last kept line.
            while ((line = lr.readLine()) != null) {
            	line = line.trim();
            	if (line.length() != 0) {
                	newCert.append(line);
                	newCert.append(LINE_BREAK);
            	}
            }
            _cert = newCert.toString();
        } catch (Exception e) {
            // Any failure while reading leaves an empty certificate, which validate then reports
            // for a base64 upload.
            _cert ="";
        }
	}	
	
	public boolean getBase64() {
		return _base64;
	}

	public void setBase64(boolean base64) {
		_base64 = base64;
	}

	public boolean getLdap() {
		return _ldap;
	}

	public void setLdap(boolean ldap) {
		_ldap = ldap;
	}

	public boolean getAttributeDefault() {
		return _attributeDefault;
	}

	public void setAttributeDefault(boolean attributeDefault) {
		_attributeDefault = attributeDefault;
	}

	public String getAttributeName() {
		return _attributeName;
	}

	public void setAttributeName(String attributeName) {
		_attributeName = attributeName;
	}

	public String getEntryDN() {
		return _entryDN;
	}

	public void setEntryDN(String entryDN) {
		_entryDN = entryDN;
	}

	public String getHost() {
		return _host;
	}

	public void setHost(String host) {
		_host = host;
	}

	public String getPort() {
		return _port;
	}

	public void setPort(String port) {
		_port = port;
	}

	public boolean getPortDefault() {
		return _portDefault;
	}

	public void setPortDefault(boolean portDefault) {
		_portDefault = portDefault;
	}

}
