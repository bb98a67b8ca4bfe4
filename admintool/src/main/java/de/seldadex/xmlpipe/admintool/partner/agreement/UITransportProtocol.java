/*
 * Holds one transport protocol's display state for the agreement pages: the protocol name, an
 * editable URI, flags for preferred, fallback, up-to-date and supported, and a tooltip. Only the
 * constructor sets the protocol name.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement;

public class UITransportProtocol {
	
	private String _protocol = null;
	private String _protocolURI = null;
	private boolean _preferred = false;
	private boolean _fallback = false;
	private boolean _uptodate  = true;
	/**
	 * Has no initializer, so a new instance reports unsupported until setSupported(true) is
	 * called.
	 */
	private boolean _supported;

    private String _toolTip = "";
	
	public UITransportProtocol(String protocol) {
		_protocol = protocol;
		// The URI starts equal to the protocol name until setProtocolURI replaces it.
		_protocolURI = protocol;
	}
	
	public boolean isSupported() {
		return _supported;
	}
	
	public void setSupported(boolean supported) {
		_supported = supported;
	}
	
	public boolean isPreferred() {
		return _preferred;
	}
	
	public void setPreferred(boolean preferred) {
		_preferred = preferred;
	}
	
	public boolean isFallback() {
		return _fallback;
	}

	public void setFallback(boolean fallback) {
		_fallback = fallback;
	}
	
	public boolean isUptodate() {
		return _uptodate;
	}

	public void setUptodate(boolean uptodate) {
		_uptodate = uptodate;
	}
	
	public String getProtocol() {
		return _protocol;
	}
	
	public String getProtocolURI() {
		return _protocolURI;
	}
	
	public void setProtocolURI(String protocolURI) {
		_protocolURI = protocolURI;
	}
	
	public String getToolTip() {
		return _toolTip;
	}

	public void setToolTip(String toolTip) {
		_toolTip = toolTip;
	}

    public String getHtmlToolTip() {
        // Replaces only single and double quotes with numeric character references, so the text
        // can sit inside a quoted HTML attribute. A null tooltip makes replaceAll throw.
        String htmlToolTip = _toolTip;
        htmlToolTip = htmlToolTip.replaceAll("'", "&#39;");
        htmlToolTip = htmlToolTip.replaceAll("\"", "&#34;");

        return htmlToolTip;
    }
}
