/*
 * Decrypts an S/MIME enveloped body part with the first candidate certificate and private key that
 * the message lists as a recipient, and reports the certificate and combined algorithm used. The
 * body-part overload opens an SMIMEEnvelopedParser, delegates to the parser overload and closes
 * the parser quietly. The parser overload turns each candidate certificate into a CMS recipient id
 * and looks it up in the message's recipient store. It then decrypts through an RSA key-transport
 * or EC key-agreement recipient built by CryptoUtil. When nothing matches, the message's
 * recipients are reported in an SMIMEException.
 */
package de.seldadex.xmlpipe.security.smime;

import de.seldadex.xmlpipe.security.CertificateInfo;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.MimeBodyPart;

import java.io.IOException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.security.interfaces.RSAPrivateKey;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.AlgorithmIdentifier;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSTypedStream;
import org.bouncycastle.cms.KeyAgreeRecipientId;
import org.bouncycastle.cms.KeyTransRecipientId;
import org.bouncycastle.cms.Recipient;
import org.bouncycastle.cms.RecipientId;
import org.bouncycastle.cms.RecipientInformation;
import org.bouncycastle.cms.RecipientInformationStore;
import org.bouncycastle.mail.smime.SMIMEEnvelopedParser;
import org.bouncycastle.mail.smime.SMIMEException;
import org.bouncycastle.mail.smime.SMIMEUtil;
import org.bouncycastle.mail.smime.util.FileBackedMimeBodyPart;

@SuppressWarnings("deprecation") 
public class SMIMEDecrypter extends SMIMEHandler {
	/**
	 * Used only to build the error text that lists the message's recipients when no candidate
	 * matches.
	 */
	private final CertificateUtility certificateUtility;

	/**
	 * Non-static inner class, so each instance keeps a reference to the creating SMIMEDecrypter;
	 * its constructor is package-private.
	 */
	public class SMIMEDecryptResult {

		private final MimeBodyPart _decryptedContent;

		private final X509Certificate _usedCertificate;

		private final String _usedAlgorithm;

		SMIMEDecryptResult(
					final MimeBodyPart decryptedContent,
					final X509Certificate usedCertificate,
					final String usedAlgorithm
				) {
			this._decryptedContent = decryptedContent;
			this._usedCertificate = usedCertificate;
			this._usedAlgorithm = usedAlgorithm;
		}

		public MimeBodyPart getDecryptedContent() {
			return _decryptedContent;
		}

		public X509Certificate getUsedCertificate() {
			return _usedCertificate;
		}

		public String getUsedAlgorithm() {
			return _usedAlgorithm;
		}

	}

	public SMIMEDecrypter(final CertificateUtility certificateUtility) {
		this.certificateUtility = certificateUtility;
		initiate();

	}

	/**
	 * Decrypt the enclosed message. If the MimeBodyPart does not contain an encrypted MIME content an
	 * SMIMEException occurs.
	 * 
	 * @param signCertInfos
	 *        candidate certificates and private keys of the receiver
	 * @param mime
	 *        encrypted MIME body part
	 * @return the decrypted content with the used certificate and algorithm
	 * @throws SMIMEException
	 *         if no matching recipient is found
	 * @throws CMSException
	 *         if decryption fails
	 * @throws IOException
	 *         if reading the content fails
	 * @throws MessagingException
	 *         if access to the MimeBodyPart fails
	 * @throws NoSuchAlgorithmException
	 *         if the key is neither RSA nor EC
	 */
	public SMIMEDecryptResult decryptMimeMessage(
				final List<SignCertInfo> signCertInfos,
				final MimeBodyPart mime
			) throws SMIMEException, CMSException, IOException, MessagingException, NoSuchAlgorithmException {
		SMIMEEnvelopedParser smime = null;
		try {
			// Assigned inside the try so that the finally closes the parser only if construction
			// succeeded. Close failures are swallowed so they never hide the result or the
			// original exception.
			smime = new SMIMEEnvelopedParser(mime);
			return decryptMimeMessage(signCertInfos, smime);
		} finally {
			if (smime != null) {
				try {
					smime.close();
				} catch (Exception e) {}
			}
		}
	}
	
	public SMIMEDecryptResult decryptMimeMessage(
				final List<SignCertInfo> signCertInfos,
				final SMIMEEnvelopedParser smime
			) throws SMIMEException, CMSException , IOException, NoSuchAlgorithmException {

		// All four stay null until a candidate matches; a null privateKeyToBeUsed after the loop
		// is the no-match signal.
		PrivateKey privateKeyToBeUsed = null;
		RecipientInformation recipient = null;
		X509Certificate usedCertificate = null;
		AlgorithmIdentifier keyEncryptionAlgorithmIdentifier = null;

		RecipientInformationStore recipients = smime.getRecipientInfos();

		RecipientId recipientId = null;
		X500Name issuer = null;
		
		// Candidates are tried in list order and the first whose id is in the recipient store
		// wins; an empty list leads straight to the no-match error.
		for ( SignCertInfo signCertInfo : signCertInfos ) {
			X509Certificate receiverCert = null;
			PrivateKey privateKey = null;
			// The first chain entry is taken as the receiver certificate; a null or empty chain
			// leaves it null and the entry is skipped.
			if ( signCertInfo.getCertificateChain() != null && signCertInfo.getCertificateChain().length > 0 ) {
				receiverCert = signCertInfo.getCertificateChain()[0];
			}
			privateKey = signCertInfo.getPrivateKey();
			
			/** Skip entries without certificate or private key */
			if (receiverCert == null || privateKey == null) {
				continue;
			}
			
			// CMS recipient ids match by issuer name and serial number, so the issuer is
			// re-encoded as a Bouncy Castle X500Name.
			issuer = X500Name.getInstance(receiverCert.getIssuerX500Principal().getEncoded());
			// RSA keys receive the content key by key transport, EC keys by key agreement. A
			// candidate with any other key type ends the whole search with
			// NoSuchAlgorithmException, even if a later entry could match.
			if ("RSA".equals(receiverCert.getPublicKey().getAlgorithm())) {
				recipientId = new KeyTransRecipientId(issuer, receiverCert.getSerialNumber());
			} else if ("EC".equals(receiverCert.getPublicKey().getAlgorithm())){
				recipientId = new KeyAgreeRecipientId(issuer, receiverCert.getSerialNumber());
			} else {
				throw new NoSuchAlgorithmException("Receiver certificate is neither RSA nor EC");
			}
			
			recipient = recipients.get(recipientId);
			
			if ( recipient != null ) { 
				keyEncryptionAlgorithmIdentifier = recipient.getKeyEncryptionAlgorithm();
				privateKeyToBeUsed = privateKey;
				usedCertificate = receiverCert;
				break;
			}
		}
		
		/** No matching recipient found: report the recipients of the message */
		if ( privateKeyToBeUsed == null ) {
			List<CertificateInfo> unknowCertificates = new ArrayList<>();
			// The id built for the last checked candidate decides how the store's recipient ids
			// are read. If no candidate had both a certificate and a key, recipientId is null,
			// neither branch runs and the error text gets an empty list.
			if ( recipientId instanceof KeyTransRecipientId) { 
		        Iterator<RecipientInformation> iterator = recipients.getRecipients().iterator();
		        while (iterator.hasNext()) {
		            RecipientInformation recipientInfos = iterator.next();
		            KeyTransRecipientId usedKeyInfo = (KeyTransRecipientId)recipientInfos.getRID();
			        unknowCertificates.add(new CertificateInfo(usedKeyInfo.getIssuer(), usedKeyInfo.getSerialNumber()));
		        }
		   
			} else if ( recipientId instanceof KeyAgreeRecipientId) {
				// The lambda can only capture effectively final variables; this copy holds the
				// last checked candidate's issuer, which is paired with each recipient's serial
				// number.
				X500Name finalIssuer = issuer;
				recipients.getRecipients().forEach(
						recipientInformation -> {
							KeyAgreeRecipientId usedKeyInfo = (KeyAgreeRecipientId) recipientInformation.getRID();
							unknowCertificates.add(new CertificateInfo(finalIssuer, usedKeyInfo.getSerialNumber()));
						}
					  );
			}
			throw new SMIMEException(certificateUtility.getDecryptionUnknownErrorTextFor(unknowCertificates));
		}

		
		FileBackedMimeBodyPart part;
		// The path follows the private key's own type, apart from the certificate check in the
		// loop; recipient is non-null here because it was set together with privateKeyToBeUsed.
		if ( privateKeyToBeUsed instanceof RSAPrivateKey) {
			Recipient privateKeyRecipient = CryptoUtil.createTransEnvelopedRecipient(privateKeyToBeUsed);
			part = SMIMEUtil.toMimeBodyPart(recipient.getContentStream(privateKeyRecipient));
		} else if ( privateKeyToBeUsed instanceof ECPrivateKey) {
			Recipient privateKeyRecipient =
						CryptoUtil.createKeyAgreeEnvelopedRecipient(
									privateKeyToBeUsed
								);
			CMSTypedStream contentStream = recipient.getContentStream(privateKeyRecipient);
			part = SMIMEUtil.toMimeBodyPart(contentStream);
		} else {
			throw new NoSuchAlgorithmException("Private key is neither RSA nor EC");
		}
		
		String usedAlgorithm = 
				CryptoUtil.getUsedEncryptionAlgorithm(
							keyEncryptionAlgorithmIdentifier,
							smime.getContentEncryptionAlgorithm()
						);

		return new SMIMEDecryptResult(
				part,
				usedCertificate,
				usedAlgorithm
			);
	}
}
