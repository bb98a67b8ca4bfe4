/*
 * Sends an ebXML 2.0 message through a local GreenMail SMTP server, reads it back over IMAP from
 * the receiver's mailbox and passes it to the SOAP listener with protocol MAILTO. The first send
 * has no mirrored agreement and must return an ebXML MessageError. After the mirror is saved, the
 * second send must reach the message monitor as an inbound MsgsOrder. Partners, schema set,
 * message registration, packaging, polling and cleanup come from AS2RoundTripTest's helpers. A
 * second test checks that SOAPMessageUtils.saveToFile writes a non-empty file and throws
 * IOException when the target folder does not exist.
 */
package de.seldadex.xmlpipe.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Optional;
import java.util.Properties;

import jakarta.mail.Folder;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.util.SharedFileInputStream;
import jakarta.xml.soap.MessageFactory;
import jakarta.xml.soap.SOAPMessage;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.IAgreementFactory;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;
import de.seldadex.xmlpipe.server.TestMessenger;
import de.seldadex.xmlpipe.util.MimeMultipartUtils;
import de.seldadex.xmlpipe.util.SOAPMessageUtils;

/** SOAP over mail: an ebXML 2.0 message sent by SMTP, read over IMAP as the mail listener reads it and handed to the SOAP listener (behind the licence check). */
class SoapMailTest
{
    /**
     * SMTP listens on PORT and IMAP on PORT + 1.
     */
    private static final int PORT = TestMessenger.PORT_BASE + 70;

    @Test
    void ebXmlMessageBySmtpIsReadOverImapAndProcessed() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        ApplicationContext context = messenger.getContext();
        MessengerConfig config = context.getBean(MessengerConfig.class);
        // Both values are saved so that finally can restore them on the shared messenger.
        boolean loopback = config.isLoopback();
        String smtpHost = config.getSmtpServerHost();
        GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(PORT, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(PORT + 1, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
        mail.start();
        try
        {
            config.setLoopback(true);
            // The transport's SMTP host is given as host:port, pointing at the GreenMail SMTP
            // server.
            config.setSmtpServerHost("127.0.0.1:" + PORT);
            // The mailbox login equals the receiver partner's id, and sendAndFetch logs in with
            // the same credentials.
            mail.setUser("msgsxsmb@example.org", "msgsxsmb", "inbox-pw");
            CppPartner sender = AS2RoundTripTest.partner(context, "msgsxsma");
            CppPartner receiver = AS2RoundTripTest.partner(context, "msgsxsmb");
            Agreement agreement = context.getBean(IAgreementFactory.class).create();
            agreement.init(sender, receiver, "EbXml20");
            agreement.setId("msgsxsm");
            // The mailto URL also selects the transport provider in sendAndFetch.
            String to = "mailto:msgsxsmb@example.org";
            agreement.getCommunication(sender.getLocalId(), receiver.getLocalId()).setTransportURL(to);
            agreement.save();
            AS2RoundTripTest.installSchemaSet(messenger, agreement);

            // the receiving side holds no agreement with the sender yet: the ebXML error message, which the mail listener mails back
            String reply = write(context.getBean(SoapListener.class).handleSoapMessage(sendAndFetch(context, agreement, sender, receiver, "msgsx-sm-1", to), "MAILTO", Optional.empty()));
            assertTrue(reply.contains("<eb:Action>MessageError</eb:Action>") && reply.contains("Agreement is not found."), reply);

            Agreement back = context.getBean(IAgreementFactory.class).create();
            back.init(receiver, sender, "EbXml20");
            back.setId("msgsxsmback");
            // The mirror gets the same document type, copied into a new list.
            back.setDocumentTypes(new ArrayList<>(agreement.getDocumentTypes()));
            back.save();
            // The reply is not checked here; the outcome is read from the message monitor instead.
            context.getBean(SoapListener.class).handleSoapMessage(sendAndFetch(context, agreement, sender, receiver, "msgsx-sm-2", to), "MAILTO", Optional.empty());
            JsonNode received = AS2RoundTripTest.inbound(messenger, "msgsx-sm-2");
            assertEquals("MsgsOrder", received.get("messageType").asText(), received.toString());
            assertEquals("EbXml20", received.get("packager").asText());
            assertEquals("MAILTO", received.get("transmissionProtocol").asText());
        }
        finally
        {
            config.setLoopback(loopback);
            config.setSmtpServerHost(smtpHost);
            // The mail server stops before cleanUp, which goes through REST only.
            mail.stop();
            AS2RoundTripTest.cleanUp(messenger, "msgsxsm");
        }
    }

    /** The reply the mail listener mails back is saved to files first; a save that fails is not taken as saved. */
    @Test
    void replyThatCannotBeSavedIsReported(@TempDir Path tmp) throws Exception
    {
        // An empty SOAP message from the default factory is enough to test saving.
        SOAPMessage reply = MessageFactory.newInstance().createMessage();
        SOAPMessageUtils.saveToFile(reply, tmp.resolve("header.dat").toFile(), tmp.resolve("reply.dat").toFile());
        assertTrue(Files.size(tmp.resolve("reply.dat")) > 0);
        // The subfolder "gone" does not exist, so opening the target file fails and saveToFile
        // must throw.
        assertThrows(IOException.class, () -> SOAPMessageUtils.saveToFile(reply, tmp.resolve("header.dat").toFile(), tmp.resolve("gone/reply.dat").toFile()));
    }

    /** Packages the message as ebXML 2.0, sends it by the SMTP transport and reads the newest mail of the receiver's inbox over IMAP. */
    private static MimeMessage sendAndFetch(ApplicationContext context, Agreement agreement, CppPartner sender, CppPartner receiver, String id, String to) throws Exception
    {
        // Every call packages the same order payload, so only the message id differs.
        XpMessage message = AS2RoundTripTest.message(agreement, sender, receiver, id, "<Order xmlns=\"urn:msgs:order\">4711</Order>");
        // The payload is recognised before packaging.
        message.recognizePayload();
        AS2RoundTripTest.send(context, message, "EbXml20");
        File work = message.getCurrentContentReferenceFolder();
        ProviderResponse response = context.getBean(TransportProviderFactory.class).getTransportProvider(to)
                .sendMessage(new File(work, "xp_message.dat"), new File(work, "xp_message_header.dat"), to, null, null, null, null, 10);
        // The supplier decodes the response bytes only when the assertion fails.
        assertFalse(response.isFailed(), () -> new String(response.getResponseMessage()));
        Store store = Session.getInstance(new Properties()).getStore("imap");
        // Connects to GreenMail's IMAP port with the mailbox credentials set in the test.
        store.connect("127.0.0.1", PORT + 1, "msgsxsmb", "inbox-pw");
        try
        {
            Folder inbox = store.getFolder(MailListener.INBOX);
            // Opened read-only. The mail at index count-1 is taken as the newest, so after two
            // sends it is index 1, the second message.
            inbox.open(Folder.READ_ONLY);
            // copied through a temp file as the mail listener does before it classifies the mail
            MimeMessage received = new MimeMessage(null, new SharedFileInputStream(MimeMultipartUtils.createMessageTempFile((MimeMessage) inbox.getMessages()[inbox.getMessageCount() - 1])));
            // the mail listener takes a mail with a SOAPAction header for ebXML 2.0
            assertNotNull(received.getHeader("SOAPAction"));
            return received;
        }
        finally
        {
            // Closing the store is safe for the returned message, because it is read from its
            // temp-file copy rather than from the folder.
            store.close();
        }
    }

    private static String write(SOAPMessage message) throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        message.writeTo(out);
        // Decoded with the platform's default charset.
        return out.toString();
    }
}
