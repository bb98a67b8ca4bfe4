/*
 * Fills a ShowInstallCertForm with the details of the SSL server certificate stored under the
 * alias "tomcat" and forwards to "all". The keystore, CertificateUtility and Certificate helpers
 * are injected through the setters below and must be set before execute runs. The form fields are
 * blanked first, so every early error return shows empty values rather than data from an earlier
 * request. A NullPointerException from the keystore lookup forwards to "nossl". Any other lookup
 * failure, a missing certificate or an encoding failure adds an error and forwards to "all".
 */
package de.seldadex.xmlpipe.admintool.messenger.ssl.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.ISSLKeystoreBean;
import de.seldadex.xmlpipe.security.Certificate;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Show the data of the server certificate for SSL connections.
 */
public class ShowCertificate extends XmlPipeAction {

    // Key to a HttpSession attribute
    private static final String SESSION_ATTR_DISPLAYNAME = "displayName";
    /**
     * Protected so that ShowRequestCert reads the same keystore entry.
     */
    protected static final String SSL_TOMCAT_CERT_ALIAS = "tomcat";

    private ISSLKeystoreBean _keystoreBean;
    private CertificateUtility _certificateUtility;
    private Certificate _certificate;
	
    /**
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse) throws Exception {
    	super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);
         // The action mapping must supply a ShowInstallCertForm, or this cast throws a
         // ClassCastException before anything is shown.
         ShowInstallCertForm form = (ShowInstallCertForm) actionForm;

        // clear the display name in the session
        httpServletRequest.getSession().setAttribute(SESSION_ATTR_DISPLAYNAME, "");
        
        // initialize values first
		form.setIssuer("");
		form.setSubject("");
		form.setValidFrom("");
		form.setValidTo("");
		form.setCert("");
		form.setSerialNum("");
		form.setSerialNumHex("");
        form.setKeyPairInfo("");
        // The password is cleared to null here, whereas ShowExportCertificate clears it to an
        // empty string.
        form.setPassword(null);

		X509Certificate cert = null;
		try {
			cert = _keystoreBean.getSslCertificate( SSL_TOMCAT_CERT_ALIAS );
		} catch (NullPointerException ne) {
			// A NullPointerException from the lookup is reported as "no SSL connector" and routed
			// to the separate "nossl" page rather than "all".
			addError(getMessage(_messages_for_jsp_pmr, "no_connector_with_ssl"));
			return actionMapping.findForward("nossl");
		} catch (Exception e) {
			addError(e);
			return actionMapping.findForward("all");
		}
		// A lookup that succeeds but finds no entry returns null; this is reported as "no
		// certificate installed".
		if (cert == null) {
			addError(getMessage(_messages_for_jsp_pmr, "no.certificate.for.ssl.installed"));
			return actionMapping.findForward("all");
		}
		
		// The pattern gives an abbreviated month, two spaces before the time, and a zone name, in
		// the JVM's default locale and time zone.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd  HH:mm:ss z");
	    form.setIssuer(cert.getIssuerX500Principal().toString());
	    form.setSerialNum(cert.getSerialNumber().toString());
	    form.setSerialNumHex(_certificateUtility.serialNr2String(cert.getSerialNumber()));
	    form.setSubject(cert.getSubjectX500Principal().toString());
	    form.setValidFrom(df.format(cert.getNotBefore()));
	    form.setValidTo(df.format(cert.getNotAfter()));
	    // Only the expiry date is compared with now, so a certificate whose start date is still in
	    // the future is also flagged valid.
	    form.setValid(cert.getNotAfter().after(new Date()));
        form.setKeyPairInfo(_certificateUtility.getKeyAlgorithmInfo(cert));

        try {
			// All the other fields are already filled, so if encoding fails the page still shows
			// them together with the error.
			form.setCert(_certificate.certificateBase64Encoded(cert));
		} catch (Exception e) {
			addError(e);
			return actionMapping.findForward("all");
		}

        return actionMapping.findForward("all");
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
     * @param certificateUtility
     */
    public void setCertificateUtility(CertificateUtility certificateUtility) {
        _certificateUtility = certificateUtility;
    }

    /**
     * Spring bean setter.
     * 
     * @param certificate
     */
    public void setCertificate(Certificate certificate) {
        _certificate = certificate;
    }

}
