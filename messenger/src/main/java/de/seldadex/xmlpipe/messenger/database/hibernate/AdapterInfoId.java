/*
 * Composite key pairing an adapter id with a messenger id, with value-based equals and hashCode so
 * two instances holding the same pair match.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import java.io.Serializable;

public class AdapterInfoId implements Serializable {

	private static final long serialVersionUID = 3397070140765311824L;

    private String adapterId;

	private Integer messengerId;

	public AdapterInfoId() {
	}

    public AdapterInfoId(String adapterId, Integer messengerId) {
        this.adapterId = adapterId;
        this.messengerId = messengerId;
    }

    public String getAdapterId() {
		return this.adapterId;
	}

	public void setAdapterId(final  String adapterId) {
		this.adapterId = adapterId;
	}

	public Integer getMessengerId() {
		return this.messengerId;
	}

	public void setMessengerId(final Integer messengerId) {
		this.messengerId = messengerId;
	}

	/**
	 * Each field matches when both sides are null, the same reference, or equal by equals; a null
	 * on only one side makes the keys differ. Subclass instances pass the instanceof check.
	 */
	@Override
	public boolean equals(final Object other) {
		if (this == other)
         {
			return true;
         }
		if (other == null )
         {
			return false;
         }
		if ( !(other instanceof AdapterInfoId castOther) )
         {
			return false;
         }
		return ((this.getAdapterId() == castOther.getAdapterId()) || (this.getAdapterId() != null && castOther.getAdapterId() != null && this.getAdapterId().equals(castOther.getAdapterId())))
		 && ((this.getMessengerId() == castOther.getMessengerId()) || (this.getMessengerId() != null && castOther.getMessengerId() != null && this.getMessengerId().equals(castOther.getMessengerId())));
	}

	/**
	 * Combines both fields with seed 17 and factor 37, counting a null as 0; with both fields null
	 * the result is 37 * (37 * 17) = 23273.
	 */
	@Override
	public int hashCode() {
		int result = 17;

		result = 37 * result + ( getAdapterId() == null ? 0 : this.getAdapterId().hashCode() );
		result = 37 * result + ( getMessengerId() == null ? 0 : this.getMessengerId().hashCode() );
		return result;
	}   

}
