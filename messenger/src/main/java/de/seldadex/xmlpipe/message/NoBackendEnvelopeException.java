package de.seldadex.xmlpipe.message;

import org.xml.sax.SAXException;

/**
 * Ends envelope parsing when the document turns out not to be a backend envelope.
 */
public class NoBackendEnvelopeException extends SAXException {

	private static final long serialVersionUID = 1L;

	public NoBackendEnvelopeException(final String message) {
		super(message);
	}
}
