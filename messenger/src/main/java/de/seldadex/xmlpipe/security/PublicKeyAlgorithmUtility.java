package de.seldadex.xmlpipe.security;

import java.security.GeneralSecurityException;
import java.security.PublicKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPublicKey;
import java.security.interfaces.EdECKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Enumeration;

import org.bouncycastle.asn1.x9.ECNamedCurveTable;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.jcajce.provider.asymmetric.util.EC5Util;
import org.bouncycastle.jce.spec.ECParameterSpec;
import org.bouncycastle.openssl.PEMException;
import org.springframework.stereotype.Component;

/**
 * This class determines the algorithm for a public key. That might be the name a {@link java.security.KeyFactory}
 * relies on ("EC", "ECDSA", "RSA", "Ed448", ...) or some description of the key parameters such
 * as "EC [brainpoolP256r1]".
 *
 */
@Component
public class PublicKeyAlgorithmUtility {

	/**
	 * @param certificate an X509 certificate
	 * @return a string describing the algorithm of the public key
	 */
	public String getKeyAlgorithmInfo(final X509Certificate certificate) {
		// A null certificate key reaches the pattern switch in determineKeyAlgorithm, which throws
		// NullPointerException because it has no null case.
		PublicKey publicKey = certificate.getPublicKey();
		return determineKeyAlgorithm(publicKey);
	}

	/**
	 * @param certificateRequest a certificate request
	 * @return a string describing the algorithm of the public key
	 */
	public String getKeyAlgorithmInfoForCertificateRequest(final CertificateRequest certificateRequest) {
		try {
			PublicKey publicKey = certificateRequest.getPublicKey();
			return determineKeyAlgorithm(publicKey);
		} catch (PEMException e) {
			// A key that cannot be extracted from the request reports "unknown", the same text as
			// an EC key whose curve is not in the named-curve table.
			return "unknown";
		}
	}

	/**
	 * Determines the algorithm of the given public key. In the case of an elliptic curve key, the name of the curve
	 * is included if possible.
	 *
	 * @param publicKey the public key to be investigated
	 * @return the key algorithm as a string
	 */
	@SuppressWarnings("CyclomaticComplexity")
	public String determineKeyAlgorithm(final PublicKey publicKey) {
		try {
			// EdEC keys report only the curve name ("Ed25519" or "Ed448"). EC keys get the matched
			// curve name appended, e.g. "EC [brainpoolP256r1]". RSA keys get the modulus size,
			// e.g. "RSA [2048]".
			return switch (publicKey) {
				case EdECKey edECKey ->
					edECKey.getParams().getName();
				case ECPublicKey ecPublicKey -> String.format("%s [%s]", publicKey.getAlgorithm(),
						deriveCurveName(publicKey));
				case RSAPublicKey rsaPublicKey -> String.format("%s [%s]", publicKey.getAlgorithm(),
						rsaPublicKey.getModulus().bitLength());
				default -> publicKey.getAlgorithm();
			};
		} catch (GeneralSecurityException e) {
			// Only deriveCurveName throws this, so only an EC key with unnamed parameters ends up
			// here.
			return "unknown";
		}
	}

	/**
	 * Uses BouncyCastle to derive the EC curve name.
	 */
	@SuppressWarnings("DuplicateBranchesInSwitch")
	private String deriveCurveName(ECParameterSpec ecParameterSpec) throws GeneralSecurityException {
		// This scans every curve BouncyCastle knows. The first name whose order, cofactor, curve
		// and generator all match wins, so a curve listed under several aliases yields whichever
		// alias the enumeration returns first.
		for (Enumeration<?> names = ECNamedCurveTable.getNames(); names.hasMoreElements();) {
			final String name = (String) names.nextElement();
			X9ECParameters params = ECNamedCurveTable.getByName(name);
			if (params.getN().equals(ecParameterSpec.getN()) &&
					params.getH().equals(ecParameterSpec.getH()) &&
					params.getCurve().equals(ecParameterSpec.getCurve()) &&
					params.getG().equals(ecParameterSpec.getG())) {
				return name;
			}
		}
		// Keys with explicit, unnamed domain parameters end here.
		throw new GeneralSecurityException("Could not find name for curve");
	}

	public String deriveCurveName(PublicKey publicKey) throws GeneralSecurityException {
		ECParameterSpec ecParameterSpec;
		if (publicKey instanceof ECPublicKey jcePublicKey) {
			java.security.spec.ECParameterSpec params = jcePublicKey.getParams();
			// JCE parameters are converted to the BouncyCastle spec so that both key
			// implementations are compared by the same field-by-field equality.
			ecParameterSpec = EC5Util.convertSpec(params);
		} else if (publicKey instanceof org.bouncycastle.jce.interfaces.ECPublicKey bcPublicKey) {
			ecParameterSpec = bcPublicKey.getParameters();
		} else {
			// determineKeyAlgorithm never reaches this, since it calls this method only for
			// java.security EC keys.
			throw new IllegalArgumentException("Can only be used with instances of ECPublicKey "
					+ "(either jce or bc implementation)");
		}
		return deriveCurveName(ecParameterSpec);
	}
}
