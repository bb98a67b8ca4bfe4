/*
 * Holds the outcome of one scan: status and status text, violation count and records, connection
 * attempts, and definition date and revision. Request code in the same package fills it through
 * package-private fields and setters, while the public getters return the two lists as new arrays.
 */
package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class Result {

	int totalInfection;

	/**
	 * One ThreatInfo per violation record, appended by readResult1 and parseHeader.
	 */
	ArrayList<ThreatInfo> threatArrayList;

	/**
	 * One entry per connection outcome from getConnection, in attempt order.
	 */
	ArrayList<ConnectionAttempt> connectionDetailsList;

	String fileStatus;

	Date definitionDate;

	String definitionRevNumber;

	ResultStatus status;

	Result() {
		threatArrayList = new ArrayList<ThreatInfo>();
		connectionDetailsList = new ArrayList<ConnectionAttempt>();
	}

	/**
	 * Builds a fresh array in list order; an empty list gives an empty array.
	 */
	public ThreatInfo[] getThreatInfo() {
		ThreatInfo[] threatInfo = new ThreatInfo[threatArrayList.size()];
		Iterator<ThreatInfo> iterator = threatArrayList.iterator();
		int cnt = 0;
		while (iterator.hasNext()) {
			threatInfo[cnt] = iterator.next();
			cnt++;
		}

		return threatInfo;
	}

	public ConnectionAttempt[] getIPTries() {
		ConnectionAttempt[] conInfo = new ConnectionAttempt[connectionDetailsList
				.size()];
		Iterator<ConnectionAttempt> iterator = connectionDetailsList.iterator();
		int cnt = 0;
		while (iterator.hasNext()) {
			conInfo[cnt] = iterator.next();
			cnt++;
		}

		return conInfo;
	}

	void setTotalInfection(int totalInfection) {
		this.totalInfection = totalInfection;
	}

	void setFileStatus(String fileStatus) {
		this.fileStatus = fileStatus;
	}

	void setDefinitionDate(Date definitionDate) {
		this.definitionDate = definitionDate;
	}

	void setDefinitionRevNumber(String definitionRevNumber) {
		this.definitionRevNumber = definitionRevNumber;
	}

	void setStatus(ResultStatus status) {
		this.status = status;
	}

	public int getTotalInfection() {
		return totalInfection;
	}

	public Date getDefinitionDate() {
		return definitionDate;
	}

	public String getDefinitionRevNumber() {
		return definitionRevNumber;
	}

	public final ResultStatus getStatus() {
		return status;
	}

	/**
	 * Always throws, so a Result cannot be cloned.
	 */
	@Override
	protected Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
