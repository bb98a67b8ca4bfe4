package de.seldadex.xmlpipe.cpp;

/**
 * The Class CertificateIdNotFoundException, which is thrown if an ID of an
 * X509Certificate does not exist in a partner profile.
 */
public class CertificateIdNotFoundException extends IdNotFoundException {

	/** The Constant serialVersionUID. */
	private static final long serialVersionUID = -865616514601438698L;

	/**
	 * Instantiates a new CertificateIdNotFoundException.
	 */
	public CertificateIdNotFoundException() {
		// The default uses error number 42000, not the 1000 that the sibling defaults in this
		// package pass.
		super(42000, "The certificate could not be found!");
	}

	/**
	 * Instantiates a new CertificateIdNotFoundException with an error number
	 * and a message.
	 * 
	 * @param number
	 *            the number
	 * @param message
	 *            the message
	 */
	CertificateIdNotFoundException(final int number, final String message) {
		// Package-private, so only classes in this package can choose a different number and
		// message.
		super(number, message);
	}
}
