/*
 * Builds an ebXML message with a fixed set of header values, writes the SOAP message to bytes and
 * parses it back with the same Content-Type. Then it checks that the values survive and that
 * validation passes. Further tests check that a relative manifest href passes and that invalid
 * headers are rejected with specific error codes. The last test checks that a header in a foreign
 * namespace is kept as the EbXMLParameter processing directive.
 */
package de.seldadex.xmlpipe.soap.ebxml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.MimeHeaders;
import jakarta.xml.soap.SOAPMessage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/**
 * An ebXML MessageHeader generated into a SOAP envelope, read back and validated.
 */
class EbXmlMessageTest {

    /**
     * One instance is shared by every message built and read back in this class.
     */
    private final ReferenceDateTask referenceDateTask = new ReferenceDateTask(null, null, null);

    private EbXmlMessage newMessage() throws Exception {
        final EbXmlMessage message = new EbXmlMessage(MessageFactory.newInstance().createMessage(), referenceDateTask);
        // Sets up the minimal message before any ids or values are added.
        message.prepareMinimalMessage();
        message.addFromId("4012345000023", "urn:oasis:names:tc:ebcore:partyid-type:iso6523:0088");
        // An untyped to-id that is a URN passes validation; the untyped plain name "receiver" in
        // invalidHeadersAreRejected does not.
        message.addToId("urn:duns:123456789", null);
        message.setCPAId("cpa-1");
        message.setConversationId("conv-1");
        message.setService("urn:services:Order", null);
        message.setAction("NewOrder");
        message.setMessageId("msg-1@sender.example");
        // The millisecond part 123 lets the later equality check prove that millisecond precision
        // survives the round trip.
        message.setMessageTimestamp(new Date(1700000000123L));
        // One hour ahead, so the time-to-live check passes.
        message.setTimeToLive(new Date(System.currentTimeMillis() + 3600000L));
        message.setDuplicateElimination(true);
        return message;
    }

    private EbXmlMessage sendAndReadBack(final EbXmlMessage message) throws Exception {
        final SOAPMessage soap = message.getMessage();
        // saveChanges fills in the MIME headers, including Content-Type, before the message is
        // written.
        soap.saveChanges();
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        soap.writeTo(out);
        final MimeHeaders headers = new MimeHeaders();
        // Content-Type is the only header the parser needs to read the bytes back.
        headers.addHeader("Content-Type", soap.getMimeHeaders().getHeader("Content-Type")[0]);
        return new EbXmlMessage(MessageFactory.newInstance().createMessage(headers,
                new ByteArrayInputStream(out.toByteArray())), referenceDateTask);
    }

    @Test
    void generatedHeaderIsReadBackAndValid() throws Exception {
        final EbXmlMessage received = sendAndReadBack(newMessage());

        received.validate();
        assertEquals("4012345000023", received.getFromId("urn:oasis:names:tc:ebcore:partyid-type:iso6523:0088"));
        assertEquals("urn:duns:123456789", received.getToId(null));
        assertEquals("cpa-1", received.getCPAId());
        assertEquals("conv-1", received.getConversationId());
        assertEquals("urn:services:Order", received.getService());
        assertEquals("NewOrder", received.getAction());
        assertEquals("msg-1@sender.example", received.getMessageId());
        assertEquals(new Date(1700000000123L), received.getMessageTimestamp());
        assertTrue(received.isDuplicateElmination());
    }

    @Test
    void manifestReferenceWithRelativeHrefPasses() throws Exception {
        final EbXmlMessage message = newMessage();
        message.addReference("payload-1", null);
        final SOAPMessage soap = message.getMessage();
        ((Element) soap.getSOAPBody().getElementsByTagNameNS(EbXmlMessage.EB_NS_URI, "Reference").item(0))
                .setAttributeNS(EbXmlMessage.XLINK_NS_URI, "xlink:href", "order.xml");

        sendAndReadBack(message).validate();
    }

    @Test
    void invalidHeadersAreRejected() throws Exception {
        final EbXmlMessage noAction = newMessage();
        noAction.setAction(null);
        // A missing Action is reported with the code OtherXml.
        assertEquals("OtherXml", assertThrows(EbXmlException.class, () -> sendAndReadBack(noAction).validate()).getCode());

        final EbXmlMessage untypedParty = newMessage();
        // A second, untyped to-id that is not a URN makes the party ids Inconsistent.
        untypedParty.addToId("receiver", null);
        assertEquals("Inconsistent", assertThrows(EbXmlException.class, () -> sendAndReadBack(untypedParty).validate()).getCode());

        final EbXmlMessage expired = newMessage();
        // A time-to-live one minute in the past gives TimeToLiveExpired.
        expired.setTimeToLive(new Date(System.currentTimeMillis() - 60000L));
        assertEquals("TimeToLiveExpired", assertThrows(EbXmlException.class, () -> sendAndReadBack(expired).validate()).getCode());
    }

    @Test
    void unknownHeaderIsKeptAsEbXmlParameter() throws Exception {
        final EbXmlMessage message = newMessage();
        final SOAPMessage soap = message.getMessage();
        // Adds a header element in a namespace that ebXML does not know.
        soap.getSOAPHeader().addHeaderElement(soap.getSOAPPart().getEnvelope().createName("Trace", "tr", "urn:example:trace"))
                .addTextNode("hop-1");

        // The unknown header is kept as text under EbXMLParameter, with both its name and its
        // content.
        final String parameter = sendAndReadBack(message).getProcessingDirectives().get("EbXMLParameter");
        assertNotNull(parameter);
        assertTrue(parameter.contains("Trace") && parameter.contains("hop-1"), parameter);
    }
}
