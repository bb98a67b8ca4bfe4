/*
 * Key usage bits that CertificateDtoFactory maps from a certificate, declared in bit order 0 to 8.
 */
package de.callalor.xmlpipe.rest.certificate;

public enum KeyUsage {
	DIGITAL_SIGNATURE,
	NON_REPUDIATION,
	KEY_ENCIPHERMENT,
	DATA_ENCIPHERMENT,
	KEY_AGREEMENT,
	KEY_CERT_SIGN,
	C_RL_SIGN,
	ENCIPHER_ONLY,
	DECIPHER_ONLY
}
