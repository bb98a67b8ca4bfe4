package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

/**
 * Names other than DEFAULT appear in request URLs, so renaming one changes what is sent.
 */
public enum Policy {
	/**
	 * Scan.
	 */
	SCAN,
	/**
	 * Scanrepair.
	 */
	SCANREPAIR,
	/**
	 * Scandelete.
	 */
	SCANDELETE,
	/**
	 * ScanRepairDelete.
	 */
	SCANREPAIRDELETE,
	/**
	 * Default.
	 */
	DEFAULT;
}
