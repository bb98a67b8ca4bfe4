/*
 * Fills an ExportCertificateForm with the details of the SSL certificate stored under the alias
 * "tomcat" and forwards to "all". Both collaborators arrive through the constructor and are final,
 * so they are fixed for the life of the action. Any exception from the keystore lookup is not
 * caught and propagates out of execute. Unlike ShowCertificate, it sets no validity flag and no
 * encoded certificate text.
 */
package de.seldadex.xmlpipe.admintool.messenger.ssl.certificate;

import de.seldadex.xmlpipe.admintool.listeners.AbstractListenerAction;
import de.seldadex.xmlpipe.config.ISSLKeystoreBean;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Show the server certificate from the SSL keystore for export.
 */
public class ShowExportCertificate extends AbstractListenerAction {

    // Key to a HttpSession attribute
    private static final String SESSION_ATTR_DISPLAYNAME = "displayName";

	private final CertificateUtility _certificateUtility;
    private final ISSLKeystoreBean _sslKeystoreBean;
	
	/**
	 * The constructor only stores its arguments, although it declares Exception.
	 */
	public ShowExportCertificate(CertificateUtility certificateUtility, ISSLKeystoreBean sslKeystoreBean) throws Exception {
        _certificateUtility = certificateUtility;
        _sslKeystoreBean = sslKeystoreBean;
    }
	
    /**
     * @see org.apache.struts.action.Action#execute(org.apache.struts.action.ActionMapping,
     *      org.apache.struts.action.ActionForm, javax.servlet.http.HttpServletRequest,
     *      javax.servlet.http.HttpServletResponse)
     */
    public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {

    	// Runs the common action setup before the session and form are touched.
    	super.execute(mapping, form, request, response);
    	
        // clear the display name in the session
        request.getSession().setAttribute(SESSION_ATTR_DISPLAYNAME, "");
        
        // share bean with jsp
        ExportCertificateForm exportCertificateForm = (ExportCertificateForm)form;
        
        // initialize values first
		exportCertificateForm.setIssuer("");
		exportCertificateForm.setSubject("");
		exportCertificateForm.setValidFrom("");
		exportCertificateForm.setValidTo("");
		exportCertificateForm.setSerialNum("");
		exportCertificateForm.setSerialNumHex("");
		exportCertificateForm.setKeyPairInfo("");
        // The form's password is reset to an empty string on every display.
        exportCertificateForm.setPassword("");
        
        // get the server certificate from the ssl keystore
		X509Certificate x509 = _sslKeystoreBean.getSslCertificate( "tomcat" );
		// A missing certificate is reported with a literal English message instead of a text
		// looked up through getMessage.
		if (x509 == null) {
			addError("No server certificate is installed");
			return mapping.findForward("all");
		}
		else {
			// The same date pattern as ShowCertificate, so both pages show dates in the same form.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd  HH:mm:ss z");
			exportCertificateForm.setIssuer(x509.getIssuerX500Principal().toString());
			exportCertificateForm.setSerialNum(x509.getSerialNumber().toString());
			exportCertificateForm.setSerialNumHex(_certificateUtility.serialNr2String(x509.getSerialNumber()));
            exportCertificateForm.setSubject(x509.getSubjectX500Principal().toString());
			exportCertificateForm.setValidFrom(df.format(x509.getNotBefore()));
            exportCertificateForm.setValidTo(df.format(x509.getNotAfter()));
            // The key algorithm summary comes from the shared CertificateUtility.
            exportCertificateForm.setKeyPairInfo( _certificateUtility.getKeyAlgorithmInfo(x509) );
		}

        // Both the error path and the success path end on the same "all" page.
        return mapping.findForward("all");
    }

}
