package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * Class that extends the main request implementation class.
 * 
 */
class FileScanRequest extends RequestImpl implements Request {

	/**
	 * Constructor for FileScan Request.
	 * @param serverIPs 
	 * @param serverPorts
	 *            the port value.
	 * @param ISTags
	 *            the instance status tags.
	 * @param file
	 *            the file instance.
	 * @param out
	 *            the output stream.
	 * @param policy
	 *            the policy
	 */
	FileScanRequest(InetAddress serverIPs[], int serverPorts[],
			ISTagInfo ISTags[], File file, OutputStream out, Policy policy) {
		// The fifth argument is always null for a file scan request.
		super(serverIPs, serverPorts, ISTags, file, null, out, policy);
	}

	/**
	 * Submits a file scan request.
	 * 
	 * @throws ScanException
	 *             if there is any error while submitting the scan request.
	 * @return The resulting file scan.
	 */
	public Result scanFile() throws ScanException {

		// The file length goes out as a hex line ending in CRLF. For example, a 300-byte file
		// sends "12c\r\n".
		String str = Long.toHexString(actualFile.length()) + "\r\n";
		byte[] bstr = str.getBytes();
		result = new Result();
		try {
			// The header below uses the socket's host address and port, so the socket must be
			// usable by this point.
			readOptions(Header.fileMode);
			headerBytes = Header.getHeader(actualFile, originalFile, socket
					.getInetAddress().getHostAddress(), socket.getPort(),
					policy, "FILEMOD", xClientIP);
			socketOutputStream.write(headerBytes);
			socketOutputStream.write(bstr);
		} catch (IOException ioe) {
			// An IOException from the options exchange or from either write is reported as
			// ERROR_ON_SERVER_WRITE.
			throw new ScanException(" Unable to send data to the Server.",
					ErrorCode.ERROR_ON_SERVER_WRITE);
		}
		// The read is outside the try, so its errors reach the caller unchanged.
		result = read();
		return result;
	}
}
