/*
 * Abstract base for SOAP processors that keeps the agreements, profiles, reference date task and
 * archive processor for subclasses to use. Subclasses implement processMessage, which SoapListener
 * calls with the parsed message, the protocol name and an optional reference id. A non-null return
 * becomes the reply.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.IOException;
import java.util.Optional;

public abstract class SoapProcessor implements ISoapProcessor {

  protected final Agreements _agreements;
  protected final Profiles _profiles;
  protected final ReferenceDateTask _referenceDate;
  protected final ArchiveProcessor _archiveProcessor;

  protected SoapProcessor(Agreements agreements, Profiles profiles, ReferenceDateTask referenceDate,
                          ArchiveProcessor archiveProcessor) {
    _agreements = agreements;
    _profiles = profiles;
    _referenceDate = referenceDate;
    _archiveProcessor = archiveProcessor;
  }

  @Override
  public abstract SOAPMessage processMessage(SOAPMessage soapMessage, String protocol, Optional<Long> refDbId)
      throws SOAPException, IOException;
}
