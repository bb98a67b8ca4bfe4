/*
 * Lets an implementing object receive a CertificateUtility through one setter.
 */
package de.seldadex.xmlpipe.security;

public interface ICertificateUtilityAware {
	public void setCertificateUtility (CertificateUtility certificateUtility);
}
