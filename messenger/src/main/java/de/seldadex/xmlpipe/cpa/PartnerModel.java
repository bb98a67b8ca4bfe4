/*
 * Mutable description of a partner, holding IDs, a display name, primary and fallback URLs, party
 * IDs and certificates. Every setter returns this, so calls can be chained, and stores its value
 * as given without copying it. Certificates are added to a sorted set and read back as a copy.
 */
package de.seldadex.xmlpipe.cpa;

import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

public class PartnerModel {
	/**
	 * A URL together with its own ID, set through the same chained setters.
	 */
	public static class UrlModel {
		private String id;
		private String url;

		public String getId() {
			return id;
		}

		public UrlModel setId(String id) {
			this.id = id;
			return this;
		}

		public String getUrl() {
			return url;
		}

		public UrlModel setUrl(String url) {
			this.url = url;
			return this;
		}
	}

	private String id;
	private String displayName;
	private String backendPartnerId;
	private UrlModel primaryUrl;
	private UrlModel fallbackUrl;
	private Map<String, String> partyIds;
	/**
	 * Sorted by CertificateModel.compareTo, earliest expiry first and ties broken by ID; a
	 * certificate that compares equal to one already held is not added.
	 */
	private final SortedSet<CertificateModel> certificates = new TreeSet<>();

	public String getId() {
		return id;
	}

	public PartnerModel setId(final String id) {
		this.id = id;
		return this;
	}

	public String getDisplayName() {
		return displayName;
	}

	public PartnerModel setDisplayName(String displayName) {
		this.displayName = displayName;
		return this;
	}

	public String getBackendPartnerId() {
		return backendPartnerId;
	}

	public PartnerModel setBackendPartnerId(String backendPartnerId) {
		this.backendPartnerId = backendPartnerId;
		return this;
	}

	public UrlModel getPrimaryUrl() {
		return primaryUrl;
	}

	public PartnerModel setPrimaryUrl(UrlModel primaryUrl) {
		this.primaryUrl = primaryUrl;
		return this;
	}

	public UrlModel getFallbackUrl() {
		return fallbackUrl;
	}

	public PartnerModel setFallbackUrl(UrlModel fallbackUrl) {
		this.fallbackUrl = fallbackUrl;
		return this;
	}

	public Map<String, String> getPartyIds() {
		return partyIds;
	}

	/**
	 * The map is kept by reference, so later changes made through the caller's map show up here.
	 */
	public PartnerModel setPartyIds(Map<String, String> partyIds) {
		this.partyIds = partyIds;
		return this;
	}

	/**
	 * Adds to the certificates already held instead of replacing them.
	 */
	public PartnerModel addCertificates(final List<CertificateModel> certificates) {
		this.certificates.addAll(certificates);
		return this;
	}

	/**
	 * Unmodifiable snapshot, in sorted order.
	 */
	public List<CertificateModel> getCertificates() {
		return List.copyOf(certificates);
	}
}
