package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

/**
 * ScanEngineInfo class assigns the port number and IP Address of Scan Engines
 * (where scanning can be done).
 */
public final class ScanEngineInfo

{
	/**
	 * Stored as given; the port range and address are checked only in ScanEngine.createScanEngine.
	 */
	final String scanEngineIP; // Holds the Scan Engine IP Address.
	final int scanEnginePort; // Holds the ScanEngine Port Number.

	/**
	 * Instances cannot be duplicated through clone.
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

	/**
	 * @param scanEngineIP   This varible will hold the IP Address of the Scan Engine.
	 * @param scanEnginePort This variable holds the Port Number of the Scan
	 *                       Engine.
	 */
	public ScanEngineInfo(String scanEngineIP, int scanEnginePort) {

		this.scanEngineIP = scanEngineIP;
		this.scanEnginePort = scanEnginePort;
	}

}
