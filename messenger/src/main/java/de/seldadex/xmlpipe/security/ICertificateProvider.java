/*
 * Looks up X.509 certificates by alias, by alias plus serial number, or by encoded bytes, and
 * looks up private keys by alias.
 */
package de.seldadex.xmlpipe.security;

import java.math.BigInteger;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;

public interface ICertificateProvider {
	
	public X509Certificate find (String alias, BigInteger serialNumber);
	
	public X509Certificate find (String alias);
	
	public X509Certificate find (byte[] encodedCertificate);
	
	public PrivateKey findPrivateKey (String alias);
}
