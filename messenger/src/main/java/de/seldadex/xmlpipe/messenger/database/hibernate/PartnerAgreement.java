/*
 * Maps a PARTNER_AGREEMENT row that links an own partner id to a communication partner id. The row
 * also holds public and private agreement blobs, the user, adapter and packaging ids, validity
 * flags for a URL and a fallback URL, and a last-change time. The three Boolean columns may be
 * null in the table, and their getters turn null into a fixed default so callers always get a
 * primitive answer. Setters return this for chaining.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.Objects;

@Entity
@Table(name = "PARTNER_AGREEMENT")
public class PartnerAgreement implements Serializable {

	private static final long serialVersionUID = 8986025166318921117L;

	/**
	 * String key with no generator and no explicit column name, so JPA uses the default column
	 * name derived from the field; it must be set before persisting.
	 */
	@Id
	private String			id;

	@Column(name = "OWN_PARTNER_ID")
	private String			ownPartnerId;

	@Column(name = "COMMUNICATION_PARTNER_ID")
	private String			communicationPartnerId;

	@Column(name = "PRIVATE_AGREEMENT")
	private byte[]			privateAgreement;

	@Column(name = "PUBLIC_AGREEMENT")
	private byte[]			publicAgreement;

	@Column(name = "USERNAME")
	private String			username;

	@Column(name = "ADAPTER_ID")
	private String			adapterId;

	@Column(name = "PACKAGING_ID")
	private String			packagingId;

	/**
	 * Wrapper type, so a NULL column can be loaded; the setter only ever stores a non-null value.
	 */
	@Column(name = "PING_ALL_ENABLED")
	private Boolean			pingAllEnabled;

	@Column(name = "URL_IS_VALID")
	private Boolean urlIsValid;

	@Column(name = "FALLBACK_URL_IS_VALID")
	private Boolean fallbackUrlIsValid;

	@Column(name = "LAST_CHANGE")
	private OffsetDateTime lastChange;

	public String getId() {
		return id;
	}

	public PartnerAgreement setId(String id) {
		this.id = id;
		return this;
	}

	public String getOwnPartnerId() {
		return ownPartnerId;
	}

	public PartnerAgreement setOwnPartnerId(String ownPartnerId) {
		this.ownPartnerId = ownPartnerId;
		return this;
	}

	public String getCommunicationPartnerId() {
		return communicationPartnerId;
	}

	public PartnerAgreement setCommunicationPartnerId(String communicationPartnerId) {
		this.communicationPartnerId = communicationPartnerId;
		return this;
	}

	public String getAdapterId() {
		return adapterId;
	}

	public PartnerAgreement setAdapterId(String adapterId) {
		this.adapterId = adapterId;
		return this;
	}

	public String getPackagingId() {
		return packagingId;
	}

	public PartnerAgreement setPackagingId(String packagingId) {
		this.packagingId = packagingId;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public PartnerAgreement setUsername(String username) {
		this.username = username;
		return this;
	}

	public byte[] getPrivateAgreement() {
		return privateAgreement;
	}

	public PartnerAgreement setPrivateAgreement(byte[] privateAgreement) {
		this.privateAgreement = privateAgreement;
		return this;
	}

	public byte[] getPublicAgreement() {
		return publicAgreement;
	}

	public PartnerAgreement setPublicAgreement(byte[] publicAgreement) {
		this.publicAgreement = publicAgreement;
		return this;
	}

	/**
	 * A null flag reads as false, so rows without a value behave as disabled.
	 */
	public boolean isPingAllEnabled() {
		return Objects.requireNonNullElse(pingAllEnabled, false);
	}

	public PartnerAgreement setPingAllEnabled(boolean pingAllEnabled) {
		this.pingAllEnabled = pingAllEnabled;
		return this;
	}

	/**
	 * Unlike pingAllEnabled, null means valid here: null and true give true, and only a stored
	 * false gives false.
	 */
	public boolean urlIsValid() {
		return Objects.isNull(urlIsValid) || urlIsValid;
	}

	public PartnerAgreement setUrlIsValid(Boolean urlIsValid) {
		this.urlIsValid = urlIsValid;
		return this;
	}

	public boolean fallbackUrlIsValid() {
		return Objects.isNull(fallbackUrlIsValid) || fallbackUrlIsValid;
	}

	/**
	 * Accepts null, which makes the flag read as valid again on the next call to
	 * fallbackUrlIsValid.
	 */
	public PartnerAgreement setFallbackUrlIsValid(Boolean fallbackUrlIsValid) {
		this.fallbackUrlIsValid = fallbackUrlIsValid;
		return this;
	}

	public OffsetDateTime getLastChange() {
		return lastChange;
	}

	public PartnerAgreement setLastChange(OffsetDateTime lastChange) {
		this.lastChange = lastChange;
		return this;
	}

}
