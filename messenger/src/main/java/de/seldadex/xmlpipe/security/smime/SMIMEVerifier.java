/*
 * Verifies an S/MIME signed MIME part against candidate sender certificates and returns the signed
 * content with the certificate and algorithm that verified it. The parser buffers content in a
 * temporary file that is deleted in every case. Each signer is matched to a candidate by serial
 * number and issuer, and a matched signer must verify. If no signer verified, an
 * SMIMEUnknownSignCertificateExeption lists the signer ids; other failures become code 26004.
 */
package de.seldadex.xmlpipe.security.smime;

import de.seldadex.xmlpipe.security.CertificateInfo;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;

import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimePart;

import java.io.File;
import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.security.auth.x500.X500Principal;

import org.apache.commons.io.FileUtils;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cms.SignerId;
import org.bouncycastle.cms.SignerInformation;
import org.bouncycastle.cms.SignerInformationStore;
import org.bouncycastle.cms.SignerInformationVerifier;
import org.bouncycastle.mail.smime.SMIMESignedParser;

public class SMIMEVerifier extends SMIMEHandler {

	private final CertificateUtility certificateUtility;

	public SMIMEVerifier(final CertificateUtility certificateUtility) {
		this.certificateUtility = certificateUtility;
		initiate();
	}

	/**
	 * Single-sender form that returns only the content, dropping certificate and algorithm.
	 */
	public MimeBodyPart verifySignature(
				final MimePart message,
				final X509Certificate senderCertificate
			) throws SMIMEValidationException {
		ArrayList<X509Certificate> certificates = new ArrayList<X509Certificate>();
		certificates.add(senderCertificate);
		SMIMEVerifyResult result = verifySignature(message, certificates);

		return result.getBodyPart();
	}

	/**
	 * Validate the signature of the signed MimeMessage
	 *
	 * @param message
	 *        the signed MIME content
	 * @param senderCertificates
	 *        the Certificates which may match the signature of the signed MimeMessage
	 * @return a SMIMEVerifyResult with the unsigned MimeBodyPart and the usedCertificate
	 * @throws SMIMEValidationException
	 *         in case of failing verification
	 */
	public SMIMEVerifyResult verifySignature(
				final MimePart message,
				final Collection<X509Certificate> senderCertificates
			) throws SMIMEValidationException {
		File tempFile = null;
		try {
			// Created before the parser so the finally can delete it; deleteQuietly also accepts
			// null when createTempFile failed.
			tempFile = File.createTempFile("bcContent", ".mime");
			SMIMESignedParser signed = CryptoUtil.createSMIMESignedParser(message ,  tempFile);

			SignerInformationStore signers = signed.getSignerInfos();
			Collection<SignerInformation> signerInformations = signers.getSigners();

			Iterator<SignerInformation> iterator = signerInformations.iterator();

			boolean signatureOk = false;
			List<CertificateInfo> unknowCertificates = new ArrayList<CertificateInfo>();
			X509Certificate usedCertificate = null;
			String signAlgorithm = null;
			while(iterator.hasNext()){
				SignerInformation signer = iterator.next();
				SignerId signerId = signer.getSID();

				CertificateInfo certificateInfo = new CertificateInfo(signerId.getIssuer(), signerId.getSerialNumber());

				// Stops at the first candidate with equal serial and issuer; each candidate
				// checked before it adds this signer's id to unknowCertificates. Example: with
				// candidates A and B and a signer matching B, the id is added once for A, then B
				// verifies and the loop breaks.
				for ( X509Certificate senderCertificate : senderCertificates ) {
					BigInteger senderSerialNumber = senderCertificate.getSerialNumber();
					X500Principal issuerX500Principal = senderCertificate.getIssuerX500Principal();

					X500Name certInfoIssuer = certificateInfo.getIssuer();

					boolean issuerEquals = CryptoUtil.isPrincipalsEqual(certInfoIssuer, issuerX500Principal);

					if (senderSerialNumber.equals(certificateInfo.getSerial()) && issuerEquals) {
						SignerInformationVerifier verifier = CryptoUtil.createVerifier(senderCertificate);

						signatureOk = signer.verify(verifier);
						// Any matched signer that fails verification aborts at once; with several
						// matched signers, the result holds the last one's certificate and
						// algorithm.
						if (!signatureOk) {
							throw new SMIMEValidationException(26005, "Signature is not valid.");
						}
						signAlgorithm = CryptoUtil.getSignatureAlgorithm(signer);
						usedCertificate = senderCertificate;

						break;
					} else {
						unknowCertificates.add(certificateInfo);
					}
				}
			}

			// False here only when no signer matched any candidate, which includes a message
			// without signers or an empty candidate collection.
			if (!signatureOk) {
				throw new SMIMEUnknownSignCertificateExeption(
							26007, certificateUtility.getSignatureUnknownErrorTextFor(unknowCertificates),
							unknowCertificates
						);
			}


			MimeBodyPart part = signed.getContent();
			signed.close();
			SMIMEVerifyResult result = new SMIMEVerifyResult();
			result.setBodyPart(part);
			result.setSenderCertificate(usedCertificate);
			result.setSignatureAlgorithm(signAlgorithm);

			return result;
		} catch (SMIMEValidationException e) {
			throw e;
		} catch (Exception e) {
			throw new SMIMEValidationException(26004, "Problem while processing MIME content:" + e.toString());

		} finally {
			FileUtils.deleteQuietly(tempFile);
		}
	}
}
