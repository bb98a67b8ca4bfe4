/*
 * Narrows a certificate list to those with the same key type as the current certificate. With no
 * current certificate the list is returned as given, and a key type of OTHER matches nothing.
 */
package de.seldadex.xmlpipe.security.certificate;

import de.seldadex.xmlpipe.security.CertificateKeyType;

import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Filter, to return only {@link X509Certificate}, which have the same {@link CertificateKeyType} as
 * the given certificate.
 */
public class PublicKeyCertificateFilter implements ICertificateFilter {

	@Override
	public List<X509Certificate> doFilter(final X509Certificate currentCertificate,
			final List<X509Certificate> certificates) {
		if (currentCertificate == null) {
			return certificates;
		}
		CertificateKeyType currentKeyType = CertificateKeyType.of(currentCertificate);
		if (currentKeyType == CertificateKeyType.OTHER) {
			return new ArrayList<>();
		}
		// Collects into a new list and leaves the input list unchanged.
		return certificates.stream().filter(certificate -> CertificateKeyType.of(certificate) == currentKeyType)
				.collect(Collectors.toList());
	}
}
