/*
 * A Runnable contract for checking certificate expiry, either across all partners or for a single
 * ICppPartner, plus per-partner checks that return a boolean.
 */
package de.seldadex.xmlpipe.security;

import de.seldadex.xmlpipe.cpp.ICppPartner;

import java.security.cert.X509Certificate;

public interface ICertificateExpireChecker extends Runnable {

	/**
	 * The two prefixes differ only in their middle token; checkCertificate takes its notification
	 * prefix and suffix as arguments.
	 */
	public static final String CERTEXPIRECKECK_EXPIRED_PREFIX = "certexpirecheck;expired;";
	public static final String CERTEXPIRECKECK_WILLEXPIRED_PREFIX = "certexpirecheck;willexpire;";
	
	public void start ();

	public void checkForExpiredPartnerCertificates ();
	
	public void checkForExpiredPartnerCertificates (ICppPartner partner);

	public boolean checkCertificate (ICppPartner cppPartner, String notificationPrefix, String notificationSuffix);

	public boolean checkCertificatePK (ICppPartner cppPartner, X509Certificate x509Certificate);
}
