/*
 * Struts form for the registry connection settings: URL, credentials, download interval and the
 * flags for automatic partner and agreement updates, partner creation and cleanup. validate runs
 * the base checks and then the field checks, and all of them add to one shared error list, which
 * it returns. The URL is validated only when the registry URL is to be overwritten. The interval
 * is bounded more tightly only when automatic partner updates are on.
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionErrors;
import org.apache.struts.action.ActionMapping;


public class RegistryConfigForm extends XmlPipeForm {

    private static final long serialVersionUID = 6990142804565646217L;

    private boolean _automaticPartnerUpdateEnabled = false;
    /**
     * Kept as a String so non-numeric input can reach validate and be reported, rather than
     * failing during binding.
     */
    private String _downloadInterval = "1";
    
    private String _url;
    private String _username;
    private String _password;
    private boolean _automaticAgreementUpdateEnabled;
    private boolean _overwriteRegistryURL;

    private boolean _partnerCreation;
    private boolean _partnerCleanUp;
    

    public boolean isAutomaticPartnerUpdateEnabled() {
        return _automaticPartnerUpdateEnabled;
    }

    public void setAutomaticPartnerUpdateEnabled(boolean automaticPartnerUpdateEnabled) {
        this._automaticPartnerUpdateEnabled = automaticPartnerUpdateEnabled;
    }

    public boolean isAutomaticAgreementUpdateEnabled() {
        return _automaticAgreementUpdateEnabled;
    }
    
    public boolean isOverwriteRegistryURL() {
		return _overwriteRegistryURL;
	}

	public void setOverwriteRegistryURL(boolean overwriteRegistryURL) {
		this._overwriteRegistryURL = overwriteRegistryURL;
	}


	public void setAutomaticAgreementUpdateEnabled(boolean automaticAgreementUpdateEnabled) {
        this._automaticAgreementUpdateEnabled = automaticAgreementUpdateEnabled;
    }

    public String getDownloadInterval() {
        return _downloadInterval;
    }

    public void setDownloadInterval(String downloadInterval) {
        this._downloadInterval = downloadInterval;
    }

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        // URL, username and password are trimmed on binding, so surrounding whitespace never
        // reaches validation or storage.
        _url = url != null ? url.trim() : null;
    }

    public String getUsername() {
        return _username;
    }

    public void setUsername(String username) {
        this._username = username != null ? username.trim() : null;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        this._password = password != null ? password.trim() : null;
    }
    
    public boolean isPartnerCreation() {
		return _partnerCreation;
	}

	public void setPartnerCreation(boolean partnerCreation) {
		this._partnerCreation = partnerCreation;
	}

	public boolean isPartnerCleanUp() {
		return _partnerCleanUp;
	}

	public void setPartnerCleanUp(boolean partnerCleanUp) {
		this._partnerCleanUp = partnerCleanUp;
	}
  

    @Override
    public ActionErrors validate(ActionMapping mapping, HttpServletRequest request) {

        // Base validation runs first; the checks below add to the same collection that getErrors
        // returns.
        super.validate(mapping, request);
        if (isOverwriteRegistryURL() ) {
            
        	checkURL(getMessage(_applicationResources, "registryConf.url"), getUrl());        	
        }
        
        // Username and password go through checkStringIfNotEmpty with localized labels, so the
        // messages name each field.
        checkStringIfNotEmpty(getMessage(_applicationResources, "registryConf.username"), getUsername());
        checkStringIfNotEmpty(getMessage(_applicationResources, "registryConf.password"), getPassword());
        // This first range check uses the literal label "interval" and allows 0 up to
        // Integer.MAX_VALUE.
        checkNumber("interval", getDownloadInterval(), 0, Integer.MAX_VALUE);

        // A second check with a minimum of 1 applies only when automatic partner updates are
        // enabled, so an interval of 0 passes when they are off.
        if (isAutomaticPartnerUpdateEnabled()) {
            checkNumber(getMessage(_applicationResources, "registryConf.downloadInterval"),
                        getDownloadInterval(), 1, -1);
        }
        return getErrors();
    }


}
