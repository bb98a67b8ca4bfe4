/*
 * Plain holder for one certificate's display strings plus its validity and default flags. Two
 * getters build display text from the stored fields: getHtmlSerialNum pairs the hex and plain
 * serial numbers, and getDisplayName joins common name, serial and key pair info.
 */
package de.seldadex.xmlpipe.admintool.certificates;

public class CertificateBean
{
	private String _subject;

	private String _issuer;

	private String _validFrom;

	private String _validTo;

	private String _serialNum;
	
	private String _serialNumHex;

	private String _alias;

	private String keyPairInfo;

	private String _commonName;

	private String _certId;
				
	private boolean _valid;
	
	//Holds the info if this certificate is the default certificate
	private boolean isDefaultCert;

	public boolean isDefaultCert() {
		return isDefaultCert;
	}

	public void setDefaultCert(boolean defaultCert) {
		isDefaultCert = defaultCert;
	}

	public String getIssuer()
	{
		return _issuer;
	}

	public void setIssuer(String issuer)
	{
		_issuer = issuer;
	}

	public String getSerialNum()
	{
		return _serialNum;
	}

	public void setSerialNum(String serialNum)
	{
		_serialNum = serialNum;
	}

	public String getSubject()
	{
		return _subject;
	}

	public void setSubject(String subject)
	{
		_subject = subject;
	}

	public boolean isValid()
	{
		return _valid;
	}

	public void setValid(boolean valid)
	{
		_valid = valid;
	}

	public String getValidFrom()
	{
		return _validFrom;
	}

	public void setValidFrom(String validFrom)
	{
		_validFrom = validFrom;
	}

	public String getValidTo()
	{
		return _validTo;
	}

	public void setValidTo(String validTo)
	{
		_validTo = validTo;
	}

	public String getAlias()
	{
		return _alias;
	}

	public void setAlias(String alias)
	{
		_alias = alias;
	}
	
	public String getSerialNumHex()
	{
		return _serialNumHex;
	}
	
	/*
	 * Returns the hex serial number combined with the original serial number in parentheses.
	 */
	public String getHtmlSerialNum() {
		String serialNum = getSerialNum();
		// Example: hex "0A" with serial "10" gives "0A (10)"; a blank serial gives an empty
		// string, whatever the hex value is.
		if (serialNum == null || serialNum.trim().equals("")) {
			return "";
		}
		return getSerialNumHex() + " ("+serialNum+")";
	}

	public void setSerialNumHex(String serialNumHex)
	{
		_serialNumHex = serialNumHex;
	}

	public String getCertId()
	{
		return _certId;
	}

	public void setCertId(String certId)
	{
		_certId = certId;
	}

	public String getCommonName()
	{
		return _commonName;
	}

	public void setCommonName(String commonName)
	{
		_commonName = commonName;
	}

	public String getKeyPairInfo()
	{
		return keyPairInfo;
	}

	/**
	 * Returning this lets callers chain the call; because the return type is not void, standard
	 * JavaBeans introspection does not see it as a property setter.
	 */
	public CertificateBean setKeyPairInfo(String keyPairInfo)
	{
		this.keyPairInfo = keyPairInfo;
		return this;
	}

	public String getDisplayName()
	{
		// Without a non-blank serial number there is no display name and null is returned.
		if (_serialNum != null && _serialNum.trim().length() > 0)
		{
			if(isDefaultCert)
			{
				// Example: common name "gw", serial "10", key info "RSA 2048" gives "[gw (10, RSA
				// 2048)] " with a trailing space, prefixed by "default " for the default
				// certificate.
				return String.format("default [%s (%s, %s)] ", _commonName, _serialNum, getKeyPairInfo());
			}
			return String.format("[%s (%s, %s)] ", _commonName, _serialNum, getKeyPairInfo());
		}
		return null;
	}
	
}
