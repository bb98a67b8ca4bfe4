/*
 * Holds the AS3 packaging settings that AS3PackagingDtoFactory converts to Option entries.
 * Compared with AS2, it has a reply URL in place of the asynchronous reply and MDN signature
 * fields. The setters return this for chaining.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

public class AS3PackagingDto implements IPackagingDto {

	private String signMessage;

	/**
	 * Null until set, in which case the factory emits the text "null" for this flag.
	 */
	private Boolean compressMessage;

	private Boolean encryptMessage;

	/**
	 * Emitted only as a sub-option of EncryptMessage.
	 */
	private String extendedEncryptionAlgorithm;

	private Boolean duplicateElimination;

	/**
	 * Stays a top-level list option with nothing nested under it, unlike in AS2.
	 */
	private String requestMDN;

	/**
	 * Emitted as a string-typed option, unlike requestMDN and signMessage, which are list-typed.
	 */
	private String replyURL;

	public String getSignMessage() {
		return signMessage;
	}

	public AS3PackagingDto setSignMessage(String signMessage) {
		this.signMessage = signMessage;
		return this;
	}

	public Boolean getCompressMessage() {
		return compressMessage;
	}

	public AS3PackagingDto setCompressMessage(Boolean compressMessage) {
		this.compressMessage = compressMessage;
		return this;
	}

	public Boolean getEncryptMessage() {
		return encryptMessage;
	}

	public AS3PackagingDto setEncryptMessage(Boolean encryptMessage) {
		this.encryptMessage = encryptMessage;
		return this;
	}

	public String getExtendedEncryptionAlgorithm() {
		return extendedEncryptionAlgorithm;
	}

	public AS3PackagingDto setExtendedEncryptionAlgorithm(String extendedEncryptionAlgorithm) {
		this.extendedEncryptionAlgorithm = extendedEncryptionAlgorithm;
		return this;
	}

	public Boolean getDuplicateElimination() {
		return duplicateElimination;
	}

	public AS3PackagingDto setDuplicateElimination(Boolean duplicateElimination) {
		this.duplicateElimination = duplicateElimination;
		return this;
	}

	public String getRequestMDN() {
		return requestMDN;
	}

	public AS3PackagingDto setRequestMDN(String requestMDN) {
		this.requestMDN = requestMDN;
		return this;
	}

	public String getReplyURL() {
		return replyURL;
	}

	public AS3PackagingDto setReplyURL(String replyURL) {
		this.replyURL = replyURL;
		return this;
	}
}
