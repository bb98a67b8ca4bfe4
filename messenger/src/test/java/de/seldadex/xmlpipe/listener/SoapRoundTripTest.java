package de.seldadex.xmlpipe.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

import com.fasterxml.jackson.databind.JsonNode;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.IAgreementFactory;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.server.TestMessenger;

import jakarta.xml.soap.SOAPMessage;

/** AS4 and ebXML 2.0 messages, packaged by the program's packager beans, received by the SOAP listener (behind the licence check). */
class SoapRoundTripTest
{
    private static final String ORDER = "<Order xmlns=\"urn:msgs:order\">4711</Order>";

    @Test
    void as4UserMessageIsReceivedAndAnsweredWithAReceipt() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        ApplicationContext context = messenger.getContext();
        MessengerConfig config = context.getBean(MessengerConfig.class);
        boolean loopback = config.isLoopback();
        config.setLoopback(true);
        try
        {
            CppPartner sender = AS2RoundTripTest.partner(context, "msgsas4a");
            CppPartner receiver = AS2RoundTripTest.partner(context, "msgsas4b");
            Agreement agreement = agreement(messenger, sender, receiver, "msgsas4", "AS4", "/SignMessage", "rsa-sha256", "list", "/EncryptMessage", "aes128-gcm", "list",
                    "/CompressContent", "true", "boolean");

            // the receiving side holds no agreement with the sender yet: an ebMS error signal and a SOAP fault
            String reply = receive(context, AS2RoundTripTest.message(agreement, sender, receiver, "msgs-as4-1", ORDER), "AS4");
            assertTrue(reply.contains("errorCode=\"EBMS:0001\"") && reply.contains("Agreement is not found."), reply);
            assertTrue(reply.contains(":Fault>"), reply);

            // loopback: the receiving side holds the agreement with the receiver as own partner, expects
            // what the sender does (signed, encrypted, compressed) and answers with a signed receipt in the HTTP response
            Agreement back = context.getBean(IAgreementFactory.class).create();
            back.init(receiver, sender, "AS4");
            back.setId("msgsas4back");
            Communication inbound = back.getCommunication(sender.getLocalId(), receiver.getLocalId());
            inbound.setPackagingOptionValue("/SendReceipt", "rsa-sha256", "list");
            inbound.setPackagingOptionValue("/SendReceipt/SyncReply", "true", "boolean");
            inbound.setPackagingOptionValue("/ExpectSignedMessage", "rsa-sha256", "list");
            inbound.setPackagingOptionValue("/ExpectEncryptedMessage", "aes128-gcm", "list");
            inbound.setPackagingOptionValue("/ExpectCompressedContent", "true", "boolean");
            back.setDocumentTypes(new ArrayList<>(agreement.getDocumentTypes()));
            back.save();
            reply = receive(context, AS2RoundTripTest.message(agreement, sender, receiver, "msgs-as4-2", ORDER), "AS4");
            // the message came signed: the receipt holds the non-repudiation information of its parts, the payload among them
            assertTrue(reply.contains("<RefToMessageId>msgs-as4-2</RefToMessageId></MessageInfo><Receipt><ns4:NonRepudiationInformation>"), reply);
            assertTrue(reply.contains(":Reference URI=\"cid:payload-") && reply.contains("Attachment-Content-Signature-Transform"), reply);
            assertTrue(reply.contains("<ds:X509IssuerName>CN=msgsas4b</ds:X509IssuerName>") && !reply.contains(":Fault>"), reply);
            JsonNode received = AS2RoundTripTest.inbound(messenger, "msgs-as4-2");
            assertEquals("MsgsOrder", received.get("messageType").asText(), received.toString());
            assertEquals("AS4", received.get("packager").asText());
            assertEquals(ORDER, messenger.rest("GET", "/messages/" + received.get("id").asText() + "/raw", null).body());
            assertEquals("OK", received.get("status").asText());
        }
        finally
        {
            config.setLoopback(loopback);
            AS2RoundTripTest.cleanUp(messenger, "msgsas4");
        }
    }

    /** The agreement ID sender->receiver to the SOAP listener with the given options (path, value, type), and the schema set. */
    private static Agreement agreement(TestMessenger messenger, CppPartner sender, CppPartner receiver, String id, String packaging, String... options)
            throws Exception
    {
        Agreement agreement = messenger.getContext().getBean(IAgreementFactory.class).create();
        agreement.init(sender, receiver, packaging);
        agreement.setId(id);
        Communication outbound = agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
        outbound.setTransportURL("http://127.0.0.1:" + TestMessenger.LISTENER_PORT + "/soap");
        for (int i = 0; i < options.length; i += 3)
        {
            outbound.setPackagingOptionValue(options[i], options[i + 1], options[i + 2]);
        }
        agreement.save();
        AS2RoundTripTest.installSchemaSet(messenger, agreement);
        return agreement;
    }

    @Test
    void ebXmlMessageIsReceivedAndAcknowledged() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        ApplicationContext context = messenger.getContext();
        MessengerConfig config = context.getBean(MessengerConfig.class);
        boolean loopback = config.isLoopback();
        config.setLoopback(true);
        try
        {
            CppPartner sender = AS2RoundTripTest.partner(context, "msgseba");
            CppPartner receiver = AS2RoundTripTest.partner(context, "msgsebb");
            Agreement agreement = agreement(messenger, sender, receiver, "msgseb", "EbXml20", "/RequestAck", "signed", "list", "/SyncReply", "true", "boolean",
                    "/XmlSignature", "true", "boolean");

            // the receiving side holds no agreement with the sender yet: an ebXML error message
            String reply = receive(context, AS2RoundTripTest.message(agreement, sender, receiver, "msgs-eb-1", ORDER), "EbXml20");
            assertTrue(reply.contains("<eb:Action>MessageError</eb:Action>") && reply.contains("<eb:RefToMessageId>msgs-eb-1</eb:RefToMessageId>"), reply);
            assertTrue(reply.contains("eb:errorCode=\"Inconsistent\" eb:severity=\"Error\"><eb:Description xml:lang=\"en\">Agreement is not found."), reply);

            // loopback: the receiving side holds the agreement with the receiver as own partner, verifies
            // the signature and answers with the signed acknowledgment the sender asked for, in the HTTP response
            Agreement back = context.getBean(IAgreementFactory.class).create();
            back.init(receiver, sender, "EbXml20");
            back.setId("msgsebback");
            back.setDocumentTypes(new ArrayList<>(agreement.getDocumentTypes()));
            back.save();
            reply = receive(context, AS2RoundTripTest.message(agreement, sender, receiver, "msgs-eb-2", ORDER), "EbXml20");
            // the message came with an XML signature: the acknowledgment repeats its references, the payload among them
            assertTrue(reply.contains("<eb:Action>Acknowledgment</eb:Action>") && reply.contains("<eb:RefToMessageId>msgs-eb-2</eb:RefToMessageId><ds:Reference"), reply);
            assertTrue(reply.contains("URI=\"cid:payload-") && reply.contains("</eb:Acknowledgment><ds:Signature"), reply);
            JsonNode received = AS2RoundTripTest.inbound(messenger, "msgs-eb-2");
            assertEquals("MsgsOrder", received.get("messageType").asText(), received.toString());
            assertEquals("EbXml20", received.get("packager").asText());
            assertEquals("OK", received.get("status").asText());
        }
        finally
        {
            config.setLoopback(loopback);
            AS2RoundTripTest.cleanUp(messenger, "msgseb");
        }
    }

    /** A redelivered ebXML message with a sequence number gets it stored on its registered row. */
    @Test
    void sequenceNumberOfARegisteredMessageIsStored() throws Exception
    {
        MessageDAO messageDAO = TestMessenger.get().getContext().getBean(MessageDAO.class);
        XpMessage message = new XpMessage();
        message.setMessageId("msgs-seq-" + System.nanoTime());
        message.setInboundMessage(true);
        messageDAO.registerMessage(message);
        message.setConversationId(message.getMessageId());
        message.setSequenceNumber(7);
        messageDAO.updateSequenceInfo(message);
        assertEquals(7L, messageDAO.getMessage(message.getDatabaseId()).getSequenceNumber());
    }

    /** Packages the message with the packager bean (recognised first, as the outbound pipeline does) and hands it to the SOAP listener. */
    private static String receive(ApplicationContext context, XpMessage message, String packaging) throws Exception
    {
        message.recognizePayload();
        SOAPMessage reply = context.getBean(SoapListener.class).processRequest(new MessageRequest(AS2RoundTripTest.send(context, message, packaging), new HashMap<>()),
                Optional.empty(), "http://127.0.0.1/soap");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        reply.writeTo(out);
        return out.toString();
    }
}
