/*
 * Mutable holder pairing a MIME body part with an optional digest byte array.
 */
package de.seldadex.xmlpipe.security.smime;

import jakarta.mail.internet.MimeBodyPart;

public class SMIMEObject {

	private MimeBodyPart _bodyPart;

	private byte[] _digest;

	public SMIMEObject(final MimeBodyPart bodyPart) {
		this(bodyPart, null);
	}

	public SMIMEObject(
				final MimeBodyPart bodyPart,
				final byte[] digest
			) {
		this._bodyPart = bodyPart;
		// A null digest leaves the field at its default null, so the one-argument constructor
		// yields an object without a digest.
		if (digest != null) {
			this._digest = digest;
		}
	}

	public byte[] getDigest() {
		return _digest;
	}

	public void setDigest(final byte[] digest) {
		this._digest = digest;
	}

	public MimeBodyPart getBodyPart() {
		return _bodyPart;
	}

	public void setBodyPart(final MimeBodyPart bodyPart) {
		this._bodyPart = bodyPart;
	}
}
