package de.seldadex.xmlpipe.security.bsi;

import java.net.URI;

/**
 * A configured Sub-CA server of the BSI Smart Meter PKI: its name and the URI of its web service.
 */
public class SmartMeterPkiServer {

	private final String name;
	private final URI uri;

	public SmartMeterPkiServer(final String name, final URI uri) {
		this.name = name;
		this.uri = uri;
	}

	public String getName() {
		return name;
	}

	public URI getUri() {
		return uri;
	}
}
