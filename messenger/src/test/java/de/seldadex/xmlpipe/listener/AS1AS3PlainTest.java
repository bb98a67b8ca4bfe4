package de.seldadex.xmlpipe.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import jakarta.mail.Folder;
import jakarta.mail.Session;
import jakarta.mail.Store;
import jakarta.mail.internet.MimeMessage;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.context.ApplicationContext;

import org.apache.ftpserver.FtpServer;

import com.fasterxml.jackson.databind.JsonNode;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.sun.net.httpserver.HttpServer;

import de.seldadex.xmlpipe.as.ASReport;
import de.seldadex.xmlpipe.as.FatalASProcessingException;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.IAgreementFactory;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.messenger.transport.ProviderResponse;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderFactory;
import de.seldadex.xmlpipe.messenger.transport.TransportProviderTest;
import de.seldadex.xmlpipe.server.TestMessenger;

/**
 * AS1, AS3 and Plain: a message packaged by the program's packager bean, carried by the transport the packaging
 * uses to a server on this machine and unpacked by the receiving side behind the licence check.
 */
class AS1AS3PlainTest
{
    private static final int PORT = TestMessenger.PORT_BASE + 86;
    private static final String PAYLOAD = "<Order xmlns=\"urn:msgs:order\">4711</Order>";

    @TempDir
    static Path dir;
    private static ApplicationContext context;
    private static boolean loopback;

    @BeforeAll
    static void installSchemaSet() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        context = messenger.getContext();
        loopback = context.getBean(MessengerConfig.class).isLoopback();
        context.getBean(MessengerConfig.class).setLoopback(true);
        AS2RoundTripTest.installSchemaSet(messenger);
    }

    @AfterAll
    static void removeSchemaSet() throws Exception
    {
        context.getBean(MessengerConfig.class).setLoopback(loopback);
        for (String id : List.of("msgsxpl", "msgsxplc", "msgsxpln", "msgsxplo", "msgsxas3", "msgsxas1"))
        {
            AS2RoundTripTest.cleanUp(TestMessenger.get(), id);
        }
    }

    private static CppPartner partner(String id) throws Exception
    {
        CppPartner partner = AS2RoundTripTest.partner(context, id);
        partner.addPartyId("E-Mail", id + "@example.org");
        partner.save();
        return partner;
    }

    /** Partners a (sender) and b (receiver), the agreement a->b (returned) and the receiving side's b->a, both listing the order type; options: path, value, type. */
    private static Agreement agreement(String id, String packaging, String url, String... options) throws Exception
    {
        CppPartner a = partner(id + "a");
        CppPartner b = partner(id + "b");
        Agreement out = context.getBean(IAgreementFactory.class).create();
        out.init(a, b, packaging);
        out.setId(id);
        out.getCommunication(a.getLocalId(), b.getLocalId()).setTransportURL(url);
        Agreement in = context.getBean(IAgreementFactory.class).create();
        in.init(b, a, packaging);
        in.setId(id + "back");
        for (Agreement agreement : new Agreement[] { out, in })
        {
            agreement.setDocumentTypes(List.of(new DocumentType("MsgsOrder", "1.0", "urn:msgs:order", "msgs-order.xsd", "msgs-set", null, "Order")));
            for (Communication c : new Communication[] { agreement.getCommunication(a.getLocalId(), b.getLocalId()),
                    agreement.getCommunication(b.getLocalId(), a.getLocalId()) })
            {
                for (int i = 0; i < options.length; i += 3)
                {
                    c.setPackagingOptionValue(options[i], options[i + 1], options[i + 2]);
                }
            }
            agreement.save();
        }
        return out;
    }

    /** The message as the outbound queue hands it to the packager, packaged into message and header file; directives: name, value. */
    private static void packaged(Agreement agreement, String messageId, File messageFile, File headerFile, String... directives) throws Exception
    {
        CppPartner a = context.getBean(Profiles.class).getProfileForLocalId(agreement.getOwnPartner().getId(), true);
        CppPartner b = context.getBean(Profiles.class).getProfileForLocalId(agreement.getCommunicationPartner().getId(), true);
        XpMessage message = new XpMessage();
        message.setAgreement(agreement);
        message.setCommunication(agreement.getCommunication(a.getLocalId(), b.getLocalId()));
        message.setOwnPartner(a);
        message.setCommunicationPartner(b);
        message.setSenderLocalId(a.getLocalId());
        message.setReceiverLocalId(b.getLocalId());
        message.setMessageId(messageId);
        message.setMessageTimestamp(new Date());
        message.setCurrentContentType("application/xml");
        message.setAdapterId("TestAdapter");
        for (int i = 0; i < directives.length; i += 2)
        {
            message.setProcessingDirective(directives[i], directives[i + 1]);
        }
        Path folder = Files.createDirectories(dir.resolve(messageId));
        message.setCurrentContentReferenceFolder(folder.toFile());
        message.setCurrentContentReference(Files.writeString(folder.resolve("payload.xml"), PAYLOAD).toFile());
        context.getBean(MessageDAO.class).registerMessage(message);
        context.getBean(agreement.getCommunication(a.getLocalId(), b.getLocalId()).getPackagingId(), BasePackager.class)
                .storePrequeueingFormat(message, messageFile, headerFile);
    }

    /** The inbound (or outbound) message as the message monitor lists it. */
    private static JsonNode listed(String messageId, boolean inbound) throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        for (JsonNode message : messenger.readJson(messenger.rest("POST", "/messagemonitor/findmessages", "{\"messageId\":\"" + messageId + "\"}")).get("messages"))
        {
            if (message.get("inbound").asBoolean() == inbound)
            {
                return message;
            }
        }
        throw new AssertionError("no message " + messageId);
    }

    @Test
    void plainMessageOverHttpIsReceivedByThePlainListener() throws Exception
    {
        Agreement agreement = agreement("msgsxpl", "Plain", "http://127.0.0.1:" + PORT + "/PlainListener", "/password", "msgs-secret", "string");
        // the partner's plain listener, reached over HTTP: the request spooled as the listener servlet does it
        PlainListener listener = context.getBean(PlainListener.class);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        server.createContext("/PlainListener", exchange -> {
            File request = dir.resolve("plain-request-" + System.nanoTime()).toFile();
            try (OutputStream out = Files.newOutputStream(request.toPath()))
            {
                for (Map.Entry<String, List<String>> h : exchange.getRequestHeaders().entrySet())
                {
                    out.write((h.getKey() + ": " + h.getValue().get(0) + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes());
                exchange.getRequestBody().transferTo(out);
            }
            // what the listener does behind the licence check of receivePostRequest
            MessageResponse answer = new MessageResponse();
            try
            {
                Map<String, String> result = listener.processRequest(new MessageRequest(request, Map.of(MessageRequest.HEADER_REQUEST_URL, "http://127.0.0.1:" + PORT + "/PlainListener")));
                answer.addHeader("X-Result-Description", "OK");
                answer.addHeader("X-Result-Code", "200");
                listener.processResult(result, answer);
            }
            catch (Exception e)
            {
                listener.handleException(e, answer);
            }
            answer.getHeaders().forEach((name, value) -> exchange.getResponseHeaders().add(name, value));
            exchange.sendResponseHeaders(answer.getResultCode(), -1);
            exchange.close();
        });
        server.start();
        try
        {
            File messageFile = dir.resolve("plain.dat").toFile();
            File headerFile = dir.resolve("plain-header.dat").toFile();
            packaged(agreement, "msgsx-plain-1", messageFile, headerFile);
            TransportProviderFactory transports = context.getBean(TransportProviderFactory.class);
            String url = agreement.getCommunication("msgsxpla", "msgsxplb").getTransportURL();
            // the agreement's password, sent as the receiving side expects it: user "receiver$sender"
            ProviderResponse response = transports.getTransportProvider(url).sendMessage(messageFile, headerFile, url, null, null, "msgsxplb$msgsxpla", "msgs-secret", 10);
            assertFalse(response.isFailed(), () -> response.getHeaders().toString());
            assertEquals("OK", response.getHeaders().get("x-result-description"));
            // received and its payload recognised as the installed order type
            JsonNode received = listed("msgsx-plain-1", true);
            assertEquals("MsgsOrder", received.get("messageType").asText(), received.toString());
            assertEquals("HTTP", received.get("transmissionProtocol").asText());

            // a wrong password: the listener's own answer
            ProviderResponse refused = transports.getTransportProvider(url).sendMessage(messageFile, headerFile, url, null, null, "msgsxplb$msgsxpla", "wrong", 10);
            assertTrue(refused.isAuthorizationFailed());
            assertEquals("Authentication required", refused.getHeaders().get("x-result-description"));
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void plainPasswordWithAColonIsAccepted() throws Exception
    {
        agreement("msgsxplc", "Plain", "http://127.0.0.1:" + PORT + "/PlainListener", "/password", "msgs:secret", "string");
        String credentials = Base64.getEncoder().encodeToString("msgsxplcb$msgsxplca:msgs:secret".getBytes(StandardCharsets.UTF_8));
        Path request = Files.writeString(dir.resolve("plain-colon.dat"), "Authorization: Basic " + credentials
                + "\r\nX-MessageId: msgsx-plain-colon\r\nContent-Type: application/xml\r\n\r\n" + PAYLOAD);
        Map<String, String> result = context.getBean(PlainListener.class).processRequest(
                new MessageRequest(request.toFile(), Map.of(MessageRequest.HEADER_REQUEST_URL, "http://127.0.0.1:" + PORT + "/PlainListener")));
        assertEquals("200", result.get("X-Result-Code"), result::toString);
    }

    @Test
    void plainAgreementWithoutPasswordRefusesTheMessage() throws Exception
    {
        agreement("msgsxplo", "Plain", "http://127.0.0.1:" + PORT + "/PlainListener");
        Path request = Files.writeString(dir.resolve("plain-open.dat"), "X-MessageId: msgsx-plain-open\r\nContent-Type: application/xml\r\n\r\n" + PAYLOAD);
        Map<String, String> result = context.getBean(PlainListener.class).processRequest(new MessageRequest(request.toFile(),
                Map.of(MessageRequest.HEADER_REQUEST_URL, "http://127.0.0.1:" + PORT + "/PlainListener?cpa=msgsxplob$msgsxploa")));
        assertEquals("401", result.get("X-Result-Code"), result::toString);
    }

    @Test
    void plainFileNameWithASpaceIsAccepted() throws Exception
    {
        Agreement agreement = agreement("msgsxpln", "Plain", "http://127.0.0.1:" + PORT + "/PlainListener", "/password", "msgs-secret", "string");
        File headerFile = dir.resolve("plain-name-header.dat").toFile();
        packaged(agreement, "msgsx-plain-name", dir.resolve("plain-name.dat").toFile(), headerFile, "ProcessedOriginalFilename", "my order.xml");
        Map<?, ?> headers;
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(headerFile.toPath())))
        {
            headers = (Map<?, ?>) in.readObject();
        }
        String credentials = Base64.getEncoder().encodeToString("msgsxplnb$msgsxplna:msgs-secret".getBytes(StandardCharsets.UTF_8));
        Path request = Files.writeString(dir.resolve("plain-name-request.dat"), "Authorization: Basic " + credentials
                + "\r\nX-MessageId: msgsx-plain-name\r\nContent-Type: " + headers.get("Content-Type") + "\r\n\r\n" + PAYLOAD);
        Map<String, String> result = context.getBean(PlainListener.class).processRequest(
                new MessageRequest(request.toFile(), Map.of(MessageRequest.HEADER_REQUEST_URL, "http://127.0.0.1:" + PORT + "/PlainListener")));
        assertEquals("200", result.get("X-Result-Code"), result::toString);
    }

    @Test
    void as3MessageOverFtpIsAnsweredWithASignedMdn() throws Exception
    {
        String ftp = "ftp://partner:secret@127.0.0.1:" + (PORT + 1);
        Agreement agreement = agreement("msgsxas3", "AS3", ftp + "/in/msgsx.as3", "/RequestMDN", "SHA-256 signed", "list", "/SignMessage", "SHA-256 signed",
                "list", "/EncryptMessage", "true", "boolean", "/CompressMessage", "true", "boolean", "/ReplyURL", ftp + "/mdn/msgsx.mdn", "string");
        Path home = Files.createDirectories(dir.resolve("ftp/in"));
        FtpServer server = TransportProviderTest.ftpServer(PORT + 1, home, null);
        try
        {
            File messageFile = dir.resolve("as3.dat").toFile();
            File headerFile = dir.resolve("as3-header.dat").toFile();
            packaged(agreement, "msgsx-as3-1", messageFile, headerFile);
            ProviderResponse response = context.getBean(TransportProviderFactory.class).getTransportProvider(ftp)
                    .sendMessage(messageFile, headerFile, ftp + "/in/msgsx.as3", null, null, null, null, 10);
            assertFalse(response.isFailed(), () -> new String(response.getResponseMessage()));

            // the file the partner's FTP server received, handed to the AS3 listener as the FTP front end does
            MessageRequest request = new MessageRequest(home.resolve("msgsx.as3").toFile(), Map.of("X-inbound-protocol", "FTP"));
            ASReport mdn = context.getBean(AS3Listener.class).processRequest(request, ftp + "/in/msgsx.as3");
            assertEquals(ASReport.DispositionType.PROCESSED.getEnumValue(), mdn.getMDN().getDispositionType(), () -> String.valueOf(mdn.getMDN().getErrorIterator().next()));
            assertTrue(mdn.getReportMimePart().getContentType().startsWith("multipart/signed"), mdn.getReportMimePart().getContentType());
            JsonNode received = listed("msgsx-as3-1", true);
            assertEquals("MsgsOrder", received.get("messageType").asText(), received.toString());
            assertEquals("FTP", received.get("transmissionProtocol").asText());

            // the MDN goes back by FTP to the reply URL; the sender's side takes it in and its message is acknowledged
            Files.createDirectories(home.resolveSibling("mdn"));
            context.getBean(AS3Listener.class).processResult(mdn, new MessageResponse());
            Path mdnFile = home.resolveSibling("mdn").resolve("msgsx.mdn");
            for (int i = 0; i < 200 && !Files.exists(mdnFile); i++)
            {
                Thread.sleep(100);
            }
            assertTrue(Files.exists(mdnFile));
            Thread.sleep(500);
            assertNull(context.getBean(AS3Listener.class).processRequest(new MessageRequest(mdnFile.toFile(), Map.of("X-inbound-protocol", "FTP")), ftp + "/mdn/msgsx.mdn"));
            assertTrue(listed("msgsx-as3-1", false).get("ackReceived").asBoolean());

            // a message to an AS3 name the receiving side does not know: the AS3 processing's own error
            Path stranger = home.resolve("stranger.as3");
            Files.writeString(stranger, Files.readString(home.resolve("msgsx.as3"), StandardCharsets.ISO_8859_1).replace("AS3-To: msgsxas3b", "AS3-To: msgsxnobody")
                    .replaceFirst("(?i)(message-id: <?)msgsx-as3-1", "$1msgsx-as3-2"), StandardCharsets.ISO_8859_1);
            FatalASProcessingException unknown = assertThrows(FatalASProcessingException.class, () -> context.getBean(AS3Listener.class)
                    .processRequest(new MessageRequest(stranger.toFile(), Map.of("X-inbound-protocol", "FTP")), ftp + "/in/stranger.as3"));
            assertEquals("Unable to identify communication partners. AS3Name msgsxnobody is unknown", unknown.getMessage());
            MessageResponse answer = new MessageResponse();
            context.getBean(AS3Listener.class).handleException(unknown, answer);
            assertEquals(500, answer.getResultCode());
            assertEquals("Error while receiving AS3 message: " + unknown, answer.getResultText());
        }
        finally
        {
            server.stop();
        }
    }

    @Test
    void as1MessageOverSmtpIsFetchedByImapAndProcessed() throws Exception
    {
        MessengerConfig config = context.getBean(MessengerConfig.class);
        String smtpHost = config.getSmtpServerHost();
        GreenMail mail = new GreenMail(new ServerSetup[] { new ServerSetup(PORT + 2, "127.0.0.1", ServerSetup.PROTOCOL_SMTP),
                new ServerSetup(PORT + 3, "127.0.0.1", ServerSetup.PROTOCOL_IMAP) });
        mail.start();
        try
        {
            mail.setUser("msgsxas1b@example.org", "msgsxas1b", "inbox-pw");
            config.setSmtpServerHost("127.0.0.1:" + (PORT + 2));
            String to = "mailto:msgsxas1b@example.org";
            Agreement agreement = agreement("msgsxas1", "AS1", to, "/RequestMDN", "SHA-256 signed", "list", "/SignMessage", "SHA-256 signed",
                    "list", "/EncryptMessage", "true", "boolean", "/CompressMessage", "true", "boolean");
            File messageFile = dir.resolve("as1.dat").toFile();
            File headerFile = dir.resolve("as1-header.dat").toFile();
            packaged(agreement, "msgsx-as1-1", messageFile, headerFile);
            ProviderResponse response = context.getBean(TransportProviderFactory.class).getTransportProvider(to)
                    .sendMessage(messageFile, headerFile, to, null, null, null, null, 10);
            assertFalse(response.isFailed(), () -> new String(response.getResponseMessage()));

            // the receiver's inbox read over IMAP as the mail listener reads it, the mail handed to the AS1 processing
            Store store = Session.getInstance(new Properties()).getStore("imap");
            store.connect("127.0.0.1", PORT + 3, "msgsxas1b", "inbox-pw");
            Folder inbox = store.getFolder(MailListener.INBOX);
            inbox.open(Folder.READ_WRITE);
            MimeMessage received = new MimeMessage((MimeMessage) inbox.getMessages()[0]);
            ASProcessingResult result = context.getBean(IASProcessorFactory.class).getAS1Processor().processRequest(received, "MAILTO");
            assertTrue(result.isSuccess());
            JsonNode message = listed("msgsx-as1-1", true);
            assertEquals("MsgsOrder", message.get("messageType").asText(), message.toString());
            store.close();
            // the signed MDN goes back by SMTP to the address the mail asked for
            assertTrue(mail.waitForIncomingEmail(20000, 2));
            MimeMessage mdn = mail.getReceivedMessagesForDomain("msgsxas1a@example.org")[0];
            assertTrue(mdn.getContentType().startsWith("multipart/signed"), mdn.getContentType());
            ASProcessingResult ack = context.getBean(IASProcessorFactory.class).getAS1Processor().processRequest(new MimeMessage(mdn), "MAILTO");
            // the sender's side takes the MDN in: its message is acknowledged
            assertTrue(ack.isSuccess());
            assertTrue(listed("msgsx-as1-1", false).get("ackReceived").asBoolean());

            // a mail from an address no partner has: the AS1 processing fails and asks the mail listener for its failure MDN
            MimeMessage stranger = new MimeMessage(received);
            stranger.setFrom("msgsxnobody@example.org");
            stranger.setHeader("Message-ID", "<msgsx-as1-2>");
            ASProcessingResult refused = context.getBean(IASProcessorFactory.class).getAS1Processor().processRequest(stranger, "MAILTO");
            assertFalse(refused.isSuccess());
            assertTrue(refused.isSendMDN());
        }
        finally
        {
            config.setSmtpServerHost(smtpHost);
            mail.stop();
        }
    }
}
