/*
 * Declares three ways to build a SOAP error message: from a source envelope and an exception, from
 * processing results and the request's SOAP part as text, or from a message id and an exception.
 */
package de.seldadex.xmlpipe.listener;

import de.seldadex.xmlpipe.messenger.ProcessingResult;

import java.io.IOException;

import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;
import javax.xml.transform.Source;

public interface IAS4ErrorProcessor {
    SOAPMessage createErrorMessage(Source msg, Exception e) throws IOException, SOAPException;
    SOAPMessage createErrorMessage(ProcessingResult[] res, String requetsSoapPart) throws IOException, SOAPException;
    SOAPMessage createErrorMessage(String msgid, Exception e) throws IOException, SOAPException;
}
