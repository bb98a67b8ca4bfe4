/*
 * Pairs a SanType with its value as one entry of CertificateDto's subject alternative names.
 * CertificateDtoFactory fills it through the setters, which return this so calls chain. For IP
 * entries the value is the address as text.
 */
package de.callalor.xmlpipe.rest.certificate;

import io.swagger.v3.oas.annotations.media.Schema;

@Schema(description = "Represent Subject Alternative Name (SAN).")
public class SubjectAlternativeNameDto {
	@Schema(description = "Type of the SAN.")
	private SanType type;
	@Schema(description = "Value of the SAN.")
	private String value;

	public SanType getType() {
		return type;
	}

	public SubjectAlternativeNameDto setType(final SanType type) {
		this.type = type;
		return this;
	}

	public String getValue() {
		return value;
	}

	public SubjectAlternativeNameDto setValue(final String value) {
		this.value = value;
		return this;
	}
}
