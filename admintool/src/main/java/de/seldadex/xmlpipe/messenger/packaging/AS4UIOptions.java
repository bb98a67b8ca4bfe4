package de.seldadex.xmlpipe.messenger.packaging;

import de.seldadex.xmlpipe.config.uiconfig.OptionType;
import de.seldadex.xmlpipe.uiconfig.IUIConfig;
import de.seldadex.xmlpipe.uioption.UIOption;

import java.util.List;

/**
 * Builds the fixed set of AS4 packaging options once per instance, in display order. The service
 * and action defaults are read from the supplied uiconfig.
 */
public class AS4UIOptions
{
	/**
	 * Key passed to the uiconfig to look up AS4 option defaults.
	 */
	public static final String 		PACKAGE_ID							= "AS4";

	// generic values
	private static final String 	TRUE								= Boolean.TRUE.toString();
	private static final String 	FALSE								= Boolean.FALSE.toString();
	/**
	 * In the option lists built below, this value appears only as the first choice of the two
	 * receipt lists.
	 */
	public static final String 		OPTION_VALUE_UNSIGNED				= "unsigned";
	private static final String 	OPTION_VALUE_SHA1					= "rsa-sha1";
	private static final String 	OPTION_VALUE_SHA256					= "rsa-sha256";
	private static final String 	OPTION_VALUE_SHA512					= "rsa-sha512";
	private static final String 	OPTION_ENC_TRIPLE_DES				= "tripledes-cbc";
	private static final String 	OPTION_ENC_AES_128					= "aes128-cbc";
	private static final String 	OPTION_ENC_AES_128_GCM				= "aes128-gcm";
	private static final String 	OPTION_ENC_AES_256					= "aes256-cbc";
	private static final String 	OPTION_ENC_AES_256_GCM				= "aes256-gcm";
	private static final String 	OPTION_VALUE_ISSUER_AND_SERIAL_NUMBER	= "IssuerAndSerialNumber";
	private static final String 	OPTION_VALUE_BINARY_SECURITY_TOKEN	= "BinarySecurityToken";
	private static final String 	OPTION_VALUE_KEY_IDENTIFIER			= "SubjectKeyIdentifier";

	/**
	 * These are compile-time String constants, so naming them before their declarations still
	 * yields their values, not null. List.of returns an immutable list.
	 */
	public static final List<String> BIDIREKTIONAL_AS4_OPTIONS = List.of(
		AS4UIOptions.AGREEMENT_REF, AS4UIOptions.AGREEMENT_REF_TYPE, AS4UIOptions.CERTIFICATE_UPDATE
	);
	
	// option paths	
	// AS4 SOAP HEADER
	/** The role the message originates from */
	public static final String ROLE_FROM							= "/RoleFrom";
	
	/** The role the message is destined for */
	public static final String ROLE_TO								= "/RoleTo";
	
	/** The service of the message */
	public static final String SERVICE								= "/Service";
	
	/** The type of the service */
	public static final String SERVICE_TYPE							= "/Service/Type";
	
	/** The action of the service */
	public static final String ACTION								= "/Action";
	
	/** The CPA agreement user defined string ref */
	public static final String AGREEMENT_REF						= "/AgreementRef";
	
	/** The CPA agreement user defined string ref type */
	public static final String AGREEMENT_REF_TYPE					= "/AgreementRef/Type";
	
	/** Whether the message properties are included */
	public static final String INCLUDE_MESSAGE_PROPERTIES			= "/IncludeMessageProperties";
	
	/** Whether the content properties are included */
	public static final String INCLUDE_CONTENT_PROPERTIES			= "/IncludeContentProperties";
	
	/** Whether certificate update is enabled */
	public static final String CERTIFICATE_UPDATE					= "/CertificateUpdate";
	
	/** The signature algorithm used when sending the message */
	public static final String SIGN_MESSAGE							= "/SignMessage";
	
	/** The KeyIdentifier used for signing the message */
	public static final String SIGN_MESSAGE_KEY_INFO				= "/SignMessage/KeyInfo";
	
	/** The encryption algorithm used when sending the message */
	public static final String ENCRYPT_MESSAGE						= "/EncryptMessage";
	
	/** The KeyIdentifier used for encrypting the message */
	public static final String ENCRYPT_MESSAGE_KEY_INFO				= "/EncryptMessage/KeyInfo";
	
	/** if set to true, the content will be compressed for transfer */
	public static final String COMPRESS_CONTENT						= "/CompressContent";
	
	/** The expected signature algorithm of the receipt, or unsigned */
	public static final String EXPECT_RECEIPT						= "/ExpectReceipt";
	
	/** The expected signature algorithm of the incoming message */
	public static final String EXPECT_SIGNED_MESSAGE				= "/ExpectSignedMessage";
	
	/** The expected encryption algorithm of the incoming message */
	public static final String EXPECT_ENCRYPTED_MESSAGE				= "/ExpectEncryptedMessage";
	
	/** The expected value for compress content */
	public static final String EXPECT_COMPRESSED_CONTENT			= "/ExpectCompressedContent";
	
	/** The signature algorithm of the receipt to send, or unsigned */
	public static final String SEND_RECEIPT							= "/SendReceipt";
	
	/** The KeyIdentifier used for sending the receipt */
	public static final String SEND_RECEIPT_KEY_INFO				= "/SendReceipt/KeyInfo";
	
	/** The flag if a receipt should be sent synchronous or asynchronous */
	public static final String SYNC_REPLY							= "/SendReceipt/SyncReply";
	
	/** Whether duplicate elimination is enabled */
	public static final String DUPLICATE_ELIMINATION				= "/DuplicateElimination";
	
	// option package configuration
	/** The loaded IUIConfig instance */
	private final IUIConfig _uiConfig;
	
	/** The loaded option definitions for this package */
	private final UIOption[] _uiOptions;
	
	/** A default value for action defined in uiconfig for AS4 */
	private final String _defaultAction;
	
	/** A default value for service defined in uiconfig for AS4 */
	private final String _defaultService;

	public AS4UIOptions(IUIConfig uiConfig)
	{
		_uiConfig = uiConfig;
		// _uiConfig must be assigned first, because getDefaultOptionValue reads it. Both defaults
		// may be null when the uiconfig defines none for AS4.
		String value = getDefaultOptionValue(PACKAGE_ID, ACTION);
		_defaultAction = value;
		value = getDefaultOptionValue(PACKAGE_ID, SERVICE);
		_defaultService = value;
		// This must run after both defaults are assigned, because the service and action options
		// take them as their default values.
		_uiOptions = initUIOptions();
	}

	/**
	 * Returns the default value for the option identified by optionPath and packageId. This is the value defined within the uiconfig.
	 * @param packageId The identifier of the packaging.
	 * @param optionPath The option path as key for an option value.
	 * @return The default option value, or null if no default is defined in the uiconfig.
	 */
	private String getDefaultOptionValue(String packageId, String optionPath)
	{
		// A null result means the uiconfig has no entry for this package and path. In that case
		// the caller gets null instead of an exception.
		OptionType optionType = _uiConfig.getPackageOptionConfig(packageId, optionPath);
		if (optionType != null)
			return optionType.getDefaultValue();
		return null;
	}

	/**
	 * Initialize the sorted AS4PackagingOptions array by defining the relevant packaging options and
	 * adding them in initialization order, e.g. ROLE_FROM before ACTION to have the options correctly
	 * ordered on UI.
	 * 
	 * @return the options in display order
	 */
	private UIOption[] initUIOptions()
	{
		// One builder is shared for all comma-separated value lists. Each list clears it with
		// setLength(0) first, except where a list is meant to carry over.
		StringBuilder sb = new StringBuilder();
		
		UIOption roleFrom;
		// The default is an empty string, not null, so the option starts blank rather than unset.
		roleFrom = new UIOption("packagingOption.as4.role_from", ROLE_FROM, "string", "", "hilfe_header_rolefrom", "packagingOption.as4.role_from", "packagingOption.agreement.help.as4.role_from", null, UIOption.NONE, false, false);
		roleFrom.setVisibility(UIOption.VISIBILITY.OUTBOUND);
		
		UIOption roleTo;
		roleTo = new UIOption("packagingOption.as4.role_to", ROLE_TO, "string", "", "hilfe_header_roleto", "packagingOption.as4.role_to", "packagingOption.agreement.help.as4.role_to", null, UIOption.NONE, false, false);
		roleTo.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		UIOption service;
		// _defaultService may be null here when the uiconfig defines no default.
		service = new UIOption("packagingOption.as4.service", SERVICE, "string", _defaultService, "hilfe_header_service", "packagingOption.as4.service", "packagingOption.agreement.help.as4.service", "packagingOption.profile.help.as4.service", UIOption.NONE, false, false);
		service.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		UIOption serviceType;
		serviceType = new UIOption("packagingOption.as4.service_type", SERVICE_TYPE, "string", "", "hilfe_header_servicetype", "packagingOption.as4.service_type", "packagingOption.agreement.help.as4.service_type", "packagingOption.profile.help.as4.service_type", UIOption.NONE, false, false);
		serviceType.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		UIOption action;
		action = new UIOption("packagingOption.as4.action", ACTION, "string", _defaultAction, "hilfe_header_action", "packagingOption.as4.action", "packagingOption.agreement.help.as4.action", "packagingOption.profile.help.as4.action", UIOption.NONE, false, false);
		action.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		UIOption agreementRef;
		agreementRef = new UIOption("packagingOption.as4.agreement_ref", AGREEMENT_REF, "string", "", "hilfe_header_agreementref", "packagingOption.as4.agreement_ref", "packagingOption.agreement.help.as4.agreement_ref", "packagingOption.profile.help.as4.agreement_ref", UIOption.NONE, false, false);
		agreementRef.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		UIOption agreementRefType;
		agreementRefType = new UIOption("packagingOption.as4.agreement_ref_type", AGREEMENT_REF_TYPE, "string", "", "hilfe_header_agreementreftype", "packagingOption.as4.agreement_ref_type", "packagingOption.agreement.help.as4.agreement_ref_type", "packagingOption.profile.help.as4.agreement_ref_type", UIOption.NONE, false, false);
		agreementRefType.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		UIOption includeMessageProperties;
      includeMessageProperties = new UIOption("packagingOption.as4.include_message_properties", INCLUDE_MESSAGE_PROPERTIES, "boolean", TRUE, "hilfe_header_includemessageproperties",  "packagingOption.as4.include_message_properties", "packagingOption.agreement.help.as4.include_message_properties", "packagingOption.profile.help.as4.include_message_properties", UIOption.NONE);
		includeMessageProperties.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		UIOption includeContentProperties;
      includeContentProperties = new UIOption("packagingOption.as4.include_content_properties", INCLUDE_CONTENT_PROPERTIES, "boolean", TRUE, "hilfe_header_includecontentproperties",  "packagingOption.as4.include_content_properties", "packagingOption.agreement.help.as4.include_content_properties", "packagingOption.profile.help.as4.include_content_properties", UIOption.NONE);
		includeContentProperties.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		UIOption certificateUpdate;
		certificateUpdate = new UIOption("packagingOption.as4.certificate_update", CERTIFICATE_UPDATE, "boolean", FALSE, "hilfe_header_certificate_update", "packagingOption.as4.certificate_update", "packagingOption.agreement.help.as4.certificate_update", "packagingOption.profile.help.as4.certificate_update", UIOption.NONE);
		certificateUpdate.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		sb.setLength(0);
		// Gives "rsa-sha1,rsa-sha256,rsa-sha512". The same string is reused for signing outgoing
		// messages, for expected incoming signatures, and as the tail of both receipt lists.
		sb.append(OPTION_VALUE_SHA1).append(",").append(OPTION_VALUE_SHA256).append(",").append(OPTION_VALUE_SHA512);
		String signOptions = sb.toString();
		UIOption signMessage;
		signMessage = new UIOption("packagingOption.as4.sign_message", SIGN_MESSAGE, "list", signOptions, "hilfe_header_signmessage", "packagingOption.as4.sign_message", "packagingOption.agreement.help.as4.sign_message", "packagingOption.profile.help.as4.sign_message", UIOption.NONE, OPTION_VALUE_SHA512, "senderCertificate");
		signMessage.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		sb.setLength(0);
		// Gives "IssuerAndSerialNumber,BinarySecurityToken,SubjectKeyIdentifier". It is shared by
		// the sign and encrypt key-info options.
		sb.append(OPTION_VALUE_ISSUER_AND_SERIAL_NUMBER).append(",").append(OPTION_VALUE_BINARY_SECURITY_TOKEN).append(",").append(OPTION_VALUE_KEY_IDENTIFIER);
		String keyInfoOptions = sb.toString();
		UIOption signMessageKeyInfo;
		signMessageKeyInfo = new UIOption("packagingOption.as4.sign_message_key_info", SIGN_MESSAGE_KEY_INFO, "list", keyInfoOptions, "hilfe_header_signmessagekeyinfo", "packagingOption.as4.sign_message_key_info", "packagingOption.agreement.help.as4.sign_message_key_info", "packagingOption.profile.help.as4.sign_message_key_info", UIOption.NONE, OPTION_VALUE_ISSUER_AND_SERIAL_NUMBER);
		signMessageKeyInfo.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		sb.setLength(0);
		// The resulting order is "tripledes-cbc,aes128-cbc,aes256-cbc,aes128-gcm,aes256-gcm", not
		// the order of the constant declarations. The same string serves both the outgoing
		// encryption option and the expected incoming encryption option.
		sb.append(OPTION_ENC_TRIPLE_DES).append(",").append(OPTION_ENC_AES_128).append(",").append(OPTION_ENC_AES_256).append(",").append(OPTION_ENC_AES_128_GCM).append(",").append(OPTION_ENC_AES_256_GCM);
		String encryptionOptions = sb.toString();
		
		UIOption encryptMessage;
      encryptMessage = new UIOption("packagingOption.as4.encrypt_message", ENCRYPT_MESSAGE, "list", encryptionOptions, "hilfe_header_encryptmessage", "packagingOption.as4.encrypt_message", "packagingOption.agreement.help.as4.encrypt_message", "packagingOption.profile.help.as4.encrypt_message", UIOption.NONE, OPTION_ENC_AES_256_GCM, "receiverCertificate");
		encryptMessage.setVisibility(UIOption.VISIBILITY.OUTBOUND);

      UIOption encryptMessageKeyInfo;
		encryptMessageKeyInfo = new UIOption("packagingOption.as4.encrypt_message_key_info", ENCRYPT_MESSAGE_KEY_INFO, "list", keyInfoOptions, "hilfe_header_encryptmessagekeyinfo", "packagingOption.as4.encrypt_message_key_info", "packagingOption.agreement.help.as4.encrypt_message_key_info", "packagingOption.profile.help.as4.encrypt_message_key_info", UIOption.NONE, OPTION_VALUE_ISSUER_AND_SERIAL_NUMBER);
		encryptMessageKeyInfo.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		UIOption compressMessage;
      compressMessage = new UIOption("packagingOption.as4.compress_content", COMPRESS_CONTENT, "boolean", TRUE, "hilfe_header_compresscontent",  "packagingOption.as4.compress_content", "packagingOption.agreement.help.as4.compress_content", "packagingOption.profile.help.as4.compress_content", UIOption.NONE, TRUE);
		compressMessage.setVisibility(UIOption.VISIBILITY.OUTBOUND);

		// receipts may also be unsigned
		sb.setLength(0);
		// The builder is not cleared between here and the send-receipt option, so both receipt
		// options get the same choices. signOptions is appended whole, giving
		// "unsigned,rsa-sha1,rsa-sha256,rsa-sha512".
		sb.append(OPTION_VALUE_UNSIGNED).append(",").append(signOptions);
		UIOption expectReceipt;
		expectReceipt = new UIOption("packagingOption.as4.expect_receipt", EXPECT_RECEIPT, "list", sb.toString(), "hilfe_header_expectreceipt", "packagingOption.as4.expect_receipt", "packagingOption.agreement.help.as4.expect_receipt", "packagingOption.profile.help.as4.expect_receipt", UIOption.NONE, OPTION_VALUE_SHA512, "none");
		expectReceipt.setVisibility(UIOption.VISIBILITY.OUTBOUND);
		expectReceipt.setStandardActive(true);
      UIOption expectSignedMessage;
      expectSignedMessage = new UIOption("packagingOption.as4.expect_signed_message", EXPECT_SIGNED_MESSAGE, "list", signOptions, "hilfe_header_expectsignedmessage", "packagingOption.as4.expect_signed_message", "packagingOption.agreement.help.as4.expect_signed_message", "packagingOption.profile.help.as4.expect_signed_message", UIOption.NONE, OPTION_VALUE_SHA512, "none");
		// From here on every option is INBOUND; all the options above are OUTBOUND. expectReceipt
		// is still in the outbound group.
		expectSignedMessage.setVisibility(UIOption.VISIBILITY.INBOUND);
		
		UIOption expectEncryptedMessage;
      expectEncryptedMessage = new UIOption("packagingOption.as4.expect_encrypted_message", EXPECT_ENCRYPTED_MESSAGE, "list", encryptionOptions, "hilfe_header_expectencryptedmessage", "packagingOption.as4.expect_encrypted_message", "packagingOption.agreement.help.as4.expect_encrypted_message", "packagingOption.profile.help.as4.expect_encrypted_message", UIOption.NONE, OPTION_ENC_AES_256_GCM, "none");
		expectEncryptedMessage.setVisibility(UIOption.VISIBILITY.INBOUND);
		
		UIOption expectCompressedContent;
		expectCompressedContent = new UIOption("packagingOption.as4.expect_compressed_content", EXPECT_COMPRESSED_CONTENT, "boolean", TRUE, "hilfe_header_expectcompressedcontent", "packagingOption.as4.expect_compressed_content", "packagingOption.agreement.help.as4.expect_compressed_content", "packagingOption.profile.help.as4.expect_compressed_content", UIOption.NONE, TRUE);
		expectCompressedContent.setVisibility(UIOption.VISIBILITY.INBOUND);
		
		UIOption sendReceipt;
		// This reuses the builder's current content, left by the expected-receipt step:
		// "unsigned,rsa-sha1,rsa-sha256,rsa-sha512". Any builder change between these two options
		// would silently change the choices offered for sending receipts.
		sendReceipt = new UIOption("packagingOption.as4.send_receipt", SEND_RECEIPT, "list", sb.toString(), "hilfe_header_sendreceipt", "packagingOption.as4.send_receipt", "packagingOption.agreement.help.as4.send_receipt", "packagingOption.profile.help.as4.send_receipt", UIOption.NONE, OPTION_VALUE_SHA512, "receiverCertificate");
		sendReceipt.setVisibility(UIOption.VISIBILITY.INBOUND);

		sb.setLength(0);
		// This rebuilds the same key-info list as keyInfoOptions, so changing one of them does not
		// change the other.
		sb.append(OPTION_VALUE_ISSUER_AND_SERIAL_NUMBER).append(",").append(OPTION_VALUE_BINARY_SECURITY_TOKEN).append(",").append(OPTION_VALUE_KEY_IDENTIFIER);
		UIOption sendReceiptKeyInfo;
		sendReceiptKeyInfo = new UIOption("packagingOption.as4.send_receipt_key_info", SEND_RECEIPT_KEY_INFO, "list", sb.toString(), "hilfe_header_sendreceiptkeyinfo", "packagingOption.as4.send_receipt_key_info", "packagingOption.agreement.help.as4.send_receipt_key_info", "packagingOption.profile.help.as4.send_receipt_key_info", UIOption.NONE, OPTION_VALUE_ISSUER_AND_SERIAL_NUMBER);
		sendReceiptKeyInfo.setVisibility(UIOption.VISIBILITY.INBOUND);

		UIOption syncReply;
      syncReply = new UIOption("packagingOption.as4.sync_reply", SYNC_REPLY, "boolean", TRUE, "hilfe_header_syncreply", "packagingOption.as4.sync_reply", "packagingOption.agreement.help.as4.sync_reply", "packagingOption.profile.help.as4.syncreply", UIOption.NONE, true, true);
		syncReply.setVisibility(UIOption.VISIBILITY.INBOUND);

		UIOption duplicateElimination;
      duplicateElimination = new UIOption("packagingOption.as4.duplicate_elimination",	DUPLICATE_ELIMINATION, "boolean", TRUE, "hilfe_header_duplicateelimination", "packagingOption.as4.duplicate_elimination", "packagingOption.agreement.help.as4.duplicate_elimination", "packagingOption.profile.help.as4.duplicate_elimination", UIOption.NONE, true);
		duplicateElimination.setVisibility(UIOption.VISIBILITY.INBOUND);
		
		// The size must equal the number of assignments below, currently 23. Adding an option
		// without raising it throws ArrayIndexOutOfBoundsException, and removing one leaves a null
		// at the end of the returned array.
		UIOption[] options = new UIOption[23];
		
		// The assignment order below is the order in which getUIOptions returns the options. The
		// paths ROLE_FROM through DUPLICATE_ELIMINATION appear in their declaration order.
		int idx = 0;
		options[idx++] = roleFrom;
		options[idx++] = roleTo;
		options[idx++] = service;
		options[idx++] = serviceType;
		options[idx++] = action;
		options[idx++] = agreementRef;
		options[idx++] = agreementRefType;
		options[idx++] = includeMessageProperties;
		options[idx++] = includeContentProperties;
		options[idx++] = certificateUpdate;
		options[idx++] = signMessage;
		options[idx++] = signMessageKeyInfo;
		options[idx++] = encryptMessage;
		options[idx++] = encryptMessageKeyInfo;
		options[idx++] = compressMessage;
		options[idx++] = expectReceipt;
		options[idx++] = expectSignedMessage;
		options[idx++] = expectEncryptedMessage;
		options[idx++] = expectCompressedContent;
		options[idx++] = sendReceipt;
		options[idx++] = sendReceiptKeyInfo;
		options[idx++] = syncReply;
		options[idx++] = duplicateElimination;
		return options;
	}
	
	/**
	 * Returns the options defined for this packaging. The order in which options are returned is identical to the order in which options should by displayed on GUI.
	 * @return the options defined within this class.
	 */
	public UIOption[] getUIOptions()
	{
		// Returns the same array instance on every call. Writing into it changes what all later
		// callers see.
		return _uiOptions;
	}

   public String getDefaultAction()
   {
      // May be null if the uiconfig has no default for ACTION.
      return _defaultAction;
   }
   
   public String getDefaultService()
   {
      // May be null if the uiconfig has no default for SERVICE.
      return _defaultService;
   }
   
}
