package de.seldadex.xmlpipe.messenger.packaging;

import jakarta.xml.soap.SOAPMessage;

import java.util.List;

/**
 * contains resulting {@link SOAPMessage} and opened {@link AS4GZIPDataSource}s
 */
public class AS4ConversionResult implements AutoCloseable {
  private final SOAPMessage _soapMessage;
  private final List<AS4GZIPDataSource> _gzipSources;

  AS4ConversionResult(final SOAPMessage soapMessage, final List<AS4GZIPDataSource> gzipSources){
    _soapMessage = soapMessage;
    _gzipSources = gzipSources;
  }

  public SOAPMessage getSoapMessage(){
    return _soapMessage;
  }

  /**
   * closes the GZIP data sources, deleting their compressed files
   */
  @Override
  public void close(){
    // After close the SOAP message's GZIP attachments can no longer be read, since every
    // compressed file they read from is deleted.
    _gzipSources.forEach(AS4GZIPDataSource::close);
  }
}
