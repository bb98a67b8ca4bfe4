/*
 * Lists error kinds, each holding a code string with an "AU:" or "CU:" prefix and a short
 * description that is the same text as the constant's name.
 */
package de.seldadex.xmlpipe.adapter.as4certificateupdate;

public enum AS4CertUpdateException {
	InvalidMessage("AU:0001", "InvalidMessage"),
	MessageRejected("AU:0002", "MessageRejected"),
	ProcessingError("AU:0003", "ProcessingError"),
	RespondByRejected("AU:0005", "RespondByRejected"),
	ActivateByRejected("AU:0006", "ActivateByRejected"),
	ExpireByRejected("AU:0007", "ExpireByRejected"),
	UnknownAgreement("AU:0008", "UnknownAgreement"),
	AgreementMismatch("AU:0009", "AgreementMismatch"),
	InvalidUpdatedAgreement("AU:0010", "InvalidUpdatedAgreement"),
	/**
	 * From here on the codes use the "CU:" prefix and their numbering starts again at 0001.
	 */
	UnknownCurrentCertificate("CU:0001", "UnknownCurrentCertificate"),
	CertificateRejected("CU:0002", "CertificateRejected"),
	InvalidKeyInfo("CU:0003", "InvalidKeyInfo");

	/**
	 * Both fields are set only in the constructor and have no setters, so each constant keeps its
	 * pair.
	 */
	private String errorCode;
	private String shortDescription;

	AS4CertUpdateException(final String errorCode, final String shortDescription) {
		this.errorCode = errorCode;
		this.shortDescription = shortDescription;
	}

	public String getErrorCode() {
		return errorCode;
	}

	public String getShortDescription() {
		return shortDescription;
	}
}
