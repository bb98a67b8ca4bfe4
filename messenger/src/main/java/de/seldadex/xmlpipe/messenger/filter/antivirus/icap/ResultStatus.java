package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

/**
 * ResultStatus is willbe populated based on the result get after Scanning the
 * File
 * 
 */
public enum ResultStatus {

	/**
	 * Success Code, The File is Clean.
	 */
	CLEAN,
	/**
	 * Success Code, The File is Replaced. 
	 */
	INFECTED_REPLACED,
	/**
	 * Success Code, The File is Cannot be Repaired
	 */
	INFECTED_UNREPAIRED,
	/**
	 * Failure Code, Internal Server Error. 
	 */
	INTERNAL_SERVER_ERROR,
	/*
	 * Failure Code, Unable to open file at the Server.
	 */
	FILE_ACCESS_FAILED,
	/**
	 * Failure Code, Virus Scanning licence Not Found. 
	 */
	NO_AV_LICENSE;
}
