/*
 * Builds a PKCS#10 certificate signing request once, in the constructor, for a subject name and
 * public key. It is signed with SHA-256 over RSA or ECDSA, chosen by the signing key's type, and
 * carries optional string attributes keyed by OID. The finished request can be read back as PEM
 * text or DER bytes, along with its subject and first CN.
 */
package de.seldadex.xmlpipe.security;

import java.io.IOException;
import java.io.StringWriter;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.Map;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.DERUTF8String;
import org.bouncycastle.asn1.x500.RDN;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.style.BCStyle;
import org.bouncycastle.asn1.x500.style.IETFUtils;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.PKCS10CertificationRequestBuilder;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;

public class CertificateRequest {

    private static final String SHA_256_WITH_RSA = "SHA256WithRSA";
    private static final String SHA_256_WITH_ECDSA = "SHA256withECDSA";

    final PKCS10CertificationRequest _certRequest;

	final X500Name _subject;

	public CertificateRequest(final X500Name subject, final PublicKey publicKey, final PrivateKey signingKey) throws GeneralSecurityException, OperatorCreationException {

	  // Null extensions means no attributes are added.
	  this(subject, null, publicKey, signingKey);
	}
	
	public CertificateRequest(final X500Name subject, final Map<String,String> extensions, final PublicKey publicKey, final PrivateKey signingKey) throws GeneralSecurityException, OperatorCreationException {
		_subject = subject;


		// An EC key selects ECDSA and an RSA key selects RSA; any other key type throws
		// IllegalArgumentException before any builder exists.
		final ContentSigner signer = new JcaContentSignerBuilder(getAlgorithm(signingKey)).build(signingKey);		

		final PKCS10CertificationRequestBuilder csrbuilder = new JcaPKCS10CertificationRequestBuilder(_subject, publicKey);
		
		addAttributes(csrbuilder, extensions);
		_certRequest = csrbuilder.build(signer);
	}

	private String getAlgorithm(PrivateKey privateKey) {
	    if (privateKey instanceof ECPrivateKey) {
	        return SHA_256_WITH_ECDSA;
        } else if (privateKey instanceof RSAPrivateKey) {
            return SHA_256_WITH_RSA;
        }
        throw new IllegalArgumentException("Private Key type is not supported.");
    }

	private void addAttributes(PKCS10CertificationRequestBuilder csrbuilder, Map<String, String> extensions) {
	    if (extensions!=null) {
	    	for (String oid : extensions.keySet()) {
	    		// Each entry becomes one attribute with a UTF8 string value; a key that is not a
	    		// valid dotted OID makes ASN1ObjectIdentifier throw IllegalArgumentException.
	    		csrbuilder.addAttribute(new ASN1ObjectIdentifier(oid), new DERUTF8String(extensions.get(oid)));
			}
        }
    }

    public String getSubject() {
		return _subject.toString();
	}	

	public String getSubjectCN() {
		// Takes the first CN RDN and its first value; a subject without a CN throws
		// ArrayIndexOutOfBoundsException.
		RDN cn = _subject.getRDNs(BCStyle.CN)[0];
	    return IETFUtils.valueToString(cn.getFirst().getValue());
	}

    
    /**
     * Returns the certificate request as PEM.
     * 
     */
    public String getPEM() throws IOException {
        return getPEM(_certRequest);
    }
    
    private String getPEM(Object object) throws IOException {
        final StringWriter stringWriter = new StringWriter();
        final JcaPEMWriter pemWrt = new JcaPEMWriter(stringWriter);
        pemWrt.writeObject(object);
        // Flushing pushes the buffered PEM text into the StringWriter before it is read.
        pemWrt.flush();
        pemWrt.close();
        return stringWriter.toString();
    }

    /**
     * Returns the certificate request as DER.
     * 
     * @throws IOException
     */
	public byte[] getDER() throws IOException {
		// DER encoding of the whole signed request, the same content getPEM wraps in base64
		// armour.
		return _certRequest.getEncoded();
	}
}
