package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

import java.util.Date;

/**
 * Class that provides various details of the Instance Tags. This class has
 * definitions for ISTag, Definition Date of the ISTag and the Revision Number
 * of the ISTag.
 * 
 */
class ISTagInfo {

	/**
	 * Sets the ISTag from the initial connection attempt giving the status of
	 * the server.
	 */

	void setISTag(String istag) {
		// All fields stay null until they are set, so the getters may return null.
		isTag = istag;
	}

	/**
	 * Sets the date value of when the server's pattern files were defined last.
	 */
	void setDefDate(Date date) {
		// The Date is stored without a copy, so later changes by the caller show through here.
		defDate = date;
	}

	/**
	 * Sets the Revision Number of the Instance Tags.
	 */

	void setRevNo(String isTagRev) {
		revNumber = isTagRev;
	}

	/**
	 * Returns the Instance Tags.
	 * 
	 * @return the iSTag information.
	 */

	String getISTag() {
		return isTag;
	}

	/**
	 * Returns the date and time of last update to the pattern files.
	 * 
	 * @return the defDate.
	 */

	Date getdefDate() {
		// This returns the stored Date instance itself, not a copy.
		return defDate;
	}

	/**
	 * Returns the Revision Number of the Instance Tags.
	 * 
	 * @return the Revision Number.
	 */

	String getRevNumber() {
		return revNumber;
	}

	// Clone is not allowed. Make sure that no derived version of this class
	// supports cloning.
	@Override
	public Object clone() throws java.lang.CloneNotSupportedException {
		throw (new CloneNotSupportedException());
	}

	/**
	 * Indicates the instance tag.
	 */
	private String isTag;
	/**
	 * Indicates the Definition Date.
	 */
	private Date defDate;
	/**
	 * Indicates the Revision Number.
	 */
	private String revNumber;
}
