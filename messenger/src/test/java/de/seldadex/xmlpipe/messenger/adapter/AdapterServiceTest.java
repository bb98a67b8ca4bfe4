/*
 * Covers how the messenger and adapters reach each other. A GenericAdapter with a stub end adapter
 * registers with the test messenger and is refused when it sends. The messenger delivers an
 * inbound message to a local JDK HttpServer and returns its long streamed answer. A message
 * archived without its folder is rerouted and gets its files back in the work folder. The test
 * adapter and its configuration are also checked, and every case except the configuration one uses
 * the shared TestMessenger.
 */
package de.seldadex.xmlpipe.messenger.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import org.springframework.context.ApplicationContext;
import org.springframework.util.FileSystemUtils;

import com.sun.net.httpserver.HttpServer;

import de.seldadex.xmlpipe.adapter.AdapterInfo;
import de.seldadex.xmlpipe.adapter.GenericAdapter;
import de.seldadex.xmlpipe.adapter.ISpecificAdapter;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.adapter.test.config.TestAdapterConfiguration;
import de.seldadex.xmlpipe.config.IFolders;
import de.seldadex.xmlpipe.message.BackEndMessage;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.XpMessageSerializer;
import de.seldadex.xmlpipe.messenger.archive.ArchiveProcessor;
import de.seldadex.xmlpipe.messenger.archive.ArchiveTest;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessageWorkDataDAO;
import de.seldadex.xmlpipe.server.TestMessenger;

/**
 * The older adapter path: an adapter built on GenericAdapter registers at the AdapterService
 * (DIME over HTTP) of the ADAPTER_SERVICE connector, asks about partners and sends; the messenger
 * refuses the send while it is not activated. The internal test adapter answers the same way. The
 * messenger delivers to an adapter over HTTP and keeps the adapter's whole answer.
 */
class AdapterServiceTest
{
    @TempDir
    Path tmp;

    @Test
    void genericAdapterTalksToTheAdapterService() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        // The id given here matches getID of EndAdapter below and is the name looked up under
        // /adapters.
        GenericAdapter adapter = new GenericAdapter("adapter-service-test");
        adapter.setServerPort(0);
        adapter.setProcessingTimeout(60);
        adapter.setAdapterIP("127.0.0.1");
        adapter.setEndAdapter(new EndAdapter(tmp.toFile()));
        // The REST lookup right after relies on the adapter being known to the messenger once this
        // call returns.
        adapter.addMessengerConnection("localhost", TestMessenger.ADAPTER_SERVICE_PORT, GenericAdapter.DEFAULT_MESSENGER_PATH);
        try
        {
            assertTrue(messenger.rest("GET", "/adapters/adapter-service-test", null).body().contains("adapter-service-test"));
            // the internal test adapter declares a processing timeout of 30 seconds
            assertEquals(30, messenger.readJson(messenger.rest("GET", "/adapters/TestAdapter", null)).get("processingTimeout").asInt());
            // Asking about a partner that does not exist must give false rather than an error, and
            // the full list must not be null.
            assertFalse(adapter.partnerExists("no-such-partner"));
            assertNotNull(adapter.getFullPartnerList());
            BackEndMessage message = new BackEndMessage(Files.writeString(tmp.resolve("order.xml"), "<Order/>").toFile());
            message.setSenderOrganisation("as-a");
            message.setReceiverOrganisation("as-b");
            MessageResult result = adapter.sendMessage(message);
            // Results are compared by their XP code; the result's own text serves as the failure
            // message.
            assertEquals(MessageResult.MESSENGER_DOES_NOT_ACCEPT_REQUESTS.getXpCode(), result.getXpCode(), result.toString());
        }
        finally
        {
            // shutdown runs in finally, so the adapter is stopped even when an assertion fails.
            adapter.shutdown();
        }
    }

    @Test
    void inboundDeliveryOverHttpKeepsTheWholeAnswer() throws Exception
    {
        // Each repetition is 12 UTF-8 bytes, since ä takes two, so the answer is 240,000 bytes
        // long.
        String answer = "received \u00e4 ".repeat(20000);
        // Port 0 lets the system choose a free port, read back below through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The request body is read fully before the answer is sent.
            exchange.getRequestBody().readAllBytes();
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            // A length of 0 tells HttpServer to send the body chunked, with no length known in
            // advance.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody())
            {
                // odd-sized pieces, so an umlaut is split between two of them
                byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
                // 240,000 bytes in pieces of 999 give 240 full writes and a last one of 240 bytes,
                // each flushed on its own.
                for (int i = 0; i < bytes.length; i += 999)
                {
                    out.write(bytes, i, Math.min(999, bytes.length - i));
                    out.flush();
                }
            }
        });
        server.start();
        try
        {
            File payload = Files.writeString(tmp.resolve("inbound.xml"), "<Invoice/>").toFile();
            XpMessage message = new XpMessage();
            message.setDatabaseId(System.nanoTime());
            message.setMessageId("adapter-service-inbound");
            message.setSenderInternalId("as-b");
            message.setReceiverInternalId("as-a");
            message.setMessageType("Invoice");
            message.setMessageTimestamp(new Date());
            message.setRegistrationTimestamp(new Date());
            message.setCurrentContentReference(payload);
            AdapterInfo info = new AdapterInfo("adapter-service-http", "http://127.0.0.1:" + server.getAddress().getPort() + "/", 30);
            MessageResult result = TestMessenger.get().getContext().getBean(AdapterAccessFactory.class).getAdapterAccess(info)
                    .sendInboundDocument(new XpInboundMessage(message), tmp.toFile());
            // The description must hold the whole answer, correctly decoded, to equal the original
            // string.
            assertEquals(answer, result.getDescription());
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void rerouteOfAnArchivedMessageOfAnOlderVersionQueuesItsArchivedFiles() throws Exception
    {
        ApplicationContext context = TestMessenger.get().getContext();
        MessageDAO messageDAO = context.getBean(MessageDAO.class);
        MessageWorkDataDAO workDataDAO = context.getBean(MessageWorkDataDAO.class);
        // no content type and a backup in the archive, as an older version stored it; its folder is gone since
        File folder = Files.createDirectories(tmp.resolve("old")).toFile();
        XpMessage message = new XpMessage();
        message.setMessageId("adapter-service-reroute-" + System.nanoTime());
        message.setInboundMessage(true);
        message.setCurrentContentReference(Files.writeString(tmp.resolve("old/payload_org.xml"), "<Reroute/>").toFile());
        // A null content type is the case under test here; it must not stop the reroute.
        message.setCurrentContentType(null);
        messageDAO.registerMessage(message);
        messageDAO.saveXpMessage(message);
        long id = message.getDatabaseId();
        // The backup is written from the message as it stands after registering and saving.
        try (OutputStream out = Files.newOutputStream(tmp.resolve("old/" + XpMessageSerializer.MESSAGE_BACKUP_FILE)))
        {
            new XpMessageSerializer().serialize(message, out);
        }
        workDataDAO.uploadDirectoryToDB(id, folder);
        context.getBean(ArchiveProcessor.class).sendFilesToArchive(id, false);
        ArchiveTest.awaitArchived(messageDAO, id);
        FileSystemUtils.deleteRecursively(folder);
        // Rerouting to another adapter has to bring the files back from the archive, because the
        // original folder no longer exists.
        context.getBean(de.seldadex.xmlpipe.messenger.service.AdapterService.class).changeAdapter("tester", id, "adapter-service-reroute");
        File workFolder = new File(context.getBean(IFolders.class).getWorkInboundFolder(), String.valueOf(id));
        // Both sides are made absolute, since either folder may be held as a relative path.
        assertEquals(workFolder.getAbsoluteFile(), messageDAO.loadXpInboundMessage(id).getCurrentContentReferenceFolder().getAbsoluteFile());
        // Work data for the id must exist again after the reroute, filled from the archived files.
        assertTrue(workDataDAO.hasMessageWorkData(id));
    }

    @Test
    void testAdapterIsRefusedByTheLicenceCheck() throws Exception
    {
        var response = TestMessenger.get().rest("GET", "/testadapter/ping?senderLocalID=as-a&receiverLocalID=as-b", null);
        // Without activation, the ping answers 500 and the body names the reason.
        assertEquals(500, response.statusCode());
        assertTrue(response.body().contains("Messenger is not activated."), response.body());
    }

    @Test
    void testAdapterConfigurationKeepsASetFolder() throws Exception
    {
        TestAdapterConfiguration configuration = new TestAdapterConfiguration(null);
        // A work folder set by hand must be returned unchanged.
        configuration.setWork("data/testadapter/work2");
        assertEquals("data/testadapter/work2", configuration.getWork());
    }

    /**
     * Minimal end adapter: every message, test message and acknowledgement gets
     * MSG_SUCCESSFULLY_RECEIVED. It supports neither acknowledgements nor attachments, runs one
     * thread and always passes its self check.
     */
    private record EndAdapter(File workFolder) implements ISpecificAdapter
    {
        public String getID() { return "adapter-service-test"; }
        public String getStatus() { return "ready"; }
        public boolean supportsAcknowledgements() { return false; }
        public boolean supportsAttachments() { return false; }
        public int getNumberOfParallelThreads() { return 1; }
        public MessageResult receiveMessage(BackEndMessage message) { return new MessageResult(MessageResult.MSG_SUCCESSFULLY_RECEIVED); }
        public MessageResult receiveTestMessage(BackEndMessage message) { return receiveMessage(message); }
        public MessageResult receiveAcknowledgement(BackEndMessage message) { return receiveMessage(message); }
        public File getWorkFolder() { return workFolder; }
        public boolean doSelfCheck() { return true; }
        public String shutdown() { return ""; }
    }
}
