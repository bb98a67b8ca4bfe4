/*
 * Determines the schema of an incoming message and fills in blank routing metadata on the
 * XpMessage. extractData tries, in order, a schema fully named by the adapter's set, type and
 * version; for XML content the type, version and set copied in by processEnvelope; then the
 * payload's namespace, schema location, system id and root element; and for non-XML content
 * parsing as EDIFACT, then X12. A schema found unambiguously has its type, version, set, location
 * and namespace written onto the message and mirrored as processing directives. An unknown schema
 * named by adapter or envelope propagates as MessageRecognitionException, while a MessageException
 * is only logged.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.MultipleSchemaSetFoundException;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.message.identification.IEnvelopeRecognizer;
import de.seldadex.xmlpipe.messenger.filter.MessageRecognitionException;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PayloadDataExtractor {
    private final static Logger LOG = LoggerFactory.getLogger("Messenger.PayloadDataExtractor");

    private IEnvelopeRecognizer envelopeRecognizer;
    private XmlExtractor        xmlExtractor;
    private ISchemataConfig     schemataConfig;

    public PayloadDataExtractor(IEnvelopeRecognizer envelopeRecognizer,
                                XmlExtractor xmlExtractor,
                                ISchemataConfig schemataConfig)
    {
        this.envelopeRecognizer = envelopeRecognizer;
        this.xmlExtractor = xmlExtractor;
        this.schemataConfig = schemataConfig;
    }

    public void extractData(XpMessage xpMessage) throws MessageRecognitionException {
        SchemaData schema = null;
        // The current content file is what the XML extractor and the EDIFACT and X12 parsers read.
        File payload = xpMessage.getCurrentContentReference();
        try {
            // Runs before envelope processing, so only values the adapter already set are used;
            // all three present but unknown throws MessageRecognitionException.
            schema = findSchemaForcedByAdapter(xpMessage);
            boolean ambiguous = false;

            // Only a subtype of exactly "xml" counts: "text/xml" and "application/xml" pass,
            // "application/soap+xml" does not, and a null content type is treated as non-XML.
            if (isXml(xpMessage.getCurrentContentType()))
            {
                // Envelope processing runs even when the adapter forced a schema, so blank message
                // fields are still filled from the envelope.
                XpEnvelope xpEnvelope = processEnvelope(xpMessage);

                if (schema == null)
                {
                    // processEnvelope has copied type, version and set from the envelope into
                    // blank fields, so this lookup sees them.
                    schema = findSchemaAfterXpEnvelopeRecognizing(xpMessage);
                    if ( schema == null )
                    {
                        try {
                            schema = findSchemaByMetaData( xpEnvelope );
                            LOG.debug("message type detected by xml meta data " + schema + " msg-id:'"
                                    + xpMessage.getMessageId() + "'");
                        } catch ( MultipleSchemaSetFoundException e ) 
                        {
                            // With several matches the first is used only for reading payload
                            // data; the ambiguous flag keeps it from being written onto the
                            // message below.
                            schema = (SchemaData) e.getSchemas().get(0);  
                            ambiguous = true;
                            LOG.warn("search by xml meta data returned multiple results. temporarily using: "
                                    + schema + "  msg-id:'" + xpMessage.getMessageId() + "'");
                        }
                    }
                }
                // Payload data is read only when the schema defines an envelope mapping, and this
                // also happens for an ambiguous schema.
                if (schema != null && schema.getEnvelopeMapping() != null)
                {
                    xmlExtractor.readMissingDataFromPayload(payload, schema, xpMessage);
                }
            }

            // Any exception is swallowed, so an unparseable payload leaves schema null and the X12
            // attempt follows.
            if (schema == null && ! isXml(xpMessage.getCurrentContentType()))
            {
                try {
                    // it's no xml. check if edi message
                    EdifactMessage ediMsg = new EdifactMessage(payload);
                    schema = schemataConfig.getSchemaByTypeVersion( ediMsg.getMessageType(), ediMsg.getMessageVersion());
                    LOG.debug("message type detected as EdiFact " + schema + " msg-id:'"
                            + xpMessage.getMessageId() + "'");
                    // Runs even when the lookup returned null, in which case the X12 branch also
                    // runs and may fill fields again.
                    readMissingDataFromEdiMessage(ediMsg, xpMessage);
                } catch ( Exception e ) { }
            }
            if (schema == null && ! isXml(xpMessage.getCurrentContentType()))
            {
                try {
                    // it's no xml. check if x12 message
                    X12Message x12Msg = new X12Message(payload);
                    schema = schemataConfig.getSchemaByTypeVersion( x12Msg.getMessageType(), x12Msg.getMessageVersion());
                    LOG.debug("message type detected as X12 " + schema + " msg-id:'"
                            + xpMessage.getMessageId() + "'");
                    readMissingDataFromEdiMessage(x12Msg, xpMessage);
                } catch ( Exception e ) { }
            }
            // The directives are read back from the message fields set just above, so they carry
            // the schema's values.
            if ( schema != null && ! ambiguous )
            {
                xpMessage.setMessageType        ( schema.getMessageType() );
                xpMessage.setMessageVersion     ( schema.getMessageVersion() );
                xpMessage.setSchemaSet          ( schema.getSchemaSetName() );
                xpMessage.setSchemaLocation     ( schema.getName() );
                xpMessage.setSchemaNamespace    ( schema.getNamespace() );
                xpMessage.setProcessingDirective( "MessageType"             , xpMessage.getMessageType());
                xpMessage.setProcessingDirective( "DtdVersion"              , xpMessage.getMessageVersion());
                xpMessage.setProcessingDirective( "DtdSet"                  , xpMessage.getSchemaSet());
            }
        } catch (MessageException e) {
            String logtext = String.format(
                    "payload data extraction failed for msg-id:%s  (%s)"
                    , xpMessage.getMessageId()
                    , e.getMessage());
            LOG.warn(logtext, e);
        }
    } // extractData

    /**
     * Only null fields are filled, so an empty string counts as present here, unlike hasContent
     * used elsewhere; each value read from the EDIFACT or X12 header fills only its own field.
     */
    private void readMissingDataFromEdiMessage( EdiMessage ediMessage, XpMessage xpMessage )
    {
        if ( xpMessage.getReceiverInternalId() == null )
        {
            xpMessage.setReceiverInternalId( ediMessage.getReceiverId());
        }
        if ( xpMessage.getSenderInternalId() == null )
        {
            xpMessage.setSenderInternalId( ediMessage.getSenderId());
        }
        if ( xpMessage.getMessageId() == null )
        {
            xpMessage.setMessageId( ediMessage.getMessageId());
        }
    } // readMissingDataFromEdiMessage

    private boolean isXml(String currentContentType) {
        return currentContentType != null
                && currentContentType.toLowerCase().endsWith("/xml");
    }

    /**
     * Returns the Schema used according to informations from adapters processingDirectives.
     * Adapters may force a certain schemaSet (or messageType and messageVersion combo).
     *
     */
    private SchemaData findSchemaForcedByAdapter(XpMessage xpMessage) throws MessageRecognitionException {
        // All three values must be non-blank; with any one missing the result is null and
        // detection is left to the later steps.
        SchemaData schema = null;
        if ( hasContent(xpMessage.getMessageType())
                && hasContent(xpMessage.getMessageVersion())
                && hasContent(xpMessage.getSchemaSet()) )
        {
            schema = schemataConfig.getSchemaBySetTypeVersion( xpMessage.getSchemaSet()
                    , xpMessage.getMessageType()
                    , xpMessage.getMessageVersion() );
            if ( schema == null )
            {
                String logtext = String.format(
                        "adapter forced unknown schema for msg-id:%s  (type:%s version:%s set:%s)"
                        , xpMessage.getMessageId()
                        , xpMessage.getMessageType()
                        , xpMessage.getMessageVersion()
                        , xpMessage.getSchemaSet());
                LOG.error(logtext);
                throw new MessageRecognitionException(-1, logtext);
            }
            if (LOG.isDebugEnabled()) {
                LOG.debug("schema forced by adapter is: " + schema
                        + " msg-id:'" + xpMessage.getMessageId() + "'");
            }
        }
        return schema;
    }

    private SchemaData findSchemaByMetaData(XpEnvelope xpEnvelope)
            throws MultipleSchemaSetFoundException {
        return schemataConfig.fetchSchemaDataFromMetaData(xpEnvelope.getPayloadNamespace(),
                xpEnvelope.getPayloadSchemaLocation(),
                xpEnvelope.getPayloadSystemId(),
                xpEnvelope.getPayloadElement());
    }

    /**
     * Envelope namespace, schema file, name, payload root element and payload namespace are always
     * overwritten; the payload XPath only when non-null; the other fields only when the message
     * value is blank and the envelope has one.
     */
    private XpEnvelope processEnvelope(XpMessage xpMessage)
            throws MessageException {
        XpEnvelope xpEnvelope = envelopeRecognizer
                .recognizeEnvelope(xpMessage
                        .getCurrentContentReference());

        xpMessage.setXpEnvelopeNamespaceUri(xpEnvelope.getNamespace());
        xpMessage.setXpEnvelopeSchemaFile(xpEnvelope.getSchemaFile());
        xpMessage.setXpEnvelopeName(xpEnvelope.getName());
        if ( xpEnvelope.getPayloadXPath() != null )
        {
            xpMessage.setPayloadXPath(xpEnvelope.getPayloadXPath());
        }
        xpMessage.setPayloadRootElement( xpEnvelope.getPayloadElement());
        xpMessage.setPayloadNamespaceUri( xpEnvelope.getPayloadNamespace());

        if ( ! hasContent( xpMessage.getMessageId() )
                && xpEnvelope.getMessageId() != null )
        {
            xpMessage.setMessageId( xpEnvelope.getMessageId() );
        }
        if ( ! hasContent( xpMessage.getMessageType())
                && xpEnvelope.getMessageType() != null )
        {
            xpMessage.setMessageType( xpEnvelope.getMessageType());
        }
        if ( ! hasContent( xpMessage.getMessageVersion())
                && xpEnvelope.getMessageVersion() != null )
        {
            xpMessage.setMessageVersion( xpEnvelope.getMessageVersion());
        }
        if ( ! hasContent( xpMessage.getSchemaSet())
                && xpEnvelope.getPayloadSchemaSet() != null )
        {
            xpMessage.setSchemaSet( xpEnvelope.getPayloadSchemaSet());
        }
        if ( ! hasContent( xpMessage.getSenderInternalId())
                && xpEnvelope.getSenderId() != null )
        {
            xpMessage.setSenderInternalId( xpEnvelope.getSenderId());
        }
        if ( ! hasContent( xpMessage.getReceiverInternalId() )
                && xpEnvelope.getReceiverId() != null)
        {
            xpMessage.setReceiverInternalId( xpEnvelope.getReceiverId());
        }
        if ( ! hasContent( xpMessage.getProcessingDirective("LogInfo") )
                && xpEnvelope.getLogInfo() != null )
        {
            xpMessage.setProcessingDirective("LogInfo", xpEnvelope.getLogInfo());
        }
        // The test flag is only ever switched on, when the envelope's flag equals its configured
        // true value; a message already marked as a test stays marked.
        if ( ! xpMessage.isTestMessage() 
                && xpEnvelope.getTestFlag() != null
                && xpEnvelope.getTestFlag().equals(xpEnvelope.getTestTrueValue()))
        {
            xpMessage.setTestMessage(true);
        }
        return xpEnvelope;
    }

    /**
     * Try to find the schema data for the content of the message. Which is the message, the payload (if
     * recognized) or the content (if recognized).
     *
     */
    private SchemaData findSchemaAfterXpEnvelopeRecognizing(
            XpMessage xpMessage) throws MessageRecognitionException {
        // Needs both type and version; with a set named, an unknown combination is an error, and
        // without one the lookup by type and version is made only when the configuration reports
        // it unambiguous, otherwise null so the metadata search follows.
        SchemaData schema = null;
        if ( hasContent(xpMessage.getMessageType())
                && hasContent(xpMessage.getMessageVersion()) )
        {
            if ( hasContent(xpMessage.getSchemaSet()) )
            {
                schema = schemataConfig.getSchemaBySetTypeVersion(xpMessage.getSchemaSet(), 
                                                                  xpMessage.getMessageType(), 
                                                                  xpMessage.getMessageVersion());
                if ( schema == null )
                {
                    String logtext = String.format(
                            "payload envelope includes unknown schema for msg-id:%s  (type:%s version:%s set:%s)"
                            , xpMessage.getMessageId()
                            , xpMessage.getMessageType()
                            , xpMessage.getMessageVersion()
                            , xpMessage.getSchemaSet());
                    LOG.error(logtext);
                    throw new MessageRecognitionException(-1, logtext); 
                }
            }
            else if ( ! schemataConfig.isTypeVersionAmbiguous(xpMessage.getMessageType(),
                                                             xpMessage.getMessageVersion())) 
            {
                schema = schemataConfig.getSchemaByTypeVersion(xpMessage.getMessageType(), 
                                                               xpMessage.getMessageVersion());
            }
        }
        return schema;
    } // findSchemaAfterXpEnvelopeRecognizing

    /**
     * Whitespace-only text counts as empty, so "  " returns false.
     */
    private boolean hasContent( String text )
    {
        return    text != null
               && text.trim().length() > 0;
    }
}
