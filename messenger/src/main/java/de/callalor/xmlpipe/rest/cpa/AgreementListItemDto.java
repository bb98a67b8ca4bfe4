/*
 * Holds one summary row of an agreement for an overview table: the agreement id, three identifiers
 * for each partner, a validity flag, the adapter id, the packager name and the last modification
 * time. Rows are filled through chained setters and read back through getters. No method computes,
 * converts or checks anything, so each getter returns exactly what its setter last stored, or null
 * if it was never set.
 */
package de.callalor.xmlpipe.rest.cpa;

import com.fasterxml.jackson.annotation.JsonFormat;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.OffsetDateTime;

import org.springframework.validation.annotation.Validated;

/**
 * Flat summary row for overview tables. Unlike AgreementDto, it declares no NON_NULL inclusion and
 * no validation rules on its fields.
 */
@Validated
@Schema(description = "An Agreement defines the communication between two partners. This item is for an overview to be displayed e.g. in a table.", name = "AgreementListItem")
public class AgreementListItemDto {

	/**
	 * Every field starts as null, and nothing in this class requires a value, so a row may lack
	 * any of them, the agreement id included.
	 */
	@Schema(description = "The id of the Agreement")
	@TrimmedField
	private String agreementId;

	/**
	 * Each partner has three separate values: its local id, a display name and a backend id. Do
	 * not use them interchangeably.
	 */
	@Schema(description = "The local id of the local partner")
	@TrimmedField
	private String localPartnerId;

	@Schema(description = "The display name of the local partner")
	@TrimmedField
	private String localPartnerDisplayName;

	@Schema(description = "The technical backend id of the local partner")
	@TrimmedField
	private String localPartnerBackendId;

	/**
	 * The remote partner fields mirror the three local ones one for one, so the same split between
	 * local id, display name and backend id applies here.
	 */
	@Schema(description = "The local id of the remote partner")
	@TrimmedField
	private String remotePartnerId;

	@Schema(description = "The display name of the remote partner")
	@TrimmedField
	private String remotePartnerDisplayName;

	@Schema(description = "The technical backend id of the remote partner")
	@TrimmedField
	private String remotePartnerBackendId;

	/**
	 * A Boolean wrapper rather than boolean gives three states: true, false, and null when unset;
	 * unboxing a null from getValid() into a boolean throws NullPointerException.
	 */
	@Schema(description = "Determines if the configuration state of the agreement is valid")
	private Boolean valid;

	@Schema(description = "The id of the adapter used by this agreement")
	@TrimmedField
	private String adapterId;

	/**
	 * The adapter is referenced by its id, while the packager is referenced by its name.
	 */
	@Schema(description = "The name of the packager used by this agreement")
	@TrimmedField
	private String packagerName;

	/**
	 * Always written as a string with milliseconds and an offset. For example, 14:05:09.007 at
	 * UTC+1 ends in "14:05:09.007+01:00", and a zero offset prints "Z".
	 */
	@Schema(description = "The date and time of the last modification of this agreement")
	@JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
	private OffsetDateTime lastModified;

	public String getAgreementId() {
		return agreementId;
	}

	/**
	 * Setters return this so that a row can be filled in one chained expression.
	 */
	public AgreementListItemDto setAgreementId(String agreementId) {
		// Stores the argument unchanged; this method itself neither trims nor rejects null or
		// blank values.
		this.agreementId = agreementId;
		return this;
	}

	public String getLocalPartnerId() {
		return localPartnerId;
	}

	public AgreementListItemDto setLocalPartnerId(String localPartnerId) {
		this.localPartnerId = localPartnerId;
		return this;
	}

	public String getLocalPartnerDisplayName() {
		return localPartnerDisplayName;
	}

	public AgreementListItemDto setLocalPartnerDisplayName(String localPartnerDisplayName) {
		this.localPartnerDisplayName = localPartnerDisplayName;
		return this;
	}

	public String getLocalPartnerBackendId() {
		return localPartnerBackendId;
	}

	public AgreementListItemDto setLocalPartnerBackendId(String localPartnerBackendId) {
		this.localPartnerBackendId = localPartnerBackendId;
		return this;
	}

	public String getRemotePartnerId() {
		return remotePartnerId;
	}

	public AgreementListItemDto setRemotePartnerId(String remotePartnerId) {
		this.remotePartnerId = remotePartnerId;
		return this;
	}

	public String getRemotePartnerDisplayName() {
		return remotePartnerDisplayName;
	}

	public AgreementListItemDto setRemotePartnerDisplayName(String remotePartnerDisplayName) {
		this.remotePartnerDisplayName = remotePartnerDisplayName;
		return this;
	}

	public String getRemotePartnerBackendId() {
		return remotePartnerBackendId;
	}

	public AgreementListItemDto setRemotePartnerBackendId(String remotePartnerBackendId) {
		this.remotePartnerBackendId = remotePartnerBackendId;
		return this;
	}

	/**
	 * Named getValid rather than isValid; Jackson accepts the get prefix for a Boolean wrapper, so
	 * the JSON property is named valid.
	 */
	public Boolean getValid() {
		return valid;
	}

	public AgreementListItemDto setValid(Boolean valid) {
		this.valid = valid;
		return this;
	}

	public String getAdapterId() {
		return adapterId;
	}

	public AgreementListItemDto setAdapterId(String adapterId) {
		this.adapterId = adapterId;
		return this;
	}

	public String getPackagerName() {
		return packagerName;
	}

	public AgreementListItemDto setPackagerName(String packagerName) {
		this.packagerName = packagerName;
		return this;
	}

	/**
	 * OffsetDateTime is immutable, so handing out the stored instance lets no caller change this
	 * row's time.
	 */
	public OffsetDateTime getLastModified() {
		return lastModified;
	}

	public AgreementListItemDto setLastModified(OffsetDateTime lastModified) {
		// As with every setter here, a later call replaces the earlier value outright, and passing
		// null clears it.
		this.lastModified = lastModified;
		return this;
	}

}
