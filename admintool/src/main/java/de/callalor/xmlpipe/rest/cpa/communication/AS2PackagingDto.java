/*
 * Holds the AS2 packaging settings that AS2PackagingDtoFactory converts to Option entries.
 * Compared with the AS1 DTO, it drops the subject, body and mail client fields and adds an
 * asynchronous reply and an MDN signature setting. The setters are fluent and return this.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

public class AS2PackagingDto implements IPackagingDto {

	private String signMessage;
	/**
	 * Boolean flags stay null until set and reach the factory's output as the text "null".
	 */
	private Boolean compressMessage;
	private Boolean encryptMessage;
	/**
	 * The factory nests this under EncryptMessage.
	 */
	private String extendedEncryptionAlgorithm;
	private Boolean duplicateElimination;
	private String requestMDN;
	/**
	 * Emitted only as a sub-option of RequestMDN, so it travels with that setting.
	 */
	private String aSyncReply;
	/**
	 * Emitted as its own list-typed option, beside RequestMDN rather than under it.
	 */
	private String smimeMdnSignature;

	public String getSignMessage() {
		return signMessage;
	}

	public AS2PackagingDto setSignMessage(String signMessage) {
		this.signMessage = signMessage;
		return this;
	}

	public Boolean getCompressMessage() {
		return compressMessage;
	}

	public AS2PackagingDto setCompressMessage(Boolean compressMessage) {
		this.compressMessage = compressMessage;
		return this;
	}

	public Boolean getEncryptMessage() {
		return encryptMessage;
	}

	public AS2PackagingDto setEncryptMessage(Boolean encryptMessage) {
		this.encryptMessage = encryptMessage;
		return this;
	}

	public String getExtendedEncryptionAlgorithm() {
		return extendedEncryptionAlgorithm;
	}

	public AS2PackagingDto setExtendedEncryptionAlgorithm(String extendedEncryptionAlgorithm) {
		this.extendedEncryptionAlgorithm = extendedEncryptionAlgorithm;
		return this;
	}

	public Boolean getDuplicateElimination() {
		return duplicateElimination;
	}

	public AS2PackagingDto setDuplicateElimination(Boolean duplicateElimination) {
		this.duplicateElimination = duplicateElimination;
		return this;
	}

	public String getRequestMDN() {
		return requestMDN;
	}

	public AS2PackagingDto setRequestMDN(String requestMDN) {
		this.requestMDN = requestMDN;
		return this;
	}

	public String getASyncReply() {
		return aSyncReply;
	}

	public AS2PackagingDto setASyncReply(String aSyncReply) {
		this.aSyncReply = aSyncReply;
		return this;
	}

	public String getSmimeMdnSignature() {
		return smimeMdnSignature;
	}

	public AS2PackagingDto setSmimeMdnSignature(String smimeMdnSignature) {
		this.smimeMdnSignature = smimeMdnSignature;
		return this;
	}
}
