package de.seldadex.xmlpipe.listener;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.IOException;
import java.util.Optional;

/**
 * Processes one SOAP request; the timeout may be empty.
 */
public interface ISoapProcessor {
    SOAPMessage processMessage(SOAPMessage request, String pathParameter, Optional<Long> xpSyncTimeout) throws SOAPException, IOException;
}
