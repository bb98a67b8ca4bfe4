/*
 * Carries the readable fields of an X.509 certificate for the REST layer, plus the certificate
 * itself as a Base64 string, with Swagger descriptions for the API schema. CertificateDtoFactory
 * fills the fields through the setters, which return this so the calls can be chained. On input,
 * parse reads back only the certificate string. Jackson writes both validity timestamps as strings
 * in the pattern set on them.
 */
package de.callalor.xmlpipe.rest.certificate;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.OffsetDateTime;
import java.util.List;

@Schema(description = "Holds the information of a certificate.")
public class CertificateDto {
	@Schema(description = "The id of this Certificate")
	@TrimmedField
	protected String id;
	@Schema(description = "The subject of this Certificate")
	@TrimmedField
	protected String subject;
	@Schema(description = "The issuer of this Certificate")
	@TrimmedField
	protected String issuer;
	@Schema(description = "The serial number of this Certificate")
	@TrimmedField
	protected String serialNumber;
	@Schema(description = "The key algorithm of this Certificate")
	@TrimmedField
	protected String keyAlgorithm;
	/**
	 * Entries keep the order in which the certificate lists them. Only email, DNS, URI and IP
	 * names appear.
	 */
	@Schema(description = "The Subject Alternative Names (SAN) of this Certificate")
	protected List<SubjectAlternativeNameDto> subjectAlternativeNames;
	/**
	 * As the factory builds it, this list is sorted by enum name, not by bit position, and it is
	 * empty rather than null when the certificate has no key usage extension.
	 */
	@Schema(description = "The Key Usages of this Certificate")
	protected List<KeyUsage> keyUsages;
	/**
	 * Sorted by enum name and empty when the extension is absent, in the same way as keyUsages.
	 */
	@Schema(description = "The Extended Key Usages of this Certificate")
	protected List<ExtendedKeyUsage> extendedKeyUsages;
	/**
	 * The pattern yields milliseconds and an offset written as +02:00 style text, or Z for a zero
	 * offset, as XXX prints it.
	 */
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
	@Schema(description = "The valid from date of this Certificate")

	protected OffsetDateTime validFrom;
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
	@Schema(description = "The valid to date of this Certificate")

	protected OffsetDateTime validTo;

	/**
	 * CertificateDtoFactory.parse rebuilds the X509Certificate from this string alone; the other
	 * fields play no part on input.
	 */
	@Schema(description = "The certificate as Base64 encoded string")
	@TrimmedField
	protected String certificate;

	public String getId() {
		return id;
	}

	public CertificateDto setId(String id) {
		this.id = id;
		return this;
	}

	public String getSubject() {
		return subject;
	}

	public CertificateDto setSubject(String subject) {
		this.subject = subject;
		return this;
	}

	public String getIssuer() {
		return issuer;
	}

	public CertificateDto setIssuer(String issuer) {
		this.issuer = issuer;
		return this;
	}

	public String getSerialNumber() {
		return serialNumber;
	}

	public CertificateDto setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
		return this;
	}

	public String getKeyAlgorithm() {
		return keyAlgorithm;
	}

	public CertificateDto setKeyAlgorithm(String keyAlgorithm) {
		this.keyAlgorithm = keyAlgorithm;
		return this;
	}

	public List<SubjectAlternativeNameDto> getSubjectAlternativeNames() {
		return subjectAlternativeNames;
	}

	public CertificateDto setSubjectAlternativeNames(List<SubjectAlternativeNameDto> subjectAlternativeNames) {
		this.subjectAlternativeNames = subjectAlternativeNames;
		return this;
	}

	public List<KeyUsage> getKeyUsages() {
		return keyUsages;
	}

	public CertificateDto setKeyUsages(List<KeyUsage> keyUsages) {
		this.keyUsages = keyUsages;
		return this;
	}

	public List<ExtendedKeyUsage> getExtendedKeyUsages() {
		return extendedKeyUsages;
	}

	public CertificateDto setExtendedKeyUsages(List<ExtendedKeyUsage> extendedKeyUsages) {
		this.extendedKeyUsages = extendedKeyUsages;
		return this;
	}

	public OffsetDateTime getValidFrom() {
		return validFrom;
	}

	public CertificateDto setValidFrom(OffsetDateTime validFrom) {
		this.validFrom = validFrom;
		return this;
	}

	public OffsetDateTime getValidTo() {
		return validTo;
	}

	public CertificateDto setValidTo(OffsetDateTime validTo) {
		this.validTo = validTo;
		return this;
	}

	public String getCertificate() {
		return certificate;
	}

	public CertificateDto setCertificate(String certificate) {
		this.certificate = certificate;
		return this;
	}

}
