/*
 * Carries the certificate ids chosen for one partner: a default id, plus overrides for each
 * packaging type and for processing. DefaultCertificateDtoFactory.create fills it from a
 * CppPartner. Its parse and updatePackagingCertificatesInPartner methods write every value back
 * and replace what the partner held. On that path a null or blank value clears the certificate,
 * and a packaging type the partner lacks is skipped.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import de.callalor.xmlpipe.rest.cpp.certificate.validation.NotExpiredCertificate;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.NullOrNotBlank;

import io.swagger.v3.oas.annotations.media.Schema;

import org.springframework.validation.annotation.Validated;

/**
 * Leaves null and empty-string fields out of the JSON output, so an override that is not set does
 * not appear.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@Schema(description = "Sets the Certificate id for packaging and processing")
@Validated
public class DefaultCertificateDto {

    /**
     * Excluded from JSON in both directions, so code must set it. The factory's parse looks up the
     * partner by this id, and create never fills it.
     */
    @JsonIgnore
    @TrimmedField
    private String partnerLocalId;

    /**
     * Appears in JSON under the name "default". The factory copies it to and from the partner's
     * default certificate reference without a blank check.
     */
    @Schema(description = "Default Certificate id")
    @JsonProperty("default")
    @NullOrNotBlank
    @NotExpiredCertificate
    @TrimmedField
    private String defaultCertificate;

    /**
     * The factory maps this field to the packaging id "EbXml20".
     */
    @Schema(description = "Overrides default Certificate id for ebXML packaging type")
    @NullOrNotBlank
    @NotExpiredCertificate
    @TrimmedField
    private String ebXml;

    @Schema(description = "Overrides default Certificate id for AS1 packaging type")
    @NullOrNotBlank
    @NotExpiredCertificate
    @TrimmedField
    private String as1;

    @Schema(description = "Overrides default Certificate id for AS2 packaging type")
    @NullOrNotBlank
    @NotExpiredCertificate
    @TrimmedField
    private String as2;

    @Schema(description = "Overrides default Certificate id for AS3 packaging type")
    @NullOrNotBlank
    @NotExpiredCertificate
    @TrimmedField
    private String as3;

    @Schema(description = "Overrides default Certificate id for AS4 packaging type")
    @NullOrNotBlank
    @NotExpiredCertificate
    @TrimmedField
    private String as4;

    /**
     * The factory reads and writes this field only when the partner has the "Messenger 2.1"
     * pipeline. When the partner lacks that pipeline, a value sent here is ignored.
     */
    @Schema(description = "Overrides default Certificate id for processing")
    @NullOrNotBlank
    @NotExpiredCertificate
    @TrimmedField
    private String processing;

    public String getDefaultCertificate() {
        return defaultCertificate;
    }

    public DefaultCertificateDto setDefaultCertificate(String defaultCertificate) {
        this.defaultCertificate = defaultCertificate;
        return this;
    }

    public String getEbXml() {
        return ebXml;
    }

    public DefaultCertificateDto setEbXml(String ebXml) {
        this.ebXml = ebXml;
        return this;
    }

    public String getAs1() {
        return as1;
    }

    public DefaultCertificateDto setAs1(String as1) {
        this.as1 = as1;
        return this;
    }

    public String getAs2() {
        return as2;
    }

    public DefaultCertificateDto setAs2(String as2) {
        this.as2 = as2;
        return this;
    }

    public String getAs3() {
        return as3;
    }

    public DefaultCertificateDto setAs3(String as3) {
        this.as3 = as3;
        return this;
    }

    public String getAs4() {
        return as4;
    }

    public DefaultCertificateDto setAs4(String as4) {
        this.as4 = as4;
        return this;
    }

    public String getProcessing() {
        return processing;
    }

    public DefaultCertificateDto setProcessing(String processing) {
        this.processing = processing;
        return this;
    }

    public String getPartnerLocalId() {
        return partnerLocalId;
    }

    public DefaultCertificateDto setPartnerLocalId(String partnerLocalId) {
        this.partnerLocalId = partnerLocalId;
        return this;
    }
}
