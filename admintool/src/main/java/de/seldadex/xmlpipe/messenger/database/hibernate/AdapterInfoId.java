/*
 * Composite key made of an adapter id string and an Integer messenger id. It has value-based
 * equals and hashCode, so two keys with the same pair compare equal and hash alike. Both parts may
 * be null, and the two methods handle null the same way.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

@SuppressWarnings("serial")
public class AdapterInfoId implements Serializable {

	/** Java serial version ID */
	private static final long serialVersionUID = 3397070140765311824L;

	private String adapterId;
	private Integer messengerId;

	public String getAdapterId() {
		return this.adapterId;
	}

	public void setAdapterId(final String adapterId) {
		this.adapterId = adapterId;
	}

	public Integer getMessengerId() {
		return this.messengerId;
	}

	public void setMessengerId(final Integer messengerId) {
		this.messengerId = messengerId;
	}

	@Override
	public boolean equals(final Object other) {

		if (this == other)
			return true;
		if (other == null)
			return false;
		if (!(other instanceof AdapterInfoId))
			return false;

		final AdapterInfoId castOther = (AdapterInfoId) other;

		// Each part matches if both sides hold the same reference, which covers both being null,
		// or if both are non-null and equal; e.g. (null, 3) equals (null, 3) but not ("a", 3).
		return ((this.getAdapterId() == castOther.getAdapterId()) || (this
				.getAdapterId() != null
				&& castOther.getAdapterId() != null && this.getAdapterId()
				.equals(castOther.getAdapterId())))
				&& ((this.getMessengerId() == castOther.getMessengerId()) || (this
						.getMessengerId() != null
						&& castOther.getMessengerId() != null && this
						.getMessengerId().equals(castOther.getMessengerId())));

	}

	@Override
	public int hashCode() {
		int result = 17;

		// Null parts add 0, matching equals; e.g. adapterId null and messengerId 5 give
		// 37*(37*17+0)+5 = 37*629+5 = 23278.
		result = 37 * result
				+ (this.getAdapterId() == null ? 0 : this.getAdapterId()
						.hashCode());
		result = 37
				* result
				+ (this.getMessengerId() == null ? 0 : this.getMessengerId()
						.hashCode());
		return result;
	}

}
