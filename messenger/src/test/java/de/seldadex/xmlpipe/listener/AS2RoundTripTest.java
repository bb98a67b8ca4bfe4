/*
 * Runs the AS2 path end to end inside the shared test messenger. Two partners get fresh
 * self-signed RSA keys, and an agreement plus its mirror are set to sign, encrypt, compress and
 * request a signed MDN. A schema set is installed so the payload resolves to a document type.
 * message() registers an outbound message and writes its payload, send() packages it into a
 * request file, and the AS2 listener processes that file directly, returning the MDN that the test
 * checks. inbound() then polls the message monitor over REST, and cleanUp() must follow because
 * partners, agreements and the schema set persist.
 */
package de.seldadex.xmlpipe.listener;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

import com.fasterxml.jackson.databind.JsonNode;

import de.seldadex.xmlpipe.as.ASReport;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cp.DocumentTypeResolver;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.IAgreementFactory;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ICppPartnerFactory;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MDNDataDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.server.TestMessenger;

class AS2RoundTripTest
{
    /**
     * Creates and saves a local partner named after the id, holding a new 2048-bit RSA key pair
     * and a certificate signed with its own private key, with subject and issuer both CN=id. The
     * serial comes from System.nanoTime, so it varies from call to call.
     */
    static CppPartner partner(ApplicationContext context, String id) throws Exception
    {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair keys = generator.generateKeyPair();
        X500Name name = new X500Name("CN=" + id);
        // Validity starts one minute in the past, so the certificate is already valid when used at
        // once. It ends 400 days ahead; the L makes the product long, because 400*24*3600000 =
        // 34,560,000,000 would overflow int.
        X509Certificate certificate = new JcaX509CertificateConverter().getCertificate(new JcaX509v3CertificateBuilder(name, BigInteger.valueOf(System.nanoTime()),
                new Date(System.currentTimeMillis() - 60000), new Date(System.currentTimeMillis() + 400L * 24 * 3600000), name, keys.getPublic())
                .build(new JcaContentSignerBuilder("SHA256withRSA").build(keys.getPrivate())));
        CppPartner partner = context.getBean(ICppPartnerFactory.class).create();
        partner.init(id, id, id, false);
        partner.addPrivateKey(certificate, keys.getPrivate(), "keypass");
        partner.save();
        return partner;
    }

    @Test
    void as2MessageIsSignedEncryptedCompressedAndAnsweredWithASignedMdn() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        ApplicationContext context = messenger.getContext();
        MessengerConfig config = context.getBean(MessengerConfig.class);
        // The loopback flag of the singleton messenger is saved here and restored in finally, so
        // later tests see the original value.
        boolean loopback = config.isLoopback();
        config.setLoopback(true);
        try
        {
            // The ids follow cleanUp's pattern for "msgsas2": the partners are id+"a" and id+"b".
            CppPartner sender = partner(context, "msgsas2a");
            CppPartner receiver = partner(context, "msgsas2b");
            Agreement agreement = context.getBean(IAgreementFactory.class).create();
            agreement.init(sender, receiver, "AS2");
            agreement.setId("msgsas2");
            Communication communication = agreement.getCommunication(sender.getLocalId(), receiver.getLocalId());
            // The transport URL names the listener port, but this test hands the packaged request
            // to the listener directly instead of posting it.
            communication.setTransportURL("http://127.0.0.1:" + TestMessenger.LISTENER_PORT + "/as2");
            // loopback: the receiving side holds the agreement with the receiver as own partner
            Agreement back = context.getBean(IAgreementFactory.class).create();
            back.init(receiver, sender, "AS2");
            back.setId("msgsas2back");
            // both sides of the loopback: what the sender does, the receiver expects; its MDNs go back signed
            for (Communication c : new Communication[] { communication, back.getCommunication(sender.getLocalId(), receiver.getLocalId()),
                    back.getCommunication(receiver.getLocalId(), sender.getLocalId()) })
            {
                // Every option is set on three communications: the sender's outbound one and both
                // directions of the mirrored agreement. Each value is paired with its type, "list"
                // or "boolean".
                c.setPackagingOptionValue("/RequestMDN", "SHA-256 signed", "list");
                c.setPackagingOptionValue("/SignMessage", "SHA-256 signed", "list");
                c.setPackagingOptionValue("/EncryptMessage", "true", "boolean");
                c.setPackagingOptionValue("/EncryptMessage/ExtendedEncryptionAlgorithm", "AES256_CBC", "list");
                c.setPackagingOptionValue("/CompressMessage", "true", "boolean");
            }
            // Both agreements are saved before installSchemaSet, which saves them again once the
            // document type is attached.
            agreement.save();
            back.save();

            // The schema set must be installed before sending, otherwise the first payload would
            // match no document type.
            installSchemaSet(messenger, agreement, back);

            // The packaged request file and an empty map go straight into processRequest. The last
            // argument is the request URL, and the returned ASReport carries the MDN.
            ASReport mdn = context.getBean(AS2Listener.class).processRequest(new MessageRequest(send(context, message(agreement, sender, receiver, "msgs-as2-1",
                    "<Order xmlns=\"urn:msgs:order\">4711</Order>"), "AS2"), new HashMap<>()), "http://127.0.0.1/as2");
            // signed, encrypted and compressed as agreed; unpacked again the payload is a document type of the
            // agreement: the signed MDN reports it processed and the message waits for its adapter
            assertEquals(ASReport.DispositionType.PROCESSED.getEnumValue(), mdn.getMDN().getDispositionType(), mdn.getMDN().getDispositionModifierText());
            // A report part of type multipart/signed shows the MDN was signed, as "/RequestMDN"
            // asked.
            assertTrue(mdn.getReportMimePart().getContentType().startsWith("multipart/signed"), mdn.getReportMimePart().getContentType());
            // inbound() waits until the status has left IN_PROCESS, so the status check below sees
            // the adapter's outcome.
            JsonNode received = inbound(messenger, "msgs-as2-1");
            assertEquals("MsgsOrder", received.get("messageType").asText(), received.toString());
            assertEquals("TestAdapter", received.get("adapterId").asText());
            assertEquals("OK", received.get("status").asText());

            // a payload the agreement lists no document type for: the MDN reports the failure, naming its root element
            mdn = context.getBean(AS2Listener.class).processRequest(new MessageRequest(send(context, message(agreement, sender, receiver, "msgs-as2-2", "<order>4711</order>"), "AS2"),
                    new HashMap<>()), "http://127.0.0.1/as2");
            // "<order>" has no namespace and is lower case, so it matches neither the root element
            // Order nor urn:msgs:order, and no document type resolves.
            assertEquals(ASReport.DispositionType.FAILED.getEnumValue(), mdn.getMDN().getDispositionType());
            assertEquals(ASReport.DispositionModifierExtension.ERROR_UNEXPECTED_PROCESSING_ERROR.getEnumValue(), mdn.getMDN().getDispositionModifierText());
            assertTrue(mdn.getMDN().getErrorIterator().next().contains("root element order"));
        }
        finally
        {
            // Restored even when an assertion fails; cleanUp also runs after a failure, so a rerun
            // can create the same ids again.
            config.setLoopback(loopback);
            cleanUp(messenger, "msgsas2");
        }
    }

    @Test
    void mdnLookupOfAMessageSentWithoutMicFindsNoMdnData() throws Exception
    {
        // only a signed MDN request stores MDN data; the MDN of any other message looks it up and finds none
        ApplicationContext context = TestMessenger.get().getContext();
        // A bare message with only an id and a timestamp is registered; no MDN was requested for
        // it, so the lookup must return null.
        XpMessage message = new XpMessage();
        message.setMessageId("msgs-as2-nomic");
        message.setMessageTimestamp(new Date());
        context.getBean(MessageDAO.class).registerMessage(message);
        assertNull(context.getBean(MDNDataDAO.class).getMDNDataById(message.getDatabaseId()));
    }

    /** Installs a schema set as a user does (zip through REST /messagetype) and lists its one type on the agreements. */
    static void installSchemaSet(TestMessenger messenger, Agreement... agreements) throws Exception
    {
        // The descriptor lists one schema: type MsgsOrder, version 1.0, namespace urn:msgs:order,
        // root Order. Its folder name msgs-set matches the zip entry path msgs-set/msgs-order.xsd.
        String set = "<SchemaSet Name=\"msgs-set\" Validateable=\"true\"><Schema Name=\"msgs-order.xsd\" MessageType=\"MsgsOrder\" MessageVersion=\"1.0\">"
                + "<Namespace>urn:msgs:order</Namespace><DisplayName>msgs order</DisplayName><SchemaFile>msgs-order.xsd</SchemaFile><XSLFile></XSLFile>"
                + "<RootElement>Order</RootElement></Schema><SchemaFolder>msgs-set</SchemaFolder><XSLFolder>msgs-set</XSLFolder></SchemaSet>";
        // The XSD declares only the element Order as a string, so "<Order
        // xmlns=\"urn:msgs:order\">4711</Order>" validates.
        String xsd = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:msgs:order\"><xs:element name=\"Order\" type=\"xs:string\"/></xs:schema>";
        // The zip is posted as the multipart field zipFile, and anything but status 200 fails the
        // test here.
        assertEquals(200, messenger.upload("/messagetype", "zipFile", "msgs-set.zip",
                TestMessenger.zip("msgs-schemaset.xml", set, "msgs-set/msgs-order.xsd", xsd)).statusCode());
        // Looked up by the set name, type and version written in the descriptor above.
        SchemaData schema = messenger.getContext().getBean(SchemataConfig.class).getSchemaBySetTypeVersion("msgs-set", "MsgsOrder", "1.0");
        DocumentType type = messenger.getContext().getBean(DocumentTypeResolver.class).resolveDocument(schema.getMessageType(), schema.getMessageVersion(),
                schema.getNamespace(), schema.getName(), schema.getSchemaSetName());
        for (Agreement agreement : agreements)
        {
            // The list is wrapped in an ArrayList so the agreement gets a modifiable list instead
            // of the immutable List.of.
            agreement.setDocumentTypes(new ArrayList<>(List.of(type)));
            agreement.save();
        }
    }

    /** The inbound message of that id as the message monitor lists it, once its adapter took it (or it failed). */
    static JsonNode inbound(TestMessenger messenger, String messageId) throws Exception
    {
        JsonNode found = null;
        // Polls at most 50 rounds of 200 ms, about 10 s. It stops early once an inbound entry
        // exists whose status is not IN_PROCESS, and it returns null if none appeared or the last
        // IN_PROCESS entry if time ran out.
        for (int i = 0; i < 50 && (found == null || "IN_PROCESS".equals(found.get("status").asText())); i++)
        {
            Thread.sleep(200);
            for (JsonNode message : messenger.readJson(messenger.rest("POST", "/messagemonitor/findmessages", "{\"messageId\":\"" + messageId + "\"}")).get("messages"))
            {
                // Outbound entries with the same id are skipped, and among inbound entries the
                // last one listed wins.
                found = message.get("inbound").asBoolean() ? message : found;
            }
        }
        return found;
    }

    /** Deletes the agreements ID and IDback, the partners IDa and IDb (the licence limits local partners) and the schema set. */
    static void cleanUp(TestMessenger messenger, String id) throws Exception
    {
        // Responses are not checked, so a path that was never created does not fail the cleanup.
        for (String path : List.of("/agreements/" + id, "/agreements/" + id + "back", "/partner/" + id + "a", "/partner/" + id + "b"))
        {
            messenger.rest("DELETE", path, null);
        }
        messenger.removeSchemaSet("msgs-schemaset.xml", "msgs-set");
    }

    /** A message as the outbound queue hands it to packaging: registered, payload in its outbound work folder. */
    static XpMessage message(Agreement agreement, CppPartner sender, CppPartner receiver, String id, String payload) throws Exception
    {
        ApplicationContext context = TestMessenger.get().getContext();
        XpMessage message = new XpMessage();
        message.setAgreement(agreement);
        message.setCommunication(agreement.getCommunication(sender.getLocalId(), receiver.getLocalId()));
        message.setOwnPartner(sender);
        message.setCommunicationPartner(receiver);
        message.setSenderLocalId(sender.getLocalId());
        message.setReceiverLocalId(receiver.getLocalId());
        message.setMessageId(id);
        // The conversation id is set to the message id.
        message.setConversationId(id); // as SendToListener does for a message without one
        message.setMessageTimestamp(new Date());
        message.setCurrentContentType("application/xml");
        // Registration comes before the folder, because the folder is named after the database id
        // it yields.
        context.getBean(MessageDAO.class).registerMessage(message);
        File folder = new File(context.getBean(IFolders.class).getWorkOutboundFolder(), String.valueOf(message.getDatabaseId()));
        message.setCurrentContentReferenceFolder(folder);
        // createDirectories tolerates an existing folder, and the returned path to payload.xml
        // becomes the current content reference.
        message.setCurrentContentReference(Files.writeString(Files.createDirectories(folder.toPath()).resolve("payload.xml"), payload).toFile());
        return message;
    }

    /** Packages the message as the outbound queue does (before and after queueing) and writes it as the listener receives it: headers, blank line, body. */
    static File send(ApplicationContext context, XpMessage message, String packaging) throws Exception
    {
        File work = message.getCurrentContentReferenceFolder();
        File packaged = new File(work, "xp_message.dat");
        File header = new File(work, "xp_message_header.dat");
        // The packager bean is looked up by name, the same string as the agreement's packaging,
        // such as "AS2" or "EbXml20".
        BasePackager packager = context.getBean(packaging, BasePackager.class);
        // This step writes the packaged body to xp_message.dat and the headers to
        // xp_message_header.dat; the listener request is built from these two files.
        packager.storePrequeueingFormat(message, packaged, header);
        packager.storePostqueueingFormat(message.getCommunication(), -1, work);
        Map<String, String> headers;
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(header.toPath())))
        {
            // The header file holds a Java-serialized Map, which is read back with an unchecked
            // cast.
            headers = (Map<String, String>) in.readObject();
        }
        File request = new File(work, "request.dat");
        try (OutputStream out = Files.newOutputStream(request.toPath()))
        {
            // Each header is written as "Name: value" plus CRLF, followed by one blank CRLF line
            // and then the packaged body bytes.
            for (Map.Entry<String, String> h : headers.entrySet())
            {
                out.write((h.getKey() + ": " + h.getValue() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }
            out.write("\r\n".getBytes());
            out.write(Files.readAllBytes(packaged.toPath()));
        }
        return request;
    }
}
