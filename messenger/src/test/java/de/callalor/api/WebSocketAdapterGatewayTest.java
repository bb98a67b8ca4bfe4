/*
 * Runs an adapter built on the adapter API against the test messenger and checks both directions
 * of the websocket interface. The first test registers callbacks that record inbound payloads,
 * status updates, error notifications and archive entries. It then drives the messenger's gateway
 * objects through inbound delivery and an archive store, read and delete round trip. The other
 * tests check that a half-failed connect leaves no open session and that turning off status
 * updates turns off acknowledgements.
 */
package de.callalor.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import de.callalor.api.websocket.WebSocketAdapterAccess;
import de.callalor.xp.adapter.api.ArchiveHandler;
import de.callalor.xp.adapter.api.ConnectionException;
import de.callalor.xp.adapter.api.MessengerConnection;
import de.callalor.xp.adapter.api.TransmissionException;
import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.domainvalues.ArchiveReferenceId;
import de.callalor.xp.adapter.api.domainvalues.InboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.MessengerInstance;
import de.callalor.xp.adapter.api.domainvalues.OutboundMetaData;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.messages.ArchiveDeleteMessage;
import de.callalor.xp.adapter.api.messages.ArchiveGetMessage;
import de.callalor.xp.adapter.api.messages.ArchiveGetResponse;
import de.callalor.xp.adapter.api.messages.ArchiveStoreMessage;
import de.callalor.xp.adapter.api.messages.ArchiveStoreResponse;
import de.callalor.xp.adapter.api.messages.ErrorNotification;
import de.callalor.xp.adapter.api.messages.InboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.OutboundMessage;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.messenger.archive.ArchiverException;
import de.seldadex.xmlpipe.messenger.archive.IArchiver.File2Archive;
import de.seldadex.xmlpipe.messenger.database.FileType;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.hibernate.XpInboundMessage;
import de.seldadex.xmlpipe.messenger.database.tables.AdapterInfoDAO;
import de.seldadex.xmlpipe.server.TestMessenger;

/**
 * An adapter built with the adapter API library connects to the test messenger over the websocket
 * adapter interface; the messenger's send is refused by the licence check, and everything behind
 * that check is driven through the messenger's own gateway classes.
 */
class WebSocketAdapterGatewayTest
{
    @TempDir
    Path tmp;

    @Test
    void adapterTalksToTheMessengerBothWays() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        String adapterId = "ws-gateway-test";
        // The callbacks below write into concurrent collections because the connection may invoke
        // them on threads other than the test thread.
        List<String> inbound = new CopyOnWriteArrayList<>();
        List<OutboundMessageStatusUpdate> updates = new CopyOnWriteArrayList<>();
        List<ErrorNotification> errors = new CopyOnWriteArrayList<>();
        Map<String, byte[]> archive = new ConcurrentHashMap<>();
        // Uses one messenger instance on the test adapter port. The AdapterInfo flags announce
        // support for status updates, error notifications, inbound messages and archiving,
        // matching the callbacks registered below.
        MessengerConnection connection = MessengerConnection.newBuilder()
                .addMessengerInstance(MessengerInstance.create("127.0.0.1", TestMessenger.ADAPTER_INTERFACE_PORT, 1, 1, 1))
                .setAdapterInfo(AdapterInfo.newBuilder().setAdapterId(adapterId).setAdapterVersion("1.0").setSupportStatusUpdate(true)
                        .setSupportErrorNotification(true).setSupportInboundMessage(true).setSupportArchiving(true).build())
                .setWorkFolder(tmp.toFile())
                .onMessageReceive(message -> {
                    try (var in = message.createInputStream())
                    {
                        // Records the sender id and the body as one string, e.g.
                        // "ws-a:<invoice/>", so a single equality check covers both.
                        inbound.add(message.getInboundMetaData().getSenderId() + ":" + new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                    catch (IOException e)
                    {
                        throw new UncheckedIOException(e);
                    }
                    // The SUCCESS status acknowledges the delivery, and the messenger side is
                    // expected to report it as MSG_SUCCESSFULLY_RECEIVED.
                    return InboundMessageStatusUpdate.newBuilder().setInboundMessage(message).setStatus(InboundStatusEnum.SUCCESS).setStatusText("received").build();
                })
                .onMessageStatusUpdate(updates::add)
                .onErrorNotification(errors::add)
                .onAdapterStatusRequest(() -> "all fine")
                .onArchiveMessageReceive(new ArchiveHandler()
                {
                    public ArchiveStoreResponse onMessage(ArchiveStoreMessage message)
                    {
                        // The suffix is the map size at store time. A store into an empty map gets
                        // -0, and the second store later in the test also gets -0 because the
                        // delete empties the map first.
                        String reference = "ref-" + message.getMessageId() + "-" + archive.size();
                        try (var in = message.createInputStream())
                        {
                            archive.put(reference, in.readAllBytes());
                        }
                        catch (IOException e)
                        {
                            throw new UncheckedIOException(e);
                        }
                        return ArchiveStoreResponse.newBuilder().setArchiveReference(new ArchiveReferenceId(reference)).build();
                    }

                    public ArchiveGetResponse onMessage(ArchiveGetMessage message)
                    {
                        byte[] data = archive.get(message.getArchiveReferenceId().getValue());
                        // The supplier opens a new stream over the same bytes on each call. An
                        // unknown reference yields null data.
                        return ArchiveGetResponse.newBuilder().setInputStreamSupplier(() -> new ByteArrayInputStream(data)).build();
                    }

                    public void onMessage(ArchiveDeleteMessage message)
                    {
                        archive.remove(message.getArchiveReferenceId().getValue());
                    }
                })
                .build();
        try
        {
            connection.startReception();
            OutboundMetaData metaData = OutboundMetaData.newBuilder().setSenderId(new SenderId("ws-a")).setReceiverId(new ReceiverId("ws-b")).build();
            // The send must be refused with a TransmissionException whose message carries the
            // messenger's not-activated text, which is also shown as the assertion message on
            // failure.
            TransmissionException refused = assertThrows(TransmissionException.class, () -> connection.sendMessage(
                    OutboundMessage.newBuilder().setOutboundMetaData(metaData).setInputStream(new ByteArrayInputStream("<a/>".getBytes())).build()));
            assertTrue(refused.getMessage().contains("Messenger is not activated."), refused.getMessage());
            // The messenger answers this REST status request with the text from
            // onAdapterStatusRequest, which proves the request reaches the adapter over the
            // connection.
            assertTrue(messenger.rest("GET", "/adapters/" + adapterId + "/status", null).body().contains("all fine"));

            // behind the licence check: the messenger's own delivery classes
            WebSocketAdapterInfo info = (WebSocketAdapterInfo) messenger.getContext().getBean(AdapterInfoDAO.class).getAdapter(adapterId);
            // Built on the registered adapter record, so deliveries go out over the session opened
            // above.
            WebSocketAdapterAccess access = new WebSocketAdapterAccess(info);
            // A plain Invoice with no schema set goes to onMessageReceive, and its SUCCESS status
            // must map back to the received result code.
            assertEquals(MessageResult.MSG_SUCCESSFULLY_RECEIVED.getXpCode(), access.sendInboundDocument(message("Invoice", null, "<invoice/>"), tmp.toFile()).getXpCode());
            assertEquals(List.of("ws-a:<invoice/>"), inbound);
            // An ACK with a schema set and an AckResult directive is delivered as a status update,
            // not as an inbound message.
            access.sendInboundDocument(message("ACK", "callalor", "<ack/>", "AckResult", "Success"), tmp.toFile());
            // The transfer id comes from the helper's "transfer-" + type, here "transfer-ACK", and
            // the AckResult value Success maps to SUCCESS.
            assertEquals("SUCCESS transfer-ACK", updates.get(0).getResult() + " " + updates.get(0).getTransferId());
            access.sendInboundDocument(message("ErrorNotification", "callalor", "<error/>", "ErrorNotificationResult", "CONTENT_VALIDATION_ERROR"), tmp.toFile());
            // The directive value CONTENT_VALIDATION_ERROR is expected to reach the adapter as the
            // CONTENT_ERROR result.
            assertEquals("CONTENT_ERROR", errors.get(0).getResult().name());

            MessageInfo messageInfo = new MessageInfo(4711, "ws-archived");
            // Stores one payload file through the adapter's archive handler, and the first element
            // of the returned list is read as its response.
            List<?> stored = info.sendFilesToArchive(messageInfo, false,
                    List.of(new File2Archive("payload.xml", FileType.PAYLOAD, new ByteArrayInputStream("<archived/>".getBytes()))));
            String reference = ((de.seldadex.xmlpipe.messenger.archive.IArchiver.ArchiveResponse) stored.get(0)).archiveReference();
            ByteArrayOutputStream read = new ByteArrayOutputStream();
            // Reads the file back by its reference through the adapter's get handler.
            info.readFileFromArchive(reference, read);
            assertEquals("<archived/>", read.toString(StandardCharsets.UTF_8));
            info.deleteFileFromArchive(List.of(reference));
            // The map held only this one entry, so an empty map shows that the delete reached the
            // adapter.
            assertTrue(archive.isEmpty());

            // a get whose data cannot be written fails with the write error instead of passing as read
            String again = ((de.seldadex.xmlpipe.messenger.archive.IArchiver.ArchiveResponse) info.sendFilesToArchive(messageInfo, false,
                    List.of(new File2Archive("payload.xml", FileType.PAYLOAD, new ByteArrayInputStream("<archived/>".getBytes())))).get(0)).archiveReference();
            // Every write fails, so copying the archived bytes into this stream cannot succeed.
            OutputStream broken = new OutputStream()
            {
                public void write(int b) throws IOException
                {
                    throw new IOException("disk full");
                }
            };
            ArchiverException failed = assertThrows(ArchiverException.class, () -> info.readFileFromArchive(again, broken));
            // The IOException from the write is expected two causes below the ArchiverException.
            assertEquals("disk full", failed.getCause().getCause().getMessage());
        }
        finally
        {
            // Closed in finally so the adapter's sessions end even when an assertion fails.
            connection.close();
        }
    }

    @Test
    void aFailedConnectClosesTheConnectionsAlreadyOpened() throws Exception
    {
        TestMessenger messenger = TestMessenger.get();
        int closedPort;
        // Binding port 0 picks a free port, and closing the socket right away leaves a port on
        // which nothing listens.
        try (ServerSocket socket = new ServerSocket(0))
        {
            closedPort = socket.getLocalPort();
        }
        // The first instance connects to the test messenger and the second is refused, so build
        // throws. The session that did open must then be closed.
        assertThrows(ConnectionException.class, () -> MessengerConnection.newBuilder()
                .addMessengerInstance(MessengerInstance.create("127.0.0.1", TestMessenger.ADAPTER_INTERFACE_PORT, 1, 1, 1))
                .addMessengerInstance(MessengerInstance.create("127.0.0.1", closedPort, 1, 1, 1))
                .setAdapterInfo(AdapterInfo.newBuilder().setAdapterId("ws-half-connected").setAdapterVersion("1.0").build()).setWorkFolder(tmp.toFile()).build());
        WebSocketAdapterInfo info = (WebSocketAdapterInfo) messenger.getContext().getBean(AdapterInfoDAO.class).getAdapter("ws-half-connected");
        // Polls up to 50 times at 100 ms, about 5 seconds, because the messenger may see the
        // session end only after build has thrown.
        for (int i = 0; i < 50 && info.hasActiveSessions(); i++)
        {
            Thread.sleep(100);
        }
        assertFalse(info.hasActiveSessions());
    }

    @Test
    void acknowledgementsFollowTheStatusUpdateSupport()
    {
        // With status updates off, the adapter record must report no acknowledgement support.
        assertFalse(WebSocketAdapterInfo.createBuilder().setAdapterId("no-updates").setSupportStatusUpdate(false).build().supportsAcknowledgements());
    }

    private XpInboundMessage message(String type, String schemaSet, String payload, String... directives) throws IOException
    {
        // Each call writes its payload to a new temp file under the test folder, and that file
        // becomes the message content.
        File file = Files.writeString(Files.createTempFile(tmp, "payload", ".xml"), payload).toFile();
        XpMessage message = new XpMessage();
        // nanoTime gives each message its own database id.
        message.setDatabaseId(System.nanoTime());
        message.setMessageId("ws-" + type);
        message.setSenderInternalId("ws-a");
        message.setReceiverInternalId("ws-b");
        message.setMessageType(type);
        message.setSchemaSet(schemaSet);
        message.setMessageTimestamp(new java.util.Date());
        message.setRegistrationTimestamp(new java.util.Date());
        message.setCurrentContentReference(file);
        message.setAdapterId("ws-gateway-test");
        message.setTransferId("transfer-" + type);
        // the reference data the messenger adds to acknowledgements and error notifications
        String now = String.valueOf(System.currentTimeMillis());
        // These four directives are set on every message before the caller's pairs.
        for (String[] directive : new String[][] { { "ReferenceUniqueId", "17" }, { "ReferenceCreationTime", now }, { "ReferenceRegistrationTime", now },
                { "ReferenceSequenceNumber", "1" } })
        {
            message.setProcessingDirective(directive[0], directive[1]);
        }
        // The varargs are read as name and value pairs: ("AckResult", "Success") sets AckResult to
        // Success at i = 0. An odd count fails with ArrayIndexOutOfBoundsException.
        for (int i = 0; i < directives.length; i += 2)
        {
            message.setProcessingDirective(directives[i], directives[i + 1]);
        }
        return new XpInboundMessage(message);
    }
}
