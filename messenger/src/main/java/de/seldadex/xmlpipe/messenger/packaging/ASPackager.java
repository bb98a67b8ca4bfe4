/*
 * Turns an outbound message into the S/MIME body of an AS-style transmission, following the
 * packaging options stored on the message's communication. prepareMessage is the entry point and
 * needs a subclass to have set _xpMessage, _asMessage and the logger first. It reads the MDN
 * request option into MDNParameters, decides whether headers enter the digest, calculates and
 * stores the MIC when a signed receipt is asked for, and then signs, compresses and encrypts in
 * that order. Each step replaces the AS message's MIME part with a wrapped version and clears
 * _needsTransferEncoding. The static tables map option labels to JCA algorithm names and declare
 * the UI options, and two helpers convert between InternetHeaders and plain maps.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.common.security.IPasswordCrypt;
import de.seldadex.xmlpipe.as.AS1ObjectFactory;
import de.seldadex.xmlpipe.as.AS2ObjectFactory;
import de.seldadex.xmlpipe.as.AS3ObjectFactory;
import de.seldadex.xmlpipe.as.ASException;
import de.seldadex.xmlpipe.as.ASMessage;
import de.seldadex.xmlpipe.as.MDNParameters;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.config.KeystoreBean;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.CertificateIdNotFoundException;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.listener.ListenerManager;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ProcessingResult;
import de.seldadex.xmlpipe.messenger.ReceiveFromListener;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.tables.LogMessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.MessageDigestCalculator;
import de.seldadex.xmlpipe.security.smime.SMIMECompressor;
import de.seldadex.xmlpipe.security.smime.SMIMEEncrypter;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;
import de.seldadex.xmlpipe.security.util.SignCertInfo;
import de.seldadex.xmlpipe.uioption.UIOption;

import jakarta.mail.Header;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.Logger;

/**
 * Subclasses supply the digest calculator and the pre-handling of transmission responses, and they
 * own the _xpMessage and _asMessage instances that every packaging step reads and replaces.
 */
public abstract class ASPackager extends BasePackager {

	/**
	 * Used as the disposition notification address when setSignedReceiptParameters receives a null
	 * or empty address, because StringUtils.defaultIfEmpty substitutes it in both cases.
	 */
	public static final String DUMMY_URL = "messenger@mdn.example";

	protected static final int SIXTYFOUR_KB = 64 * 1024;
	protected static final int ONE_MB = 1024 * 1024;

	public static final String PRIMARY_TYPE_MULTIPART = "multipart";

	public static final String SECONDARY_TYPE_RELATED = "related";

	public static final String SUBTYPE_REPORT = "report; report-type=disposition-notification";

	public static final String CONTENT_TYPE_MULTIPART_REPORT = "multipart/report";

	public static final String CONTENT_TYPE_MULTIPART_SIGNED = "multipart/signed";

	public static final String ATTACHMENT_TYPE_BUSINESS_DATA = "business-data";

	public static final String ATTACHMENT_TYPE_SIGNATURE = "signature";

	/**
	 * Option paths are passed to getPackagingOptionValue on the message's communication; when an
	 * option is absent, that call throws OptionNotFoundException, which each reader in this class
	 * treats as "option not set".
	 */
	public static final String REQUEST_MDN = "/RequestMDN";

	public static final String SIGN_MESSAGE = "/SignMessage";

	public static final String ENCRYPT_MESSAGE = "/EncryptMessage";

	public static final String EXTENDED_ENCRYPTION_ALGORITHM = "/EncryptMessage/ExtendedEncryptionAlgorithm";

	public static final String COMPRESS_MESSAGE = "/CompressMessage";

	public static final String SMIME_MDN_SIGNATURE = "/SmimeMdnSignature";

	public static final String DUPLICATE_ELIMINATION = "/DuplicateElimination";

	public static final String WITH_BODY = "/WithBody";

	public static final String SUBJECT = "/Subject";

	public static final String MAIL_CLIENT_SUPPORT = "/MailClientSupport";

	public static final String FALSE = "false";

	public static final String OFF = "off";

	/**
	 * These labels serve as the values in the UI option lists, as keys of OPTION_TO_SIGN_ALG and
	 * as the cases compared in setSignedReceiptParameters, so renaming one changes all three uses.
	 */
	public static final String SHA1_SIGNED = "SHA-1 signed";
	public static final String SHA_224_SIGNED = "SHA-224 signed";
	public static final String SHA_256_SIGNED = "SHA-256 signed";
	public static final String SHA_384_SIGNED = "SHA-384 signed";
	public static final String SHA_512_SIGNED = "SHA-512 signed";

	public static final String SHA1_PSS_SIGNED = "SHA-1/PSS signed";
	public static final String SHA_224_PSS_SIGNED = "SHA-224/PSS signed";
	public static final String SHA_256_PSS_SIGNED = "SHA-256/PSS signed";
	public static final String SHA_384_PSS_SIGNED = "SHA-384/PSS signed";
	public static final String SHA_512_PSS_SIGNED = "SHA-512/PSS signed";

	public static final String SHA_256_ECDSA_SIGNED = "SHA-256/ECDSA signed";
	public static final String SHA_384_ECDSA_SIGNED = "SHA-384/ECDSA signed";
	public static final String SHA_512_ECDSA_SIGNED = "SHA-512/ECDSA signed";

	public static final String MD5_SIGNED = "MD5 signed";
	/**
	 * This label has no entry in OPTION_TO_SIGN_ALG, so getSignAlgorithm returns null for it.
	 */
	public static final String SAME_AS_BUSINESS_SIGNATURE = "Same as business signature";

	/**
	 * Maps each sign option label to the JCA signature algorithm name that is handed to the S/MIME
	 * signer; the map is filled once in the static block and wrapped as unmodifiable.
	 */
	private static final Map<String, String> OPTION_TO_SIGN_ALG;

	static {
		final Map<String, String> tempMap = new HashMap<String, String>();
		tempMap.put(MD5_SIGNED, "MD5withRSA");
		tempMap.put(SHA1_SIGNED, "SHA1withRSA");
		tempMap.put(SHA_224_SIGNED, "SHA224withRSA");
		tempMap.put(SHA_256_SIGNED, "SHA256withRSA");
		tempMap.put(SHA_384_SIGNED, "SHA384withRSA");
		tempMap.put(SHA_512_SIGNED, "SHA512withRSA");
		tempMap.put(SHA1_PSS_SIGNED, "SHA1withRSAandMGF1");
		tempMap.put(SHA_224_PSS_SIGNED, "SHA224withRSAandMGF1");
		tempMap.put(SHA_256_PSS_SIGNED, "SHA256withRSAandMGF1");
		tempMap.put(SHA_384_PSS_SIGNED, "SHA384withRSAandMGF1");
		tempMap.put(SHA_512_PSS_SIGNED, "SHA512withRSAandMGF1");
		tempMap.put(SHA_256_ECDSA_SIGNED, "SHA256withECDSA");
		tempMap.put(SHA_384_ECDSA_SIGNED, "SHA384withECDSA");
		tempMap.put(SHA_512_ECDSA_SIGNED, "SHA512withECDSA");
		OPTION_TO_SIGN_ALG = Collections.unmodifiableMap(tempMap);
	}

	/**
	 * Plain lookup in OPTION_TO_SIGN_ALG. For example, "SHA-256/PSS signed" gives
	 * "SHA256withRSAandMGF1", while "unsigned", "SMTP response" or any unknown label gives null;
	 * signMessage treats a null result as an error.
	 */
	public static String getSignAlgorithm(final String signOption) {
		return OPTION_TO_SIGN_ALG.get(signOption);
	}

	/**
	 * For the sign option this value skips signing entirely; for the MDN option it requests an MDN
	 * without requiring a signed receipt.
	 */
	public static final String UNSIGNED = "unsigned";

	/**
	 * As the MDN option value it asks for the transport response to be handled instead of an MDN
	 * (see setSignedReceiptParameters).
	 */
	public static final String SMTP_RESPONSE = "SMTP response";

	/**
	 * Shared by all instances and created lazily by the first constructor that finds it null. It
	 * uses the provider registered as "BC"; if that lookup fails the field stays null and
	 * construction carries on.
	 */
	protected static CertificateFactory _certFactory = null;

	/** This field holds the S/MIME compression service. */
	private final SMIMECompressor _smimeCompressor;

	/** This field holds the S/MIME encryption service. */
	private final SMIMEEncrypter _smimeEncrypter;

	/** This field holds the S/MIME signing service. */
	private final SMIMESigner _smimeSigner;

	/** This field holds the related XML pipe message object. */
	protected XpMessage _xpMessage;

	/** This field holds the related AS message object. */
	protected ASMessage _asMessage;

	/** This field holds the AS-specific log4j logger to use. */
	private Logger _log;

	/**
	 * This field indicates whether or not the header section of the XP message is
	 * included in the calculation of AS message digest.
	 */
	protected boolean _includeHeaderInDigestCalculation;

	/**
	 * Indicates whether the message still needs a transfer encoding; cleared once
	 * it has been signed, compressed or encrypted.
	 */
	protected boolean _needsTransferEncoding = true;

	/**
	 * Encryption option values are passed unchanged to SMIMEEncrypter as the algorithm name.
	 * DES_EDE3_CBC is both the UI default and the value getEncryptionAlgorithm falls back to when
	 * the option is missing.
	 */
	private static final String OPTION_VALUE_DES_EDE3_CBC = "DES_EDE3_CBC";

	private static final String OPTION_VALUE_AES128_CBC = "AES128_CBC";

	private static final String OPTION_VALUE_AES192_CBC = "AES192_CBC";

	private static final String OPTION_VALUE_AES256_CBC = "AES256_CBC";

	private static final String OPTION_VALUE_DES_EDE3_CBC_OAEP = "DES_EDE3_CBC/OAEP_SHA1";

	private static final String OPTION_VALUE_AES128_CBC_OAEP = "AES128_CBC/OAEP_SHA1";

	private static final String OPTION_VALUE_AES192_CBC_OAEP = "AES192_CBC/OAEP_SHA1";

	private static final String OPTION_VALUE_AES256_CBC_OAEP = "AES256_CBC/OAEP_SHA1";

	private static final String OPTION_VALUE_AES128_CBC_OAEP_SHA256 = "AES128_CBC/OAEP_SHA256";
	private static final String OPTION_VALUE_AES192_CBC_OAEP_SHA256 = "AES192_CBC/OAEP_SHA256";
	private static final String OPTION_VALUE_AES256_CBC_OAEP_SHA256 = "AES256_CBC/OAEP_SHA256";

	private static final String OPTION_VALUE_AES128_CBC_OAEP_SHA512 = "AES128_CBC/OAEP_SHA512";
	private static final String OPTION_VALUE_AES192_CBC_OAEP_SHA512 = "AES192_CBC/OAEP_SHA512";
	private static final String OPTION_VALUE_AES256_CBC_OAEP_SHA512 = "AES256_CBC/OAEP_SHA512";

	private static final String OPTION_VALUE_AES128_GCM_OAEP_SHA256 = "AES128_GCM/OAEP_SHA256";
	private static final String OPTION_VALUE_AES192_GCM_OAEP_SHA256 = "AES192_GCM/OAEP_SHA256";
	private static final String OPTION_VALUE_AES256_GCM_OAEP_SHA256 = "AES256_GCM/OAEP_SHA256";

	private static final String OPTION_VALUE_AES128_GCM_OAEP_SHA512 = "AES128_GCM/OAEP_SHA512";
	private static final String OPTION_VALUE_AES192_GCM_OAEP_SHA512 = "AES192_GCM/OAEP_SHA512";
	private static final String OPTION_VALUE_AES256_GCM_OAEP_SHA512 = "AES256_GCM/OAEP_SHA512";

	private static final String OPTION_VALUE_AES128_GCM = "AES128_GCM";
	private static final String OPTION_VALUE_AES192_GCM = "AES192_GCM";
	private static final String OPTION_VALUE_AES256_GCM = "AES256_GCM";

	private static final String OPTION_VALUE_AES128_GCM_ECDH = "AES128_GCM/ECDH_SHA224";
	private static final String OPTION_VALUE_AES192_GCM_ECDH = "AES192_GCM/ECDH_SHA224";
	private static final String OPTION_VALUE_AES256_GCM_ECDH = "AES256_GCM/ECDH_SHA224";

	private static final String OPTION_VALUE_AES128_GCM_ECDH_SHA256 = "AES128_GCM/ECDH_SHA256";
	private static final String OPTION_VALUE_AES192_GCM_ECDH_SHA256 = "AES192_GCM/ECDH_SHA256";
	private static final String OPTION_VALUE_AES256_GCM_ECDH_SHA256 = "AES256_GCM/ECDH_SHA256";

	private static final String OPTION_VALUE_AES128_GCM_ECDH_SHA512 = "AES128_GCM/ECDH_SHA512";
	private static final String OPTION_VALUE_AES192_GCM_ECDH_SHA512 = "AES192_GCM/ECDH_SHA512";
	private static final String OPTION_VALUE_AES256_GCM_ECDH_SHA512 = "AES256_GCM/ECDH_SHA512";

	/**
	 * The sign list offers every key of OPTION_TO_SIGN_ALG and defaults to SHA-1 signed. It does
	 * not offer "unsigned", although signMessage also accepts that value when it is stored.
	 */
	static final UIOption UIOPTION_SIGN = new UIOption(
			"packagingOption.as.sign.message", SIGN_MESSAGE, "list",
			SHA1_SIGNED + "," + SHA_224_SIGNED + "," + SHA_256_SIGNED + ","
					+ SHA_384_SIGNED + "," + SHA_512_SIGNED + "," + SHA1_PSS_SIGNED + "," + SHA_224_PSS_SIGNED + "," + SHA_256_PSS_SIGNED
					+ "," + SHA_384_PSS_SIGNED + "," + SHA_512_PSS_SIGNED + "," + SHA_256_ECDSA_SIGNED + "," + SHA_384_ECDSA_SIGNED + "," + SHA_512_ECDSA_SIGNED + "," + MD5_SIGNED,
			"hilfe_header_sign", "packagingOption.as.sign.message",
			"packagingOption.agreement.help.as.sign.message",
			"packagingOption.profile.help.as.sign.message", UIOption.BOTH_PARTNERS,
			SHA1_SIGNED, "senderCertificate");

	/**
	 * The MDN list offers exactly the labels that setSignedReceiptParameters handles with a
	 * signed-receipt branch, plus "unsigned". PSS and ECDSA labels are absent, and they would fall
	 * into its final else branch.
	 */
	static final UIOption UIOPTION_REQUEST_MDN = new UIOption(
			"packagingOption.as.request.mdn", REQUEST_MDN, "list",
			SHA1_SIGNED + "," + SHA_224_SIGNED + "," + SHA_256_SIGNED + ","
					+ SHA_384_SIGNED + "," + SHA_512_SIGNED + "," + MD5_SIGNED + ","
					+ UNSIGNED, "hilfe_header_requestmdn",
			"packagingOption.as.request.mdn",
			"packagingOption.agreement.help.as.request.mdn",
			"packagingOption.profile.help.as.request.mdn", UIOption.BOTH_PARTNERS,
			SHA1_SIGNED);

	static {
		// This option is only shown for outbound traffic, matching its use when packaging a
		// message for sending.
		UIOPTION_REQUEST_MDN.setVisibility(UIOption.VISIBILITY.OUTBOUND);
	}

	/**
	 * Defaults to "false"; compressMessage acts only when the stored value is exactly the string
	 * "true".
	 */
	static final UIOption UIOPTION_COMPRESS = new UIOption(
			"packagingOption.as.compress.message", COMPRESS_MESSAGE, "boolean",
			"true", "hilfe_header_compress", "packagingOption.as.compress.message",
			"packagingOption.agreement.help.as.compress.message",
			"packagingOption.profile.help.as.compress.message",
			UIOption.BOTH_PARTNERS, "false");

	/**
	 * Defaults to "true"; as with compression, encryptMessage compares against the exact string
	 * "true".
	 */
	static final UIOption UIOPTION_ENCRYPT = new UIOption(
			"packagingOption.as.encrypt.message", ENCRYPT_MESSAGE, "boolean",
			"true", "hilfe_header_encrypt", "packagingOption.as.encrypt.message",
			"packagingOption.agreement.help.as.encrypt.message",
			"packagingOption.profile.help.as.encrypt.message", UIOption.BOTH_PARTNERS,
			"true", "receiverCertificate");

	/**
	 * This list is passed UIOption.NONE instead of a partner constant, and its default is the same
	 * DES_EDE3_CBC value that getEncryptionAlgorithm falls back to.
	 */
	static final UIOption UIOPTION_EXTENDED_ENCRYPTION_ALGORITHM = new UIOption(
			"packagingOption.as.extended_encryption_algorithm",
			EXTENDED_ENCRYPTION_ALGORITHM, "list", OPTION_VALUE_DES_EDE3_CBC + ","
			+ OPTION_VALUE_AES128_CBC + "," + OPTION_VALUE_AES192_CBC + ","
			+ OPTION_VALUE_AES256_CBC
			+ "," + OPTION_VALUE_AES128_GCM + "," + OPTION_VALUE_AES192_GCM + "," + OPTION_VALUE_AES256_GCM
			+ "," + OPTION_VALUE_DES_EDE3_CBC_OAEP + ","
			+ OPTION_VALUE_AES128_CBC_OAEP + "," + OPTION_VALUE_AES128_CBC_OAEP_SHA256 + "," + OPTION_VALUE_AES128_CBC_OAEP_SHA512 + ","
			+ OPTION_VALUE_AES192_CBC_OAEP + "," + OPTION_VALUE_AES192_CBC_OAEP_SHA256 + "," + OPTION_VALUE_AES192_CBC_OAEP_SHA512 + ","
			+ OPTION_VALUE_AES256_CBC_OAEP + "," + OPTION_VALUE_AES256_CBC_OAEP_SHA256 + "," + OPTION_VALUE_AES256_CBC_OAEP_SHA512 + ","
			+ OPTION_VALUE_AES128_GCM_OAEP_SHA256 + "," + OPTION_VALUE_AES192_GCM_OAEP_SHA256 + "," + OPTION_VALUE_AES256_GCM_OAEP_SHA256 + ","
			+ OPTION_VALUE_AES128_GCM_OAEP_SHA512 + "," + OPTION_VALUE_AES192_GCM_OAEP_SHA512 + "," + OPTION_VALUE_AES256_GCM_OAEP_SHA512 + ","
			+ OPTION_VALUE_AES128_GCM_ECDH + "," + OPTION_VALUE_AES192_GCM_ECDH + "," + OPTION_VALUE_AES256_GCM_ECDH + ","
			+ OPTION_VALUE_AES128_GCM_ECDH_SHA256 + "," + OPTION_VALUE_AES192_GCM_ECDH_SHA256 + "," + OPTION_VALUE_AES256_GCM_ECDH_SHA256 + ","
			+ OPTION_VALUE_AES128_GCM_ECDH_SHA512 + "," + OPTION_VALUE_AES192_GCM_ECDH_SHA512 + "," + OPTION_VALUE_AES256_GCM_ECDH_SHA512,
			"hilfe_header_extended_encryption_algorithm",
			"packagingOption.as.extended_encryption_algorithm",
			"packagingOption.agreement.help.as.extended_encryption_algorithm",
			"packagingOption.profile.help.as.extended_encryption_algorithm",
			UIOption.NONE, OPTION_VALUE_DES_EDE3_CBC);

	static final UIOption UIOPTION_DUPLICATE_ELIMINATION = new UIOption(
			"packagingOption.as.duplicateelimination", DUPLICATE_ELIMINATION,
			"boolean", "true", "hilfe_header_duplicateelimination",
			"packagingOption.as.duplicateelimination",
			"packagingOption.agreement.help.as.duplicateelimination",
			"packagingOption.profile.help.as.duplicateelimination",
			UIOption.SENDER, "true");

	static {
		// Duplicate elimination is shown only for inbound traffic.
		UIOPTION_DUPLICATE_ELIMINATION.setVisibility(UIOption.VISIBILITY.INBOUND);
	}

	/**
	 * Stores the three S/MIME services used by signMessage, compressMessage and encryptMessage,
	 * and passes every other dependency to BasePackager.
	 */
	public ASPackager(final MessengerConfig messengerConfig, final ListenerManager listenerManager,
			final MessengerLog messengerLog, final MDNDataDAO mdnDataDAO, final IPasswordCrypt passwordCrypt,
			final KeystoreBean keystore, final Profiles profiles, final Agreements agreements,
			final IdGenerator idGenerator, final MessageDAO messageDAO, final ReferenceDateTask referenceDate,
			final IFolders folders, final ReceiveFromListener receiveFromListener,
			final SchemataConfig schemataConfig, final IMessengerProperties messengerProperties,
			final CertificateUtility certificateUtility, final AS1ObjectFactory as1ObjectFactory,
			final AS2ObjectFactory as2ObjectFactory, final AS3ObjectFactory as3ObjectFactory,
			final EbXml20UIOptions ebXml20UIOptions, final AS4UIOptions as4UIOptions,
			final SMIMECompressor smimeCompressor, final SMIMEEncrypter smimeEncrypter,
			final SMIMESigner smimeSigner, final MessageWorkDataDAO messageWorkDataDAO) {
		super(messengerConfig, listenerManager, messengerLog, mdnDataDAO, passwordCrypt, keystore, profiles,
				agreements, idGenerator, messageDAO, referenceDate, folders, receiveFromListener, schemataConfig,
				messengerProperties, certificateUtility, as1ObjectFactory, as2ObjectFactory, as3ObjectFactory,
				ebXml20UIOptions, as4UIOptions, messageWorkDataDAO);
		this._smimeCompressor = smimeCompressor;
		this._smimeEncrypter = smimeEncrypter;
		this._smimeSigner = smimeSigner;
		if (_certFactory == null) {
			try {
				// Any failure, such as a missing "BC" provider, is swallowed here, so building a
				// packager never fails because of the certificate factory.
				_certFactory = CertificateFactory.getInstance("X.509", "BC");
			} catch (final Exception e) {
				/* certificate factory stays unset */
			}
		}
		// Starts false; prepareMessage raises it when the message is to be signed or encrypted.
		this._includeHeaderInDigestCalculation = false;
	}

	/**
	 * Called by calculateMessageDigest with the JCA digest name that
	 * MDNParameters.getDigestAlgorithm resolved. The Base64 digest of the returned calculator
	 * becomes the message's MIC.
	 */
	protected abstract MessageDigestCalculator createMessageDigestCalculator(
			String digestAlgorithm) throws de.seldadex.xmlpipe.security.SecurityException;

	/**
	 * Returning false stops handleTransmissionResponse before the base class handling runs.
	 */
	protected abstract boolean preHandleTransmissionResponse(
			long messageDataId, ProviderResponse providerResponse);

	@Override
	public boolean handleTransmissionResponse(final long messageDataId, final ProviderResponse responseData) {
		// The base class processes the response only when the subclass hook accepts it; otherwise
		// the hook's false is returned as the overall result.
		final boolean result = preHandleTransmissionResponse(messageDataId, responseData);
		if (result) {
			return super.handleTransmissionResponse(messageDataId, responseData);
		} else {
			return result;
		}
	}

	/**
	 * This method sets the AS-specific log4j logger to use.
	 *
	 * @param log The AS-specific log4j logger to use.
	 */
	public void setLogger(final Logger log) {
		// Must be called before prepareMessage, because the digest, sign, compress and encrypt
		// steps log through _log without a null check.
		this._log = log;
	}

	/**
	 * This method returns the AS-specific log4j logger to use.
	 *
	 * @return The AS-specific log4j logger to use.
	 */
	@Override
	protected Logger getLogger() {
		return _log;
	}

	/**
	 * Builds fresh MDNParameters and attaches them to the AS message before reading the option, so
	 * every fallback branch and the catch block operate on this new object through
	 * getMDNParameters. For example, "SHA-256 signed" requests an MDN with MIC values {"sha256",
	 * "sha-256"} and protocol "pkcs7-signature".
	 */
	private void setSignedReceiptParameters(final String dispositionNotificationTo) {
		try {
			final MDNParameters mdnParams = new MDNParameters(StringUtils.defaultIfEmpty(dispositionNotificationTo,
					DUMMY_URL));
			this._asMessage.setMDNParameters(mdnParams);
			final String option = this._xpMessage.getCommunication().getPackagingOptionValue(REQUEST_MDN);
			if (SHA1_SIGNED.equals(option)) {
				_asMessage.setMDNRequested(true);
				// SHA-1 and MD5 carry one identifier each. The SHA-2 cases carry two spellings,
				// and calculateMessageDigest uses the first one that
				// MDNParameters.getDigestAlgorithm recognises.
				mdnParams.setSignedReceiptMicAlgValues(new String[]{"sha1"});
				mdnParams.setSignedReceiptProtocolValues(new String[]{"pkcs7-signature"});
			} else if (SHA_224_SIGNED.equals(option)) {
				_asMessage.setMDNRequested(true);
				mdnParams.setSignedReceiptMicAlgValues(new String[]{"sha224",
						"sha-224"});
				mdnParams.setSignedReceiptProtocolValues(new String[]{"pkcs7-signature"});
			} else if (SHA_256_SIGNED.equals(option)) {
				_asMessage.setMDNRequested(true);
				mdnParams.setSignedReceiptMicAlgValues(new String[]{"sha256",
						"sha-256"});
				mdnParams.setSignedReceiptProtocolValues(new String[]{"pkcs7-signature"});
			} else if (SHA_384_SIGNED.equals(option)) {
				_asMessage.setMDNRequested(true);
				mdnParams.setSignedReceiptMicAlgValues(new String[]{"sha384",
						"sha-384"});
				mdnParams.setSignedReceiptProtocolValues(new String[]{"pkcs7-signature"});
			} else if (SHA_512_SIGNED.equals(option)) {
				_asMessage.setMDNRequested(true);
				mdnParams.setSignedReceiptMicAlgValues(new String[]{"sha512",
						"sha-512"});
				mdnParams.setSignedReceiptProtocolValues(new String[]{"pkcs7-signature"});
			} else if (MD5_SIGNED.equals(option)) {
				_asMessage.setMDNRequested(true);
				mdnParams.setSignedReceiptMicAlgValues(new String[]{"md5"});
				mdnParams.setSignedReceiptProtocolValues(new String[]{"pkcs7-signature"});
			} else if (UNSIGNED.equals(option)) {
				_asMessage.setMDNRequested(true);
				_asMessage.getMDNParameters().setSignedReceiptMicAlgRequired(false);
				_asMessage.getMDNParameters().setSignedReceiptProtocolRequired(false);
			} else if (SMTP_RESPONSE.equals(option)) {
				// The response is handled instead of an MDN; isAckRequired then reports false
				// because no MDN is requested.
				_asMessage.setHandleResponse(true);
				_asMessage.setMDNRequested(false);
				_asMessage.getMDNParameters().setSignedReceiptMicAlgRequired(false);
				_asMessage.getMDNParameters().setSignedReceiptProtocolRequired(false);
			} else {
				// Any other value, including the PSS and ECDSA labels and "Same as business
				// signature", means no MDN is requested.
				_asMessage.setMDNRequested(false);
				_asMessage.getMDNParameters().setSignedReceiptMicAlgRequired(false);
				_asMessage.getMDNParameters().setSignedReceiptProtocolRequired(false);
			}
		} catch (final OptionNotFoundException onfe) {
			_asMessage.setMDNRequested(false);
			_asMessage.getMDNParameters().setSignedReceiptMicAlgRequired(false);
			_asMessage.getMDNParameters().setSignedReceiptProtocolRequired(false);
		}
	}

	/**
	 * Order matters here. The MDN parameters must exist before the ack flag and the digest check
	 * read them. The digest is taken while the AS message still holds the part as it was before
	 * signing, compression and encryption wrap it, and those three run in a fixed order so that
	 * encryption covers the compressed signed data.
	 */
	protected final void prepareMessage(
			final String dispositionNotificationTo) throws ASException, DbException {
		setSignedReceiptParameters(dispositionNotificationTo);
		// Goes through the overridable isAckRequired, which by default mirrors the MDN request
		// decided just above.
		_xpMessage.setAckRequested(isAckRequired());
		try {
			final String option = this._xpMessage.getCommunication().getPackagingOptionValue(SIGN_MESSAGE);
			// Any stored value other than "unsigned" sets the flag, including labels that
			// signMessage later rejects; a missing option leaves the flag as it was.
			if (!UNSIGNED.equals(option)) {
				_includeHeaderInDigestCalculation = true;
			}
		} catch (final OptionNotFoundException onfe) {
			/* OK */
		}
		try {
			final String option = this._xpMessage.getCommunication().getPackagingOptionValue(ENCRYPT_MESSAGE);
			// Only the exact string "true" counts; an existing true flag is never reset here.
			if ("true".equals(option)) {
				_includeHeaderInDigestCalculation = true;
			}
		} catch (final OptionNotFoundException onfe) {
			/* OK */
		}
		calculateMessageDigest();
		final String micDigest = _asMessage.getMICDigest();
		// A MIC exists only when a signed receipt was requested. It is stored together with the
		// message id and the MIC algorithm identifier that calculateMessageDigest chose.
		if (StringUtils.isNotBlank(micDigest)) {
			getMdnDataDAO().insertMDNData(_asMessage.getMessageId(), micDigest, _asMessage.getMICAlgorithm());
		}
		// Each of these steps wraps the current MIME part, so the outer layer is the last step
		// that was enabled.
		signMessage();
		compressMessage();
		encryptMessage();
	}

	/**
	 * Subclasses may override this to decouple the acknowledgement flag from the MDN request.
	 */
	protected boolean isAckRequired() {
		return _asMessage.isMDNRequested();
	}

	private final void signMessage() throws ASException {
		try {
			final String option = this._xpMessage.getCommunication().getPackagingOptionValue(SIGN_MESSAGE);
			// Returning here leaves both the MIME part and _needsTransferEncoding unchanged.
			if (UNSIGNED.equals(option)) {
				return;
			}
			final String signAlg = getSignAlgorithm(option);
			// An unknown label, for example "Same as business signature", has no algorithm and
			// ends packaging with code 43000.
			if (signAlg == null) {
				throw new ASException(43000, "Unknown signature algorithm specified: "
						+ option);
			}
			if (_log.isTraceEnabled()) {
				_log.trace("Going to sign the message using " + signAlg);
			}
			final SignCertInfo signCertInfo = _xpMessage.getCommunication().getPackagingSignKey();
			final X509Certificate[] certificateChain = signCertInfo.getCertificateChain();
			final PrivateKey privateKey = signCertInfo.getPrivateKey();
			final MimeBodyPart signedPart = new MimeBodyPart();
			// The signer receives the current part, key, chain, algorithm and transfer encoding,
			// and returns a multipart. That multipart is placed in a new body part, which then
			// becomes the AS message's part.
			final MimeMultipart signedMultiPart = _smimeSigner.createSignedMimeMessage(
					this._asMessage.getMimePart(), null, privateKey, certificateChain, signAlg,
					this._asMessage.getTransferEncoding());
			signedPart.setContent(signedMultiPart);
			// Copies the multipart's content type, including its parameters, onto the wrapping
			// part's header.
			signedPart.addHeader("Content-Type", signedMultiPart.getContentType());
			this._asMessage.setMimePart(signedPart);
			// The first entry of the chain is the one described in the log text, so the chain must
			// hold at least one certificate.
			final String usingInfoText = this.getCertificateUtility().toUsingInfoText(certificateChain[0],
					signAlg + " and certificate ");
			_log.debug("message signed: {}", usingInfoText);
			getMessengerLog().log2db(LogMessageDAO.LOG_MSG_SMIME_SIGNATURE_CREATED_OK, _xpMessage.getDatabaseId(), " " + usingInfoText);
			// The signed structure replaces the plain part, so the message no longer needs the
			// transfer encoding flagged on it.
			_needsTransferEncoding = false;
		} catch (final OptionNotFoundException onfe) {
			/* OK */
		} catch (final GeneralSecurityException | CertificateIdNotFoundException ce) {
			_log.error("Cannot get private key for localId '{}': {}", _xpMessage.getSenderLocalId(), ce.getMessage());
			getMessengerLog().log2db(LogMessageDAO.LOG_MSG_SMIME_SIGNATURE_ERROR, _xpMessage.getDatabaseId(), ce.toString());
			throw new ASException(-1, "Cannot get private key for localId '" + _xpMessage.getSenderLocalId()
					+ "': " + ce.getMessage());
		} catch (final Exception cpe) {
			// Any other signing failure is logged to the database and rethrown with code 43000.
			_log.error("Could not sign the message: {}", cpe.getMessage());
			getMessengerLog().log2db(LogMessageDAO.LOG_MSG_SMIME_SIGNATURE_ERROR, _xpMessage.getDatabaseId(), " " + cpe.getMessage());
			throw new ASException(43000, cpe);
		}
	}

	private final void compressMessage() throws ASException {
		try {
			final String option = this._xpMessage.getCommunication().getPackagingOptionValue(COMPRESS_MESSAGE);
			// Like encryption, compression runs only for the exact value "true"; any other value
			// or a missing option skips it.
			if ("true".equals(option)) {
				if (_log.isTraceEnabled()) {
					_log.trace("Going to compress the message.");
				}
				final MimeBodyPart plainContent = this._asMessage.getMimePart();
				// MimeBodyPart.getSize can return -1 when the size is unknown, which is why both
				// sizes are checked before being formatted.
				final int beforeSize = plainContent.getSize();
				final MimeBodyPart compressedContent = _smimeCompressor.createCompressedMimePart(plainContent,
						this._asMessage.getTransferEncoding());
				this._asMessage.setMimePart(compressedContent);
				final int afterSize = compressedContent.getSize();
				String text = null;
				if (beforeSize > 0 && afterSize > 0) {
					// For example, 10240 and 2048 give "10240 bytes -> 2048 bytes". When either
					// size is not positive, text stays null and the database entry carries no size
					// detail.
					text = beforeSize + " bytes -> " + afterSize + " bytes";
					_log.debug("Message compressed: {}", text);
				} else {
					_log.debug("Message compressed.");
				}
				getMessengerLog().log2db(LogMessageDAO.LOG_MSG_SMIME_COMPRESSION_OK, _xpMessage.getDatabaseId(), text);
				_needsTransferEncoding = false;
			}
		} catch (final OptionNotFoundException onfe) {
			/* OK */
		} catch (final Exception cpe) {
			_log.fatal("Could not compress the message: {}", cpe.getMessage());
			getMessengerLog().log2db(LogMessageDAO.LOG_MSG_SMIME_COMPRESSION_ERROR, _xpMessage.getDatabaseId(), " " + cpe.getMessage());
			// Compression failures are logged at fatal level and to the database, then rethrown
			// with code 43000, so packaging stops before encryption.
			throw new ASException(43000, cpe);
		}
	}

	private final void encryptMessage() throws ASException {
		try {
			final String option = this._xpMessage.getCommunication().getPackagingOptionValue(ENCRYPT_MESSAGE);
			if ("true".equals(option)) {
				if (_log.isTraceEnabled()) {
					_log.trace("Going to encrypt the message.");
				}
				// Resolved before the certificate lookup; see getEncryptionAlgorithm for the
				// fallback and suffix handling.
				final String algorithm = getEncryptionAlgorithm();
				final X509Certificate receiverCert = this._xpMessage.getCommunication().getPackagingEncryptionCertificate();
				// The current part, which may already be signed and compressed, is encrypted for
				// the receiver certificate and replaces the AS message's part.
				this._asMessage.setMimePart(_smimeEncrypter.createEncryptedMimePart(
						this._asMessage.getMimePart(), algorithm, receiverCert,
						this._asMessage.getTransferEncoding()));
				final String usingInfoText = this.getCertificateUtility().toUsingInfoText(receiverCert,
						algorithm + " and certificate");
				_log.debug("Message encrypted: {}", usingInfoText);
				getMessengerLog().log2db(LogMessageDAO.LOG_MSG_SMIME_ENCRYPTION_OK, _xpMessage.getDatabaseId(), usingInfoText);
				_needsTransferEncoding = false;
			}
		} catch (final OptionNotFoundException onfe) {
			/* OK */
		} catch (final Exception cpe) {
			_log.debug("Could not encrypt the message: {}", cpe.getMessage());
			getMessengerLog().log2db(LogMessageDAO.LOG_MSG_SMIME_ENCRYPTION_ERROR, _xpMessage.getDatabaseId(), " " + cpe.getMessage());
			// Encryption failures use code 43005, which distinguishes them from signing and
			// compression failures (43000) and digest failures (43006).
			throw new ASException(43005, cpe);
		}
	}

	/**
	 * Returns the stored extended algorithm, completing a bare "/OAEP" suffix; for example,
	 * "AES128_CBC/OAEP" becomes "AES128_CBC/OAEP_SHA1", the form used in the option list. Values
	 * taken from the current list pass through unchanged, and a missing option yields
	 * DES_EDE3_CBC.
	 */
	private String getEncryptionAlgorithm() {
		try {
			String encryptionAlgo = this._xpMessage.getCommunication().getPackagingOptionValue(
					EXTENDED_ENCRYPTION_ALGORITHM);
			if (encryptionAlgo.endsWith("/OAEP")) {
				encryptionAlgo = encryptionAlgo + "_SHA1";
			}
			return encryptionAlgo;
		} catch (final OptionNotFoundException onfe) {
			return OPTION_VALUE_DES_EDE3_CBC;
		}
	}

	/**
	 * Runs only when an MDN is requested and a signed receipt protocol is required, which is the
	 * case for the hash-labelled MDN options but not for "unsigned" or "SMTP response".
	 */
	private final void calculateMessageDigest() throws ASException {
		if (_asMessage.isMDNRequested()
				&& _asMessage.getMDNParameters().isSignedReceiptProtocolRequired()) {
			if (_log.isDebugEnabled()) {
				_log.debug("A signed MDN is requested - going to calculate the message digest");
			}
			try {
				final StringBuilder suppliedAlgorithmIdentifiers = new StringBuilder();
				final String[] micAlgorithms = _asMessage.getMDNParameters().getSignedReceiptMicAlgValues();
				String micAlgorithm = null;
				String digestAlgorithm = null;
				// Takes the first MIC identifier that MDNParameters can map to a digest algorithm.
				// With {"sha256", "sha-256"}, if "sha256" is recognised the loop stops there;
				// otherwise it tries "sha-256". An empty array skips the loop, leaving both
				// algorithm names null.
				for (int i = 0; i < micAlgorithms.length; i++) {
					suppliedAlgorithmIdentifiers.append(micAlgorithms[i]).append(" ");
					digestAlgorithm = MDNParameters.getDigestAlgorithm(micAlgorithms[i]);
					if (digestAlgorithm != null) {
						micAlgorithm = micAlgorithms[i];
						break;
					}
					// The check sits after the recognition test, so the exception fires only once
					// the last identifier has also failed; its message lists every identifier
					// tried, such as "sha256 sha-256 ".
					if (i == micAlgorithms.length - 1) {
						throw new NoSuchAlgorithmException("Cannot identify algorithm by '"
								+ suppliedAlgorithmIdentifiers.toString() + "'");
					}
				}
				_log.debug("Calculating '{}' message digest.", micAlgorithm);
				final MessageDigestCalculator mdc = createMessageDigestCalculator(digestAlgorithm);
				// Stores the Base64 digest paired with the identifier that matched; prepareMessage
				// reads it back through getMICDigest and getMICAlgorithm.
				_asMessage.setMICValue(mdc.getDigestBase64(), micAlgorithm);
				if (_log.isTraceEnabled()) {
					_log.trace("{} message digest calculated.", micAlgorithm);
					_log.trace("base64-digest: {}", mdc.getDigestBase64());
					// Trace output only; the raw digest bytes are rendered through BigInteger, so
					// this shows the hex form of that signed number.
					_log.trace("binary-digest: 0x{}",
							new BigInteger(mdc.getDigest()).toString(16));
				}
			} catch (final de.seldadex.xmlpipe.security.SecurityException se) {
				throw new ASException(43006, se);
			} catch (final NoSuchAlgorithmException nsae) {
				throw new ASException(43006, nsae);
			}
		}
	}

	/**
	 * Copies the headers into a map and also writes them as "Name: value" lines to headers.txt in
	 * the message's current content reference folder. If that file cannot be opened, headersOut
	 * stays null and only the map is built.
	 */
	protected Map<String, String> convertInternetHeadersToHashMap(final InternetHeaders headers) {
		OutputStream headersOut = null;
		final File headersFile = new File(this._xpMessage.getCurrentContentReferenceFolder(), "headers.txt");
		try {
			_log.debug("Storing message headers to: {}", headersFile.getAbsolutePath());
			headersOut = new BufferedOutputStream(Files.newOutputStream(headersFile.toPath()));
		} catch (final IOException fnfe) {
			_log.fatal("Unable to store message headers to: {}", headersFile.getAbsolutePath());
		}
		final Map<String, String> result = new HashMap<String, String>();
		// Try to set the X-Original-Filename header
		final String originalFilename = _xpMessage.getProcessingDirective("OriginalFilename");
		// A non-blank OriginalFilename directive becomes X-Original-Filename, MIME-encoded by
		// MimeUtility.encodeText when it contains non-ASCII characters; if encoding fails, the raw
		// name is used. A header of the same name in the input is put into the map later and
		// replaces it.
		if (StringUtils.isNotBlank(originalFilename)) {
			String encoded = "";
			try {
				encoded = MimeUtility.encodeText(originalFilename);
			} catch (final UnsupportedEncodingException ex) {
				_log.error(ex.getMessage());
				encoded = originalFilename;
			}
			result.put("X-Original-Filename", encoded);
		}
		// getAllHeaders returns each header line separately. A name that occurs twice is therefore
		// processed twice: it yields the same comma-joined value both times, overwrites the same
		// map entry, and is written twice to the file.
		final Enumeration<?> headersEnum = headers.getAllHeaders();
		while (headersEnum.hasMoreElements()) {
			final Header header = (Header) headersEnum.nextElement();
			final String[] values = headers.getHeader(header.getName());
			final StringBuilder line = new StringBuilder();
			// A single occurrence uses the header's own value; several occurrences are joined with
			// commas, so "a" and "b" become "a,b".
			if (values.length == 1) {
				line.append(header.getValue());
			} else {
				for (int i = 0; i < values.length; i++) {
					if (i != 0) {
						line.append(',');
					}
					line.append(values[i]);
				}
			}
			if (headersOut != null) {
				try {
					// Uses the platform default charset. A failed write is ignored for that line
					// and does not stop the map from being filled.
					headersOut.write((header.getName() + ": " + line.toString() + "\r\n").getBytes());
				} catch (final Exception e) {
					/* Nothing to do... */
				}
			}
			result.put(header.getName(), line.toString());
		}
		if (headersOut != null) {
			try {
				headersOut.close();
			} catch (final Exception e) {
				/* Nothing to do... */
			}
		}
		return result;
	}

	/**
	 * Builds InternetHeaders from the map, trimming each value. Headers are added in the key order
	 * of the map passed in, so a HashMap gives no defined order.
	 */
	protected InternetHeaders convertHashMapToInternetHeaders(final Map<String, String> headers) {
		final InternetHeaders result = new InternetHeaders();
		final Set<String> keys = headers.keySet();
		final Iterator<String> iter = keys.iterator();
		while (iter.hasNext()) {
			final String headerName = iter.next();
			final String headerValue = headers.get(headerName);
			result.addHeader(headerName, headerValue.trim());
		}
		return result;
	}

	/**
	 * The base class uses this path to look up the encryption option.
	 */
	@Override
	public String getPackagingEncryptionPath() {
		return ENCRYPT_MESSAGE;
	}

	/**
	 * The base class uses this path to look up the signing option.
	 */
	@Override
	public String getPackagingSignPath() {
		return SIGN_MESSAGE;
	}

	@Override
	public XpMessage createAsyncAck(final List<ProcessingResult> result, final XpMessage xpResponse,
			final boolean signed) throws PackagingException {
		return null;
	}

	@Override
	public XpMessage createErrorResponse(final List<ProcessingResult> result, final XpMessage xpResponse,
			final boolean signed) throws PackagingException {
		return null;
	}

}
