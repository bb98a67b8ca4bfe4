/*
 * Struts action that lists the CA certificates of one of four stores, chosen by a caType value,
 * and can delete one of them first. The listener configuration holds "secureserver" and
 * "secureclient", the messenger keystore holds "messenger" and the SSL keystore holds "tomcat".
 * execute takes caType from the request, falling back to the form, and writes it back to the form.
 * When a delete button was pressed, it finds the alias whose certificate has the form's serial
 * number and removes it from the matching store. It then sets the page layout and builds the list
 * again. Three private builders turn each store's entries into CertificateBean rows with identical
 * fields, and an unknown caType yields an empty list.
 */
package de.seldadex.xmlpipe.admintool.certificates;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.ISSLKeystoreBean;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CallalorKeystore;

import java.security.KeyStoreException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ShowCaCertificate extends XmlPipeAction   {
	private final IKeystoreBean _keystore;
	private final ISSLKeystoreBean _sslKeystore;
        private final ListenerConfig _listenerConfig;
        private final CertificateUtility _certificateUtility;


    /**
     * All four collaborators are injected; which of them a request touches depends only on caType.
     */
    public ShowCaCertificate(IKeystoreBean keystore,
                             ISSLKeystoreBean sslKeystore,
                             ListenerConfig listenerConfig,
                             CertificateUtility certificateUtility) {
		_keystore = keystore;
		_sslKeystore = sslKeystore;
                _listenerConfig = listenerConfig;
                _certificateUtility = certificateUtility;
	}


    @Override
    public ActionForward execute(ActionMapping actionMapping,
            ActionForm actionForm,
            HttpServletRequest httpServletRequest,
            HttpServletResponse httpServletResponse) throws Exception {
        super.execute(actionMapping, actionForm, httpServletRequest, httpServletResponse);

        // init puts an empty list on the form first, so the view still gets a list when a later
        // step fails or returns early.
        CaCertificateForm form = (CaCertificateForm) actionForm;
        init(form);

        try {
            String caType = httpServletRequest.getParameter("caType");
            // A request parameter wins over the form's value; writing it back to the form carries
            // the choice into the next request.
            if (caType == null) caType = form.getCaType();
            form.setCaType(caType);

			// An image submit button sends its click position as "name.x"/"name.y", so the mere
			// presence of "delete.x" means the delete button was used.
			final String deleteParam = httpServletRequest.getParameter("delete.x");
			if (deleteParam != null) {
				String certAlias = null;
				// The serial is compared in decimal form, as set by the builders from
				// BigInteger.toString(), and the first matching row supplies the alias.
				final String serialNumber = form.getCertSerialNum2Delete();
				List<CertificateBean> caCerts = getCertificates(caType);
				// The list is null when a listener store has an alias without a readable
				// certificate; certAlias then stays null.
				if (caCerts != null) {
					for (CertificateBean certificateBean : caCerts) {
						if (certificateBean.getSerialNum().equals(serialNumber)) {
							certAlias = certificateBean.getAlias();
							break;
						}
					}
				}
				// the root CA certificate must not be deleted
				if ("1.2.840.113549.1.9.1=#1619696e666f40706f6e746f6e2d636f6e73756c74696e672e6465,cn=callalor root ca,ou=network service,o=callalor consulting gmbh,l=hamburg,c=de".equals(certAlias)) {
					// This alias is kept: an error is shown instead of a deletion and the listing
					// continues.
					addError(getMessage(_messages_for_jsp_pmr, "error.certificate.ca.not_deletable"));
				}
				else {
					// Deletion goes to the store matching caType; the list below is rebuilt
					// afterwards, so the removed row no longer appears.
					deleteCertificate(caType, certAlias);
					setSuccess("The Certificate was successfully deleted.");
				}
			}

			setPageInfo(caType, form);
			List <CertificateBean> caCerts = null;
			// The list is fetched again after the optional deletion, so it reflects the store's
			// current content.
			try {
				caCerts = getCertificates(caType);}
			catch (NullPointerException npe) {
				// A NullPointerException while listing is reported as a missing SSL connector, and
				// the request goes to the "nossl" view instead of "all".
				addError(getMessage(_messages_for_jsp_pmr, "no_connector_with_ssl"));
				return actionMapping.findForward("nossl");
			}
			// A null list means the builder has already added an error, so the empty list from
			// init stays on the form.
			if (caCerts == null) return actionMapping.findForward("all");
            form.setCertificates(caCerts);
        }
        catch (Exception e) {
            // Any other failure, including one from deletion, becomes a page error, and the
            // request still forwards to "all".
            addError(e);
        }

        return actionMapping.findForward("all");
    }


	/**
	 * Same caType dispatch as getCertificates; an unrecognised type deletes nothing.
	 */
	private void deleteCertificate(String caType, String certAlias) throws KeyStoreException, ListenerConfigException {

		if ("secureserver".equals(caType))  _listenerConfig.deleteServerCACertificate(certAlias);
		else if ("secureclient".equals(caType))  _listenerConfig.deleteClientCACertificate(certAlias);
                else if ("messenger".equals(caType)) _keystore.getKeystore().deleteCA(certAlias);
                else if ("tomcat".equals(caType)) _sslKeystore.deleteSslCA(certAlias);

	}

	/**
	 * Listener stores render as a partial page and the messenger store as a full page with its
	 * title; "tomcat" and unknown types leave both settings as they were.
	 */
	private void setPageInfo(String caType, CaCertificateForm form) {
		if ("secureserver".equals(caType) || "secureclient".equals(caType)) {
            form.setFullPage(false);			}
		else if ("messenger".equals(caType)) {
            form.setFullPage(true);
            form.setPageTitle(getMessage(_applicationResources, "side.title.certificates/cacerts"));               			}

	}

	private void init(CaCertificateForm form) {
        form.setCertificates(new ArrayList <CertificateBean>());
		
        
    }

	/**
	 * Returns null only through getListenersCertificates; an unknown caType gives an empty list
	 * rather than null.
	 */
	private List <CertificateBean> getCertificates(String caType) throws ListenerConfigException, KeyStoreException {
		
		if ("secureserver".equals(caType) || "secureclient".equals(caType)) return getListenersCertificates(caType);
		else if ("messenger".equals(caType)) return getCaCertificates(_keystore.getKeystore());
                else if ("tomcat".equals(caType)) return getSslCaCertificates();
                else return new ArrayList <CertificateBean>();

	}

	/**
	 * Reads the server or client alias list from the listener configuration, loads each alias's
	 * raw bytes and parses them with CertificateUtility. A failed load, a failed parse or a null
	 * certificate adds an error naming that alias and returns null, discarding the rows already
	 * built.
	 */
	private List <CertificateBean> getListenersCertificates(String caType) throws ListenerConfigException {
		List <CertificateBean> certs = new ArrayList<CertificateBean>();
		// Starts empty so that a caType other than the two listener types runs the loop zero
		// times.
		List <String> caAliases = new ArrayList<String>();
		if ("secureserver".equals(caType)) {caAliases = _listenerConfig.listServerCACertificates();}
		else if ("secureclient".equals(caType)) {caAliases = _listenerConfig.listClientCACertificates();}
		String tempAlias = null;
		for (int i = 0; i < caAliases.size(); i++) {
			tempAlias = caAliases.get(i);
			X509Certificate cert = null;
			byte[] certBytes = null;
			try {
				if ("secureserver".equals(caType)) {certBytes = _listenerConfig.getServerCACertificate(tempAlias).getCertificate();}
				else if ("secureclient".equals(caType)) {certBytes = _listenerConfig.getClientCACertificate(tempAlias).getCertificate();}
				cert = _certificateUtility.getX509Certificate(certBytes);
			}
			catch (Exception e) {
				addError("No certificate is installed for the Alias: '" + tempAlias + "'");
				return null;
			}
			if (cert == null) {
				addError("No certificate is installed for the Alias: '" + tempAlias + "'");
				return null;
			}		

			// The pattern gives year, abbreviated month name and day, then two spaces, time and
			// time zone; a new formatter is created for each row.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd  HH:mm:ss z");
		
	        CertificateBean certBean = new CertificateBean();
	        certBean.setKeyPairInfo(_certificateUtility.getKeyAlgorithmInfo(cert));
	        certBean.setIssuer(cert.getIssuerX500Principal().toString());
	        certBean.setSerialNum(cert.getSerialNumber().toString());
	        certBean.setSerialNumHex(_certificateUtility.serialNr2String(cert.getSerialNumber()));
	        certBean.setSubject(cert.getSubjectX500Principal().toString());
	        certBean.setValidFrom(df.format(cert.getNotBefore()));
	        certBean.setValidTo(df.format(cert.getNotAfter()));
	        // Valid only means "not yet expired" at request time; the notBefore date is not
	        // checked.
	        certBean.setValid(cert.getNotAfter().after(new Date()));
			// Storing the alias lets execute map a serial number back to the entry to delete.
			certBean.setAlias(tempAlias);
	        certs.add(certBean);
		}
		return certs;
	}
	/**
	 * Builds rows from every CA entry id of the given keystore, with the same fields and date
	 * pattern as the listener rows.
	 */
	private List <CertificateBean> getCaCertificates(CallalorKeystore keystore) throws KeyStoreException {
		List <CertificateBean> certs = new ArrayList<CertificateBean>();

        for (Enumeration <String> certIds = keystore.caCertificateIds(); certIds.hasMoreElements();) {
            String certId = certIds.nextElement();
            X509Certificate cert = keystore.getCA(certId);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd  HH:mm:ss z");
	        CertificateBean certBean = new CertificateBean();
	        certBean.setKeyPairInfo(_certificateUtility.getKeyAlgorithmInfo(cert));
	        certBean.setIssuer(cert.getIssuerX500Principal().toString());
	        certBean.setSerialNum(cert.getSerialNumber().toString());
	        certBean.setSerialNumHex(_certificateUtility.serialNr2String(cert.getSerialNumber()));
	        certBean.setSubject(cert.getSubjectX500Principal().toString());
	        certBean.setValidFrom(df.format(cert.getNotBefore()));
	        certBean.setValidTo(df.format(cert.getNotAfter()));
	        certBean.setValid(cert.getNotAfter().after(new Date()));
			certBean.setAlias(certId);
	        certs.add(certBean);
        }					
		return certs;
	}
	/**
	 * Same row building as getCaCertificates, reading aliases and certificates from the SSL
	 * keystore.
	 */
	private List <CertificateBean> getSslCaCertificates() throws KeyStoreException {
		List <CertificateBean> certs = new ArrayList<CertificateBean>();

        for (Enumeration <String> certIds = _sslKeystore.getSslAliases(); certIds.hasMoreElements();) {
            String certId = certIds.nextElement();
            X509Certificate cert = _sslKeystore.getSslCA(certId);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MMM-dd  HH:mm:ss z");
	        CertificateBean certBean = new CertificateBean();
	        certBean.setKeyPairInfo(_certificateUtility.getKeyAlgorithmInfo(cert));
	        certBean.setIssuer(cert.getIssuerX500Principal().toString());
	        certBean.setSerialNum(cert.getSerialNumber().toString());
	        certBean.setSerialNumHex(_certificateUtility.serialNr2String(cert.getSerialNumber()));
	        certBean.setSubject(cert.getSubjectX500Principal().toString());
	        certBean.setValidFrom(df.format(cert.getNotBefore()));
	        certBean.setValidTo(df.format(cert.getNotAfter()));
	        certBean.setValid(cert.getNotAfter().after(new Date()));
			certBean.setAlias(certId);
	        certs.add(certBean);
        }					
		return certs;
	}
}
