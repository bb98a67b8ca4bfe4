/*
 * Signs the message's current content with the sending partner's processing key. The result is
 * either a raw signature or a PKCS#7 signed-data file, depending on a pipeline option. The
 * signature is attached with role "xp-signature", the SignatureAlgorithm and HashAlgorithm
 * processing directives are set, and the signing certificate is written beside the payload. A
 * subclass must call setSignatureAlgorithm before doFilter runs, since both signature paths read
 * the fields it sets. Every failure inside doFilter is logged with message-log code 505 and
 * surfaces as SignatureException 19004.
 */
package de.seldadex.xmlpipe.messenger.filter.sign;

import de.seldadex.xmlpipe.LocalizedException;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterException;
import de.seldadex.xmlpipe.messenger.filter.BaseFilterPlugin;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.CryptoUtil;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECPrivateKey;
import java.util.ArrayList;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.util.Store;

/**
 * Filter component for creating a raw or PKCS#7 Signature of the current
 * content.
 */
public abstract class Signer extends BaseFilterPlugin
{
	/**
	 * The archived certificate file is named sender local id plus this suffix, for example
	 * "P1.cer".
	 */
	public static final String CERT_FILE_EXTENSION = ".cer";
	/**
	 * Read buffer size used when streaming content into either signature form.
	 */
	protected static final int BUFFER_LENGTH = 8192;
	/**
	 * Set together with the next two fields by setSignatureAlgorithm; _cmsAlgorithm is only needed
	 * on the PKCS#7 path.
	 */
	private String _usedAlgorithm;
	private String _usedHashAlgorithm;
	private ASN1ObjectIdentifier _cmsAlgorithm;
	private final CertificateUtility _certificateUtility;
	/**
	 * Recomputed from the key type on each doFilter call; it selects the raw file suffix and the
	 * SignatureAlgorithm directive.
	 */
	private boolean isECPrivateKey;

	/**
	 * Creates the signing filter
	 * 
	 * @param certificateUtility
	 * @param messengerLog 
	 */
	public Signer (final String pluginName, CertificateUtility certificateUtility, MessengerLog messengerLog)
	{
		super (pluginName, messengerLog);
		_certificateUtility = certificateUtility;
	}

	/**
	 * The fields are assigned before the check, so they hold the new values even when 15011 is
	 * thrown.
	 */
	protected void setSignatureAlgorithm (final String usedAlgorithm, final String usedHashAlgorithm, final ASN1ObjectIdentifier cmsAlgorithm) throws BaseFilterException
	{
		try {
			_usedAlgorithm = usedAlgorithm;
			_usedHashAlgorithm = usedHashAlgorithm;
			_cmsAlgorithm = cmsAlgorithm;
			// The returned instance is discarded; the call only confirms that the BC provider
			// knows the algorithm name.
			Signature.getInstance (usedAlgorithm, "BC");
		} catch (Exception e) {
			throw new BaseFilterException (15011, e);
		}
	}

	/**
	 * executes signature creation
	 * 
	 * @param message    holds the data to be signed
	 * @throws SignatureException if an error occurs.
	 */
	public void doFilter (final XpMessage message) throws SignatureException
	{
		// With no current content the filter does nothing: no signature file, attachment or
		// directive is produced.
		if (message.getCurrentContentReference () == null)
		{
			_log.debug ("No payload to be signed");
			return;
		}

		String senderId = message.getCommunication ().getSenderLocalId ();
		PrivateKey privateKey = null;
		X509Certificate [] chain = null;
		// Placeholder only; it is replaced by the profile's key info just below.
		SignCertInfo signCertInfo = new SignCertInfo (null, null, null);

		try
		{
			// Profile, security and certificate errors while reading the key are logged with 505
			// and turned into 19004.
			signCertInfo = message.getCommunication ().getProcessingSignKey ();
		}
		catch (ProfileException | SecurityException | CertificateException e)
		{
			_log.error ("Error while creating signature: {}", e.getMessage ());
			messageLog (505, message.getDatabaseId (), message.getMessageId (), e.getMessage ());
			throw new SignatureException (19004,
					"Error while signing data with partnerId " + senderId + ": " + e.getMessage ());
		}
		try
		{
			privateKey = signCertInfo.getPrivateKey ();
			chain = signCertInfo.getCertificateChain ();

			// Computed before the null check; a null key is not an ECPrivateKey, so it still
			// reaches the 19002 error.
			isECPrivateKey = privateKey instanceof ECPrivateKey;

			if (privateKey == null)
			{
				throw new SignatureException (19002, new String [] { senderId },
						"No Private Key installed for local partnerId: " + senderId);
			}
			// An empty or missing chain fails as well, because chain[0] is needed later as the
			// signer certificate.
			if (chain == null || chain.length < 1)
			{
				throw new SignatureException (19003, new String [] { senderId },
						"No Certificate installed for local partnerId: " + senderId);
			}
			File outFile = null;
			XpMessageAttachment signatureAttachment = null;

			boolean pkcs7 = false;
			boolean includeCert = false;
			try
			{
				// A value other than "true" (case-insensitive) gives false. If the includeCerts
				// option is missing, the exception is caught after pkcs7 is already true, so a
				// PKCS#7 signature is made without the certificate.
				pkcs7 = Boolean.valueOf (message.getCommunication ().getPipelineOptionValueForMessage ("/sign/PKCS7-signed-data", message.getSchemaLocation ()));
				if (pkcs7)
					includeCert = Boolean.valueOf (
							message.getCommunication ().getPipelineOptionValueForMessage ("/sign/PKCS7-signed-data/includeCerts",
									message.getSchemaLocation ()));
			}
			catch (OptionNotFoundException ignore)
			{
			}

			// check if we should create PKCS #7 or just raw signatures
			if (pkcs7)
			{
				// For example, a payload "order.xml" gets the signature file "order.xml.p7s".
				outFile = new File (message.getCurrentContentReferenceFolder (),
						message.getCurrentContentReference ().getName () + ".p7s");
				createPKCS7signature (privateKey, chain, outFile, message.getCurrentContentReference (), includeCert);
				signatureAttachment = new XpMessageAttachment (outFile, "application/pkcs7-mime", "Signature");
			}
			else
			{

				if (isECPrivateKey)
				{
					// For example, "order.xml" with algorithm SHA256withECDSA becomes
					// "order.xml.SHA256withECDSA.ecdsa"; an RSA key gives the ".rsa" suffix
					// instead.
					outFile = new File (message.getCurrentContentReferenceFolder (),
							message.getCurrentContentReference ().getName () + "." + _usedAlgorithm + ".ecdsa");
				}
				else
				{
					outFile = new File (message.getCurrentContentReferenceFolder (),
							message.getCurrentContentReference ().getName () + "." + _usedAlgorithm + ".rsa");
				}
				// otherwise a raw signature of the payload is sent
				createRawSignature (privateKey, outFile, message.getCurrentContentReference ());
				// The raw signature is attached with the same MIME type and description as the
				// PKCS#7 form.
				signatureAttachment = new XpMessageAttachment (outFile, "application/pkcs7-mime", "Signature");

			}

			signatureAttachment.setRole ("xp-signature");
			message.addAttachment (signatureAttachment);
			// The directive follows the key type, whichever signature form was chosen.
			if (isECPrivateKey)
				message.setProcessingDirective ("SignatureAlgorithm", "ecdsa");
			else
				message.setProcessingDirective ("SignatureAlgorithm", "rsa");

			message.setProcessingDirective ("HashAlgorithm", _usedHashAlgorithm);
			// The first chain entry is treated as the signing certificate, both here and when
			// archiving.
			String usingInfoText = _certificateUtility.toUsingInfoText (chain [0], "using " + _usedAlgorithm + " and certificate");

			messageLog (63, message.getDatabaseId (), message.getMessageId (), usingInfoText);
			if (_log.isInfoEnabled ())
			{
				// The full certificate text goes only to the debug log; at info level just the
				// success line is written.
				if (_log.isDebugEnabled ())
				{
					_log.debug (usingInfoText);
				}
				_log.info ("Message successfully signed");
			}
			// store the signing certificate next to the payload for archiving
			try (OutputStream fileOutputStream = new BufferedOutputStream (Files.newOutputStream (new File (message.getCurrentContentReferenceFolder (),
					senderId + CERT_FILE_EXTENSION).toPath ()));
					BufferedOutputStream out = new BufferedOutputStream (fileOutputStream))
			{
				// Only the leaf certificate's DER encoding is written. A
				// CertificateEncodingException is not caught here and reaches the outer handler
				// after the attachment has already been added.
				byte [] cert = chain [0].getEncoded ();
				out.write (cert);
				out.flush ();
			}
			catch (IOException ioe)
			{
				_log.warn ("could not store certificate for archiving: {}", ioe.getMessage ());
			}
		}
		catch (Exception e)
		{
			// This also catches the 19002 and 19003 exceptions thrown above, so callers always see
			// 19004. Localized exceptions contribute their message; others contribute toString,
			// which includes the class name.
			if (e instanceof LocalizedException)
			{
				_log.error ("Error while signing data: {}", e.getMessage ());
				messageLog (505, message.getDatabaseId (), message.getMessageId (), e.getMessage ());
				throw new SignatureException (19004,
						"Error while signing data with partnerId " + senderId + ": " + e.getMessage ());
			}
			_log.error ("Error while signing data: {}", e.toString ());
			messageLog (505, message.getDatabaseId (), message.getMessageId (), e.toString ());
			throw new SignatureException (19004, "Error while signing data with partnerId " + senderId + ": " + e.toString ());
		}
	}

	/*
	 * sign the payload using the given private key and write the raw signature
	 * bytes to outFile.
	 */

	protected void createRawSignature (final PrivateKey privateKey, final File outFile, final File content)
			throws GeneralSecurityException, IOException
	{
		// The content is streamed through the Signature in BUFFER_LENGTH chunks, so large payloads
		// are never fully held in memory.
		byte [] buffer = new byte [BUFFER_LENGTH];
		try (InputStream fis = new BufferedInputStream (Files.newInputStream (content.toPath ()));
				OutputStream fos = new BufferedOutputStream (Files.newOutputStream (outFile.toPath ())))
		{
			// setting signature algorithm
			Signature signature = Signature.getInstance (_usedAlgorithm, "BC");
			// An incompatible key type fails here with an InvalidKeyException, which doFilter
			// wraps as 19004.
			signature.initSign (privateKey);

			// adding content to signature
			int length = 0;
			while ((length = fis.read (buffer)) != -1)
			{
				signature.update (buffer, 0, length);
			}
			// create signature
			byte [] sig = signature.sign ();
			// writing signature
			fos.write (sig);
		}
	}

	/**
	 * The content is streamed through the generator without being encapsulated, so outFile holds
	 * only the signed-data structure and the payload stays a separate file.
	 */
	protected void createPKCS7signature (final PrivateKey privKey, final Certificate [] certChain, final File outFile, final File content, final boolean includeCert)
			throws GeneralSecurityException, OperatorCreationException, CMSException, IOException
	{
		byte [] buffer = new byte [BUFFER_LENGTH];

		// Checked before any file is opened, so no empty signature file is left behind.
		if (_cmsAlgorithm == null)
			throw new GeneralSecurityException ("no algorithm set for PKCS7 object");

		// certChain[0] is cast to X509Certificate, so the first chain entry must be an X.509
		// certificate.
		CMSSignedDataStreamGenerator gen = CryptoUtil.createStreamGenerator (privKey, (X509Certificate) certChain [0], _cmsAlgorithm);

		if (includeCert)
		{
			// Add the CERTIFICATE
			ArrayList<Certificate> certList = new ArrayList<> ();
			// Only the leaf certificate is embedded, not the rest of the chain.
			certList.add (certChain [0]);
			Store certs = new JcaCertStore (certList);
			gen.addCertificates (certs);
		}

		try (OutputStream fos = new BufferedOutputStream (Files.newOutputStream (outFile.toPath ()));
				InputStream fis = new BufferedInputStream (Files.newInputStream (content.toPath ())))
		{

			// Closing sigOut completes the signed-data structure; the nested try closes it before
			// fos is flushed and closed.
			try (OutputStream sigOut = gen.open (fos))
			{
				int length = 0;
				while ((length = fis.read (buffer)) != -1)
				{
					sigOut.write (buffer, 0, length);
				}
			}

		}

	}
}
