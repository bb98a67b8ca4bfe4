/*
 * Talks ICAP to a pool of scanning servers. getConnection picks a random server, probes it with an
 * OPTIONS request and returns a socket with the read timeout set, logging each attempt into the
 * shared Result. Subclasses write the request through getOutputStream; finish then sends the
 * closing chunk, and readResult1 maps the status line to a ResultStatus, collects violation
 * records and copies any chunked body into the scan output. readOptions then fetches the
 * definition date and revision, and abort closes the streams and socket. The result field must be
 * assigned before getConnection, finish or read run, since all of them write into it.
 */
package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;

abstract class RequestImpl implements Request {

	Socket socket;

	/**
	 * Shared outcome object that getConnection, readResult1, parseHeader and readOptions all write
	 * into; no code in this class creates it.
	 */
	Result result;

	Policy policy;

	File actualFile;

	File originalFile;

	OutputStream scanoutput;

	OutputStream socketOutputStream;

	byte[] headerBytes;

	String xClientIP;

	/**
	 * inetAddress, portNumber and isTagInfo are read by the same server position; portNumber and
	 * isTagInfo must be at least as long as inetAddress.
	 */
	InetAddress[] inetAddress;

	ISTagInfo[] isTagInfo;

	/**
	 * Position of the server accepted by the last successful getConnection; readOptions stores and
	 * reads tag info at this slot.
	 */
	int connectedIndex;

	int[] portNumber;

	/**
	 * Milliseconds a server that failed with an IOException is skipped before getConnection may
	 * pick it again.
	 */
	int failRetryTime;

	/**
	 * Read timeout in milliseconds, applied only after a server is accepted; 0 means no timeout,
	 * as with Socket.setSoTimeout.
	 */
	int readWriteTime;

	InputStream inputStream;

	/**
	 * Zero-size chunk that ends a chunked body: CRLF closing the last data chunk, then "0", then
	 * the blank line.
	 */
	byte[] endOfFileBytes = "\r\n0\r\n\r\n".getBytes();

	/**
	 * Keeps the caller's arrays by reference, so readOptions writing into isTagInfo also changes
	 * the caller's array.
	 */
	RequestImpl(InetAddress[] inetAddress, int[] portNumber,
			ISTagInfo[] isTagInfo, File actualFile, File originalFile,
			OutputStream output, Policy policy) {
		this.inetAddress = new InetAddress[inetAddress.length];
		this.inetAddress = inetAddress;
		this.portNumber = new int[portNumber.length];
		this.isTagInfo = new ISTagInfo[isTagInfo.length];
		this.isTagInfo = isTagInfo;
		this.portNumber = portNumber;
		this.actualFile = actualFile;
		this.originalFile = originalFile;
		this.scanoutput = output;
		this.policy = policy;
	}

	/**
	 * Used to get a connection to the server.
	 */
	Socket getConnection() throws ScanException, IOException {
		// Per-server time of the last IOException (0 means never failed) and whether the host is
		// still usable; both live only for this call.
		long[] inetFailedTime = new long[inetAddress.length];
		boolean[] hostResolved = new boolean[inetAddress.length];
		for (int x = 0; x < inetAddress.length; x++) {
			inetFailedTime[x] = 0;
			hostResolved[x] = true;
		}
		long now;
		final byte MAX_TRIES = 5;
		short cnt = 0;
		int select;
		while (true) {
			// Only picks that actually reach connect increment cnt, so skipped picks loop again
			// without using up one of the five tries.
			if (cnt == MAX_TRIES) {
				throw new ScanException(
						"Attempt to connect to Symantec Scan Engine failed.",
						ErrorCode.MAX_TRIES_REACHED);
			}
			if (inetAddress.length == 1) {
				select = 0;
			} else {
				// Random pick with repetition, e.g. with three servers Math.random() of 0.7 gives
				// (int)(3 * 0.7) = 2.
				select = (int) (inetAddress.length * Math.random());
			}
			try {
				if (hostResolved[select]) {
					now = System.currentTimeMillis();
					// A server that failed at time t is eligible again once now >= t +
					// failRetryTime; untried servers have t = 0 and pass at once.
					if (now >= inetFailedTime[select] + failRetryTime) {
						cnt++;
						InetSocketAddress socketAddress = new InetSocketAddress(
								inetAddress[select], portNumber[select]);
						socket = new Socket();
						// Connect waits at most 2000 ms before throwing an IOException, which the
						// handler below records.
						socket.connect(socketAddress, 2000);
					}
				}
			} catch (UnknownHostException unknownExp) {
				// Marks this host unusable for the rest of the call; with a single server there is
				// no alternative, so the call fails at once.
				hostResolved[select] = false;
				ConnectionAttempt connAttempt = new ConnectionAttempt();
				connAttempt.setIPAddress(inetAddress[select].getHostAddress());
				connAttempt.setPortNumber(portNumber[select]);
				connAttempt.setErrString("Unknown Host");
				connAttempt.setErrCode(ErrorCode.IP_UNRESOLVED);
				result.connectionDetailsList
						.add(connAttempt);
				socket = null;
				if (inetAddress.length == 1) {
					throw new ScanException(
							"Attempt to Connect to Symantec Scan Engine failed.",
							ErrorCode.MAX_TRIES_REACHED);
				}
				continue;
			} catch (IOException ioe) {
				// Starts this server's back-off window; with a single server the failure is final.
				inetFailedTime[select] = System.currentTimeMillis();
				ConnectionAttempt connAttempt = new ConnectionAttempt();
				connAttempt.setIPAddress(inetAddress[select].getHostAddress());
				connAttempt.setPortNumber(portNumber[select]);
				connAttempt.setErrString("Unable to communicate with the server at "
						+ inetAddress[select].getHostAddress() + ".");
				connAttempt.setErrCode(ErrorCode.ERROR_SOCKET_COMMUNICATION);
				result.connectionDetailsList
						.add(connAttempt);
				socket = null;
				if (inetAddress.length == 1) {
					throw new ScanException(
							"Attempt to Connect to Symantec Scan Engine failed.",
							ErrorCode.MAX_TRIES_REACHED);
				}
				continue;
			}
			// Loops again when no connected socket is held, e.g. after a pick skipped for back-off
			// or an unresolved host.
			if ((socket == null) || (!socket.isConnected())) {
				continue;
			}
			// Probe: an ICAP OPTIONS request to the connected address and port, of which only the
			// first reply line is read.
			String headerRequest = "OPTIONS icap://"
					+ socket.getInetAddress().getHostAddress() + ":"
					+ socket.getPort() + "/SYMCScanResp-AV ICAP/1.0\r\n\r\n";
			headerBytes = headerRequest.getBytes();
			OutputStream output = socket.getOutputStream();
			output.write(headerBytes);
			InputStream input = socket.getInputStream();
			BufferedReader standardInputReader = new BufferedReader(
					new InputStreamReader(input));
			String header = standardInputReader.readLine();
			// Any reply except status 506 accepts the server; a closed connection (null line)
			// falls through to the busy path.
			if (header != null && !header.startsWith("ICAP/1.0 506")) {
				connectedIndex = select;
				ConnectionAttempt connAttempt = new ConnectionAttempt();
				connAttempt.setIPAddress(inetAddress[select].getHostAddress());
				connAttempt.setPortNumber(portNumber[select]);
				connAttempt.setErrString("Able to connect");
				connAttempt.setErrCode(ErrorCode.SOCKET_CREATED);
				result.connectionDetailsList
						.add(connAttempt);
				try {
					// The timeout is set only after the probe, so the probe read itself uses the
					// socket's default.
					socket.setSoTimeout(readWriteTime);
				} catch (SocketException e) {
					throw new ScanException("Unable to set read write Time.",
							ErrorCode.ERROR_READ_WRITE_TIMEOUT);
				}
				return socket;
			}
			// Records the server as busy, closes it and picks again; inetFailedTime is not updated
			// here, so the same server can be chosen on the next pass.
			ConnectionAttempt connAttempt = new ConnectionAttempt();
			connAttempt.setIPAddress(inetAddress[select].getHostAddress());
			connAttempt.setPortNumber(portNumber[select]);
			connAttempt.setErrString("Server Too Busy.");
			connAttempt.setErrCode(ErrorCode.ERROR_SERVER_TOO_BUSY);
			result.connectionDetailsList
					.add(connAttempt);
			try {
				socket.close();
			} catch (IOException e) {
			}
			socket = null;
		}
	}

	@Override
	public void setClientIP(String xClientIP) {
		this.xClientIP = xClientIP;
	}

	String getClientIP() {
		return xClientIP;
	}

	/**
	 * Caches the socket stream in socketOutputStream, which finish, abort and readOptions use;
	 * getConnection must have set socket first.
	 */
	OutputStream getOutputStream() throws ScanException {
		try {
			socketOutputStream = socket.getOutputStream();
		} catch (IOException e) {
			throw new ScanException("Unable to open the output Stream",
					ErrorCode.ERROR_OUTPUT_STREAM_OPEN);
		}
		return socketOutputStream;
	}

	/**
	 * Closes input, output and socket separately, swallowing each failure so the later closes
	 * still run; the fields keep their references.
	 */
	public void abort() {
		try {
			if (inputStream != null) {
				inputStream.close();
			}
		} catch (Exception e) {
		}
		try {
			if (socketOutputStream != null) {
				socketOutputStream.close();
			}
		} catch (Exception e) {
		}
		try {
			if (socket != null) {
				socket.close();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Ends the chunked request body, then parses the reply with readResult1, which also closes
	 * everything; getOutputStream must have run first.
	 */
	public Result finish() throws ScanException {
		try {
			socketOutputStream.write(endOfFileBytes);
			socketOutputStream.flush();
		} catch (IOException e) {
			throw new ScanException("Unable to send data to the Server.",
					ErrorCode.ERROR_ON_SERVER_WRITE);
		}
		return readResult1();
	}

	/**
	 * Reads lines until the server ends the stream, so it returns only on close; a read timeout
	 * surfaces as ScanException.
	 */
	Result read() throws ScanException {
		ArrayList<String> readResponseHeader = new ArrayList<String>();
		try {
			BufferedReader readServer = new BufferedReader(
					new InputStreamReader(socket.getInputStream()));
			String line = null;
			while ((line = readServer.readLine()) != null) {
				readResponseHeader.add(line);
			}
		} catch (Exception e) {
			throw new ScanException("Error in reading response from server.",
					ErrorCode.ERROR_INPUT_STREAM_OPEN);
		}

		result = parseHeader(readResponseHeader);
		abort();
		return result;
	}

	/**
	 * Any exception while parsing, including a missing line, is rethrown as ScanException with
	 * ERROR_SOCKET_COMMUNICATION.
	 */
	public final Result readResult1() throws ScanException {
		try {
			InputStream socketInputStream = socket.getInputStream();
			ICAPStreamReader icapStreamReader = new ICAPStreamReader(
					socketInputStream);
			String readLine = null;
			boolean toReadResponse = false;
			boolean toReadInfection = false;
			readLine = icapStreamReader.readLine();
			// Codes 204, 500, 502, 539 and 558 set toReadResponse, which skips header and body
			// parsing; 200 reads headers and body, and 201, 205 and 403 also parse violations.
			if (readLine.startsWith("ICAP/1.0 200")) {
				result.setStatus(ResultStatus.CLEAN);
			}
			if (readLine.startsWith("ICAP/1.0 204")) {
				result.setStatus(ResultStatus.CLEAN);
				toReadResponse = true;
			}
			if (readLine.startsWith("ICAP/1.0 205")
					|| readLine.startsWith("ICAP/1.0 403")) {
				result.setStatus(ResultStatus.INFECTED_UNREPAIRED);
				toReadInfection = true;
			}
			if (readLine.startsWith("ICAP/1.0 201")) {
				result.setStatus(ResultStatus.INFECTED_REPLACED);
				toReadInfection = true;
			}
			if (readLine.startsWith("ICAP/1.0 500")) {
				result.setStatus(ResultStatus.INTERNAL_SERVER_ERROR);
				toReadResponse = true;
			}
			if (readLine.startsWith("ICAP/1.0 502")) {
				result.setStatus(ResultStatus.FILE_ACCESS_FAILED);
				toReadResponse = true;
			}
			if (readLine.startsWith("ICAP/1.0 539")
					|| readLine.startsWith("ICAP/1.0 558")) {
				result.setStatus(ResultStatus.NO_AV_LICENSE);
				toReadResponse = true;
			}
			if (!toReadResponse) {
				String header = icapStreamReader.readLine();
				while (true) {
					if (!header.startsWith("Date:")) {
					}
					if (!header.startsWith("Service:")) {
					}
					if (!header.startsWith("Service-ID:")) {
					}
					if (!header.startsWith("X-Outer-Container-Is-Mime:")) {
					}
					if ((toReadInfection)
							&& (header.startsWith("X-Violations-Found:"))) {
						// The count follows the header name and one space, e.g.
						// "X-Violations-Found: 2" gives 2, and four lines are then read per
						// violation.
						String vTallyStr = header.substring("X-Violations-Found: "
								.length());
						int vTally = Integer.parseInt(vTallyStr);
						for (int vIter = 0; vIter < vTally; vIter++) {
							ThreatInfo vInfo = new ThreatInfo();
							String rStr = icapStreamReader.readLine();
							// Each record line keeps only the text after its last tab, e.g.
							// "a\tb\tfile.exe" gives "file.exe".
							rStr = rStr.substring(rStr.lastIndexOf('\t') + 1);
							vInfo.setfileName(rStr);
							rStr = icapStreamReader.readLine();
							rStr = rStr.substring(rStr.lastIndexOf('\t') + 1);
							// A description like "Name|NonViralThreat=Adware" is split at the pipe
							// into name "Name" and the category after the first "=", "Adware".
							int pipePos = rStr.indexOf('|');
							if (pipePos > -1) {
								String categoryStr = rStr
										.substring(pipePos + 1);
								rStr = rStr.substring(0, pipePos);
								vInfo.setViolationName(rStr.substring(0,
										pipePos));
								categoryStr = categoryStr
										.substring(categoryStr.indexOf('=') + 1);
								vInfo.setThreatCategory(categoryStr);
							} else {
								vInfo.setViolationName(rStr);
								vInfo.setThreatCategory("");
							}
							rStr = icapStreamReader.readLine();
							rStr = rStr.substring(rStr.lastIndexOf('\t') + 1);
							vInfo.setviolationId(rStr);
							rStr = icapStreamReader.readLine();
							rStr = rStr.substring(rStr.lastIndexOf('\t') + 1);
							vInfo.setDisposition(rStr);
							result.threatArrayList.add(vInfo);
						}
					}
					header = icapStreamReader.readLine();
					if (header.startsWith("Encaps")) {
						break;
					}
				}
				if (header.startsWith("Encaps")) {
				}
				// These reads skip the fixed lines after Encapsulated, landing on the line the Via
				// check inspects.
				header = icapStreamReader.readLine();
				header = icapStreamReader.readLine();
				header = icapStreamReader.readLine();
				// no "Via" line means no encapsulated body follows
				boolean skipBody = false;
				if (!header.startsWith("Via")) {
					skipBody = true;
					header = icapStreamReader.readLine();
					header = icapStreamReader.readLine();
					header = icapStreamReader.readLine();
				} else {
					header = icapStreamReader.readLine();
				}
				header = icapStreamReader.readLine();
				// Size of the first body chunk in hex, e.g. "1a" gives 26 bytes.
				int nbBytes = Integer.parseInt(header, 16);
				if (skipBody) {
					readLine = icapStreamReader.readLine();
					readLine = icapStreamReader.readLine();
					readLine = icapStreamReader.readLine();
				} else {
					int i = 0;
					do {
						i++;
						// Each chunk gets a buffer of its own size; the two readLine calls after
						// it skip the CRLF ending the data and read the next hex size, and the
						// loop ends on size 0.
						byte[] b = new byte[nbBytes];
						int response = icapStreamReader.read(b);
						if (response < nbBytes) {
							scanoutput.write(b, 0, response);
							// Completes a short read, e.g. nbBytes 100 with a first read of 60:
							// the next read asks for 40 and the offset advances by what it
							// returned, stopping early at end of stream.
							for (int offSetResponse = response; offSetResponse < nbBytes; offSetResponse += response) {
								response = icapStreamReader.read(b, 0, nbBytes
										- offSetResponse);
								if (response == -1) {
									break;
								}
								scanoutput.write(b, 0, response);
							}
							readLine = icapStreamReader.readLine();
							readLine = icapStreamReader.readLine();
							nbBytes = Integer.parseInt(readLine, 16);
						} else {
							scanoutput.write(b, 0, response);
							readLine = icapStreamReader.readLine();
							readLine = icapStreamReader.readLine();
							nbBytes = Integer.parseInt(readLine, 16);
						}
					} while (nbBytes != 0);
					scanoutput.flush();
				}
			}
		} catch (Exception e) {
			throw new ScanException(e.getMessage(),
					ErrorCode.ERROR_SOCKET_COMMUNICATION);
		}
		// Definition info is fetched on the same socket before abort closes it.
		readOptions(Header.respMode);
		abort();
		return result;
	}

	/**
	 * Works on lines buffered by read. Status lines set status and fileStatus; after an
	 * X-Violations-Found line, the following lines are taken four at a time (file name,
	 * description, id, disposition) until totalInfection records exist. Status 539 or 558 stops
	 * parsing at once.
	 */
	public Result parseHeader(ArrayList<String> readResponseHeader)
			throws ScanException {
		Iterator<String> it = readResponseHeader.iterator();
		boolean violationData = false;
		ThreatInfo threatInfo = new ThreatInfo();
		int contCnt = 0;
		int totalInfection = 0;
		int infectionCount = 0;
		boolean cleanFile = false;
		while (it.hasNext()) {
			String response = it.next();
			if ((response.startsWith("ICAP/1.0 200"))
					|| (response.startsWith("ICAP/1.0 204"))) {
				result.status = ResultStatus.CLEAN;
				result.fileStatus = "clean";
				cleanFile = true;
			} else if (response.startsWith("ICAP/1.0 201")) {
				result.status = ResultStatus.INFECTED_REPLACED;
				result.fileStatus = "infected";
			} else if ((response.startsWith("ICAP/1.0 205"))
					|| (response.startsWith("ICAP/1.0 403"))) {
				result.status = ResultStatus.INFECTED_UNREPAIRED;
				result.fileStatus = "UnRepaired";
			} else if (response.startsWith("ICAP/1.0 500")) {
				result.status = ResultStatus.INTERNAL_SERVER_ERROR;
				result.fileStatus = "Error Scanning File";
			} else if (response.startsWith("ICAP/1.0 502")) {
				result.status = ResultStatus.FILE_ACCESS_FAILED;
				result.fileStatus = "Fail File Access";
			} else if ((response.startsWith("ICAP/1.0 539"))
					|| (response.startsWith("ICAP/1.0 558"))) {
				result.status = ResultStatus.NO_AV_LICENSE;
				result.fileStatus = "Abort No Av Scanning License ";
				break;
			} else if ((response.startsWith("X-Violations-Found")) || (violationData)) {
				// A clean status followed by violation lines becomes INFECTED_UNREPAIRED when
				// Header.use_avscan is set.
				if ((cleanFile) && (Header.use_avscan)) {
					result.status = ResultStatus.INFECTED_UNREPAIRED;
					result.fileStatus = "INFECTED";
				}
				if (!violationData) {
					// substring(20) skips "X-Violations-Found:" (19 characters) plus one more,
					// e.g. "X-Violations-Found: 3" gives 3.
					String totalViols = response.substring(20);
					totalInfection = Integer
							.parseInt(totalViols.trim());
					result.totalInfection = totalInfection;
					violationData = true;
				} else {
					if ((infectionCount < totalInfection)
							&& (contCnt < 4)) {
						// contCnt cycles 0 to 3 through one record's four lines and resets once
						// the disposition adds the record.
						if (contCnt == 0) {
							threatInfo = new ThreatInfo();
							threatInfo.setfileName(response.trim());
							contCnt++;
						} else if (contCnt == 1) {
							parseThreatDesc(response.trim(), threatInfo);
							contCnt++;
						} else if (contCnt == 2) {
							threatInfo.setviolationId(response.trim());
							contCnt++;
						} else if (contCnt == 3) {
							threatInfo.setDisposition(response.trim());
							result.threatArrayList.add(threatInfo);
							infectionCount++;
							contCnt = 0;
						}
					}
					// Once the count is reached, later lines are ignored unless another
					// X-Violations-Found line starts a new block.
					if (infectionCount == totalInfection) {
						violationData = false;
					}
				}
			}
		}
		return result;
	}

	/**
	 * Opens a connection if none exists, sends Header.getOptionsHeader, and scans reply lines for
	 * ISTag and X-Definition-Info, stopping at the definition line, an Encapsulated line or end of
	 * stream. The date and revision at isTagInfo[connectedIndex] are then copied into result; if
	 * no definition line arrived, that slot keeps what it held before.
	 */
	public void readOptions(String respMode) throws ScanException {
		String readInputLine = "";
		ISTagInfo tagInfo = new ISTagInfo();
		if (socketOutputStream == null) {
			try {
				socket = getConnection();
				socketOutputStream = getOutputStream();
				inputStream = socket.getInputStream();
			} catch (IOException e) {
				throw new ScanException(
						"Unable to open a stream to receive the data from the server.",
						ErrorCode.ERROR_INPUT_STREAM_OPEN);
			}
		}
		if (inputStream == null) {
			try {
				inputStream = socket.getInputStream();
			} catch (IOException e) {
				throw new ScanException(
						"Unable to open a stream to receive the data from the server.",
						ErrorCode.ERROR_INPUT_STREAM_OPEN);
			}
		}
		BufferedReader standardInputReader = new BufferedReader(
				new InputStreamReader(inputStream));
		String headerRequest = Header.getOptionsHeader(respMode, socket);
		headerBytes = headerRequest.getBytes();
		try {
			socketOutputStream.write(headerBytes);
		} catch (IOException e) {
			throw new ScanException(" Unable to send data to the Server.",
					ErrorCode.ERROR_ON_SERVER_WRITE);
		}
		while (true) {
			try {
				readInputLine = standardInputReader.readLine();
				if (readInputLine == null) {
					break;
				}
			} catch (IOException e) {
				throw new ScanException(
						"Unable to read the response from the Server.",
						ErrorCode.ERROR_ON_SERVER_READ);
			}
			if (readInputLine.startsWith("ISTag:")) {
				// Keeps the value from the ninth character on.
				String istagVal = readInputLine.substring(8);
				tagInfo.setISTag(istagVal);
			}
			if (readInputLine.startsWith("X-Definition-Info:")) {
				// The value after "X-Definition-Info: " (19 characters) starts with an eight-digit
				// yyyyMMdd date; the revision starts at the tenth character, one separator later,
				// e.g. "yyyyMMdd.rrr" gives the date and "rrr".
				String defInfo = readInputLine.substring(19);
				String defDateStr = defInfo.substring(0, 8);
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
				try {
					tagInfo.setDefDate(formatter.parse(defDateStr));
				} catch (ParseException e) {
					throw new ScanException("Unable to parse date",
							ErrorCode.ERROR_ON_SERVER_READ);
				}
				tagInfo.setRevNo(defInfo.substring(9));
				isTagInfo[connectedIndex] = tagInfo;
				break;
			}
			if ((readInputLine.startsWith("Encapsulated:"))
					|| (readInputLine == null))
				break;
		}
		result.setDefinitionDate(isTagInfo[connectedIndex]
				.getdefDate());
		result.setDefinitionRevNumber(isTagInfo[connectedIndex]
				.getRevNumber());
	}

	/**
	 * Returns the integer between searchStr and the next comma or the string's end, skipping one
	 * character after searchStr, e.g. "req-hdr=0, res-body=137" with "res-body" gives 137. Returns
	 * -1 when searchStr is absent; a non-numeric value throws NumberFormatException.
	 */
	int offSetValue(String offsetStr, String searchStr) {
		int offSet = -1;
		String offSetValue;
		int startPos = offsetStr.indexOf(searchStr);
		if (startPos == -1) {
			return -1;
		}
		startPos += searchStr.length();
		int endPos = offsetStr.indexOf(',', startPos);
		if (endPos == -1) {
			offSet = offsetStr.length();
		}
		if (offSet == -1) {
			offSetValue = offsetStr.substring(startPos + 1, endPos);
		} else {
			offSetValue = offsetStr.substring(startPos + 1, offSet);
		}
		return Integer.parseInt(offSetValue.trim());
	}

	/**
	 * The name is the text before the first "|" and the category the text after "
	 * NonViralThreat=", searched from the pipe, e.g. "Name| NonViralThreat=Spyware" gives "Name"
	 * and "Spyware"; without a pipe, the whole text is the name and the category is empty.
	 */
	void parseThreatDesc(String tDesc, ThreatInfo vInfo) {
		String temp = " NonViralThreat=";
		int pipePos = -1;
		char ch = '|';
		vInfo.setViolationName(tDesc);
		vInfo.setThreatCategory("");
		pipePos = tDesc.indexOf(ch);
		if (pipePos == -1) {
			return;
		}
		vInfo.setViolationName(tDesc.substring(0, pipePos));
		pipePos = tDesc.indexOf(temp, pipePos);
		if (pipePos == -1) {
			return;
		}
		pipePos += temp.length();
		vInfo.setThreatCategory(tDesc.substring(pipePos));
	}

	/**
	 * Both setters must run before getConnection to take effect; unset, the values stay 0, meaning
	 * no back-off and no read timeout.
	 */
	final void setFailRetryTime(int failRetryTime) {
		this.failRetryTime = failRetryTime;
	}

	final void setReadWriteTime(int readWriteTime) {
		this.readWriteTime = readWriteTime;
	}
}
