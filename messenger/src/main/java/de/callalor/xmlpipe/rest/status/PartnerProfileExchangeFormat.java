/*
 * Mutable carrier for one partner profile as it is exchanged: partner and user identity, time of
 * last change, the public and private profile as raw bytes, and certificate revocation statuses
 * keyed by string. Each setter returns the same instance, so values can be set in one chained
 * expression.
 */
package de.callalor.xmlpipe.rest.status;

import de.seldadex.xmlpipe.cpp.CertificateRevocationStatus;

import java.time.OffsetDateTime;
import java.util.Map;

/**
 * Exchange format for partner profile.
 *
 */
public class PartnerProfileExchangeFormat {
	private OffsetDateTime lastChange;
	private String partnerId;
	private String username;
	/**
	 * The byte arrays are stored and returned as the same references, not copied, so changing them
	 * afterwards also changes this object's contents.
	 */
	private byte[] publicProfile;
	private byte[] privateProfile;
	/**
	 * Held by reference like the arrays; the map's key strings are not interpreted here.
	 */
	private Map<String,CertificateRevocationStatus> certificateRevocationStatus;

	public OffsetDateTime getLastChange() {
		return lastChange;
	}

	public PartnerProfileExchangeFormat setLastChange(final OffsetDateTime lastChange) {
		this.lastChange = lastChange;
		return this;
	}

	public String getPartnerId() {
		return partnerId;
	}

	public PartnerProfileExchangeFormat setPartnerId(final String partnerId) {
		this.partnerId = partnerId;
		return this;
	}

	public byte[] getPrivateProfile() {
		return privateProfile;
	}

	public PartnerProfileExchangeFormat setPrivateProfile(final byte[] privateProfile) {
		this.privateProfile = privateProfile;
		return this;
	}

	public byte[] getPublicProfile() {
		return publicProfile;
	}

	public PartnerProfileExchangeFormat setPublicProfile(final byte[] publicProfile) {
		this.publicProfile = publicProfile;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public PartnerProfileExchangeFormat setUsername(final String username) {
		this.username = username;
		return this;
	}

	public Map<String, CertificateRevocationStatus> getCertificateRevocationStatus() {
		return certificateRevocationStatus;
	}

	public PartnerProfileExchangeFormat setCertificateRevocationStatus(Map<String, CertificateRevocationStatus> certificateRevocationStatus) {
		this.certificateRevocationStatus = certificateRevocationStatus;
		return this;
	}
}
