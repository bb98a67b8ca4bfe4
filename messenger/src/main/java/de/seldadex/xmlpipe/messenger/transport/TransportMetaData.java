/*
 * Declares no fields or methods, only a public no-argument constructor.
 */
package de.seldadex.xmlpipe.messenger.transport;

public class TransportMetaData {

  public TransportMetaData() {
  }
}
