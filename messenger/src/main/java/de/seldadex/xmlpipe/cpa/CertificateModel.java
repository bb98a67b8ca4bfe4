/*
 * Describes one certificate by ID, expiry date, and the names of its key usages and extended key
 * usages. Usage names are kept in sorted sets, so each name appears once and the getters return
 * them in alphabetical order as unmodifiable copies. Models are ordered by expiry and then by ID,
 * which PartnerModel relies on to keep its certificates sorted.
 */
package de.seldadex.xmlpipe.cpa;

import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.SortedSet;
import java.util.TreeSet;

public class CertificateModel implements Comparable<CertificateModel> {
	/**
	 * Each constant carries a name string, and only that string is stored in the model, not the
	 * constant.
	 */
	public enum KeyUsage {
		DIGITAL_SIGNATURE("digitalSignature"),
		NON_REPUDIATION("nonRepudiation"),
		KEY_ENCIPHERMENT("keyEncipherment"),
		DATA_ENCIPHERMENT("dataEncipherment"),
		KEY_AGREEMENT("keyAgreement"),
		KEY_CERT_SIGN("keyCertSign"),
		C_RL_SIGN("cRLSign"),
		ENCIPHER_ONLY("encipherOnly"),
		DECIPHER_ONLY("decipherOnly");

		final String value;

		KeyUsage(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	public enum ExtendedKeyUsage {
		SERVER_AUTH("serverAuth"),
		CLIENT_AUTH("clientAuth"),
		CODE_SIGNING("codeSigning"),
		EMAIL_PROTECTION("emailProtection"),
		TIME_STAMPING("timeStamping"),
		OCSP_SIGNING("OCSPSigning"),
		IPSEC_IKE("ipsecIKE");

		final String value;

		ExtendedKeyUsage(final String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	/**
	 * Because the set holds strings, adding a usage twice keeps one copy, and the order is
	 * alphabetical: digitalSignature comes before keyEncipherment whatever the order they were
	 * added in.
	 */
	private final SortedSet<String> keyUsages = new TreeSet<>();
	private final SortedSet<String> extendedKeyUsages = new TreeSet<>();
	private final String id;
	private final Date notAfter;

	/**
	 * @param certificateId the certificate ID, must not be null
	 * @param notAfter the date until the certificate is valid, must not be null
	 */
	public CertificateModel(final String certificateId, final Date notAfter) {
		this.id = certificateId;
		this.notAfter = notAfter;
	}

	public String getId() {
		return id;
	}

	public CertificateModel addKeyUsage(final KeyUsage keyUsage) {
		keyUsages.add(keyUsage.getValue());
		return this;
	}

	public List<String> getKeyUsages() {
		// List.copyOf returns an unmodifiable snapshot, so later adds do not show up in lists that
		// were already returned.
		return List.copyOf(keyUsages);
	}

	public CertificateModel addExtendedKeyUsage(final ExtendedKeyUsage extendedkeyUsage) {
		extendedKeyUsages.add(extendedkeyUsage.getValue());
		return this;
	}

	public List<String> getExtendedKeyUsages() {
		return List.copyOf(extendedKeyUsages);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof CertificateModel that) {
			return
					Objects.equals(keyUsages, that.keyUsages) &&
					Objects.equals(extendedKeyUsages, that.extendedKeyUsages) &&
					Objects.equals(id, that.id) &&
					Objects.equals(notAfter, that.notAfter);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(keyUsages, extendedKeyUsages, id, notAfter);
	}

	@Override
	public int compareTo(final CertificateModel other) {
		// Orders by notAfter, then by id when the dates are equal. The usage sets that equals
		// compares are ignored here, so a TreeSet treats two models with the same date and ID as
		// one even when their usages differ.
		final int compareToResult = notAfter.compareTo(other.notAfter);
		return compareToResult == 0 ? id.compareTo(other.id) : compareToResult;
	}
}
