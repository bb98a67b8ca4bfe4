/*
 * Wraps one MIME body part in a multipart/signed structure, using a private key and the first
 * certificate of a chain. The shorter overload passes base64 as the transfer encoding to the full
 * overload. The full overload gets a configured generator from CryptoUtil and lets it build the
 * multipart.
 */
package de.seldadex.xmlpipe.security.smime;

import de.seldadex.xmlpipe.security.CryptoUtil;

import jakarta.mail.Session;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;

import java.io.IOException;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;

import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMESignedGenerator;
import org.bouncycastle.operator.OperatorCreationException;

/**
 * Builds a multipart/signed structure from a single body part.
 */
public class SMIMESigner extends SMIMEHandler {

	/**
	 * Transfer encoding used when the caller names none.
	 */
	private static final String BASE64 = "base64";

	/**
	 * Each new instance runs the inherited initiate before any signing call can use it.
	 */
	public SMIMESigner() {
		initiate();
	}

	public MimeMultipart createSignedMimeMessage(
				final MimeBodyPart mimeBody,
				final Session session,
				final PrivateKey privateKey,
				final Certificate[] signerCertificateChain,
				final String signatureAlgorithm
			) throws CertificateEncodingException, OperatorCreationException, IOException, SMIMEException{

		// Apart from the fixed base64 encoding, this gives the same result as calling the full
		// overload directly.
		return createSignedMimeMessage(
					mimeBody,
					session,
					privateKey,
					signerCertificateChain,
					signatureAlgorithm,
					BASE64
				);
	}

	public MimeMultipart createSignedMimeMessage(
				final MimeBodyPart mimeBody,
				final Session session,
				final PrivateKey privateKey,
				final Certificate[] signerCertificateChain,
				final String signatureAlgorithm,
				final String contentTransferEncoding
			) throws CertificateEncodingException, OperatorCreationException, IOException, SMIMEException{

		// Only index 0 of the chain is used. An empty array throws ArrayIndexOutOfBoundsException,
		// and a non-X.509 first entry throws ClassCastException.
		SMIMESignedGenerator signerGen = CryptoUtil.createSMIMESignedGenerator(
				privateKey,
				(X509Certificate)signerCertificateChain[0],
				signatureAlgorithm,
				contentTransferEncoding
		);

		// The generator signs the body part as passed in and returns the multipart holding that
		// content and its signature.
		return signerGen.generate(mimeBody);
	}
}
