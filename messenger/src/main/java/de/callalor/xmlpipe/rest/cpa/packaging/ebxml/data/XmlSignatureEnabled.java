/*
 * Carries the id of the party's own certificate for XML signing, checked by the PartnerCertificate
 * constraint with remote set to false.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.ebxml.data;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.validation.PartnerCertificate;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.validation.annotation.Validated;

@Validated
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Agreement.EbXML.XmlSignatureEnabled")
public class XmlSignatureEnabled {

	@PartnerCertificate(remote = false)
	private String ownPartnerCertificateId;

	public String getOwnPartnerCertificateId() {
		return ownPartnerCertificateId;
	}

	/**
	 * Returns this for chaining; the setter stores the id as given without checking it.
	 */
	public XmlSignatureEnabled setOwnPartnerCertificateId(String ownPartnerCertificateId) {
		this.ownPartnerCertificateId = ownPartnerCertificateId;
		return this;
	}
}
