package de.callalor.xp.adapter.api.internal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.domainvalues.ConversationId;
import de.callalor.xp.adapter.api.domainvalues.CreationTime;
import de.callalor.xp.adapter.api.domainvalues.InboundStatusEnum;
import de.callalor.xp.adapter.api.domainvalues.MessageId;
import de.callalor.xp.adapter.api.domainvalues.MessageType;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeName;
import de.callalor.xp.adapter.api.domainvalues.MessageTypeVersion;
import de.callalor.xp.adapter.api.domainvalues.OutboundMetaData;
import de.callalor.xp.adapter.api.domainvalues.PayloadSize;
import de.callalor.xp.adapter.api.domainvalues.ProcessingDirective;
import de.callalor.xp.adapter.api.domainvalues.ReceiverId;
import de.callalor.xp.adapter.api.domainvalues.SenderId;
import de.callalor.xp.adapter.api.domainvalues.SequenceNumber;
import de.callalor.xp.adapter.api.domainvalues.StatusMetaData;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.internal.messages.ProtocolOutboundMessage;
import de.callalor.xp.adapter.api.internal.security.Signer;
import de.callalor.xp.adapter.api.internal.security.UniqueId;
import de.callalor.xp.adapter.api.internal.security.UniqueIdFactory;
import de.callalor.xp.adapter.api.messages.InboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.OutboundMessage;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdateFactory;

import java.io.DataInputStream;
import java.io.InputStream;
import java.lang.reflect.Proxy;
import java.net.http.WebSocket;
import java.nio.ByteBuffer;
import java.nio.file.Path;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.time.Instant;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class WireFormatTest {

    @Test
    void outboundMetaDataComesBackThroughThePropertiesText() {
        // The message id holds spaces and an equals sign, so the round trip also shows that such
        // characters inside a value survive the properties text. Directives are added as b then a
        // to check that order does not matter.
        OutboundMetaData metaData = OutboundMetaData.newBuilder()
                .setSenderId(new SenderId("sender"))
                .setReceiverId(new ReceiverId("receiver"))
                .setMessageId(new MessageId("id = 1"))
                .setConversationId(new ConversationId("conversation"))
                .setSequenceNumber(new SequenceNumber(7))
                .setPayloadSize(new PayloadSize(42))
                .setCreationTime(new CreationTime(Instant.ofEpochMilli(1_700_000_000_123L)))
                .setMessageType(MessageType.newBuilder().setName(new MessageTypeName("ORDERS"))
                        .setVersion(new MessageTypeVersion("1.0")).build())
                .addProcessingDirective(ProcessingDirective.create("b", "2"))
                .addProcessingDirective(ProcessingDirective.create("a", "1"))
                .build();
        // An empty stream is enough because only the header is encoded here. The payload size of
        // 42 is just a metadata value and is not checked against the stream.
        OutboundMessage message = OutboundMessage.newBuilder().setOutboundMetaData(metaData)
                .setInputStream(InputStream.nullInputStream()).setTransferId(new TransferId("t-1")).build();

        SimpleProperties properties = new SimpleProperties();
        // Reads back the text that the protocol message produces, exactly as the messenger would
        // receive it.
        properties.load(ProtocolOutboundMessage.createBuilder().setOutboundMessage(message).build().toWireFormat());
        assertEquals("OutboundMessage", properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE));
        // the messenger answers with the message's data.* keys plus the result
        properties.setProperty(AdapterPropertiesEnum.RESULT, "SUCCESS");
        // The same properties object is passed on, so the factory reads the keys the outbound
        // message wrote, plus the result added above.
        OutboundMessageStatusUpdate update =
                OutboundMessageStatusUpdateFactory.getInstance().createOutboundMessageStatusUpdate(properties);

        StatusMetaData read = update.getStatusMetaData();
        assertEquals("t-1", update.getTransferId().getValue());
        assertEquals(List.of("sender", "receiver", "id = 1", "conversation", "ORDERS", "1.0"),
                List.of(read.getSenderId().getValue(), read.getReceiverId().getValue(), read.getMessageId().getValue(),
                        read.getConversationId().getValue(), read.getMessageType().getName().getValue(),
                        read.getMessageType().getVersion().getValue()));
        assertEquals(7, read.getSequenceNumber().getValue());
        assertEquals(42, read.getPayloadSize().getValue());
        // Compared as Instants, so the millisecond part of 1_700_000_000_123 must survive encoding
        // and parsing.
        assertEquals(metaData.getCreationTime().getValue(), read.getCreationTime().getValue());
        // Collected into a map so the check does not depend on the order in which the directives
        // come back.
        assertEquals(Map.of("a", "1", "b", "2"), read.getProcessingDirectives().values().stream()
                .collect(Collectors.toMap(ProcessingDirective::getName, ProcessingDirective::getValue)));
    }

    @Test
    void challengeResponseFrameHoldsSignatureKeyAndAdapterProperties(@TempDir Path workFolder) throws Exception {
        // Creates the adapter's key material inside the temporary folder, so each run starts from
        // a fresh identity.
        UniqueId uniqueId = new UniqueIdFactory().create(workFolder.toFile());
        AdapterInfo adapterInfo = AdapterInfo.newBuilder().setAdapterId("adapter-1").setAdapterVersion("1.0")
                .setSupportInboundMessage(false).setSupportArchiving(true).build();
        // The last argument is a no-op callback, so the endpoint only answers the challenge and
        // nothing else reacts.
        OutboundWebSocketEndpoint endpoint =
                new OutboundWebSocketEndpoint(uniqueId, new Signer(uniqueId.getPrivateKey()), adapterInfo, socket -> { });
        List<ByteBuffer> sent = new ArrayList<>();
        // Records every buffer passed to sendBinary. The challenge answer is expected to be the
        // first one sent.
        WebSocket webSocket = (WebSocket) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebSocket.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("sendBinary")) {
                        sent.add((ByteBuffer) args[0]);
                    }
                    // Future-returning methods complete at once with the proxy itself. Everything
                    // else returns null, which is enough for the calls this endpoint makes.
                    return method.getReturnType() == CompletableFuture.class ? CompletableFuture.completedFuture(proxy) : null;
                });

        byte[] challenge = "32 bytes of messenger challenge.".getBytes();
        // A single binary frame, marked last, carries the whole challenge.
        endpoint.onBinary(webSocket, ByteBuffer.wrap(challenge), true);

        // the layout the messenger reads: short length, signature, short length, X.509 key, properties
        DataInputStream frame = new DataInputStream(new ByteBufferBackedInputStream(sent.getFirst()));
        // Each block is prefixed with a 16-bit length read by readShort, and the signature block
        // comes before the key block.
        byte[] signature = frame.readNBytes(frame.readShort());
        byte[] publicKey = frame.readNBytes(frame.readShort());
        // The signature must verify over the raw challenge bytes with the public key sent in the
        // same frame. This shows the signer and the sent key belong together.
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(publicKey)));
        verifier.update(challenge);
        assertTrue(verifier.verify(signature));

        SimpleProperties properties = new SimpleProperties();
        // Whatever follows the two length-prefixed blocks is parsed as the adapter's properties
        // text.
        properties.load(frame);
        // The boolean flags travel as the strings "false" and "true".
        assertEquals(List.of("ChallengeResponseMessage", "adapter-1", "false", "true"),
                List.of(properties.getProperty(AdapterPropertiesEnum.MESSAGE_TYPE),
                        properties.getProperty(AdapterPropertiesEnum.ADAPTER_ID),
                        properties.getProperty(AdapterPropertiesEnum.ADAPTER_SUPPORTS_INBOUND_MESSAGE),
                        properties.getProperty(AdapterPropertiesEnum.ADAPTER_SUPPORTS_ARCHIVE)));
    }

    @Test
    void aValueWithALineBreakKeepsTheRestOfTheHeader() {
        SimpleProperties properties = new SimpleProperties();
        // The CR LF inside the value must not end the header. The property set after it must still
        // be found when the text is read back.
        properties.setProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT, "first line\r\nsecond line");
        properties.setProperty(AdapterPropertiesEnum.RESULT, "SUCCESS");
        SimpleProperties read = new SimpleProperties();
        read.load(properties.getWireFormat());
        assertEquals("SUCCESS", read.getProperty(AdapterPropertiesEnum.RESULT));
    }

    @Test
    void aConnectionReleasedWhileAnotherCallerWaitsGoesToThatCaller() throws Exception {
        // hashCode and equals use identity so the proxy can serve as a key in hash-based
        // collections. Every other method answers false.
        WebSocket socket = (WebSocket) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[]{WebSocket.class},
                (proxy, method, args) -> switch (method.getName()) {
                    case "hashCode" -> System.identityHashCode(proxy);
                    case "equals" -> proxy == args[0];
                    default -> false;
                });
        WebSocketConnection connection = new WebSocketConnection() {
            public WebSocket getWebSocket() { return socket; }
            public void close() { }
        };
        // The factory always returns the same connection, and the second argument of 1 lets only
        // one connection be out at a time.
        WebSocketConnectionPool pool = new WebSocketConnectionPool(listener -> connection, 1, null);
        WebSocketConnection borrowed = pool.borrowConnection();
        // Runs on another thread because this borrow blocks while the only connection is lent out.
        FutureTask<WebSocketConnection> waiting = new FutureTask<>(pool::borrowConnection);
        new Thread(waiting).start();
        // The pause lets the second borrower reach its wait before the release. This makes the
        // test cover the handoff to a waiting caller rather than a plain later borrow.
        Thread.sleep(300);
        pool.releaseConnection(borrowed);
        // get blocks until the waiting borrow returns, so the test fails by hanging if the
        // released connection never reaches it.
        assertSame(connection, waiting.get());
        pool.close();
    }

    @Test
    void anInboundMessageKeepsItsTypeNameBesideTheDisplayName(@TempDir Path workFolder) {
        // Adds the unique id, reception time and zero content length on top of the shared fields.
        SimpleProperties properties = messageTypeProperties();
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_UNIQUE_ID, "1");
        properties.setProperty(MetaDataPropertiesEnum.RECEPTION_TIME, "1000");
        properties.setProperty(AdapterPropertiesEnum.CONTENT_LENGTH, "0");
        List<MessageType> seen = new ArrayList<>();
        // The callback records the message type it sees and answers with a SUCCESS status.
        InboundMessageHandler handler = new InboundMessageHandler(message -> {
            seen.add(message.getInboundMetaData().getMessageType());
            return InboundMessageStatusUpdate.newBuilder().setInboundMessage(message).setStatus(InboundStatusEnum.SUCCESS).build();
        }, workFolder);
        // The header arrives as text first. The empty, final binary frame then completes a message
        // whose content length is 0.
        handler.handleOnText(properties, quietWebSocket());
        handler.handleOnBinary(quietWebSocket(), ByteBuffer.allocate(0), true);
        // String.valueOf compares the values' text forms and turns a missing value into "null"
        // instead of throwing.
        assertEquals(List.of("ORDERS", "Orders"), List.of(String.valueOf(seen.getFirst().getName()),
                String.valueOf(seen.getFirst().getDisplayName())));
    }

    @Test
    void aStatusUpdateKeepsItsTypeNameBesideTheDisplayNameAndItsReceptionTime() {
        SimpleProperties properties = messageTypeProperties();
        properties.setProperty(AdapterPropertiesEnum.TRANSFER_ID, "t-1");
        properties.setProperty(AdapterPropertiesEnum.RESULT, "SUCCESS");
        properties.setProperty(MetaDataPropertiesEnum.RECEPTION_TIME, "2000");
        List<StatusMetaData> seen = new ArrayList<>();
        // The consumer only collects the status metadata that the handler builds from the text
        // header.
        new StatusUpdateHandler(update -> seen.add(update.getStatusMetaData())).handleOnText(properties, quietWebSocket());
        MessageType messageType = seen.getFirst().getMessageType();
        assertEquals(List.of("ORDERS", "Orders"), List.of(String.valueOf(messageType.getName()),
                String.valueOf(messageType.getDisplayName())));
        // The reception time string "2000" is read as epoch milliseconds.
        assertEquals(Instant.ofEpochMilli(2000), seen.getFirst().getReceptionTime().getValue());
    }

    /**
     * Holds the fields both handler tests share: the type name and display name, with times given
     * as epoch milliseconds.
     */
    private static SimpleProperties messageTypeProperties() {
        SimpleProperties properties = new SimpleProperties();
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE, "ORDERS");
        properties.setProperty(MetaDataPropertiesEnum.MESSAGE_TYPE_DISPLAY_NAME, "Orders");
        properties.setProperty(MetaDataPropertiesEnum.CREATION_TIME, "1000");
        properties.setProperty(MetaDataPropertiesEnum.SEQUENCE_NUMBER, "1");
        return properties;
    }

    /**
     * Any method returning a CompletableFuture completes at once, and all others return null.
     * Methods with primitive return types would therefore fail on unboxing.
     */
    private static WebSocket quietWebSocket() {
        return (WebSocket) Proxy.newProxyInstance(WireFormatTest.class.getClassLoader(), new Class<?>[]{WebSocket.class},
                (proxy, method, args) -> method.getReturnType() == CompletableFuture.class ? CompletableFuture.completedFuture(proxy) : null);
    }
}
