/*
 * Turns an X509Certificate into a CertificateDto and back. create takes the Base64 form, issuer,
 * subject, serial number, key algorithm and validity from CertificateReader and
 * CertificateUtility. It decodes the subject alternative names, key usages and extended key usages
 * itself into the enums of this package. parse goes the other way using only the certificate
 * string, and both directions rethrow checked certificate exceptions as unchecked ones.
 */
package de.callalor.xmlpipe.rest.certificate;

import de.callalor.xmlpipe.rest.DtoFactoryException;
import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.security.CertificateReader;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.springframework.stereotype.Component;

@Component
public class CertificateDtoFactory implements IDtoFactory<CertificateDto, X509Certificate> {

	private final CertificateUtility certificateUtility;

	private final CertificateReader certificateReader;

	public CertificateDtoFactory(final CertificateUtility certificateUtility,
								 final CertificateReader certificateReader) {
		this.certificateUtility = certificateUtility;
		this.certificateReader = certificateReader;
	}

	@Override
	public CertificateDto create(X509Certificate certificate) {
		try {
			return new CertificateDto().setCertificate(certificateReader.certificateBase64Encoded(certificate))
					.setIssuer(certificateUtility.getIssuer(certificate))
					.setKeyAlgorithm(certificateUtility.getKeyAlgorithmInfo(certificate))
					.setSerialNumber(certificateUtility.getSerialNumber(certificate))
					.setSubject(certificateUtility.getSubject(certificate))
					.setSubjectAlternativeNames(getSubjectAlternativeNames(certificate))
					.setKeyUsages(getKeyUsages(certificate))
					.setExtendedKeyUsages(getExtendedKeyUsages(certificate))
					.setValidFrom(certificateUtility.getValidFrom(certificate))
					.setValidTo(certificateUtility.getValidTo(certificate));
		} catch (CertificateEncodingException e) {
			// create overrides IDtoFactory without a throws clause, so checked exceptions from the
			// helpers are rethrown as DtoFactoryException.
			throw new DtoFactoryException("Wrong encoding of certificate!", e);
		} catch (CertificateParsingException e) {
			throw new DtoFactoryException("Could not parse certificate.", e);
		}
	}

	public List<SubjectAlternativeNameDto> getSubjectAlternativeNames(final X509Certificate certificate) throws CertificateParsingException {
		List<SubjectAlternativeNameDto> result = new ArrayList<>();
		// The JDK returns null when the certificate has no SAN extension, hence the check. Each
		// entry is a list of an Integer tag followed by the value.
		Collection<List<?>> subjectAlternativeNames = certificate.getSubjectAlternativeNames();
		if ( subjectAlternativeNames != null) {
			subjectAlternativeNames.forEach(san -> {
				// Only two-element entries are read, and the first element is cast to Integer as
				// the JDK lays entries out.
				if(san.size() == 2) {
					// Tags 1, 2, 6 and 7 carry String values in the JDK form and map to EMAIL,
					// DNS, URI and IP. Any other tag, such as a directory name, is skipped, so the
					// result can be shorter than the extension.
					switch((Integer)san.getFirst()) {
						case 1: //rfc822Name
							result.add(new SubjectAlternativeNameDto().setType(SanType.EMAIL).setValue((String) san.getLast()));
							break;
						case 2: //dNSName
							result.add(new SubjectAlternativeNameDto().setType(SanType.DNS).setValue((String) san.getLast()));
							break;
						case 6: //uniformResourceIdentifier
							result.add(new SubjectAlternativeNameDto().setType(SanType.URI).setValue((String) san.getLast()));
							break;
						case 7: //iPAddress
							result.add(new SubjectAlternativeNameDto().setType(SanType.IP).setValue((String) san.getLast()));
							break;
					}
				}
			});
		}
		return result;
	}

	public List<KeyUsage> getKeyUsages(final X509Certificate certificate) {
		List<KeyUsage> result = new ArrayList<>();
		// getKeyUsage returns null when the extension is absent, which leaves the list empty.
		// Indexes 0 to 8 are the named key usage bits, in the order given by the comments.
		boolean[] keyUsageFlags = certificate.getKeyUsage();
		if (keyUsageFlags != null) {
			if(keyUsageFlags[0]) { //digitalSignature
				result.add(KeyUsage.DIGITAL_SIGNATURE);
			}
			if(keyUsageFlags[1]) { //nonRepudiation
				result.add(KeyUsage.NON_REPUDIATION);
			}
			if(keyUsageFlags[2]) { //keyEncipherment
				result.add(KeyUsage.KEY_ENCIPHERMENT);
			}
			if(keyUsageFlags[3]) { //dataEncipherment
				result.add(KeyUsage.DATA_ENCIPHERMENT);
			}
			if(keyUsageFlags[4]) { //keyAgreement
				result.add(KeyUsage.KEY_AGREEMENT);
			}
			if(keyUsageFlags[5]) { //keyCertSign
				result.add(KeyUsage.KEY_CERT_SIGN);
			}
			if(keyUsageFlags[6]) { //cRLSign
				result.add(KeyUsage.C_RL_SIGN);
			}
			if(keyUsageFlags[7]) { //encipherOnly
				result.add(KeyUsage.ENCIPHER_ONLY);
			}
			if(keyUsageFlags[8]) { //decipherOnly
				result.add(KeyUsage.DECIPHER_ONLY);
			}
		}
		// Sorting is by name, not bit index. For example, with bits 0 and 6 set the result is
		// [C_RL_SIGN, DIGITAL_SIGNATURE].
		result.sort(Comparator.comparing(Enum::name));
		return result;
	}

	public List<ExtendedKeyUsage> getExtendedKeyUsages(final X509Certificate certificate) throws CertificateParsingException {
		List<ExtendedKeyUsage> result = new ArrayList<>();
		// The JDK returns the purposes as dotted OID strings, or null without the extension. They
		// are matched against BouncyCastle's KeyPurposeId OIDs, and purposes not listed below are
		// dropped.
		List<String> extendedKeyUsage = certificate.getExtendedKeyUsage();
		if (extendedKeyUsage != null) {
			if(extendedKeyUsage.contains(KeyPurposeId.id_kp_serverAuth.getId())) {
				result.add(ExtendedKeyUsage.SERVER_AUTH);
			}
			if(extendedKeyUsage.contains(KeyPurposeId.id_kp_clientAuth.getId())) {
				result.add(ExtendedKeyUsage.CLIENT_AUTH);
			}
			if(extendedKeyUsage.contains(KeyPurposeId.id_kp_codeSigning.getId())) {
				result.add(ExtendedKeyUsage.CODE_SIGNING);
			}
			if(extendedKeyUsage.contains(KeyPurposeId.id_kp_emailProtection.getId())) {
				result.add(ExtendedKeyUsage.EMAIL_PROTECTION);
			}
			if(extendedKeyUsage.contains(KeyPurposeId.id_kp_timeStamping.getId())) {
				result.add(ExtendedKeyUsage.TIME_STAMPING);
			}
			if(extendedKeyUsage.contains(KeyPurposeId.id_kp_OCSPSigning.getId())) {
				result.add(ExtendedKeyUsage.OCSP_SIGNING);
			}
			if(extendedKeyUsage.contains(KeyPurposeId.id_kp_ipsecIKE.getId())) {
				result.add(ExtendedKeyUsage.IPSEC_IKE);
			}
		}
		// The same name order applies here: serverAuth plus clientAuth yields [CLIENT_AUTH,
		// SERVER_AUTH].
		result.sort(Comparator.comparing(Enum::name));
		return result;
	}

	@Override
	public X509Certificate parse(CertificateDto certificateDto) {
		// Only the certificate string is used; the DTO's descriptive fields are ignored.
		return parse(certificateDto.getCertificate());
	}

	public X509Certificate parse(final String certificate) {
		try {
			return certificateUtility.getX509Certificate(certificate);
		} catch (Exception e) {
			// Any failure from the conversion, checked or not, is rethrown wrapped in a
			// RuntimeException.
			throw new RuntimeException(e);
		}
	}

}
