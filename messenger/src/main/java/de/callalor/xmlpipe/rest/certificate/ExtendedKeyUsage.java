/*
 * Extended key usages that CertificateDtoFactory recognises; any other purpose is dropped.
 */
package de.callalor.xmlpipe.rest.certificate;

public enum ExtendedKeyUsage {
	SERVER_AUTH,
	CLIENT_AUTH,
	CODE_SIGNING,
	EMAIL_PROTECTION,
	TIME_STAMPING,
	OCSP_SIGNING,
	IPSEC_IKE
}
