package de.seldadex.xmlpipe.listener.ebxml2;

import de.seldadex.xmlpipe.soap.ebxml.EbXmlException;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;

/**
 * Handles one inbound ebXML 2.0 message. EbXml2ServiceFactory selects the implementation by
 * service, service type and action.
 */
public interface IEbXml2Service {
	/**
	 * @param messageStatus the message status
	 * @param data the reference data
	 * @return the answering EbXmlMessage or null
	 * @throws EbXmlException for detected errors
	 */
	EbXmlMessage handleMessage(int messageStatus, EbXml2Data data) throws EbXmlException;
}
