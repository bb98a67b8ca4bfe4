package de.seldadex.xmlpipe.messenger.filter.antivirus.icap;

/**
 * The StreamScanRequest handles streaming data between Server and Client.
 *
 */

public interface StreamScanRequest extends Request {
  public void send(byte[] byteArray) throws ScanException;

  public void send(byte[] byteArray, int from, int to) throws ScanException;

  public Result scanFile() throws ScanException;

  /**
   * A streaming request fed by send() calls ends with either finish() or abort().
   */
  public Result finish() throws ScanException;

  public void abort() throws ScanException;
}
