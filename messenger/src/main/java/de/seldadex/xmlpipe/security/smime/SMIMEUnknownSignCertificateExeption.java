/*
 * Signature validation error that also carries issuer and serial number of message signers that
 * matched none of the given sender certificates.
 */
package de.seldadex.xmlpipe.security.smime;

import de.seldadex.xmlpipe.security.CertificateInfo;

import java.util.Collections;
import java.util.List;

public class SMIMEUnknownSignCertificateExeption extends
			SMIMEValidationException {

	private static final long serialVersionUID = -5038335144726976782L;

	private final List<CertificateInfo> certificates;

	public SMIMEUnknownSignCertificateExeption(
				final int errorNumber,
				final String message,
				final List<CertificateInfo> certificates
			) {
		super(errorNumber, message);
		// The list is wrapped, not copied, so it cannot be changed through the getter; a null list
		// throws NullPointerException here.
		this.certificates = Collections.unmodifiableList(certificates);
	}

	public List<CertificateInfo> getCertificateInfos() {
		return certificates;
	}

}
