package de.seldadex.xmlpipe.listener;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.IOException;
import java.util.Optional;

/**
 * Processes one SOAP request; the reference database id may be empty.
 */
public interface ISoapProcessor {
    SOAPMessage processMessage(SOAPMessage soapMessage, String protocol, Optional<Long> refDbId) throws SOAPException, IOException;
}
