/*
 * Wraps a MIME body part in an S/MIME enveloped part for one receiver certificate. CryptoUtil
 * splits the combined algorithm string into an asymmetric part, which configures the generator
 * together with the certificate, and a symmetric part, which selects the content encryption OID.
 */
package de.seldadex.xmlpipe.security.smime;

import de.seldadex.xmlpipe.security.CryptoUtil;

import jakarta.mail.internet.MimeBodyPart;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.mail.smime.SMIMEException;

public class SMIMEEncrypter extends SMIMEHandler {

  public SMIMEEncrypter() {
    initiate();
  }

  public MimeBodyPart createEncryptedMimePart(
							final MimeBodyPart mimePart,
							final String algorithm, 
							final Certificate receiverCert,
							final String contentTransferEncoding
					   ) 
							  throws 
								GeneralSecurityException,
								SMIMEException, 
								CMSException
  {
		String symmetricAlgorithm = CryptoUtil.extractSymmetricAlgorithm(algorithm);
		String asymmetricAlgorithm = CryptoUtil.extractAsymmetricAlgorithm(algorithm);
		  
		// receiverCert must be an X509Certificate, otherwise the cast throws ClassCastException.
		CryptoUtil.SMIMEEnvelopedGeneratorTupel smimeGen = 
						     	CryptoUtil.createSMIMEGenerator(
						     			(X509Certificate)receiverCert,
						     			asymmetricAlgorithm,
						     			symmetricAlgorithm
						     		);		 
	  
	  ASN1ObjectIdentifier identifier = CryptoUtil.getASN1ObjectIdentifier(symmetricAlgorithm);
	  // A symmetric name without a known OID throws NoSuchAlgorithmException.
	  if (identifier == null) {
		  throw new NoSuchAlgorithmException("Not supported encryption algorithm: " +  algorithm + "'.");
	  }
	  return smimeGen.generate(identifier, mimePart);
  }
}
