package de.seldadex.xmlpipe.admintool.messenger.activation;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;

/**
 * Struts specific ActionForm for the installation of a new customer certificate.
 */
public class InstallLicenseForm
    extends XmlPipeForm
{

	private static final long serialVersionUID = 62426562832501275L;

    /**
     * License text exactly as pasted; InstallLicense normalizes it before parsing.
     */
    private String _license;

    public String getLicense()
    {
        return _license;
    }

    public void setLicense( String license )
    {
        _license = license;
    }
}
