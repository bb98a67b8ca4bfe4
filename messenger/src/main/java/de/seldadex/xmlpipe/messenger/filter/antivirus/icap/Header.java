package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

import java.io.File;
import java.net.Socket;

/**
 * Class that provides the header format of the scan request details to be sent
 * to the ICAP Server. Adds the X-Client-IP header when a client IP is given.
 * 
 */
class Header {

	/**
	 * Gets the response header information as string.
	 * 
	 * @param actualFile
	 *            file to be scanned.
	 * @param originalFile
	 *            file information to be scanned.
	 * @param serverHost
	 *            host name of the ICAP server.
	 * @param serverPort
	 *            port of the ICAP server.
	 * @param usepolicy
	 *            header information.
	 * @param mode
	 *            mode of scan request.
	 * @param UserIP
	 *            client IP sent as X-Client-IP, may be null.
	 * @return the Byte array of the header information.
	 */
	static byte[] getHeader(final File actualFile, final File originalFile,
			final String serverHost, final int serverPort,
			final Policy usepolicy, final String mode, final String UserIP) {
		// This is the default service name. It is replaced by AVSCAN only when the use_avscan
		// property is true.
		String serviceString = "SYMCScanResp-AV";
		String header;
		if (usepolicy == Policy.DEFAULT) {
			if (Header.use_avscan) {
				serviceString = "AVSCAN";
				header = mode + " icap:" + "//" + serverHost + ":" + +serverPort
						+ "/" + serviceString + " ICAP/1.0\r\n";

			} else {
				header = mode + " icap:" + "//" + serverHost + ":" + +serverPort
						+ "/" + serviceString + " ICAP/1.0\r\n";
			}
		} else {
			if (Header.use_avscan) {
				serviceString = "AVSCAN";
				header = mode + " icap:" + "//" + serverHost + ":" + +serverPort
						+ "/" + serviceString + "?action=" + usepolicy
						+ " ICAP/1.0\r\n";
			} else {
				header = mode + " icap:" + "//" + serverHost + ":" + +serverPort
						+ "/" + serviceString + "?action=" + usepolicy
						+ " ICAP/1.0\r\n";
			}
		}
		// RESPMOD keeps the connection open, while FILEMOD asks for it to be closed further down.
		if (mode.equals("RESPMOD")) {
			header += "Connection: keep-alive\r\n";
		}
		if (Header.allow_204) {
			header += "Allow: 204\r\n";
		}

		header += "Host: " + serverHost + ":" + serverPort + "\r\n";
		if (UserIP != null) {
			header += "X-Client-IP: " + UserIP + "\r\n";
		}
		if (mode.equals("FILEMOD")) {
			// FILEMOD sends the absolute path of the file rather than its content, which is why
			// its Encapsulated value is null-body.
			header += "X-Filepath:" + " " + actualFile.getAbsolutePath()
					+ "\r\n";
		}
		if (mode.equals("FILEMOD")) {
			header += "Connection: close\r\n";
		}
		String httpFileName;
		if (originalFile != null) {
			httpFileName = originalFile.getName();
		} else {
			// Without an original file, the encapsulated GET asks for index.html.
			httpFileName = "index.html";
		}
		// OPTIONS requests carry no Encapsulated header
		if (!mode.equals("OPTIONS")) {
			if (!mode.equals("FILEMOD")) {
				String reqHeader = "GET /" + httpFileName + " HTTP/1.1\r\n";
				reqHeader += "Host: " + serverHost + "\r\n";
				reqHeader += "\r\n";

				String respHeader = "HTTP/1.1 200 OK\r\n\r\n";

				// Offsets are counted in chars, which match bytes only while the name and host use
				// one byte per char. For example, file "a.xml" with host "h" gives res-hdr=32 and
				// res-body=51.
				int reqHeaderLen = reqHeader.length();
				int headerLen = respHeader.length();
				header += "Encapsulated:"; // Yes note the capital E

				// request and response header
				header += " req-hdr=0, res-hdr="
						+ reqHeaderLen
						+ ", res-body="
						+ (headerLen + reqHeaderLen) + "\r\n\r\n";

				header += reqHeader + respHeader;
			} else {
				header += "Encapsulated: null-body=0\r\n\r\n";
			}

		}
		return header.getBytes();
	}

	/**
	 * Returns the header information for original request.
	 * 
	 * @param mode
	 *            the mode of the scan request.
	 * @param socket
	 *            the socket instance.
	 * @return the header information.
	 */
	static String getOptionsHeader(String mode, Socket socket) {
		// The service name is always SYMCScanResp-AV here, whatever use_avscan is set to.
		String header = "OPTIONS icap:" + "//"
				+ socket.getInetAddress().getHostAddress() + ":"
				+ socket.getPort() + "/" + "SYMCScanResp-AV ICAP/1.0\r\n";
		header += "Host:" + " "
				+ socket.getInetAddress().getHostAddress() + ":"
				+ socket.getPort() + "\r\n";

		// Here RESPMOD gets Connection: close, whereas getHeader gives RESPMOD keep-alive.
		if (mode.equals(Header.respMode)) {
			header += "Connection: close\r\n";
		}
		header += "Encapsulated: null-body=0\r\n\r\n";

		return (header);
	}

	/** Indicates the FileMod. */
	public static String fileMode = "FILEMOD";
	/** Indicates the RespMod. */
	public static String respMode = "RESPMOD";
	/**
	 * Both flags are read once, when the class loads, so later changes to the properties have no
	 * effect.
	 */
	static boolean use_avscan;
	static boolean allow_204;
	// Static block to initialize the flags from the system properties.
	static {
		String val = System.getProperty("com.symantec.sse.use_avscan");

		// Only "true", in any case, enables the flag; a missing or any other value disables it.
		if ((val != null) && val.equalsIgnoreCase("true")) {
			Header.use_avscan = true;
		} else {
			Header.use_avscan = false;
		}

		val = System.getProperty("com.symantec.sse.allow_204");

		if ((val != null) && val.equalsIgnoreCase("true")) {
			Header.allow_204 = true;
		} else {
			Header.allow_204 = false;
		}
	}
}
