package de.seldadex.xmlpipe.listener.ebxml2;

import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;

/**
 * Service that can also build the OK acknowledgement for received ebXML data.
 */
public interface IBaseEbXml2Service extends IEbXml2Service {

    /**
     * get OK EbXmlMessage to given EbXmlMessage.
     */
    EbXmlMessage createOkAck(EbXml2Data ebXml2Data);

}
