/*
 * Read-only view of a SOAP message together with the certificates, algorithms and key info types
 * used to sign and encrypt it.
 */
package de.seldadex.xmlpipe.security;

import java.security.cert.X509Certificate;

import jakarta.xml.soap.SOAPMessage;

public interface ISecurityResult {

	String getSignAlgorithm();

	X509Certificate getSignCertificate();
	
	X509Certificate getEncCertificate();

	String getEncAlgorithm();

	SOAPMessage getSoapMessage();
	
	String getSignKeyInfoType();
	
	String getEncKeyInfoType();
}
