/*
 * Runs a uni-directional ICAP file scan over the connection held by the inherited request state.
 * It reads the server options for file mode, writes the FILEMOD header and a hex size line, and
 * returns the Result that read() produces.
 */
package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * The FileScanRequestImpl handles scanning of the file in uni-directional mode.
 *
 */
class FileScanRequestImpl extends RequestImpl implements Request {

  FileScanRequestImpl(InetAddress[] inetAddress, int[] port, ISTagInfo[] sTagInfo,
      File actualFile, OutputStream outputStream, Policy policy) {
    super(inetAddress, port, sTagInfo, actualFile, null, outputStream, policy);
  }

  public Result scanFile() throws ScanException {

    // File length in lowercase hex plus CRLF, the chunk-size line format; a 300-byte file yields
    // "12c\r\n".
    String scanLine =
        (Long.toHexString(actualFile.length())) + "\r\n";
    byte[] scanLinetype = scanLine.getBytes();

    result = new Result();

    try {
      readOptions(Header.fileMode);
      headerBytes = Header.getHeader(actualFile, originalFile, socket
          .getInetAddress().getHostAddress(), socket.getPort(), policy,
          "FILEMOD", xClientIP);

      socketOutputStream.write(headerBytes);
      socketOutputStream.write(scanLinetype);
    } catch (IOException e) {
      // Failures while reading options, building the header or writing all become this one
      // ScanException.
      throw new ScanException(" Unable to send data to the Server.",
          ErrorCode.ERROR_ON_SERVER_WRITE);
    }
    result = read();
    return result;
  }
}
