/*
 * Builds the fixed set of AS4 packaging options offered for configuration. Each option has a path
 * constant, a type (string, boolean or list), a default or a comma-separated list of choices, help
 * keys, and an outbound or inbound visibility. The constructor first reads the Action and Service
 * defaults from the UIConfig package option config under package id "AS4", then builds all options
 * once. The list options take their choices from the signing, encryption and key-info constants,
 * and the key-encryption choices come from the keys of XpWSSecurity.keyEncAlgoToKeyEncAlgoObject.
 */
package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.xmlpipe.config.uiconfig.OptionType;
import de.seldadex.xmlpipe.security.XpWSSecurity;
import de.seldadex.xmlpipe.uiconfig.UIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;
import de.seldadex.xmlpipe.uioption.UIOption.VISIBILITY;

import java.util.List;

public class AS4UIOptions {

	/**
	 * Package id used to look up the configured defaults in UIConfig.
	 */
	public static final String PACKAGE_ID = "AS4";
	
	// booleans defaultValues
	private static final String TRUE = "true";
	/**
	 * These are the string defaults of the boolean options. They go in the same argument slot that
	 * holds "" or a configured value for the string options.
	 */
	private static final String FALSE = "false";
	
	// list of all selectable values
	public static final String OPTION_VALUE_UNSIGNED = "unsigned";
	/**
	 * Signing algorithm identifiers, joined in this order into the sign choice list.
	 * OPTION_VALUE_UNSIGNED is put in front of that list only for the receipt options.
	 */
	public static final String OPTION_VALUE_SHA1 = "rsa-sha1";
	public static final String OPTION_VALUE_SHA256 = "rsa-sha256";
	public static final String OPTION_VALUE_SHA512 = "rsa-sha512";
	public static final String OPTION_VALUE_ECDSA_SHA1 = "ecdsa-sha1";
	public static final String OPTION_VALUE_ECDSA_SHA256 = "ecdsa-sha256";
	public static final String OPTION_VALUE_ECDSA_SHA512 = "ecdsa-sha512";
	
	/**
	 * Content encryption identifiers. The choice list built below orders them tripledes-cbc,
	 * aes128-cbc, aes256-cbc, aes128-gcm, aes256-gcm, which is not the declaration order.
	 */
	public static final String OPTION_ENC_TRIPLE_DES = "tripledes-cbc";
	public static final String OPTION_ENC_AES_128 = "aes128-cbc";
	public static final String OPTION_ENC_AES_128_GCM = "aes128-gcm";
	public static final String OPTION_ENC_AES_256 = "aes256-cbc";
	public static final String OPTION_ENC_AES_256_GCM = "aes256-gcm";

	/**
	 * Key reference choices, shared as one list by the sign, encrypt and send-receipt key-info
	 * options.
	 */
	public static final String OPTION_VALUE_ISSUER_AND_SERIAL_NUMBER = "IssuerAndSerialNumber";
	public static final String OPTION_VALUE_BINARY_SECURITY_TOKEN = "BinarySecurityToken";
	public static final String OPTION_VALUE_BINARY_SECURITY_TOKEN_PKIPATH = "BinarySecurityTokenPkiPath";
	public static final String OPTION_VALUE_KEY_IDENTIFIER = "SubjectKeyIdentifier";
	
	// Options Path
	public static final String ROLE_FROM = "/RoleFrom";
	/**
	 * Option paths. A nested path such as /Service/Type or /SignMessage/KeyInfo sits under its
	 * parent's path. SYNC_REPLY's path lies under /SendReceipt.
	 */
	public static final String ROLE_TO = "/RoleTo";
	public static final String SERVICE = "/Service";
	public static final String SERVICE_TYPE = "/Service/Type";
	public static final String ACTION = "/Action";
	public static final String AGREEMENT_REF = "/AgreementRef";
	public static final String AGREEMENT_REF_TYPE = "/AgreementRef/Type";
	public static final String CID = "/CID";
	public static final String AGREEMENT_REF_PMODE = "/AgreementRef/PMode";
	public static final String INCLUDE_MESSAGE_PROPERTIES = "/IncludeMessageProperties";
	public static final String INCLUDE_CONTENT_PROPERTIES = "/IncludeContentProperties";
	public static final String CERTIFICATE_UPDATE = "/CertificateUpdate";
	public static final String SIGN_MESSAGE = "/SignMessage";
	public static final String SIGN_MESSAGE_KEY_INFO = "/SignMessage/KeyInfo";
	public static final String ENCRYPT_MESSAGE = "/EncryptMessage";
	public static final String ENCRYPT_MESSAGE_KEY_INFO = "/EncryptMessage/KeyInfo";
	public static final String ENCRYPT_MESSAGE_KEY_ENCRYPTION = "/EncryptMessage/KeyEncryption";
	public static final String COMPRESS_CONTENT = "/CompressContent";
	public static final String EXPECT_RECEIPT = "/ExpectReceipt";
	public static final String EXPECT_SIGNED_MESSAGE = "/ExpectSignedMessage";
	public static final String EXPECT_ENCRYPTED_MESSAGE = "/ExpectEncryptedMessage";
	public static final String EXPECT_COMPRESSED_CONTENT = "/ExpectCompressedContent";
	public static final String SEND_RECEIPT = "/SendReceipt";
	public static final String SEND_RECEIPT_KEY_INFO = "/SendReceipt/KeyInfo";
	public static final String SYNC_REPLY = "/SendReceipt/SyncReply";
	public static final String DUPLICATE_ELIMINATION = "/DuplicateElimination";
	public static final String EMPTY_CONVERSATION_ID = "/EmptyConversationId";
	
	/**
	 * Source of the package option defaults. It is read only while the constructor runs.
	 */
	private final UIConfig _uiConfig;
	/**
	 * Built once in the constructor and returned as-is by getUIOptions.
	 */
	private final UIOption[] _uiOptions;
	/**
	 * Either value is null when UIConfig has no OptionType for that path.
	 */
	private final String _defaultAction, _defaultService;
	/**
	 * Immutable list (List.of) of three option paths, so calling add or remove on it throws
	 * UnsupportedOperationException.
	 */
	public static final List<String> BIDIREKTIONAL_AS4_OPTIONS = List.of(AGREEMENT_REF, AGREEMENT_REF_TYPE, CERTIFICATE_UPDATE);
	
	/**
	 * Order matters here. _uiConfig must be set before the default lookups, and both defaults must
	 * be set before initUIOptions, because the service and action options read those fields.
	 * Reordering would pass null defaults into those options.
	 */
	public AS4UIOptions(final UIConfig uiConfig) {
		_uiConfig = uiConfig;
		_defaultAction = getDefaultOptionValue(PACKAGE_ID, ACTION);
		_defaultService = getDefaultOptionValue(PACKAGE_ID, SERVICE);
		_uiOptions = initUIOptions();
	}
	
	/**
	 * Returns the OptionType's default value, or null when no config exists for that package and
	 * path. A null result becomes the default of the service or action option as it stands.
	 */
	private String getDefaultOptionValue(final String packageId, final String optionPath) {
		OptionType optionType = _uiConfig.getPackageOptionConfig(packageId, optionPath);
		if (optionType != null) {
			return optionType.getDefaultValue();
		}
		return null;
	}
	
	/**
	 * Creates each option, sets its visibility, and returns all 25 in a fixed order. String
	 * options use an 11-argument constructor ending in two false flags. Boolean options with no
	 * extra argument use the 9-argument form, and list options pass their choice string as the
	 * default argument.
	 */
	private UIOption[] initUIOptions() {
		// default AS4 options
				UIOption roleFrom = new UIOption (
						"packagingOption.as4.role_from",
						ROLE_FROM,
						"string",
						"",
						"hilfe_header_rolefrom",
						"packagingOption.as4.role_from",
						"packagingOption.agreement.help.as4.role_from",
						null,
						UIOption.NONE,
						false, false
				);
				// OUTBOUND visibility is set on every option up to expectReceipt. The options from
				// expectSignedMessage on are INBOUND.
				roleFrom.setVisibility(VISIBILITY.OUTBOUND);

				UIOption roleTo = new UIOption (
						"packagingOption.as4.role_to",
						ROLE_TO,
						"string",
						"",
						"hilfe_header_roleto",
						"packagingOption.as4.role_to",
						"packagingOption.agreement.help.as4.role_to",
						null,
						UIOption.NONE,
						false, false
				);
				roleTo.setVisibility(VISIBILITY.OUTBOUND);

				// Default comes from the configured Service default, which may be null, instead of
				// "".
				UIOption service = new UIOption (
						"packagingOption.as4.service",
						SERVICE,
						"string",
						_defaultService,
						"hilfe_header_service",
						"packagingOption.as4.service",
						"packagingOption.agreement.help.as4.service",
						"packagingOption.profile.help.as4.service",
						UIOption.NONE,
						false, false
				);
				service.setVisibility(VISIBILITY.OUTBOUND);

				UIOption serviceType = new UIOption (
						"packagingOption.as4.service_type",
						SERVICE_TYPE,
						"string",
						"",
						"hilfe_header_servicetype",
						"packagingOption.as4.service_type",
						"packagingOption.agreement.help.as4.service_type",
						"packagingOption.profile.help.as4.service_type",
						UIOption.NONE,
						false, false
				);
				serviceType.setVisibility(VISIBILITY.OUTBOUND);
				
				// Default comes from the configured Action default, which may be null.
				UIOption action = new UIOption (
						"packagingOption.as4.action",
						ACTION,
						"string",
						_defaultAction,
						"hilfe_header_action",
						"packagingOption.as4.action",
						"packagingOption.agreement.help.as4.action",
						"packagingOption.profile.help.as4.action",
						UIOption.NONE,
						false, false
				);
				action.setVisibility(VISIBILITY.OUTBOUND);

				UIOption agreementRef = new UIOption (
						"packagingOption.as4.agreement_ref",
						AGREEMENT_REF,
						"string",
						"",
						"hilfe_header_agreementref",
						"packagingOption.as4.agreement_ref",
						"packagingOption.agreement.help.as4.agreement_ref",
						"packagingOption.profile.help.as4.agreement_ref",
						UIOption.NONE,
						false, false
				);
				agreementRef.setVisibility(VISIBILITY.OUTBOUND);

				UIOption agreementRefType = new UIOption (
						"packagingOption.as4.agreement_ref_type",
						AGREEMENT_REF_TYPE,
						"string",
						"",
						"hilfe_header_agreementreftype",
						"packagingOption.as4.agreement_ref_type",
						"packagingOption.agreement.help.as4.agreement_ref_type",
						"packagingOption.profile.help.as4.agreement_ref_type",
						UIOption.NONE,
						false, false
				);
				agreementRefType.setVisibility(VISIBILITY.OUTBOUND);

				UIOption cid = new UIOption (
						"packagingOption.as4.cid",
						CID,
						"string",
						"",
						"hilfe_header_cid",
						"packagingOption.as4.cid",
						"packagingOption.agreement.help.as4.cid",
						"packagingOption.profile.help.as4.cid",
						UIOption.NONE,
						false, false
				);
				cid.setVisibility(VISIBILITY.OUTBOUND);

				// Boolean options default to TRUE, except certificateUpdate, which defaults to
				// FALSE.
				UIOption includeMessageProperties = new UIOption (
						"packagingOption.as4.include_message_properties",
						INCLUDE_MESSAGE_PROPERTIES,
						"boolean",
						TRUE,
						"hilfe_header_includemessageproperties",
						"packagingOption.as4.include_message_properties",
						"packagingOption.agreement.help.as4.include_message_properties",
						"packagingOption.profile.help.as4.include_message_properties",
						UIOption.NONE
				);
				includeMessageProperties.setVisibility(VISIBILITY.OUTBOUND);

				UIOption includeContentProperties = new UIOption (
						"packagingOption.as4.include_content_properties",
						INCLUDE_CONTENT_PROPERTIES,
						"boolean",
						TRUE,
						"hilfe_header_includecontentproperties",
						"packagingOption.as4.include_content_properties",
						"packagingOption.agreement.help.as4.include_content_properties",
						"packagingOption.profile.help.as4.include_content_properties",
						UIOption.NONE
				);
				includeContentProperties.setVisibility(VISIBILITY.OUTBOUND);

				UIOption certificateUpdate = new UIOption (
						"packagingOption.as4.certificate_update",
						CERTIFICATE_UPDATE,
						"boolean",
						FALSE,
						"hilfe_header_certificate_update",
						"packagingOption.as4.certificate_update",
						"packagingOption.agreement.help.as4.certificate_update",
						"packagingOption.profile.help.as4.certificate_update",
						UIOption.NONE
				);
				certificateUpdate.setVisibility(VISIBILITY.OUTBOUND);

				// SignMessage
				StringBuilder signOptions = new StringBuilder();
	            // add AS4 signing standards
				signOptions.append(OPTION_VALUE_SHA1);
				// After these appends the string is
				// "rsa-sha1,rsa-sha256,rsa-sha512,ecdsa-sha1,ecdsa-sha256,ecdsa-sha512", with a
				// comma between entries and none at either end.
				signOptions.append(",");
				signOptions.append(OPTION_VALUE_SHA256);
				signOptions.append(",");
				signOptions.append(OPTION_VALUE_SHA512);
				signOptions.append(",");
				signOptions.append(OPTION_VALUE_ECDSA_SHA1);
				signOptions.append(",");
				signOptions.append(OPTION_VALUE_ECDSA_SHA256);
				signOptions.append(",");
				signOptions.append(OPTION_VALUE_ECDSA_SHA512);
				
				// List option whose 10th argument, rsa-sha512, is one of the listed choices. It
				// also takes an 11th string argument.
				UIOption signMessage = new UIOption (
						"packagingOption.as4.sign_message",
						SIGN_MESSAGE,
						"list",
						signOptions.toString(),
						"hilfe_header_signmessage",
						"packagingOption.as4.sign_message",
						"packagingOption.agreement.help.as4.sign_message",
						"packagingOption.profile.help.as4.sign_message",
						UIOption.NONE,
						OPTION_VALUE_SHA512,
						"senderCertificate"
				);
				signMessage.setVisibility(VISIBILITY.OUTBOUND);

				//Sign Message Key Info
				StringBuilder keyInfoOptions = new StringBuilder();
				// Gives
				// "IssuerAndSerialNumber,BinarySecurityToken,BinarySecurityTokenPkiPath,SubjectKeyIdentifier".
				// The sign, encrypt and send-receipt key-info options each reuse it through
				// toString.
				keyInfoOptions.append(OPTION_VALUE_ISSUER_AND_SERIAL_NUMBER);
				keyInfoOptions.append(",");
				keyInfoOptions.append(OPTION_VALUE_BINARY_SECURITY_TOKEN);
				keyInfoOptions.append(",");
				keyInfoOptions.append(OPTION_VALUE_BINARY_SECURITY_TOKEN_PKIPATH);
				keyInfoOptions.append(",");
				keyInfoOptions.append(OPTION_VALUE_KEY_IDENTIFIER);
				
				UIOption signMessageKeyInfo = new UIOption (
						"packagingOption.as4.sign_message_key_info",
						SIGN_MESSAGE_KEY_INFO,
						"list",
						keyInfoOptions.toString(),
						"hilfe_header_signmessagekeyinfo",
						"packagingOption.as4.sign_message_key_info",
						"packagingOption.agreement.help.as4.sign_message_key_info",
						"packagingOption.profile.help.as4.sign_message_key_info",
						UIOption.NONE,
						OPTION_VALUE_ISSUER_AND_SERIAL_NUMBER
				);
				signMessageKeyInfo.setVisibility(VISIBILITY.OUTBOUND);

				// EncryptMessage
				StringBuilder encryptionOptions = new StringBuilder();
				// Gives "tripledes-cbc,aes128-cbc,aes256-cbc,aes128-gcm,aes256-gcm". Both
				// encryptMessage and expectEncryptedMessage reuse this string.
				encryptionOptions.append(OPTION_ENC_TRIPLE_DES);
				encryptionOptions.append(",");
				encryptionOptions.append(OPTION_ENC_AES_128);
				encryptionOptions.append(",");
				encryptionOptions.append(OPTION_ENC_AES_256);
				encryptionOptions.append(",");
				encryptionOptions.append(OPTION_ENC_AES_128_GCM);
				encryptionOptions.append(",");
				encryptionOptions.append(OPTION_ENC_AES_256_GCM);
				
				UIOption encryptMessage = new UIOption (
						"packagingOption.as4.encrypt_message",
						ENCRYPT_MESSAGE,
						"list",
						encryptionOptions.toString(),
						"hilfe_header_encryptmessage",
						"packagingOption.as4.encrypt_message",
						"packagingOption.agreement.help.as4.encrypt_message",
						"packagingOption.profile.help.as4.encrypt_message",
						UIOption.NONE,
						OPTION_ENC_AES_256_GCM,
						"receiverCertificate"
				);
				// The encrypt options' 10th argument is aes256-gcm, the last entry in the choice
				// list.
				encryptMessage.setVisibility(VISIBILITY.OUTBOUND);
				

				UIOption encryptMessageKeyInfo = new UIOption (
						"packagingOption.as4.encrypt_message_key_info",
						ENCRYPT_MESSAGE_KEY_INFO,
						"list",
						keyInfoOptions.toString(),
						"hilfe_header_encryptmessagekeyinfo",
						"packagingOption.as4.encrypt_message_key_info",
						"packagingOption.agreement.help.as4.encrypt_message_key_info",
						"packagingOption.profile.help.as4.encrypt_message_key_info",
						UIOption.NONE,
						OPTION_VALUE_ISSUER_AND_SERIAL_NUMBER
				);
				encryptMessageKeyInfo.setVisibility(VISIBILITY.OUTBOUND);

				// EncryptMessageEncryptKey
				StringBuilder keyEncAlgoOptions = new StringBuilder();
				// Each key is appended with a leading comma. The choice order follows the map's
				// key-set iteration order.
				XpWSSecurity.keyEncAlgoToKeyEncAlgoObject.keySet().forEach(key -> {
					keyEncAlgoOptions.append(",");
					keyEncAlgoOptions.append(key);
				});
				// Removes only the first comma. For example, keys a and b give ",a,b", which
				// becomes "a,b". An empty map gives "", which stays "".
				String keyEncAlgoOptionsAsList = keyEncAlgoOptions.toString().replaceFirst(",", "");
				// Its 10th argument is the literal rsa-oaep, not a value taken from the map.
				UIOption encryptMessageEncryptKey = new UIOption (
						"packagingOption.as4.encrypt_message_encrypt_key",
						ENCRYPT_MESSAGE_KEY_ENCRYPTION,
						"list",
						keyEncAlgoOptionsAsList,
						"hilfe_header_encryptmessageencryptkey",
						"packagingOption.as4.encrypt_message_encrypt_key",
						"packagingOption.agreement.help.as4.encrypt_message_encrypt_key",
						"packagingOption.profile.help.as4.encrypt_message_encrypt_key",
						UIOption.NONE,
						"rsa-oaep"
				);
				encryptMessageEncryptKey.setVisibility(VISIBILITY.OUTBOUND);
				

				// Boolean option that also passes TRUE as a 10th argument. expectCompressedContent
				// is built the same way.
				UIOption compressContent = new UIOption (
						"packagingOption.as4.compress_content",
						COMPRESS_CONTENT,
						"boolean",
						TRUE,
						"hilfe_header_compresscontent",
						"packagingOption.as4.compress_content",
						"packagingOption.agreement.help.as4.compress_content",
						"packagingOption.profile.help.as4.compress_content",
						UIOption.NONE,
						TRUE
				);
				compressContent.setVisibility(VISIBILITY.OUTBOUND);

				// receipt and inbound options
				StringBuilder ackSignOtion = new StringBuilder();
				// append(StringBuilder) copies signOptions' current text, giving
				// "unsigned,rsa-sha1,...,ecdsa-sha512". Both receipt options use this string, and
				// signOptions itself is unchanged.
				ackSignOtion.append(OPTION_VALUE_UNSIGNED);
				ackSignOtion.append(",");
				ackSignOtion.append(signOptions);
				
				UIOption expectReceipt = new UIOption (
						"packagingOption.as4.expect_receipt",
						EXPECT_RECEIPT,
						"list",
						ackSignOtion.toString(),
						"hilfe_header_expectreceipt",
						"packagingOption.as4.expect_receipt",
						"packagingOption.agreement.help.as4.expect_receipt",
						"packagingOption.profile.help.as4.expect_receipt",
						UIOption.NONE,
						OPTION_VALUE_SHA512,
						"none"
				);
				expectReceipt.setVisibility(VISIBILITY.OUTBOUND);
				// expectReceipt is the only option marked standard-active.
				expectReceipt.setStandardActive(true);

				UIOption expectSignedMessage = new UIOption (
						"packagingOption.as4.expect_signed_message",
						EXPECT_SIGNED_MESSAGE,
						"list",
						signOptions.toString(),
						"hilfe_header_expectsignedmessage",
						"packagingOption.as4.expect_signed_message",
						"packagingOption.agreement.help.as4.expect_signed_message",
						"packagingOption.profile.help.as4.expect_signed_message",
						UIOption.NONE,
						OPTION_VALUE_SHA512,
						"none"
				);
				// The options from here on are INBOUND, up to duplicateElimination.
				expectSignedMessage.setVisibility(VISIBILITY.INBOUND);

				UIOption expectEncryptedMessage = new UIOption (
						"packagingOption.as4.expect_encrypted_message",
						EXPECT_ENCRYPTED_MESSAGE,
						"list",
						encryptionOptions.toString(),
						"hilfe_header_expectencryptedmessage",
						"packagingOption.as4.expect_encrypted_message",
						"packagingOption.agreement.help.as4.expect_encrypted_message",
						"packagingOption.profile.help.as4.expect_encrypted_message",
						UIOption.NONE,
						OPTION_ENC_AES_256_GCM,
						"none"
				);
				expectEncryptedMessage.setVisibility(VISIBILITY.INBOUND);

				UIOption expectCompressedContent = new UIOption (
						"packagingOption.as4.expect_compressed_content",
						EXPECT_COMPRESSED_CONTENT,
						"boolean",
						TRUE,
						"hilfe_header_expectcompressedcontent",
						"packagingOption.as4.expect_compressed_content",
						"packagingOption.agreement.help.as4.expect_compressed_content",
						"packagingOption.profile.help.as4.expect_compressed_content",
						UIOption.NONE,
						TRUE
				);
				expectCompressedContent.setVisibility(VISIBILITY.INBOUND);

				UIOption sendReceipt = new UIOption (
						"packagingOption.as4.send_receipt",
						SEND_RECEIPT,
						"list",
						ackSignOtion.toString(),
						"hilfe_header_sendreceipt",
						"packagingOption.as4.send_receipt",
						"packagingOption.agreement.help.as4.send_receipt",
						"packagingOption.profile.help.as4.send_receipt",
						UIOption.NONE,
						OPTION_VALUE_SHA512,
						"receiverCertificate"
				);
				sendReceipt.setVisibility(VISIBILITY.INBOUND);

				UIOption sendReceiptKeyInfo = new UIOption (
						"packagingOption.as4.send_receipt_key_info",
						SEND_RECEIPT_KEY_INFO,
						"list",
						keyInfoOptions.toString(),
						"hilfe_header_sendreceiptkeyinfo",
						"packagingOption.as4.send_receipt_key_info",
						"packagingOption.agreement.help.as4.send_receipt_key_info",
						"packagingOption.profile.help.as4.send_receipt_key_info",
						UIOption.NONE,
						OPTION_VALUE_ISSUER_AND_SERIAL_NUMBER
				);
				sendReceiptKeyInfo.setVisibility(VISIBILITY.INBOUND);
				
				// Unlike the string options, syncReply passes true, true as its trailing flags.
				UIOption syncReply = new UIOption (
						"packagingOption.as4.sync_reply",
						SYNC_REPLY,
						"boolean",
						TRUE,
						"hilfe_header_syncreply",
						"packagingOption.as4.sync_reply",
						"packagingOption.agreement.help.as4.sync_reply",
						"packagingOption.profile.help.as4.syncreply",
						UIOption.NONE,
						true, true
				);
				syncReply.setVisibility(VISIBILITY.INBOUND);

				// Passes a boolean true, not the TRUE string, as its 10th argument, so it picks a
				// different constructor overload than compressContent.
				UIOption duplicateElimination = new UIOption (
						"packagingOption.as4.duplicate_elimination",
						DUPLICATE_ELIMINATION,
						"boolean",
						TRUE,
						"hilfe_header_duplicateelimination",
						"packagingOption.as4.duplicate_elimination",
						"packagingOption.agreement.help.as4.duplicate_elimination",
						"packagingOption.profile.help.as4.duplicate_elimination",
						UIOption.NONE,
						true
				);
				duplicateElimination.setVisibility(VISIBILITY.INBOUND);

				// The array order differs from the creation order: encryptMessageEncryptKey comes
				// before encryptMessageKeyInfo.
				return new UIOption[] {
					roleFrom, roleTo, service, serviceType, action, agreementRef, agreementRefType, cid, includeMessageProperties, includeContentProperties, certificateUpdate,
					signMessage, signMessageKeyInfo, encryptMessage, encryptMessageEncryptKey, encryptMessageKeyInfo, compressContent, expectReceipt, expectSignedMessage,
					expectEncryptedMessage, expectCompressedContent, sendReceipt, sendReceiptKeyInfo ,syncReply, duplicateElimination
				};
	}
	
	/**
	 * Returns the internal array itself, not a copy, so any change a caller makes is seen by every
	 * later caller.
	 */
	public UIOption[] getUIOptions() {
		return _uiOptions;
	}
	
	/**
	 * Null when UIConfig had no Action default at construction time.
	 */
	public String getDefaultAction() {
		return _defaultAction;
	}
	
	/**
	 * Null when UIConfig had no Service default at construction time.
	 */
	public String getDefaultService() {
		return _defaultService;
	}
}
