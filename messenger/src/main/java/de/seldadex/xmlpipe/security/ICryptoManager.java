/*
 * Checks a certificate against an XpMessage before signature verification or before decryption;
 * both methods return nothing, so a rejection can only surface as a thrown
 * GeneralSecurityException.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.message.XpMessage;

import java.security.GeneralSecurityException;
import java.security.cert.X509Certificate;

public interface ICryptoManager {

	public static final String PROCESSING = "processing";
	public static final String PACKAGING = "packaging";
	
	public void checkCertificateForVerification (X509Certificate certificate, XpMessage message) throws GeneralSecurityException;

	public void checkCertificateForDecryption (X509Certificate certificate, XpMessage message) throws GeneralSecurityException;
	
}
