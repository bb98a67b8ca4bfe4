/*
 * Tests the outbound side for one agreement. setUp uploads a schema set over REST and starts a
 * local HTTP receiver that unzips request bodies into a queue. It then saves two partners and a
 * Plain agreement whose communication posts to that receiver with XSD validation and GZIP
 * compression on and no ACK requested. The first two tests send whole messages through
 * SendToListener and then read the message table. The other tests take single filters from the
 * context by class name and feed them messages from recognized. All tests share one agreement,
 * communication and receiver queue, so a test that changes the communication or the multicast
 * rules restores them in finally. tearDown stops the receiver and removes the agreement, both
 * profiles and the schema set.
 */
package de.seldadex.xmlpipe.messenger.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.context.ApplicationContext;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpServer;

import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cp.DocumentTypeResolver;
import de.seldadex.xmlpipe.adapter.TransportURLType;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.RuleData;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.IAgreementFactory;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.ICppPartnerFactory;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.MessageRegistrationService;
import de.seldadex.xmlpipe.messenger.SendToListener;
import de.seldadex.xmlpipe.messenger.SendToListenerResult;
import de.seldadex.xmlpipe.adapter.messagemulticast.MessageMulticastAdapter;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.filter.compress.GZIPCompressor;
import de.seldadex.xmlpipe.server.TestMessenger;

/**
 * The outbound run of a message handed in by an adapter, from the point behind the licence check
 * (SendToListener): the agreement's outbound pipeline with XSD validation against a schema set
 * installed through REST and GZIP compression, Plain packaging, the outbound queue and the HTTP
 * transport to a small receiver. Content rules, XML modification and multicast as the pipeline
 * gets them.
 */
class OutboundPipelineTest
{
    /**
     * PORT_BASE + 97 keeps the receiver apart from the ICAP stub on PORT_BASE + 96.
     */
    static final int PORT = TestMessenger.PORT_BASE + 97;
    /**
     * One schema of type MsgsOutOrder 1.0 in namespace urn:msgsout:order with root Order. Its
     * SchemaFolder matches the zip path msgsout-set/msgsout-order.xsd used at upload.
     */
    static final String SCHEMA_SET = "<SchemaSet Name=\"msgsout-set\" Validateable=\"true\">"
            + "<Schema Name=\"msgsout-order.xsd\" MessageType=\"MsgsOutOrder\" MessageVersion=\"1.0\"><Namespace>urn:msgsout:order</Namespace>"
            + "<DisplayName>msgsout order</DisplayName><SchemaFile>msgsout-order.xsd</SchemaFile><XSLFile></XSLFile><RootElement>Order</RootElement></Schema>"
            + "<SchemaFolder>msgsout-set</SchemaFolder><XSLFolder>msgsout-set</XSLFolder></SchemaSet>";
    /**
     * Number is xs:int, so the value none fails XSD validation and cannot be compared as a number
     * by a content rule.
     */
    static final String XSD = "<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" targetNamespace=\"urn:msgsout:order\" elementFormDefault=\"qualified\">"
            + "<xs:element name=\"Order\"><xs:complexType><xs:sequence><xs:element name=\"Number\" type=\"xs:int\"/></xs:sequence></xs:complexType></xs:element></xs:schema>";
    /**
     * A single-line payload; %s is the order number.
     */
    static final String ORDER = "<Order xmlns=\"urn:msgsout:order\"><Number>%s</Number></Order>";

    static TestMessenger messenger;
    static ApplicationContext context;
    static Agreement agreement;
    static Communication communication;
    static String typeId;
    static HttpServer receiver;
    /**
     * Filled by the receiver's handler thread and read with a timeout by the sending test.
     */
    static final LinkedBlockingQueue<String> received = new LinkedBlockingQueue<>();

    @BeforeAll
    static void setUp() throws Exception
    {
        messenger = TestMessenger.get();
        context = messenger.getContext();
        // The upload answers with a JSON array of message types. The loop keeps the id of the one
        // whose schemaSet is msgsout-set and keeps the previous value otherwise, so typeId stays
        // null if none matches.
        for (JsonNode type : messenger.readJson(messenger.upload("/messagetype", "zipFile", "msgsout-set.zip", TestMessenger.zip("msgsout-schemaset.xml", SCHEMA_SET, "msgsout-set/msgsout-order.xsd", XSD))))
        {
            typeId = "msgsout-set".equals(type.get("schemaSet").asText()) ? type.get("id").asText() : typeId;
        }
        receiver = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        // Each request adds "<X-MessageId> <unzipped body>" to the queue. Bodies that are not GZIP
        // fail here, which is how compression is checked. The reply is 200 with no body (length
        // -1).
        receiver.createContext("/in", exchange -> {
            // the payload comes compressed as the agreement says
            received.add(exchange.getRequestHeaders().getFirst("X-MessageId") + " "
                    + new String(new GZIPInputStream(exchange.getRequestBody()).readAllBytes(), StandardCharsets.UTF_8));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        receiver.start();

        CppPartner sender = context.getBean(ICppPartnerFactory.class).create();
        sender.init("msgsoutA", "msgsoutA", "msgs sender", false);
        sender.save();
        CppPartner partner = context.getBean(ICppPartnerFactory.class).create();
        partner.init("msgsoutB", "msgsoutB", "msgs receiver", true);
        partner.save();
        agreement = context.getBean(IAgreementFactory.class).create();
        agreement.init(sender, partner, "Plain");
        // A fixed id, so that tearDown can remove the agreement by name.
        agreement.setId("msgsout");
        // The uploaded schema is looked up by typeId, and its fields become the agreement's only
        // document type, so payloads in the order namespace are recognized.
        SchemaData schema = context.getBean(SchemataConfig.class).findSchemaDataById(typeId);
        agreement.setDocumentTypes(List.of(context.getBean(DocumentTypeResolver.class).resolveDocument(schema.getMessageType(),
                schema.getMessageVersion(), schema.getNamespace(), schema.getName(), schema.getSchemaSetName())));
        communication = agreement.getCommunication("msgsoutA", "msgsoutB");
        communication.setTransportURL("http://127.0.0.1:" + PORT + "/in");
        // No acknowledgement is awaited, so the message can reach its final status right after the
        // POST.
        communication.setPackagingOptionValue("/RequestACK", "false", "boolean");
        communication.setPipelineOptionValue(ValidationFilter.OPTION_PATH, "true", "boolean");
        // The compression option is a list value holding the GZIP constant, which the receiver
        // undoes with GZIPInputStream.
        communication.setPipelineOptionValue(CompressionFilter.OPTION_KEY, GZIPCompressor.PROCESSING_VALUE_GZIP, "list");
        agreement.save();
    }

    @AfterAll
    static void tearDown() throws Exception
    {
        // Stops without waiting for open exchanges.
        receiver.stop(0);
        // the licence allows two local partners: leave none behind for the other tests
        context.getBean(Agreements.class).removeAgreement("msgsout", false);
        context.getBean(Profiles.class).deleteProfile("msgsoutA");
        context.getBean(Profiles.class).deleteProfile("msgsoutB");
        messenger.removeSchemaSet("msgsout-schemaset.xml", "msgsout-set");
    }

    /** A message as the adapter connection hands it on after the licence check. */
    static XpMessage message(String id, String payload) throws Exception
    {
        // createDirectories allows the folder to exist already, so a test can be rerun against a
        // leftover folder.
        Path folder = Files.createDirectories(context.getBean(IFolders.class).getWorkOutboundFolder().toPath().resolve("msgs-" + id));
        // registered as the adapter connection does before its licence check
        XpMessage registered = context.getBean(MessageRegistrationService.class).registerMessageFromAdapter("msgsadapter");
        XpMessage message = new XpMessage();
        // Only the three ids come from registration; the routing fields and the content are set by
        // hand below.
        message.setDatabaseId(registered.getDatabaseId());
        message.setRegistrationTimestamp(registered.getRegistrationTimestamp());
        message.setConversationDatabaseId(registered.getConversationDatabaseId());
        message.setMessageId(id);
        message.setSenderInternalId("msgsoutA");
        message.setReceiverInternalId("msgsoutB");
        message.setAdapterId("msgsadapter");
        message.setCurrentContentType("application/xml");
        message.setCurrentContentReferenceFolder(folder.toFile());
        message.setCurrentContentReference(Files.writeString(folder.resolve("payload.xml"), payload).toFile());
        return message;
    }

    /** The same message with the agreement set, as the filters get it in the pipeline. */
    static XpMessage recognized(String id, String payload) throws Exception
    {
        XpMessage message = message(id, payload);
        message.setAgreement(agreement);
        message.setCommunication(communication);
        // The assertion makes a message that is not recognized fail here, not somewhere inside a
        // filter.
        assertTrue(message.recognizePayload().isValid());
        return message;
    }

    @Test
    void validMessageIsValidatedCompressedPackagedQueuedAndPostedToThePartner() throws Exception
    {
        // Runs the whole outbound path. MSG_SUCCESSFULLY_SENT is expected at once; the POST to the
        // receiver follows asynchronously from the queue.
        SendToListenerResult result = context.getBean(SendToListener.class).handleMessage(message("msgs-out-1@msgs", ORDER.formatted("4711")));
        assertEquals(SendToListenerResult.Result.MSG_SUCCESSFULLY_SENT, result.getResult(), result.getDetails());

        // the outbound queue consumer sends it by the HTTP transport; without an ACK requested it is then done (status 3)
        String request = received.poll(30, TimeUnit.SECONDS);
        // The receiver saw the message id header and, after unzipping, the exact payload that was
        // sent.
        assertEquals("msgs-out-1@msgs " + ORDER.formatted("4711"), request);
        MessageDAO messages = context.getBean(MessageDAO.class);
        // The status is written asynchronously after the POST, so it is polled up to 100 times at
        // 100 ms, about ten seconds.
        for (int i = 0; i < 100 && messages.getStatusOfMessage("msgs-out-1@msgs", 0) != 3; i++)
        {
            Thread.sleep(100);
        }
        assertEquals(3, messages.getStatusOfMessage("msgs-out-1@msgs", 0));
        // The message type stored with the message is the one from the uploaded schema.
        assertEquals("MsgsOutOrder", messages.getMessageInfo("msgs-out-1@msgs", 0).getMessageType());
    }

    @Test
    void payloadAgainstTheSchemaFailsXsdValidation() throws Exception
    {
        SendToListenerResult result = context.getBean(SendToListener.class).handleMessage(message("msgs-out-2@msgs", ORDER.formatted("none")));
        assertEquals(SendToListenerResult.Result.VALIDATION_FAILED, result.getResult());
        // Column 55 is the first character after </Number> on the single payload line (columns 1
        // to 54 run from <Order to </Number>), which is where the parser reports the invalid
        // content.
        assertTrue(result.getDetails().contains("(Line 1 / Column 55) cvc-type.3.1.3"), result.getDetails());
        // A failed validation leaves the message with status 4.
        assertEquals(4, context.getBean(MessageDAO.class).getStatusOfMessage("msgs-out-2@msgs", 0));
    }

    @Test
    void contentRuleChangesTheDestinationUrlAndIgnoresARuleItCannotEvaluate() throws Exception
    {
        RuleData large = new RuleData(1);
        // local-name() matches Number whatever the namespace: 4711 is greater than 1000 and is
        // redirected to /large, 12 is not and keeps no destination URL.
        large.setXpath("//*[local-name()='Number']");
        large.setOperator(RuleData.GREATER_THAN);
        large.setXpathValue("1000");
        large.setActionType(RuleData.ACTION_TYPE_CHANGE_URL);
        large.setActionValue("http://127.0.0.1:" + PORT + "/large");
        // The rule is added to the shared communication; finally sets an empty rule array, which
        // removes every content rule, not only this one.
        communication.addContentRule(large);
        try
        {
            ContentRuleFilter filter = context.getBean(ContentRuleFilter.class.getName(), ContentRuleFilter.class);
            XpMessage big = recognized("msgs-rule-1@msgs", ORDER.formatted("4711"));
            filter.doFilter(big);
            assertEquals("http://127.0.0.1:" + PORT + "/large", big.getDestinationUrl());
            // The change-URL action also marks the destination as a FIXED transport URL.
            assertEquals(TransportURLType.FIXED, big.getTransportURLType());
            XpMessage small = recognized("msgs-rule-2@msgs", ORDER.formatted("12"));
            filter.doFilter(small);
            assertEquals(null, small.getDestinationUrl());
            // a value that is no number cannot be compared: the rule is ignored, the message goes on
            XpMessage text = recognized("msgs-rule-3@msgs", ORDER.formatted("none"));
            filter.doFilter(text);
            assertEquals(null, text.getDestinationUrl());
        }
        finally
        {
            communication.setContentRules(new RuleData[0]);
        }
    }

    @Test
    void xmlModificationRewritesLineEndingsAndRejectsADoctype() throws Exception
    {
        communication.setXmlModificationEnabled(true);
        communication.setLineEnding("LF");
        try
        {
            XmlModificationFilter filter = context.getBean(XmlModificationFilter.class.getName(), XmlModificationFilter.class);
            XpMessage message = recognized("msgs-mod-1@msgs", "<Order xmlns=\"urn:msgsout:order\">\r\n<Number>4711</Number>\r\n</Order>");
            filter.doFilter(message);
            // Expected output: an XML declaration in single quotes with no line break after it,
            // and each CRLF turned into LF.
            assertEquals("<?xml version='1.0' encoding='UTF-8'?><Order xmlns=\"urn:msgsout:order\">\n<Number>4711</Number>\n</Order>",
                    Files.readString(message.getCurrentContentReference().toPath()));
            // The chosen line ending is also recorded on the message.
            assertEquals("LF", message.getPayloadLineEnding());

            // a payload file name without a dot keeps its content
            XpMessage noDot = recognized("msgs-mod-3@msgs", ORDER.formatted("4711"));
            // The payload is renamed to "payload", without an extension, before filtering.
            noDot.setCurrentContentReference(Files.move(noDot.getCurrentContentReference().toPath(),
                    noDot.getCurrentContentReferenceFolder().toPath().resolve("payload")).toFile());
            filter.doFilter(noDot);
            assertEquals("<?xml version='1.0' encoding='UTF-8'?>" + ORDER.formatted("4711"),
                    Files.readString(noDot.getCurrentContentReference().toPath()));

            // With REJECT, a payload that carries a DOCTYPE must make the filter throw with a
            // fixed message.
            communication.setDoctypeAction("REJECT");
            XpMessage doctype = recognized("msgs-mod-2@msgs", "<!DOCTYPE Order SYSTEM \"order.dtd\"><Order xmlns=\"urn:msgsout:order\"><Number>1</Number></Order>");
            BaseFilterException rejected = assertThrows(BaseFilterException.class, () -> filter.doFilter(doctype));
            assertEquals("DTDs are forbidden for security reasons.", rejected.getMessage());
        }
        finally
        {
            // The three settings are restored so that other tests using this filter get unmodified
            // XML.
            communication.setXmlModificationEnabled(false);
            communication.setLineEnding("NO CHANGE");
            communication.setDoctypeAction("NO CHANGE");
        }
    }

    @Test
    void encryptionOptionWithoutADecrypterStopsTheMessage() throws Exception
    {
        // msgs-none names no decrypter, so the filter is expected to stop the message with error
        // number 15014.
        communication.setPipelineOptionValue("/Encryption", "msgs-none", "string");
        try
        {
            DecryptionFilter filter = context.getBean(DecryptionFilter.class.getName(), DecryptionFilter.class);
            BaseFilterException unknown = assertThrows(BaseFilterException.class,
                    () -> filter.doFilter(recognized("msgs-crypt-1@msgs", ORDER.formatted("4711"))));
            assertEquals(15014, unknown.getErrorNumber());
        }
        finally
        {
            // The option is deleted, not set to another value, so the communication has no
            // /Encryption entry afterwards.
            communication.deletePipelineOption("/Encryption");
        }
    }

    @Test
    void multicastRuleSendsACopyToTheCopyReceiver() throws Exception
    {
        // The rule matches sender msgsoutA, receiver msgsoutB and the uploaded message type, and
        // copies such messages to msgsoutC, a backend id that no partner saved here has.
        String rule = "[{\"senderBackendIds\":[\"msgsoutA\"],\"receiverBackendIds\":[\"msgsoutB\"],\"messageTypeIds\":[\"" + typeId
                + "\"],\"copyReceiverBackendIds\":[\"msgsoutC\"]}]";
        // The previous rules are kept as raw JSON and put back in finally.
        String rulesBefore = messenger.rest("GET", "/messageMulticastRules", null).body();
        assertEquals(204, messenger.rest("PUT", "/messageMulticastRules", rule).statusCode());
        try
        {
            MessageMulticastOutboundFilter filter = context.getBean(MessageMulticastOutboundFilter.class.getName(), MessageMulticastOutboundFilter.class);
            XpMessage original = recognized("msgs-copy-1@msgs", ORDER.formatted("4711"));
            filter.doFilter(original);
            // the copy goes through the multicast adapter's messenger connection: registered after the
            // original, from that adapter, and refused there by the licence check (failed, status 4)
            MessageDAO messages = context.getBean(MessageDAO.class);
            MessageInfo copy = null;
            for (int i = 0; i < 100 && (copy == null || copy.getStatus() != 4); i++)
            {
                Thread.sleep(100);
                // The copy is looked up as the database id after the original's, so this relies on
                // no other message being registered in between.
                copy = messages.getMessageInfo(original.getDatabaseId() + 1);
            }
            assertEquals(MessageMulticastAdapter.ID, copy.getAdapterId());
            assertEquals(4, copy.getStatus());
            // a copy is never copied again
            XpMessage second = recognized("msgs-copy-2@msgs", ORDER.formatted("4711"));
            // The X-CopyOf directive marks the message as a copy, which the multicast filter must
            // leave alone.
            second.setProcessingDirective("X-CopyOf", "msgs-copy-1@msgs");
            filter.doFilter(second);
            // A fixed one-second wait, then no message may exist at the next database id.
            Thread.sleep(1000);
            assertEquals(null, messages.getMessageInfo(second.getDatabaseId() + 1));
        }
        finally
        {
            // Restored even when an assertion above fails, so later tests see the earlier
            // multicast rules.
            messenger.rest("PUT", "/messageMulticastRules", rulesBefore);
        }
    }
}
