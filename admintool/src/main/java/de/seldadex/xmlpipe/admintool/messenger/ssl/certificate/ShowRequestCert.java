/*
 * Prefills a RequestCertForm before the certificate request page is shown. It takes the CA mail
 * address from the messenger configuration, falling back to a fixed address on any exception. It
 * copies data from the current "tomcat" SSL certificate through RequestCertUtility. A country code
 * is set when no certificate could be read, and the extensions flag is always set to true. A
 * NullPointerException during the lookup or the copy forwards to "nossl"; every other outcome
 * forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.messenger.ssl.certificate;

import de.seldadex.xmlpipe.admintool.RequestCertUtility;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.ISSLKeystoreBean;

import java.security.cert.X509Certificate;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Display fields for request certificate form. Fill in data from existing installation.
 *
 */
public class ShowRequestCert extends XmlPipeAction {

	private ISSLKeystoreBean _keystoreBean;
    private IMessengerConfig messengerConfig;
	private RequestCertUtility _requestCertUtility;
	/**
	 * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
	 *      org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
	 *      javax.servlet.http.HttpServletResponse)
	 */
	public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm, 
			HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {

		super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
		
	    RequestCertForm form = (RequestCertForm)actionForm;
	    
	    try {
	    	form.setCaEMail(messengerConfig.getCertificateRequestEmail());
	    } catch (Exception e) {
	    	form.setCaEMail("info@vendor.example");
	    }
	    
	    X509Certificate cert = null;
	    try {
	    	cert = _keystoreBean.getSslCertificate( ShowCertificate.SSL_TOMCAT_CERT_ALIAS );
	    	// Because filling happens inside the same try block, a NullPointerException thrown
	    	// while copying also leads to "nossl".
	    	_requestCertUtility.fillRequestCetBean(cert, form);
	    	
	    } catch (NullPointerException npe) {
	        addError(getMessage(_messages_for_jsp_pmr, "no_connector_with_ssl"));
			return actionMapping.findForward("nossl");
	    } catch (Exception e) {
	        // Any other failure is handled as "no certificate": no error is shown and the form
	        // gets the default country below.
	        cert = null;
	    }

	    if (cert == null) {
		    // This runs only when no certificate was obtained or copying it failed.
		    form.setC(getCountryCodeForCert());
	    }
	    
	    // This overrides any previous value each time the form is shown.
	    form.setExtensions(true);
	    
		return actionMapping.findForward( "all" );
	}

	/**
	 * Spring bean setter.
	 * 
	 * @param keystoreBean
	 */
	public void setKeystore(ISSLKeystoreBean keystoreBean) {
		_keystoreBean = keystoreBean;
	}

    /**
     * Spring bean setter.
     * 
     * @param messengerConfig
     */
    public void setMessengerConfig(IMessengerConfig messengerConfig) {
        this.messengerConfig = messengerConfig;
    }

    /**
     * Spring bean setter.
     * 
     * @param requestCertUtility
     */
	public void setRequestCertUtility(RequestCertUtility requestCertUtility) {
		this._requestCertUtility = requestCertUtility;
	}

}
