package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

/**
 * The class is used when the scanning engine finds the infected file. A subclass of the ResultInfo Class, ThreatInfo Class extends this class
 * to hold the information related to the Optional ICAP headers related to viruses/threat found during scanning are stored here.
 */
public final class ThreatInfo extends ResultInfo {
	/**
	 * Filled through the package-private setters; a getter returns null for any field never set.
	 */
	private String fileName;
	private String violationName;
	private String threatCategory;
	private String violationId;
	private String disposition;

	/**
	 * Package-private, so only classes in this package create instances.
	 */
	ThreatInfo () {
	}

	void setfileName(String fileName) {
		this.fileName = fileName;
	}

	void setViolationName(String violationName) {
		this.violationName = violationName;
	}

	void setThreatCategory(String threatCategory) {
		this.threatCategory = threatCategory;
	}

	void setviolationId(String violationId) {
		this.violationId = violationId;
	}

	void setDisposition(String disposition) {
		this.disposition = disposition;
	}

	/**
	 * To get the filename which could not be scanned while performing malware scanning. It is the directory path <br>
	 * which tells where the file which could not be scanned exist.
	 *
	 * @return Name of the file which could not be scanned.
	 */
	public String getFileName() {
		return this.fileName;
	}

	/**
	 * To get the name of this virus/threat.
	 *
	 * @return the name of the virus/threat.
	 */
	public String getViolationName() {
		return this.violationName;
	}

	/**
	 * To get the category of the threat.
	 *
	 * @return the category of the Threat.
	 */
	public String getThreatCategory() {
		return this.threatCategory;
	}

	/**
	 * To get the ID of the threat.
	 *
	 * @return the ID of the threat.
	 */
	public String getViolationId() {
		return this.violationId;
	}

	/**
	 * To get the disposition of the file.
	 *
	 * @return the action taken on the infected file.
	 */
	public String getDisposition() {
		return this.disposition;
	}

	/**
	 * Instances cannot be duplicated through clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

}
