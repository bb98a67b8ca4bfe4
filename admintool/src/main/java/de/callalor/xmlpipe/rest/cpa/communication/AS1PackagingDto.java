/*
 * Carries the AS1 packaging settings that AS1PackagingDtoFactory reads through the getters and
 * turns into a list of Option entries. Each setter returns this, so values can be chained in one
 * expression.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

public class AS1PackagingDto implements IPackagingDto {

	/**
	 * Handed to the factory unchanged as a list-typed option value.
	 */
	private String signMessage;
	/**
	 * Boolean wrappers stay null when never set, and the factory then turns null into the text
	 * "null" via String.valueOf rather than into false.
	 */
	private Boolean compressMessage;
	private Boolean encryptMessage;
	/**
	 * Emitted only as a sub-option of EncryptMessage, never as a top-level option.
	 */
	private String extendedEncryptionAlgorithm;
	private Boolean duplicateElimination;
	private String requestMDN;
	private Boolean mailClientSupport;
	/**
	 * subject and withBody are emitted as string-typed options, whereas requestMDN and signMessage
	 * are list-typed.
	 */
	private String subject;
	private String withBody;

	public String getRequestMDN() {
		return requestMDN;
	}

	public AS1PackagingDto setRequestMDN(String requestMDN) {
		this.requestMDN = requestMDN;
		return this;
	}

	public String getSignMessage() {
		return signMessage;
	}

	public AS1PackagingDto setSignMessage(String signMessage) {
		this.signMessage = signMessage;
		return this;
	}

	public Boolean getCompressMessage() {
		return compressMessage;
	}

	public AS1PackagingDto setCompressMessage(Boolean compressMessage) {
		this.compressMessage = compressMessage;
		return this;
	}

	public Boolean getEncryptMessage() {
		return encryptMessage;
	}

	public AS1PackagingDto setEncryptMessage(Boolean encryptMessage) {
		this.encryptMessage = encryptMessage;
		return this;
	}

	public String getExtendedEncryptionAlgorithm() {
		return extendedEncryptionAlgorithm;
	}

	public AS1PackagingDto setExtendedEncryptionAlgorithm(String extendedEncryptionAlgorithm) {
		this.extendedEncryptionAlgorithm = extendedEncryptionAlgorithm;
		return this;
	}

	public String getSubject() {
		return subject;
	}

	public AS1PackagingDto setSubject(String subject) {
		this.subject = subject;
		return this;
	}

	public String getWithBody() {
		return withBody;
	}

	public AS1PackagingDto setWithBody(String withBody) {
		this.withBody = withBody;
		return this;
	}

	public Boolean getDuplicateElimination() {
		return duplicateElimination;
	}

	public AS1PackagingDto setDuplicateElimination(Boolean duplicateElimination) {
		this.duplicateElimination = duplicateElimination;
		return this;
	}

	public Boolean getMailClientSupport() {
		return mailClientSupport;
	}

	public AS1PackagingDto setMailClientSupport(Boolean mailClientSupport) {
		this.mailClientSupport = mailClientSupport;
		return this;
	}
}
