package de.seldadex.xmlpipe.message;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.AttributesImpl;
import org.xml.sax.helpers.DefaultHandler;

/**
 * XML consumer which is serializing the XML again for sending it to a
 * destination.
 */
public class SAXWriter extends DefaultHandler implements LexicalHandler {

    private static final String TRANSMISSION_MODE = "TransmissionMode";
    private static final String TRANSMISSION_PROTOCOL = "TransmissionProtocol";
    private static final String TYPE = "Type";
    private static final String VALUE = "Value";
    /**
     * Constant for empty string. For XML parsing a space is not the same as empty string!
     */
    private static final String EMPTY = "";
    private static final String PROCESSING_DIRECTIVES = "ProcessingDirectives";
    private static final String PAYLOAD = "Payload";
    private static final String MESSAGE_META_DATA = "MessageMetaData";
    private static final String DOCUMENT_INFO = "DocumentInfo";
    private static final String MESSAGE_NAME = "MessageName";
    private static final String TEST_FLAG = "TestFlag";
    private static final String LOG_INFO = "LogInfo";
    private static final String DTD_VERSION_NUMBER = "DTDVersionNumber";
    private static final String DTD_SET = "DTDSet";
    private static final String MESSAGE = "Message";
    private static final String ENVELOPE = "Envelope";
    private static final String TRANSMISSION_INFORMATION = "TransmissionInformation";
    private static final String TRANSMISSION_CHARACTERISTICS = "TransmissionCharacteristics";
    private static final String TRANSFER_ID = "TransferID";
    private static final String TRANSMISSION_TIMESTAMP = "TransmissionTimeStamp";
    private static final String CONVERSATION_ID = "ConversationID";
    private static final String SEQUENCE_NUMBER = "SequenceNumber";
    private static final String TRANSMISSION_ORG_ID = "TransmissionOrganisationIdentifiers";
    private static final String SENDER_ORG = "SenderOrganisation";
    private static final String RECEIVER_ORG = "ReceiverOrganisation";
    private static final char XPATH_SEPARATOR = '/';

    private static final String LF = "\n";
    private static final String CR_LF = "\r\n";
    private static final String CR = "\r";

    /**
     * Writer receiving the serialized XML.
     */
    protected PrintWriter _out;
    /**
     * Current element depth
     */
    protected int _elementDepth;
    /**
     * Output is currently in CDATA section
     */
    protected boolean _inCDATA;
    /**
     * The last character chunk ended in a carriage return whose line ending is not written yet
     */
    private boolean _pendingCR;
    /**
     * Namespaces used in the XML
     */
    private final HashMap<String, String> _namespaces = new HashMap<String, String>();
    /**
     * Encoding written into the XML declaration.
     */
    private String _encoding = "UTF-8";
    private String _lineEnding = LF;
    /**
     * Current xpath array
     */
    private final ArrayList<String> _xpath = new ArrayList<String>();
    /**
     * Xpath level
     */
    private int _xpathLevel;
    private String _currentXPath;
    /**
     * Full path of the element whose children are copied, e.g. "/Envelope/Payload/Message"; null
     * starts the copy at the root.
     */
    private String _startOnElement;
    private boolean _payloadStart;
    private boolean _foundElement;

    /**
     * BackEnd Message passed via the pipeline
     */
    private BackEndMessage _backendMessage;

    /**
     * Value of _elementDepth at which the copied subtree is complete.
     */
    private int _endDepth;
    private String _docType = null;

    /**
     * Sets output buffer for the pipeline element using a stream object and an encoding. The XML is
     * serialized into the buffer during parsing.
     * 
     * @param stream   Stream object having the outgoing XML
     * @param encoding Encoding string for serialization, has to be correct iana encoding
     * @throws UnsupportedEncodingException If unsupported encoding is given
     */
    public void setOutput(final OutputStream stream, final String encoding) throws UnsupportedEncodingException {
        // A null encoding keeps "UTF-8" in the XML declaration.
        if(encoding != null) {
            _encoding = encoding;
        }

        final String javaEncoding = EncodingMap.iana2java(encoding);
        final Writer writer = new OutputStreamWriter(stream, javaEncoding);
        _out = new PrintWriter(writer);
    }

    /**
     * Sets the output stream for the consumer using a writer object. The XML is serialized into the
     * stream during parsing.
     * 
     * @param writer Writer object having the outgoing XML
     */
    public void setOutput(final Writer writer) {
        // An existing PrintWriter is used as given rather than wrapped again.
        _out = (writer instanceof PrintWriter) ? (PrintWriter) writer : new PrintWriter(writer);
    }

    /**
     * Sets BackEndMessage object for envelope extraction
     * 
     * @param backendMessage BackEndMessage object holding all relevant information for the backend
     *                       message created.
     */
    public void setBackendMessage(final BackEndMessage backendMessage) {
        _backendMessage = backendMessage;
    }

    @Override
    public void startDocument() throws SAXException {
        _elementDepth = 0;
        _inCDATA = false;
        _xpath.add(0, EMPTY);
    }

    @Override
    public void startPrefixMapping(final String prefix, final String uri) throws SAXException {
        // Keyed by URI, so two prefixes for the same URI keep only the last one. Buffered
        // declarations are written on the next element that writeElement prints, then cleared.
        // Declarations from skipped ancestors therefore land on the first written element, which
        // is the generated Envelope when a header is created.
        _namespaces.put(uri, prefix);
    }

    @Override
    public void processingInstruction(final String target, final String data) throws SAXException {
        // Processing instructions outside a written element, including those in the prolog, are
        // dropped.
        if(_payloadStart && _elementDepth > 0) {
            _out.print("<?");
            _out.print(target);

            if(data != null && data.length() > 0) {
                _out.print(' ');
                _out.print(data);
            }

            _out.print("?>");
            _out.flush();
        }
    }

    @Override
    public void startElement(final String uri, final String local, final String raw, final Attributes attrs) throws SAXException {
        // Built from the parent's entry before the level is incremented. Index 0 is the empty
        // string added in startDocument, so the root becomes "/Envelope".
        _currentXPath = _xpath.get(_xpathLevel) + XPATH_SEPARATOR + local;

        _xpathLevel++;

        // remove previous xpath
        if(_xpath.size() > _xpathLevel && _xpath.get(_xpathLevel) != null) {
            // Replaces the entry left by a closed sibling, so the list keeps exactly one path per
            // level.
            _xpath.remove(_xpathLevel);
        }

        _xpath.add(_xpathLevel, _currentXPath);

        if(_startOnElement != null) {
            // The start element itself is not written; copying begins with its children. _endDepth
            // is the depth after the header: 3 with a backend message (Envelope, Payload and
            // Message left open), otherwise 0.
            if(_startOnElement.equals(_currentXPath) && !_foundElement) {
                _foundElement = true;

                // create new header if backend message object was found
                if(_backendMessage != null) {
                    createEnvelopeHeader();
                }
                _endDepth = _elementDepth;
                return; // the start element itself is not written
            }
        } else if(!_foundElement) {
            _foundElement = true;

            // create new header if backend message object was found
            if(_backendMessage != null) {
                createEnvelopeHeader();
            }
            _endDepth = _elementDepth;
        }

        if(_foundElement) {
            _payloadStart = true;

            writeElement(raw, attrs);
        }
    }

    /**
     * Writes a element start string to the output stream
     * 
     * @param raw   raw name of the element
     * @param attrs attributes of the element
     */
    private void writeElement(final String raw, final Attributes attrs) {
        writePendingCR();
        // The XML declaration and any captured DOCTYPE go before the first element written at
        // depth 0. That is Envelope when a header is created.
        if(_elementDepth == 0) {
            _out.print("<?xml version=\"1.0\" encoding=\"" + _encoding + "\"?>");
            _out.print(_lineEnding);
            _out.flush();
            if(_docType != null)
                _out.print(_docType);
            _out.flush();
        }
        _elementDepth++;
        _out.print('<');
        _out.print(raw);

        // Namespaces
        Iterator iter = _namespaces.keySet().iterator();
        while(iter.hasNext()) {
            String namespace = (String) iter.next();
            String prefix = _namespaces.get(namespace);

            if(prefix.equals(EMPTY)) {
                _out.print(" xmlns=\"");
            } else {
                _out.print(" xmlns:");
                _out.print(prefix);
                _out.print("=\"");
            }
            _out.print(namespace);
            _out.print("\"");
        }

        _namespaces.clear();

        if(attrs != null) {
            int len = attrs.getLength();
            for(int i = 0; i < len; i++) {
                _out.print(' ');
                _out.print(attrs.getQName(i));
                _out.print("=\"");
                normalizeAndPrint(attrs.getValue(i).toCharArray());
                _out.print('"');
            }
        }

        _out.print('>');
        _out.flush();
    }
    
    @Override
    public void characters(final char[] ch, final int start, final int length) throws SAXException {
        if(_payloadStart) {
            writeCharacters(ch, start, length);
        }
    }

    /**
     * Writes character data to the output stream.
     * 
     * @param ch     character array for the characters
     * @param start  start value for character array
     * @param length length of the character array
     */
    private void writeCharacters(final char[] ch, final int start, final int length) {
        // Whether the last character read was a carriage return, also at the end of the last chunk
        boolean hasR = _pendingCR;
        char tempChar;

        // Each CR LF pair, lone CR and lone LF becomes one _lineEnding. With CR LF output,
        // "a\r\nb" and "a\nb" both give "a\r\nb", and "a\r\rb" gives two line endings. This also
        // applies inside CDATA, since it is checked before _inCDATA.
        for(int i = 0; i < length; i++) {
            tempChar = ch[start + i];

            // Read a carriage return
            if(tempChar == '\r') {
                // If last character was a carriage return replace it with a line feed
                if(hasR) {
                    writeCharacters(_lineEnding);
                } else
                    hasR = true;

                // Read a line feed
            } else if(tempChar == '\n') {

                // If last character was a carriage return replace it with a line feed
                if(hasR) {
                    writeCharacters(_lineEnding);
                    hasR = false;
                } else
                    writeCharacters(_lineEnding);

                // Anything else other then cr or lf
            } else {
                // If last character was a carriage return replace it with a line feed
                if(hasR) {
                    writeCharacters(_lineEnding);
                    hasR = false;
                }

                // Outside CDATA the five markup characters are escaped; inside CDATA they are
                // written as is.
                if(!_inCDATA) {
                    normalizeAndPrint(tempChar);
                } else {
                    _out.print(tempChar);
                }
            }
        }

        // A carriage return at the end of the chunk still gives a line ending. The parser hands
        // each character reference over as a chunk of its own, so "&#13;&#10;" comes as "\r" and
        // "\n": the line ending is written with the next chunk or tag.
        _pendingCR = hasR;

        _out.flush();
    }

    private void writePendingCR() {
        if(_pendingCR) {
            _pendingCR = false;
            writeCharacters(_lineEnding);
        }
    }

    /**
     * Writes a string to the output stream.
     * 
     * @param text text to be written
     */
    private void writeCharacters(final String text) {
        if(text != null) {
            _out.print(text);
            _out.flush();
        }
    }

    /**
     * Writes a text value as escaped character data to the output stream.
     * 
     * @param text text to be written
     */
    private void writeText(final String text) {
        if(text != null) {
            normalizeAndPrint(text.toCharArray());
            _out.flush();
        }
    }

    @Override
    public void ignorableWhitespace(final char[] ch, final int start, final int length) throws SAXException {
        if(_payloadStart) {
            // characters checks _payloadStart again and applies the same line-ending handling.
            characters(ch, start, length);
            _out.flush();
        }
    }

    @Override
    public void endElement(final String uri, final String local, final String raw) throws SAXException {
        // Update depth
        _xpathLevel--;

        if(_payloadStart) {
            writeEndElement(raw);

            // abort parsing if depth equals end depth
            if(_elementDepth == _endDepth) {
                // When the first copied element under the start point closes, the depth is back at
                // _endDepth and parsing stops. Only that one element subtree is copied, and
                // writeEndElement has already written the footer by then.
                throw new StopParsingException("Current element depth equals the end depth.");
            }
        }
    }

    /**
     * Writes an element end string to the output stream.
     * 
     * @param raw raw name of the element (without namespace)
     */
    private void writeEndElement(final String raw) {
        writePendingCR();
        // decrement counting depth
        _elementDepth--;

        // serialize
        _out.print("</");
        _out.print(raw);
        _out.print('>');
        _out.flush();

        // _currentXPath is null when no element was parsed, as in envelopeOnly. Without this
        // check, the footer's own Envelope end tag, which brings the depth to _endDepth 0, would
        // write the footer again.
        if(_elementDepth == _endDepth && _backendMessage != null && _currentXPath != null) {
            // add Payload and envelope end tags
            createEnvelopeFooter();
            // The footer leaves the depth at 0. Restoring _endDepth lets the equality check in
            // endElement stop parsing.
            _elementDepth = _endDepth;
        }
    }

    /**
     * Warnings and recoverable errors are ignored and parsing continues; only fatal errors end it.
     */
    @Override
    public void warning(final SAXParseException ex) throws SAXException {
    }

    @Override
    public void error(final SAXParseException ex) throws SAXException {
    }

    @Override
    public void fatalError(final SAXParseException ex) throws SAXException {
        throw ex;
    }

    // LexicalHandler methods
    @Override
    public void startDTD(final String name, final String publicId, final String systemId) throws SAXException {

        // Kept until the first element is written at depth 0, so it appears only if the DTD is
        // reported before that element. A public id is followed by the system id.
        _docType = "<!DOCTYPE ";
        _docType += name + " ";
        if(publicId == null) {
            _docType += "SYSTEM ";
            _docType += "\"" + systemId + "\"";
        } else {
            _docType += "PUBLIC ";
            _docType += "\"" + publicId + "\"";
            _docType += " ";
            _docType += "\"" + systemId + "\"";
        }
    }

    @Override
    public void endDTD() throws SAXException {
        // Uses the line ending current at this point, so setLineEnding must be called before
        // parsing.
        _docType += ">";
        _docType += _lineEnding;
    }

    @Override
    public void startEntity(final String name) throws SAXException {
    }

    @Override
    public void endEntity(final String name) throws SAXException {
    }

    @Override
    public void startCDATA() throws SAXException {
        if(_payloadStart) {
            _out.print("<![CDATA[");
            _inCDATA = true;
        }
    }

    @Override
    public void endCDATA() throws SAXException {
        if(_payloadStart) {
            _inCDATA = false;
            _out.print("]]>");
        }
    }

    @Override
    public void comment(final char[] ch, final int start, final int length) throws SAXException {
        // Comment text is written unescaped; comments before the first written element are
        // dropped.
        if(_payloadStart && _elementDepth > 0) {
            _out.print("<!--");

            for(int i = 0; i < length; i++) {
                _out.print(ch[start + i]);
            }

            _out.print("-->");
            _out.flush();
        }
    }

    /**
     * Normalize and print attribute values
     */
    private void normalizeAndPrint(final char[] ch) {
        for(int i = 0; i < ch.length; i++) {
            normalizeAndPrint(ch[i]);
        }
    }

    /**
     * Normalize and print attribute value
     */
    private void normalizeAndPrint(final char ch) {
        // Used for both attribute values and text, so quotes and apostrophes are escaped in text
        // too.
        switch(ch) {
            case '<':
                _out.print("&lt;");
                break;

            case '>':
                _out.print("&gt;");
                break;

            case '&':
                _out.print("&amp;");
                break;

            case '"':
                _out.print("&quot;");
                break;

            case '\'':
                _out.print("&apos;");
                break;

            // else, default print char
            default:
                _out.print(ch);
        }
    }

    /**
     * Set before parsing; the value is compared as a string with paths built from local names.
     */
    public void startOnElement(final String xpath) {
        _startOnElement = xpath;
    }

    /**
     * Creates the envelope header for a backend message (Envelope, TransmissionInformation,
     * Payload, MessageMetaData and Message elements) and writes it to the output stream.
     */
    private void createEnvelopeHeader() {
        // <Envelope> OPEN
        writeElement(ENVELOPE, null);
        writeCharacters(_lineEnding);

        // <TransmissionInformation> OPEN
        writeElement(TRANSMISSION_INFORMATION, null);
        writeCharacters(_lineEnding);

        // <TransmissionCharacteristics>
        AttributesImpl transmissionAttributes = new AttributesImpl();
        // Attributes are added for any non-null value, so an empty string still gives an empty
        // attribute.
        if(_backendMessage.getTransmissionProtocol() != null) {
            transmissionAttributes.addAttribute(EMPTY, TRANSMISSION_PROTOCOL, TRANSMISSION_PROTOCOL, EMPTY, _backendMessage.getTransmissionProtocol());
        }

        if(_backendMessage.getTransmissionMode() != null) {
            transmissionAttributes.addAttribute(EMPTY, TRANSMISSION_MODE, TRANSMISSION_MODE, EMPTY, _backendMessage.getTransmissionMode());
        }

        writeElement(TRANSMISSION_CHARACTERISTICS, transmissionAttributes);
        writeCharacters(_lineEnding);

        // <TransferID>
        writeElement(TRANSFER_ID, null);
        // Null or empty values still produce the element, e.g. <TransferID></TransferID>. Only
        // LogInfo and DTDSet are left out when empty.
        String transferId = _backendMessage.getTransferIDText();
        if(transferId != null && transferId.length() > 0)
            writeText(transferId);
        writeEndElement(TRANSFER_ID); // </TransferID>
        writeCharacters(_lineEnding);

        // <TransmissionTimeStamp>
        writeElement(TRANSMISSION_TIMESTAMP, null);
        String transmissionTime = _backendMessage.getTransmissionTimeStampText();
        if(transmissionTime != null && transmissionTime.length() > 0)
            writeText(transmissionTime);
        writeEndElement(TRANSMISSION_TIMESTAMP); // </TransmissionTimeStamp>
        writeCharacters(_lineEnding);

        // <ConversationID>
        AttributesImpl conversationAttributes = new AttributesImpl();
        if(_backendMessage.getSequenceNumberText() != null) {
            conversationAttributes.addAttribute(EMPTY, SEQUENCE_NUMBER, SEQUENCE_NUMBER, EMPTY, _backendMessage.getSequenceNumberText());
        }
        // ConversationID is nested inside TransmissionCharacteristics, which closes after it.
        writeElement(CONVERSATION_ID, conversationAttributes);

        String convId = _backendMessage.getConversationIDText();
        if(convId != null && convId.length() > 0)
            writeText(convId);
        writeEndElement(CONVERSATION_ID); // </ConversationID>
        writeCharacters(_lineEnding);

        writeEndElement(TRANSMISSION_CHARACTERISTICS); // </TransmissionCharacteristics>
        writeCharacters(_lineEnding);

        // <TransmissionOrganisationIdentifiers> OPEN
        writeElement(TRANSMISSION_ORG_ID, null);
        writeCharacters(_lineEnding);

        // <SenderOrganisation>
        writeElement(SENDER_ORG, null);
        String sender = _backendMessage.getSenderOrganisationText();
        if(sender != null && sender.length() > 0)
            writeText(sender);
        writeEndElement(SENDER_ORG); // </SenderOrganisation>
        writeCharacters(_lineEnding);

        // <ReceiverOrganisation>
        writeElement(RECEIVER_ORG, null);
        String receiver = _backendMessage.getReceiverOrganisationText();
        if(receiver != null && receiver.length() > 0)
            writeText(receiver);
        writeEndElement(RECEIVER_ORG); //  </ReceiverOrganisation>
        writeCharacters(_lineEnding);

        writeEndElement(TRANSMISSION_ORG_ID); // </TransmissionOrganisationIdentifiers>
        writeCharacters(_lineEnding);

        // <ProcessingDirectives>
        HashMap processingDirectives = _backendMessage.getProcessingDirectivesMap();
        // getProcessingDirectivesMap must not return null. Value elements follow HashMap iteration
        // order, not insertion order.
        if(processingDirectives.size() > 0) {
            writeElement(PROCESSING_DIRECTIVES, null);

            Iterator it = processingDirectives.keySet().iterator();
            while(it.hasNext()) {
                String type = (String) it.next();
                String value = (String) processingDirectives.get(type);

                AttributesImpl attr = new AttributesImpl();
                attr.addAttribute(EMPTY, TYPE, TYPE, EMPTY, type);
                writeElement(VALUE, attr);

                if(value != null)
                    writeText(value);

                writeEndElement(VALUE); // </Value>
                writeCharacters(_lineEnding);
            }

            writeEndElement(PROCESSING_DIRECTIVES); // </ProcessingDirectives>
            writeCharacters(_lineEnding);
        }

        writeEndElement(TRANSMISSION_INFORMATION); // </TransmissionInformation>
        writeCharacters(_lineEnding);

        // <Payload>
        writeElement(PAYLOAD, null);
        writeCharacters(_lineEnding);

        // <MessageMetaData>
        writeElement(MESSAGE_META_DATA, null);
        writeCharacters(_lineEnding);

        // <DocumentInfo>
        AttributesImpl docAttr = new AttributesImpl();
        String messageName = _backendMessage.getMessageName();
        // MessageName and TestFlag need a non-empty value, unlike the null-only checks above.
        if(messageName != null && messageName.length() > 0) {
            docAttr.addAttribute(EMPTY, MESSAGE_NAME, MESSAGE_NAME, EMPTY, messageName);
        }

        String testFlag = _backendMessage.getTestFlag();
        if(testFlag != null && testFlag.length() > 0) {
            docAttr.addAttribute(EMPTY, TEST_FLAG, TEST_FLAG, EMPTY, testFlag);
        }

        writeElement(DOCUMENT_INFO, docAttr);
        writeCharacters(_lineEnding);

        // <LogInfo> optional
        String logInfo = _backendMessage.getLogInfoText();
        if(logInfo != null && logInfo.length() > 0) {
            writeElement(LOG_INFO, null);
            writeText(logInfo);
            writeEndElement(LOG_INFO); // </LogInfo>
            writeCharacters(_lineEnding);
        }

        // <DTDVersionNumber>
        writeElement(DTD_VERSION_NUMBER, null);
        String dtdVersion = _backendMessage.getDTDVersionNumberText();
        if(dtdVersion != null && dtdVersion.length() > 0)
            writeText(dtdVersion);
        writeEndElement(DTD_VERSION_NUMBER); // </DTDVersionNumber>
        writeCharacters(_lineEnding);

        // <DTDSet> optional
        String dtdSet = _backendMessage.getDTDSetText();
        if(dtdSet != null && dtdSet.length() > 0) {
            writeElement(DTD_SET, null);
            writeText(dtdSet);
            writeEndElement(DTD_SET); // </DTDSet>
            writeCharacters(_lineEnding);
        }

        writeEndElement(DOCUMENT_INFO); // </DocumentInfo>
        writeCharacters(_lineEnding);

        writeEndElement(MESSAGE_META_DATA); // </MessageMetaData>
        writeCharacters(_lineEnding);

        // Envelope, Payload and Message stay open; createEnvelopeFooter closes them in reverse
        // order.
        writeElement(MESSAGE, null); // <Message>
        writeCharacters(_lineEnding);
    }

    /**
     * Finishes written envelope by closing Message, Payload and Envelope elements.
     */
    private void createEnvelopeFooter() {
        writeCharacters(_lineEnding);
        writeEndElement(MESSAGE); // </Message>
        writeCharacters(_lineEnding);

        writeEndElement(PAYLOAD); // </Payload>
        writeCharacters(_lineEnding);
        writeEndElement(ENVELOPE); // </Envelope>
    }

    /**
     * Writes an empty backend envelope without a payload.
     * 
     * @throws SAXException
     */
    public void envelopeOnly() throws SAXException {
        // Needs setOutput and a non-null backend message. It writes the declaration, the header
        // and the footer with no payload.
        createEnvelopeHeader();
        createEnvelopeFooter();
    }

    /**
     * Resolves every external entity to an empty InputSource.
     * 
     * @param publicId ignored
     * @param systemId ignored
     */
    @Override
    public InputSource resolveEntity(final String publicId, final String systemId) throws SAXException {
        return new InputSource(new ByteArrayInputStream(EMPTY.getBytes()));
    }

    /**
     * Sets the line ending used for the output.
     * 
     * @param lineEnding "LF", "CR LF" or "CR"; other values leave the line ending unchanged
     */
    public void setLineEnding(final String lineEnding) {
        // Only these exact strings are matched; e.g. "crlf" or null leaves the current ending.
        if("LF".equals(lineEnding)) {
            _lineEnding = LF;
        } else if("CR LF".equals(lineEnding)) {
            _lineEnding = CR_LF;
        } else if("CR".equals(lineEnding)) {
            _lineEnding = CR;
        }
    }
}
