/*
 * Holds per-message ebXML 2.0 state on top of EbXmlData: the parsed inbound message, the accepted
 * attachments and a sequence check code.
 */
package de.seldadex.xmlpipe.listener.ebxml2;

import de.seldadex.xmlpipe.listener.EbXmlData;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.soap.ebxml.AttachmentInfo;
import de.seldadex.xmlpipe.soap.ebxml.EbXmlMessage;

public class EbXml2Data extends EbXmlData {

    /**
     * Sequence check results. BaseEbXml2Service.handleMessage processes a message only when its
     * status argument equals SEQUENCE_OK.
     */
    public static final int SEQUENCE_OK = 0;
    public static final int SEQUENCE_ERROR_RESET = 1;
    public static final int SEQUENCE_ERROR_DUPLICATE = 2;

    private EbXmlMessage _inboundMessage;
    private AttachmentInfo[] _attachments;
    /**
     * Stays 0, which equals SEQUENCE_OK, until the setter is called.
     */
    private int _sequenceErrorCode;

    public EbXml2Data(final XpMessage message) {
        super(message);
    }

    public EbXmlMessage getInboundMessage() {

        return _inboundMessage;
    }

    public void setInboundMessage(final EbXmlMessage message) {

        _inboundMessage = message;
    }

    public void setAttachments(final AttachmentInfo[] validAttachments) {

        _attachments = validAttachments;
    }

    public AttachmentInfo[] getAttachments() {

        return _attachments;
    }

    public int getSequenceErrorCode() {

        return _sequenceErrorCode;
    }

    public void setSequenceErrorCode(final int sequenceErrorCode) {

        _sequenceErrorCode = sequenceErrorCode;
    }

}
