/*
 * Streams a local file to a scan server as a series of length-prefixed chunks over one socket, and
 * returns the result of finish(). The first send call gets a socket and its output stream through
 * inherited helpers and writes a RESPMOD header built from the socket's host address and port.
 * Each call then writes the chunk length in hex, CRLF and the bytes, with a CRLF before every
 * chunk after the first. The firstSend flag carries this state between calls, and scanFile drives
 * send block by block before calling finish().
 */
package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.nio.file.Files;

public class StreamScanRequestImpl extends RequestImpl implements Request{
	/**
	 * Becomes true once a length line has been written; after that, send reuses the stored
	 * socketOutputStream and writes a CRLF to end the previous chunk before starting a new one.
	 */
	boolean firstSend = false;

	StreamScanRequestImpl(InetAddress[] inetAddress, int[] portNumber, ISTagInfo[] isTagInfo, File actualFile, File originalFile, OutputStream sourceStream, Policy policy) {
		super(inetAddress, portNumber, isTagInfo, actualFile, originalFile, sourceStream, policy);
	}

	public void send(byte[] destination) throws ScanException {

		if (!firstSend) {
			try {
				result = new Result();
				socket = getConnection();
				socketOutputStream = getOutputStream();
				headerBytes = Header.getHeader(actualFile, originalFile, socket.getInetAddress().getHostAddress(), socket.getPort(), policy, "RESPMOD", xClientIP);
				socketOutputStream.write(headerBytes);
			} catch (IOException ioe) {
				throw new ScanException(" Unable to send data to the Server.", ErrorCode.ERROR_ON_SERVER_WRITE);
			}
		}

		long length = destination.length;
		byte[] lineSeparator = "\r\n".getBytes();

		if (firstSend) {
			try {
				socketOutputStream.write(lineSeparator);
			} catch (IOException ioex) {
				throw new ScanException(" Unable to send data to the Server.", ErrorCode.ERROR_ON_SERVER_WRITE);
			}
		}
		// Example: a 4096-byte array gives the length line "1000\r\n" and a 10-byte array gives
		// "a\r\n".
		String sendLength = Long.toHexString(length) + "\r\n";
		byte[] sendLengthBytes = sendLength.getBytes();

		try {
			socketOutputStream.write(sendLengthBytes);
		} catch (IOException ioe) {
			throw new ScanException(" Unable to send data to the Server.", ErrorCode.ERROR_ON_SERVER_WRITE);
		}
		firstSend = true;
		try {
			socketOutputStream.write(destination);
		} catch (IOException ioe) {
			throw new ScanException(" Unable to send data to the Server.", ErrorCode.ERROR_ON_SERVER_WRITE);
		}
	}

	public void send(byte[] b, int off, int len) throws ScanException {
		if (!firstSend) {
			try {
				result = new Result();
				socket = getConnection();
				socketOutputStream = getOutputStream();
				headerBytes = Header.getHeader(actualFile, originalFile, socket.getInetAddress().getHostAddress(), socket.getPort(), policy, "RESPMOD", xClientIP);
				socketOutputStream.write(headerBytes);
			} catch (IOException ioe) {
				throw new ScanException(" Unable to send data to the Server.", ErrorCode.ERROR_ON_SERVER_WRITE);
			}
		}

		// Only len counts toward the chunk length; off just selects where in b the bytes start.
		long length = len;
		byte[] lineSeparator = "\r\n".getBytes();

		if (firstSend) {
			try {
				socketOutputStream.write(lineSeparator);
			} catch (IOException ioex) {
				throw new ScanException(" Unable to send data to the Server.", ErrorCode.ERROR_ON_SERVER_WRITE);
			}
		}
		String sendLength = Long.toHexString(length) + "\r\n";
		byte[] sendLengthBytes = sendLength.getBytes();

		try {
			socketOutputStream.write(sendLengthBytes);
			firstSend = true;
			socketOutputStream.write(b, off, len);
		} catch (IOException ioe) {
			throw new ScanException(" Unable to send data to the Server.", ErrorCode.ERROR_ON_SERVER_WRITE);
		}
	}

	public Result scanFile() throws ScanException {

		try (InputStream inputStream = new BufferedInputStream(Files.newInputStream(actualFile.toPath()))) {
			//number of bytes read from the input file
			int allbytes = 0;
			byte[] fromFile = new byte[4096];

			// A buffered read of a non-empty array blocks until it returns at least one byte or
			// -1, so every chunk sent is non-empty. An empty file sends nothing, and firstSend is
			// still false when finish() runs.
			while (allbytes != -1) {

				//read data from file and write it in socket's output stream

				try {
					allbytes = inputStream.read(fromFile, 0, fromFile.length);
				} catch (IOException ioe) {
					// Read failures become ERROR_FILE_READ. A ScanException is not an IOException,
					// so it passes the outer catch, which handles failures to open or close the
					// file.
					throw new ScanException(" Unable to read data from the File.", ErrorCode.ERROR_FILE_READ);
				}

				if (allbytes != -1) {
					send(fromFile, 0 , allbytes);
				}
			}

		} catch (IOException ioe) {
			throw new ScanException("Unable to create the stream to read the data from file.", ErrorCode.ERROR_FILE_INPUT_STREAM_OPEN);
		}

		result = finish();

		return result;
	}
}
