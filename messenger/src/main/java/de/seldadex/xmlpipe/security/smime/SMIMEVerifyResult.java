/*
 * Mutable result that verifySignature fills through its setters after a successful check: the
 * signed content, the sender certificate that verified it and the signature algorithm name from
 * CryptoUtil. A freshly constructed instance has all three fields null.
 */
package de.seldadex.xmlpipe.security.smime;

import jakarta.mail.internet.MimeBodyPart;

import java.security.cert.X509Certificate;

public class SMIMEVerifyResult {

	private MimeBodyPart _bodyPart;

	private X509Certificate _senderCertificate;

	private String _signatureAlgorithm;

	public SMIMEVerifyResult() {
	}

	public MimeBodyPart getBodyPart() {
		return _bodyPart;
	}

	public X509Certificate getSenderCertificate() {
		return _senderCertificate;
	}

	public void setBodyPart(final MimeBodyPart bodyPart) {
		this._bodyPart = bodyPart;
	}

	public void setSenderCertificate(final X509Certificate senderCertificate) {
		this._senderCertificate = senderCertificate;
	}

	public String getSignatureAlgorithm() {
		return _signatureAlgorithm;
	}

	public void setSignatureAlgorithm(String signatureAlgorithm) {
		this._signatureAlgorithm = signatureAlgorithm;
	}
}
