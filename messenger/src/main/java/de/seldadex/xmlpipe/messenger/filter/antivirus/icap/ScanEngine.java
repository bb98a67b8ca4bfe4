package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

/**
 * The ScanEngine class basically implements the configuration where ScanEngines
 * of the e-security front-end server can be configured. To create a Scan
 * Engine object the user will have to add ScanEngines to which the scantask
 * should be parallelised.
 */

public final class ScanEngine {
	/**
	 * Index i of ipAddress, portNumber, inetAddress and isTagInfo describes the same engine, in
	 * the order of the list passed in.
	 */
	private String[]	ipAddress ;	// Scan Engine Ip Address
	private int[]		portNumber;	// Scan Engine Port Number
	private InetAddress[] inetAddress;

	/**
	 * Only the length is set here, matching the engine count; entries start as null and the array
	 * is handed to every request as is.
	 */
	private ISTagInfo isTagInfo[]; // Information about server for each Engine.

	private int failRetryTime;
	private int readWriteTime;

	ScanEngine() {
	}
	
	/**
	 * Creates a new instance of the ScanEngine.
	 * This constructor throws an ScanException when an exception occurs.
	 *
	 * @param vector this will hold a vector of ScanEngineInfo
	 *               Objects. 
	 * @param readWriteTime  Time interval after which user will get notified of that there is no progress in read/write
	 *							 operations between client and e-security front-end server.
	 * @param failRetryTime   Time interval after which if client and e-security front-end server are unable to connect then
	 *                           ScanEngine may check the availability of the e-security front-end server.
	 * @throws ScanException
	 */
	
	public static ScanEngine createScanEngine(List<ScanEngineInfo> vector, int readWriteTime,int failRetryTime) throws ScanException {
		// The arrays are sized before any check, so an empty list gives an engine with zero-length
		// arrays.
		ScanEngine scanEngineObject = new ScanEngine();

		scanEngineObject.ipAddress = new String[vector.size()];
		scanEngineObject.portNumber = new int[vector.size()];
		scanEngineObject.inetAddress = new InetAddress[vector.size()];
		scanEngineObject.isTagInfo = new ISTagInfo[vector.size()];

		// Both times must be positive; zero or less fails before any engine entry is looked at.
		if((readWriteTime <= 0 || failRetryTime <= 0)) {
			throw new IllegalArgumentException();
		} else if (vector.size() == 0) {
			// no server information passed in
		} else {
			int index = 0;
			for (ScanEngineInfo engineInfo : vector) {
				scanEngineObject.ipAddress[index] = (engineInfo).scanEngineIP;
				scanEngineObject.portNumber[index] = (engineInfo).scanEnginePort;
				// A port must lie in 1..65535; the first bad entry aborts creation and nothing is
				// returned.
				if (scanEngineObject.portNumber[index] <= 0 || scanEngineObject.portNumber[index] > 65535) {
					throw new IllegalArgumentException("At least one value of Port Number is incorrect."+"("+ scanEngineObject.portNumber[index]+")");
				}
				try {
					// A host name may need a lookup here; one name that cannot be resolved fails
					// the whole engine with IP_UNRESOLVED.
					scanEngineObject.inetAddress[index] = scanEngineObject.validateIP(scanEngineObject.ipAddress[index]);
				} catch (ScanException sfe) {
					throw sfe;
				}

				index++;
			}
		}
		scanEngineObject.readWriteTime = readWriteTime;
		scanEngineObject.failRetryTime = failRetryTime;

		return scanEngineObject;
	}
	
	/**
	 * Accepts a literal address or a host name; UnknownHostException becomes a ScanException
	 * carrying the name.
	 */
	InetAddress validateIP(String ipAddress) throws ScanException {
		InetAddress inetAddress = null;

		try {
			inetAddress = InetAddress.getByName(ipAddress);
		} catch (UnknownHostException uhe) {
			throw new ScanException("At least one IP is incorrect. (" + ipAddress + ")", ErrorCode.IP_UNRESOLVED);
		}

		return inetAddress;
	}

	/**
	 * Loaded once when the class initialises; ScanException.getMessage reads its texts from here,
	 * keyed by the ErrorCode name.
	 */
	static final ResourceBundle res = ResourceBundle
			.getBundle("de.seldadex.xmlpipe.messenger.filter.antivirus.icap.APIResource");

	/**
	 * Creates a new instance of the ScanEngine.
	 * This method takes an java.util.ArrayList containing ScanEngineInfo
	 * objects, the user will only have to add the object in the vector contains
	 * the IP Address and Port number of the ScanEngine on which the file is to
	 * be scanned.
	 *
	 * @param arrayList this will hold a vector of ScanEngineInfo
	 *                  Objects.
	 * @throws ScanException
	 */

	public static ScanEngine createScanEngine(ArrayList<ScanEngineInfo> arrayList)

			throws ScanException {

		// Defaults used when no times are given: failRetryTime 1000, readWriteTime 3000.
		int failRetryTime = 1000;
		int readWriteTime = 3000;

		return createScanEngine(arrayList, readWriteTime, failRetryTime);
	}

	public static ScanEngine createScanEngine() throws ScanException {

		int failRetryTime = 1000;
		int readWriteTime = 3000;

		ArrayList<ScanEngineInfo> arrayList = new ArrayList<>();
		// A single engine on the local host at 1344, the usual ICAP port.
		arrayList.add(new ScanEngineInfo("127.0.0.1", 1344));

		return createScanEngine(arrayList, readWriteTime, failRetryTime);
	}

	public StreamScanRequestImpl createStreamScanRequestImpl(String fileName, String uploadFileName, OutputStream outputStream, Policy policy) throws ScanException {
		File actualFile, originalFile;

		actualFile = new File(fileName);

		// The upload name is optional; null sends the request without an original file.
		if(uploadFileName == null) {
			originalFile = null;
		}
		else {
			originalFile = new File(uploadFileName);
		}

		// The engine's arrays are passed, not copied, so all requests built by one engine see the
		// same arrays.
		StreamScanRequestImpl streamScanRequestImpl = new StreamScanRequestImpl(inetAddress, portNumber, isTagInfo, actualFile ,originalFile, outputStream, policy);
		streamScanRequestImpl.setFailRetryTime(failRetryTime);
		streamScanRequestImpl.setReadWriteTime(readWriteTime);

		return streamScanRequestImpl;
	}

	public FileScanRequest createFileScanRequestImpl(String fileName, Policy policy) throws ScanException{
		File actualFile, originalFile;

		actualFile = new File(fileName);

		// File requests never carry an original file.
		originalFile = null;

		FileScanRequest fileScanRequest = new FileScanRequest(inetAddress, portNumber, isTagInfo, actualFile, null, policy);
		fileScanRequest.setFailRetryTime(failRetryTime);
		fileScanRequest.setReadWriteTime(readWriteTime);

		return fileScanRequest;
	}

	@Override
	public Object clone() throws CloneNotSupportedException
	{
		throw new CloneNotSupportedException();
	}

}
