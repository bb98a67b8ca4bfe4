package de.seldadex.xmlpipe.cpp;

/**
 * This exception is thrown when a client certificate is referenced which has no
 * associated certificate request.
 */
public class CertificateRequestNotFoundException extends IdNotFoundException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = 913806670717257240L;

	/**
	 * Instantiates a new CertificateRequestNotFoundException.
	 * 
	 * @param message
	 *            The message.
	 */
	public CertificateRequestNotFoundException(final String message) {
		// No dedicated error number exists here; -1 is passed and only the message differs.
		super(-1, message);
	}

}
