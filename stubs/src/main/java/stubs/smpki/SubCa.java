// Stand-in for the certificate authority behind a Smart-Meter-PKI Sub-CA (and the partner registry's
// certificate service): an EC key pair and a self-signed CA certificate made at start, which
// issues certificates for the subjects, public keys and extensions of the requests it is given.
package stubs.smpki;

import java.io.IOException;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.time.Duration;
import java.time.Instant;
import java.util.Date;
import java.util.Set;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.Extensions;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.asn1.x509.SubjectPublicKeyInfo;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

/**
 * Creates a P-256 key pair and a self-signed CA certificate in the constructor, then issues
 * one-year end-entity certificates whose serials are random 64-bit values plus one; both paths
 * sign through the same SHA256withECDSA helper, and toPem writes any object the Bouncy Castle PEM
 * writer accepts as text.
 */
public class SubCa {

	private static final String SIGNATURE_ALGORITHM = "SHA256withECDSA";
	/** Extensions the CA sets itself and does not take over from a request. */
	private static final Set<ASN1ObjectIdentifier> CA_SET = Set.of(Extension.basicConstraints,
			Extension.subjectKeyIdentifier, Extension.authorityKeyIdentifier);

	private final KeyPair keyPair;
	private final X509Certificate certificate;
	private final SecureRandom random = new SecureRandom();

	public SubCa(final String commonName) throws GeneralSecurityException {
		if (Security.getProvider(BouncyCastleProvider.PROVIDER_NAME) == null) {
			Security.addProvider(new BouncyCastleProvider());
		}
		final KeyPairGenerator generator = KeyPairGenerator.getInstance("EC");
		generator.initialize(new ECGenParameterSpec("secp256r1"));
		keyPair = generator.generateKeyPair();
		final X500Name name = new X500Name("CN=" + commonName + ",O=Stand-in PKI");
		try {
			final JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
			// The CA certificate names itself as issuer and signs itself, whereas the certificate
			// of a real Sub-CA is issued by a root CA above it.
			final X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(name, serial(),
					Date.from(Instant.now().minus(Duration.ofMinutes(5))),
					Date.from(Instant.now().plus(Duration.ofDays(3650))), name, keyPair.getPublic())
					.addExtension(Extension.basicConstraints, true, new BasicConstraints(0))
					.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign))
					.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(keyPair.getPublic()));
			certificate = sign(builder);
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
	}

	public X509Certificate getCertificate() {
		return certificate;
	}

	/** Issues a certificate valid for a year, with the requested extensions except the ones the CA sets. */
	public X509Certificate issue(final X500Name subject, final SubjectPublicKeyInfo publicKey, final Extensions requested)
			throws GeneralSecurityException {
		try {
			final JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
			final X509v3CertificateBuilder builder = new X509v3CertificateBuilder(
					X500Name.getInstance(certificate.getSubjectX500Principal().getEncoded()), serial(),
					Date.from(Instant.now().minus(Duration.ofMinutes(5))), Date.from(Instant.now().plus(Duration.ofDays(365))),
					subject, publicKey)
					.addExtension(Extension.basicConstraints, true, new BasicConstraints(false))
					.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(certificate))
					.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(publicKey));
			if (requested != null) {
				for (ASN1ObjectIdentifier oid : requested.getExtensionOIDs()) {
					if (!CA_SET.contains(oid)) {
						builder.addExtension(requested.getExtension(oid));
					}
				}
			}
			return sign(builder);
		} catch (IOException e) {
			throw new GeneralSecurityException(e);
		}
	}

	private X509Certificate sign(final X509v3CertificateBuilder builder) throws GeneralSecurityException {
		try {
			return new JcaX509CertificateConverter().setProvider(BouncyCastleProvider.PROVIDER_NAME)
					.getCertificate(builder.build(new JcaContentSignerBuilder(SIGNATURE_ALGORITHM)
							.setProvider(BouncyCastleProvider.PROVIDER_NAME).build(keyPair.getPrivate())));
		} catch (OperatorCreationException e) {
			throw new GeneralSecurityException(e);
		}
	}

	private BigInteger serial() {
		return new BigInteger(64, random).abs().add(BigInteger.ONE);
	}

	public static String toPem(final Object object) throws IOException {
		final StringWriter text = new StringWriter();
		try (JcaPEMWriter writer = new JcaPEMWriter(text)) {
			writer.writeObject(object);
		}
		return text.toString();
	}
}
