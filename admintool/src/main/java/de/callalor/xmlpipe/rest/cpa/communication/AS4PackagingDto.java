/*
 * Holds the AS4 packaging settings as a mutable bean whose setters return this. Its fields group
 * into expect-settings, receipt-sending settings, and party role, service, action and agreement
 * reference values. The rest are sign, encrypt and compress settings and a few Boolean include and
 * update flags. Unlike the AS1 to AS3 DTOs, signing and encryption are Strings here, each paired
 * by name with a key info String.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

public class AS4PackagingDto implements IPackagingDto {

	/**
	 * Held as a String rather than a flag, like the other expect-settings except
	 * expectCompressedContent.
	 */
	private String expectSignedMessage;

	private String expectEncryptedMessage;

	/**
	 * The Boolean wrappers in this class stay null until their setter is called, so null means not
	 * set rather than false.
	 */
	private Boolean expectCompressedContent;

	private String sendReceipt;

	/**
	 * Paired with sendReceipt by name only; no code here links the two.
	 */
	private String sendReceiptKeyInfo;

	/**
	 * A Boolean flag, whereas sendReceipt and sendReceiptKeyInfo are Strings.
	 */
	private Boolean sendReceiptSyncReply;

	private Boolean duplicateElimination;

	/**
	 * roleFrom and roleTo are independent Strings, and nothing here checks that they differ or are
	 * set.
	 */
	private String roleFrom;

	private String roleTo;

	private String service;

	/**
	 * Kept separate from service, so a type can be given or left null on its own.
	 */
	private String serviceType;

	private String action;

	private String agreementRef;

	/**
	 * Stored apart from agreementRef, so either may be set without the other.
	 */
	private String agreementRefType;

	private Boolean includeMessageProperties;

	private Boolean includeContentProperties;

	private Boolean certificateUpdate;

	private String signMessage;

	private String signMessageKeyInfo;

	/**
	 * A String here, whereas the AS1, AS2 and AS3 DTOs hold encryptMessage as a Boolean with a
	 * separate extendedEncryptionAlgorithm.
	 */
	private String encryptMessage;

	/**
	 * Paired by name with encryptMessage, as signMessageKeyInfo is with signMessage.
	 */
	private String encryptMessageKeyInfo;

	private Boolean compressContent;

	/**
	 * Held as a String, matching sendReceipt, not as a Boolean.
	 */
	private String expectReceipt;

	public String getExpectSignedMessage() {
		return expectSignedMessage;
	}

	public AS4PackagingDto setExpectSignedMessage(String expectSignedMessage) {
		this.expectSignedMessage = expectSignedMessage;
		return this;
	}

	public String getExpectEncryptedMessage() {
		return expectEncryptedMessage;
	}

	public AS4PackagingDto setExpectEncryptedMessage(String expectEncryptedMessage) {
		this.expectEncryptedMessage = expectEncryptedMessage;
		return this;
	}

	public Boolean getExpectCompressedContent() {
		return expectCompressedContent;
	}

	public AS4PackagingDto setExpectCompressedContent(Boolean expectCompressedContent) {
		this.expectCompressedContent = expectCompressedContent;
		return this;
	}

	public String getSendReceipt() {
		return sendReceipt;
	}

	public AS4PackagingDto setSendReceipt(String sendReceipt) {
		this.sendReceipt = sendReceipt;
		return this;
	}

	public String getSendReceiptKeyInfo() {
		return sendReceiptKeyInfo;
	}

	public AS4PackagingDto setSendReceiptKeyInfo(String sendReceiptKeyInfo) {
		this.sendReceiptKeyInfo = sendReceiptKeyInfo;
		return this;
	}

	public Boolean getSendReceiptSyncReply() {
		return sendReceiptSyncReply;
	}

	public AS4PackagingDto setSendReceiptSyncReply(Boolean sendReceiptSyncReply) {
		this.sendReceiptSyncReply = sendReceiptSyncReply;
		return this;
	}

	public Boolean getDuplicateElimination() {
		return duplicateElimination;
	}

	public AS4PackagingDto setDuplicateElimination(Boolean duplicateElimination) {
		this.duplicateElimination = duplicateElimination;
		return this;
	}

	public String getRoleFrom() {
		return roleFrom;
	}

	public AS4PackagingDto setRoleFrom(String roleFrom) {
		this.roleFrom = roleFrom;
		return this;
	}

	public String getRoleTo() {
		return roleTo;
	}

	public AS4PackagingDto setRoleTo(String roleTo) {
		this.roleTo = roleTo;
		return this;
	}

	public String getService() {
		return service;
	}

	public AS4PackagingDto setService(String service) {
		this.service = service;
		return this;
	}

	public String getServiceType() {
		return serviceType;
	}

	public AS4PackagingDto setServiceType(String serviceType) {
		this.serviceType = serviceType;
		return this;
	}

	public String getAction() {
		return action;
	}

	public AS4PackagingDto setAction(String action) {
		this.action = action;
		return this;
	}

	public String getAgreementRef() {
		return agreementRef;
	}

	public AS4PackagingDto setAgreementRef(String agreementRef) {
		this.agreementRef = agreementRef;
		return this;
	}

	public String getAgreementRefType() {
		return agreementRefType;
	}

	public AS4PackagingDto setAgreementRefType(String agreementRefType) {
		this.agreementRefType = agreementRefType;
		return this;
	}

	public Boolean getIncludeMessageProperties() {
		return includeMessageProperties;
	}

	public AS4PackagingDto setIncludeMessageProperties(Boolean includeMessageProperties) {
		this.includeMessageProperties = includeMessageProperties;
		return this;
	}

	public Boolean getIncludeContentProperties() {
		return includeContentProperties;
	}

	public AS4PackagingDto setIncludeContentProperties(Boolean includeContentProperties) {
		this.includeContentProperties = includeContentProperties;
		return this;
	}

	public Boolean getCertificateUpdate() {
		return certificateUpdate;
	}

	public AS4PackagingDto setCertificateUpdate(Boolean certificateUpdate) {
		this.certificateUpdate = certificateUpdate;
		return this;
	}

	public String getSignMessage() {
		return signMessage;
	}

	public AS4PackagingDto setSignMessage(String signMessage) {
		this.signMessage = signMessage;
		return this;
	}

	public String getSignMessageKeyInfo() {
		return signMessageKeyInfo;
	}

	public AS4PackagingDto setSignMessageKeyInfo(String signMessageKeyInfo) {
		this.signMessageKeyInfo = signMessageKeyInfo;
		return this;
	}

	public String getEncryptMessage() {
		return encryptMessage;
	}

	/**
	 * Accepts any String, including null; this class does no validation.
	 */
	public AS4PackagingDto setEncryptMessage(String encryptMessage) {
		this.encryptMessage = encryptMessage;
		return this;
	}

	public String getEncryptMessageKeyInfo() {
		return encryptMessageKeyInfo;
	}

	public AS4PackagingDto setEncryptMessageKeyInfo(String encryptMessageKeyInfo) {
		this.encryptMessageKeyInfo = encryptMessageKeyInfo;
		return this;
	}

	public Boolean getCompressContent() {
		return compressContent;
	}

	public AS4PackagingDto setCompressContent(Boolean compressContent) {
		this.compressContent = compressContent;
		return this;
	}

	public String getExpectReceipt() {
		return expectReceipt;
	}

	public AS4PackagingDto setExpectReceipt(String expectReceipt) {
		// Returns this so calls can be chained, as every setter in this class does.
		this.expectReceipt = expectReceipt;
		return this;
	}
}
