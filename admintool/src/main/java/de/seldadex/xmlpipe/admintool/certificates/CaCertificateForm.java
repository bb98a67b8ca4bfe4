/*
 * Form bean for a CA certificate page: it carries the certificate rows shown as CertificateBean
 * entries, a CA type, page display settings and the serial number chosen for deletion. It adds no
 * validation of its own, so validation, error collection and localization come from XmlPipeForm.
 */
package de.seldadex.xmlpipe.admintool.certificates;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

import java.util.List;

public class CaCertificateForm extends XmlPipeForm
{
	private static final long serialVersionUID = 3957610246576504015L;

	/**
	 * Rows for the page; the list is stored and returned as given.
	 */
	private List<CertificateBean> _certificates;

	private String _caType;

	private boolean _fullPage;

	private String _pageTitle;
	
	private String _certSerialNum2Delete; // serial number of cert to delete

	public String getCaType()
	{
		return _caType;
	}

	public void setCaType(String caType)
	{
		_caType = caType;
	}

	public List<CertificateBean> getCertificates()
	{
		return _certificates;
	}

	public void setCertificates(List<CertificateBean> certificates)
	{
		_certificates = certificates;
	}

	public boolean isFullPage()
	{
		return _fullPage;
	}

	public void setFullPage(boolean fullPage)
	{
		_fullPage = fullPage;
	}

	public String getPageTitle()
	{
		return _pageTitle;
	}

	public void setPageTitle(String pageTitle)
	{
		this._pageTitle = pageTitle;
	}

	public String getCertSerialNum2Delete()
	{
		return _certSerialNum2Delete;
	}

	public void setCertSerialNum2Delete(String certSerialNum2Delete)
	{
		_certSerialNum2Delete = certSerialNum2Delete;
	}
}
