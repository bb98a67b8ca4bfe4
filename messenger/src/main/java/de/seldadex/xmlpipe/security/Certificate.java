package de.seldadex.xmlpipe.security;

import de.seldadex.common.encoding.Base64Encoder;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.ECNamedCurveTable;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.jce.spec.ECNamedCurveParameterSpec;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Reads subject DN attributes and subject alternative names, loads and PEM-wraps X.509
 * certificates, and creates key pairs and certificates through the Bouncy Castle provider.
 */
public class Certificate {

	/**
	 * 365 days in milliseconds: 365 * 24 * 60 * 60 * 1000 = 31,536,000,000; a leap day is not
	 * counted.
	 */
	private static final long ONE_YEAR = 31536000000L;
	
	/**
	 * Tag numbers of the subject alternative name types, matched against the first element of each
	 * entry returned by getSubjectAlternativeNames.
	 */
	private static final int SAN_TYPE_MAIL_ADDRESS = 1;
	private static final int SAN_TYPE_DNS = 2;
	private static final int SAN_TYPE_IP = 7;

	/**
	 * Static and shared: every new instance replaces it, so key generation needs at least one
	 * constructed instance first.
	 */
	private static SecureRandom _random;
	
	private static final String SHA_256_WITH_RSA = "SHA256WithRSA";
	private static final String SHA_256_WITH_ECDSA = "SHA256withECDSA";
	
	public Certificate () {
		_random = new SecureRandom();
		// The first draw makes the generator seed itself here rather than during the first key
		// generation.
		_random.nextInt();
	}
	
    /**
     * Retrieves the "Commen Name (cn)" attribute from the subjectDN in a 
     * X509Certificate
     * @param cert the X509Certificate to analyze.
     * @return the subjects "Commen Name (cn)" if present in the cert.
     * @throws CertificateException will be thrown if no cn attribute is
     *         present.
     */
	public final String retrieveCN(X509Certificate cert)throws CertificateException {
		return retrieveCertificateAttribute("cn", cert);
	}	
	
	/**
     * Retrieves the "Organizational Unit (ou)" attribute from the 
     * subjectDN in a X509Certificate
     * @param cert the X509Certificate to analyze.
     * @return the Organizaitonal Unit attribute from the subjectDN of the 
     * cert.
     * @throws CertificateException will be thrown if no ou attribute is
     *         present
     */
	public final String retrieveOU(X509Certificate cert)throws CertificateException {
		return retrieveCertificateAttribute("ou", cert);
	}	

	/**
     * Retrieves the "Organization (o)" attribute from the subjectDN 
     * in a X509Certificate
     * @param cert the X509Certificate to analyze.
     * @return the Organization attribute from the subjectDN of the cert.
     * @throws CertificateException will be thrown if no o attribute is
     *         present
     */
	public final String retrieveO(X509Certificate cert)throws CertificateException {
		return retrieveCertificateAttribute("o", cert);
	}		

	/**
     * Retrieves the "Location (l)" attribute from the subjectDN in a
     * X509Certificate 
     * @param cert the X509Certificate to analyze. 
     * @return the subjects "Location (l)" if present in the cert.
     * @throws CertificateException will be thrown if no l attribute is
     *         present                   
     */
	public final String retrieveL(X509Certificate cert)throws CertificateException {
		return retrieveCertificateAttribute("l", cert);
	}	

	/**
     * Retrieves the "State (st)" attribute from the subjectDN in a 
     * X509Certificate
     * @param cert the X509Certificate to analyze.
     * @return the subjects "State (st)" if present in the cert.
     * @throws CertificateException will be thrown if no st attribute is
     *         present                   
     */
	public final String retrieveSt(X509Certificate cert)throws CertificateException {
		return retrieveCertificateAttribute("st", cert);
	}

	/**
     * Retrieves the "Country (c)" attribute from the subjectDN in a 
     * X509Certificate
     * @param cert the X509Certificate to analyze.
     * @return the subjects "Country (c)" if present in the cert.
     * @throws CertificateException will be thrown if no c attribute
     *          is present                   
     */   
    public final String retrieveC(X509Certificate cert)throws CertificateException {
		return retrieveCertificateAttribute("c", cert);
	}
    
	/**
	 * Returns the values of one name type; a certificate without the extension, or one whose
	 * extension cannot be parsed, gives an empty list rather than an exception.
	 */
	private List<String> getSubjectAltNames(X509Certificate certificate, int type) {
		List<String> result = new ArrayList<>();
		
		try {
			Collection<List<?>> subjectAltNames = certificate.getSubjectAlternativeNames();
			
			if (subjectAltNames == null) {
				return Collections.emptyList();
			}
			
			for (List<?> subjectAltName : subjectAltNames) {
				// Entries must hold a type tag and a value; anything shorter is skipped.
				if(subjectAltName == null || subjectAltName.size() < 2) {
					continue;
				}
				
				Integer altNameType = (Integer) subjectAltName.get(0);
				
				if (altNameType == null || altNameType.intValue() != type) {
					continue;
				}
				// For the mail, DNS and IP types the value is a String; IP addresses come in their
				// text form.
				String altName = (String) subjectAltName.get(1);
				
				if (altName != null) {
					result.add (altName);
				}
			}
			
			return result;
		} catch (CertificateParsingException e) {
			return Collections.emptyList();
		}

	}
    
	/**
     * Retrieves the "Email (e/emailaddress)" attribute from the subjectDN 
     * in a X509Certificate. If no e attribute is present, will be checked 
     * for emailaddress attribute
     * @param cert the X509Certificate to analyze.
     * @return the subjects "Email(e)" if present in the cert.
     * @throws CertificateException will be thrown if neither e nor
     *         emailaddress attribute is present                   
     */
	public final String retrieveEmail(X509Certificate cert)throws CertificateException {
		// The "emailaddress" key is tried only when "e" is absent; if both are missing, the second
		// exception reaches the caller.
		try {
			return retrieveCertificateAttribute("e", cert);
		}
		catch (CertificateException e) {
			return retrieveCertificateAttribute("emailaddress", cert);
		}
	}

	public final List<String> retrieveSAN_Emails (X509Certificate cert) {
		return this.getSubjectAltNames(cert, SAN_TYPE_MAIL_ADDRESS);
	}
	
	public final List<String> retrieveSAN_DNSs (X509Certificate cert) {
		return this.getSubjectAltNames(cert, SAN_TYPE_DNS);
	}	
	
	public final List<String> retrieveSAN_IPs (X509Certificate cert) {
		return this.getSubjectAltNames(cert, SAN_TYPE_IP);
	}	
	
	/**
	 * Retrieves the "Tel  (phone/telephonenumber)" attribute from the subjectDN 
     * in a X509Certificate. If no phone attribute is present, will be checked 
     * for telephonenumber attribute
     * @param cert the X509Certificate to analyze. 
     * @return the subjects "Phone (tel)" if present in the cert.
     * @throws CertificateException will be thrown if neither phone nor
     *         telephonenumber attribute is present                   
     */
	public final String retrievePhone(X509Certificate cert)throws CertificateException {
		try {
			return retrieveCertificateAttribute ("phone", cert);
		}
		catch (CertificateException e) {
			return retrieveCertificateAttribute ("telephonenumber", cert);
		}
	}
	
	/**
	 * Retrieves the "Fax  (fax/faxnumber)" attribute from the subjectDN 
     * in a X509Certificate. If no fax attribute is present,will be checked 
     * for faxnumber attribute
     * @param cert the X509Certificate to analyze. 
     * @return the subjects "Fax" if present in the cert.
     * @throws CertificateException will be thrown if neither fax nor
     *         faxnumber attribute is present                   
     */
	public final String retrieveFax(X509Certificate cert)throws CertificateException {
		try {
			return retrieveCertificateAttribute ("fax", cert);
		}
		catch (CertificateException e) {
			return retrieveCertificateAttribute ("faxnumber", cert);
		}
	}
	
	/**
     * Retrieves the "KeyLenght (keyLenght)" attribute from the subjectDN in 
     * a X509Certificate
     * @param cert the X509Certificate to analyze.
     * @return the subjects "KeyLenght (keyLength)" if present in the cert.
     * @throws CertificateException will be thrown if no keyLength attribute
     *          is present.                   
     */
	public final String retrieveKeylenght(X509Certificate cert)throws CertificateException {
		return retrieveCertificateAttribute ("keylength", cert);
	}
	
    /**
     * The key is matched case-insensitively, but the value is cut from the original DN, keeping
     * its case, up to the next comma or the end. Example: for "CN=host1, C=DE" and "c", the match
     * is at 10, the value spans 12 to 14 and "DE" is returned.
     */
    private final String retrieveCertificateAttribute(String attribute,X509Certificate cert)throws CertificateException {
        String subjectDN = (cert.getSubjectDN()).getName();
        String lowerDN = subjectDN.toLowerCase();
        int from = lowerDN.indexOf(attribute + "=");
        while (from > 0 && ",+ ".indexOf(lowerDN.charAt(from - 1)) == -1) {
            from = lowerDN.indexOf(attribute + "=", from + 1);
        }
        if (from == -1) {
            throw(  new CertificateException(
            		"Certificate attribute '"
                    + attribute
                    + "' not found in certificate."));
        }

        from += (attribute + "=").length();

        int to = subjectDN.toLowerCase().indexOf(",", from);
        if (to == -1) {
            // Only a key standing last with nothing after "=" counts as empty; an empty value
            // followed by a comma returns "".
            if (from == subjectDN.length()) {
                throw(  new CertificateException(
                		"Certificate attribute '"
                        + attribute
                        + "' is empty."));
            } else {
                to = subjectDN.length();
            }
        }

        return subjectDN.substring(from, to).trim();
    }
    
    public final X509Certificate readCertificateFromFile(String filename) 
        throws IOException, 
               CertificateException, 
               NoSuchProviderException {
        
    	// The stream is closed in finally, so a file that fails to parse is still released.
    	InputStream in = null;
        X509Certificate result = null;
        try {
            in = new FileInputStream(filename);
            result = readCertificateFromInputStream(in);
        } 
        finally {
        	if (in != null) {
        		in.close();
        	}
        }
        
        return result;
    }
    
    public final X509Certificate readCertificateFromBytes(byte[] bytes)
            throws  CertificateException,
                    NoSuchProviderException {
        
    	return readCertificateFromInputStream (new ByteArrayInputStream(bytes));
    }
    
    /**
     * Reads one certificate and needs the "BC" provider to be registered; otherwise
     * NoSuchProviderException is thrown.
     */
    private X509Certificate readCertificateFromInputStream (InputStream inputStream) 
            throws  CertificateException,
            		NoSuchProviderException {
    	
    	//Parse the X.509 certificate from the stream
        CertificateFactory factory = CertificateFactory.getInstance("X.509","BC");
    	return (X509Certificate)factory.generateCertificate(inputStream);
    }
    
    /**
     * Only the exact, case-sensitive "RSA" selects RSA. Any other value is used as a named curve,
     * and keySize is then ignored.
     */
    public KeyPair generateKeyPair(String algorithm, Integer keySize) throws GeneralSecurityException {
    	
    	if (algorithm.equals ("RSA")) {
    		return generateRSAKeyPair (algorithm, keySize);
    	}
    	else {
    		return generateECKeypair (algorithm);
    	}
    }
    
    /**
     * The signature algorithm follows the key type; keys that are neither EC nor RSA are rejected.
     */
    private String getAlgorithm(PrivateKey privateKey) {
    	
    	if (privateKey instanceof ECPrivateKey) {
    		return SHA_256_WITH_ECDSA;
    	}
    	if (privateKey instanceof RSAPrivateKey) {
    		return SHA_256_WITH_RSA;
    	}
    	
		throw new IllegalArgumentException("Private Key type is not supported.");

    }
    
    private KeyPair generateRSAKeyPair(String algorithm, Integer keySize) throws GeneralSecurityException {
		
		KeyPairGenerator kpg = KeyPairGenerator.getInstance(algorithm, BouncyCastleProvider.PROVIDER_NAME);

		synchronized (kpg) {
			kpg.initialize(keySize, _random);
		}

		return kpg.generateKeyPair();
	}
    
    private KeyPair generateECKeypair(String curveId) throws GeneralSecurityException {
    	
    	ECNamedCurveParameterSpec spec = ECNamedCurveTable.getParameterSpec(curveId);
    	
    	KeyPairGenerator kpGen = KeyPairGenerator.getInstance("ECDSA", BouncyCastleProvider.PROVIDER_NAME);
    	synchronized(kpGen) {
            kpGen.initialize(spec, _random);
        }
    	return kpGen.generateKeyPair();
    }
    
    /**
     * Human-readable dump followed by the PEM form, split by the platform line separator.
     */
    private final String certificateAsString (X509Certificate certificate) 
            throws Exception {
        StringBuffer sb = new StringBuffer();
        sb.append(certificate.toString());
        sb.append(System.getProperty("line.separator"));
        sb.append(certificateBase64Encoded(certificate));
        return sb.toString();
    }
    
    public final String certificateBase64Encoded(X509Certificate certificate) 
    	throws CertificateEncodingException {
    	
    	return certificateBase64Encoded (certificate.getEncoded());
    }
    
    /**
     * Header and footer end with "\n"; formatBASE64Cert uses "\r\n" instead.
     */
    public final String certificateBase64Encoded(byte[] encodedCert) {
    
    	StringBuffer sb = new StringBuffer();
        
    	String base64EncodedCert = Base64Encoder.encode(encodedCert, 64);
    	
    	String HEADER = "-----BEGIN CERTIFICATE-----\n";
        String FOOTER = "\n-----END CERTIFICATE-----\n";
            
        sb.append(HEADER);
        sb.append(base64EncodedCert);
        sb.append(FOOTER);
        
        return sb.toString();
    }
    
    public final void printCertificate(X509Certificate certificate) throws Exception {
        System.out.println(certificateAsString(certificate));
    }

    /**
     * The certificate is valid from now for ONE_YEAR and gets no extensions. The serial is the
     * current time in milliseconds, so two certificates made in the same millisecond share a
     * serial.
     */
    public final X509Certificate createCertificate(X500Name subject, PublicKey publicKey, X500Name issuer, PrivateKey privateKey) throws GeneralSecurityException, OperatorCreationException {

    	Date notBefore = new Date();
    	Date notAfter = new Date(notBefore.getTime() + ONE_YEAR);
    	    	
    	X509v3CertificateBuilder certificateBuilder = new JcaX509v3CertificateBuilder(
			issuer, 
			BigInteger.valueOf(System.currentTimeMillis()), 
			notBefore, 
			notAfter, 
			subject, 
			publicKey
		);
    	
		// The private key signs; it must belong to the issuer for the signature to verify against
		// the issuer's public key.
		final ContentSigner signer = new JcaContentSignerBuilder(getAlgorithm(privateKey)).setProvider(BouncyCastleProvider.PROVIDER_NAME).build(privateKey);
    	
		return new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME).getCertificate(certificateBuilder.build(signer));
    }
    
    /**
     * Subject and issuer are the same name; publicKey and privateKey must form one pair for the
     * certificate to verify against itself.
     */
    public final X509Certificate createSelfSignedCertificate(X500Name issuer, PublicKey publicKey, PrivateKey privateKey) throws GeneralSecurityException, OperatorCreationException {

    	return createCertificate(issuer, publicKey, issuer, privateKey);
    }
    
	/**
	 * Normalises PEM text. Null stays null; markers and all spaces, tabs, CR and LF are removed,
	 * then the body is rewrapped on one line. Example: "-----BEGIN
	 * CERTIFICATE-----\nAAAA\nBBBB\n-----END CERTIFICATE-----" becomes "-----BEGIN
	 * CERTIFICATE-----\r\nAAAABBBB\r\n-----END CERTIFICATE-----\r\n".
	 */
	public static String formatBASE64Cert(String base64Cert) {

		String HEADER = "-----BEGIN CERTIFICATE-----";
		String FOOTER = "-----END CERTIFICATE-----";

		if (base64Cert == null) {
			return null;
		}
		// replaceAll takes a regular expression; the dashes in the markers are literal there.
		String result = base64Cert.replaceAll(HEADER, "");
		result = result.replaceAll(FOOTER, "");
		result = result.replaceAll(" ", "");
		result = result.replaceAll("\t", "");
		result = result.replaceAll("\n", "");
		result = result.replaceAll("\r", "");
		result = HEADER + "\r\n" + result + "\r\n" + FOOTER + "\r\n";

		return result;
	}
}
