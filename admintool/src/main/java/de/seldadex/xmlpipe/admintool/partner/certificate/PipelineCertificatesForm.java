/*
 * Form bean for displaying a partner's installed certificates, together with the partner's local
 * ID, whether the partner is local and the ID of its default certificate.
 */
package de.seldadex.xmlpipe.admintool.partner.certificate;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.admintool.certificates.CertificateBean;

import java.util.ArrayList;
import java.util.List;

public class PipelineCertificatesForm extends XmlPipeForm {
	private static final long serialVersionUID = 6672363757202102930L;

	/**
	 * Starts as an empty list rather than null, so the list can be iterated before setCertificates
	 * is called.
	 */
	private List<CertificateBean> _certificates = new ArrayList<CertificateBean>();
	private String _localId;
	private boolean _localPartner;
	private String _defaultCertificateId;

	
	public PipelineCertificatesForm() {
		super();
	}
	
	public List<CertificateBean> getCertificates() {
		return _certificates;
	}

	/**
	 * Keeps the list that is passed in as is.
	 */
	public void setCertificates(List<CertificateBean> certificates) {
		_certificates = certificates;
	}

	public String getDefaultCertificateId() {
		return _defaultCertificateId;
	}

	public void setDefaultCertificateId(String defaultCertificateId) {
		_defaultCertificateId = defaultCertificateId;
	}

	public String getLocalId() {
		return _localId;
	}

	public void setLocalId(String localId) {
		_localId = localId;
	}

	public boolean isLocalPartner() {
		return _localPartner;
	}

	public void setLocalPartner(boolean localPartner) {
		_localPartner = localPartner;
	}
}
