/*
 * Opens and manages connections from the adapter to one or more messenger instances, configured
 * through MessengerConnectionBuilder. The constructor checks its input, loads or creates a
 * UniqueId from the work folder, builds a Signer from that id's private key, and then at once asks
 * the factory to connect one WebSocketConnectionBundle per setup. Once built, the bundle list does
 * not change. sendMessage and sendMessageSynchronously pick a starting bundle from a shared
 * round-robin cursor and move to the next bundle when one has no connection. startReception and
 * pauseReception send to every bundle, and close shuts each one down.
 */
package de.callalor.xp.adapter.api;

import de.callalor.xp.adapter.api.domainvalues.AdapterInfo;
import de.callalor.xp.adapter.api.domainvalues.MessengerInstance;
import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.internal.WebSocketConnectionBundle;
import de.callalor.xp.adapter.api.internal.WebSocketConnectionBundleFactory;
import de.callalor.xp.adapter.api.internal.security.Signer;
import de.callalor.xp.adapter.api.internal.security.UniqueId;
import de.callalor.xp.adapter.api.internal.security.UniqueIdFactory;
import de.callalor.xp.adapter.api.messages.OutboundMessage;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;

import java.io.File;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Logger;

public class MessengerConnection {

    private static final Logger LOG = Logger.getLogger(MessengerConnection.class.getName());

    /**
     * Never null or empty once the constructor returns.
     */
    private final List<MessengerInstance> messengerInstances;

    private final AdapterInfo adapterInfo;
    /**
     * Used to load or store the unique id and handed to the bundles; defaults to a relative "work"
     * folder.
     */
    private final File workFolder;
    /**
     * The four handlers are not null-checked; whatever the builder held is passed to the factory
     * unchanged.
     */
    private final AdapterStatusRequestHandler adapterStatusRequestHandler;
    private final OutboundMessageStatusUpdateHandler outboundMessageStatusHandler;
    private final ErrorNotificationHandler errorNotificationHandler;
    private final MessageHandler messageHandler;

    private final WebSocketConnectionBundleFactory websocketConnectionBundleFactory;

    /**
     * Filled once by connect() at the end of the constructor; the round-robin cursor indexes into
     * this list.
     */
    private final List<WebSocketConnectionBundle> webSocketConnectionBundles;
    private final UniqueId uniqueId;
    /**
     * Built from uniqueId's private key, so uniqueId must be set first.
     */
    private final Signer signer;


    /**
     * Collects settings. Only adapterInfo and at least one messenger instance are required, and
     * the constructor enforces this when build runs, not the setters.
     */
    public static class MessengerConnectionBuilder {

        /**
         * Instances are added in call order; duplicates are not rejected.
         */
        private final List<MessengerInstance> messengerInstances = new ArrayList<>();
        private AdapterInfo adapterInfo;
        private File workFolder;
        private AdapterStatusRequestHandler adapterStatusRequestHandler;
        private OutboundMessageStatusUpdateHandler outboundMessageStatusHandler;
        private ErrorNotificationHandler errorNotificationHandler;
        private MessageHandler messageHandler;
        /**
         * Default factory; the package-private setter can replace it.
         */
        private WebSocketConnectionBundleFactory websocketConnectionBundleFactory = new WebSocketConnectionBundleFactory();
        private UniqueIdFactory uniqueIdFactory;

        /**
         * Reachable only through MessengerConnection.newBuilder().
         */
        private MessengerConnectionBuilder() {
            uniqueIdFactory = new UniqueIdFactory();
        }

        public MessengerConnectionBuilder addMessengerInstance(MessengerInstance messengerInstance) {
            messengerInstances.add(messengerInstance);
            return this;
        }

        public MessengerConnectionBuilder setWorkFolder(File workFolder) {
            this.workFolder = workFolder;
            return this;
        }

        /**
         * Each call creates a new connection and opens new WebSocket bundles. The builder's own
         * list is passed, not a copy, so the connection keeps that same list object.
         */
        public MessengerConnection build() throws ConnectionException {
            return new MessengerConnection(
                    messengerInstances,
                    adapterInfo,
                    workFolder,
                    messageHandler,
                    adapterStatusRequestHandler,
                    outboundMessageStatusHandler,
                    errorNotificationHandler,
                    websocketConnectionBundleFactory,
                    uniqueIdFactory);
        }


        /**
         * Optional; a null handler reaches the bundle factory as null.
         */
        public MessengerConnectionBuilder onMessageReceive(MessageHandler messageHandler) {

            this.messageHandler = messageHandler;
            return this;
        }

        public MessengerConnectionBuilder onMessageStatusUpdate(OutboundMessageStatusUpdateHandler outboundMessageStatusHandler) {
            this.outboundMessageStatusHandler = outboundMessageStatusHandler;
            return this;
        }

        public MessengerConnectionBuilder onErrorNotification(ErrorNotificationHandler errorNotificationHandler) {
            this.errorNotificationHandler = errorNotificationHandler;
            return this;
        }

        public MessengerConnectionBuilder onAdapterStatusRequest(AdapterStatusRequestHandler adapterStatusRequestHandler) {
            this.adapterStatusRequestHandler = adapterStatusRequestHandler;
            return this;
        }

        public MessengerConnectionBuilder setAdapterInfo(AdapterInfo adapterInfo) {
            this.adapterInfo = adapterInfo;
            return this;
        }

        /**
         * Package-private, like setUniqueIdFactory, so only code in this package can swap
         * collaborators.
         */
        MessengerConnectionBuilder setWebsocketConnectionBundleFactory(WebSocketConnectionBundleFactory websocketConnectionBundleFactory) {
            this.websocketConnectionBundleFactory = websocketConnectionBundleFactory;
            return this;
        }

        MessengerConnectionBuilder setUniqueIdFactory(UniqueIdFactory uniqueIdFactory) {
            this.uniqueIdFactory = uniqueIdFactory;
            return this;
        }

    }


    public static MessengerConnectionBuilder newBuilder() {
        return new MessengerConnectionBuilder();
    }

    /**
     * Round-robin cursor; after each nextInstance call it lies in [0, bundle count).
     */
    private final AtomicInteger nextMessengerInstance = new AtomicInteger(0);


    /**
     * The order of steps matters: validation first, then the unique id, then the signer that needs
     * its key, and connect last because it reads all the fields. Throws IllegalArgumentException
     * for an empty list, NullPointerException for a null list or adapterInfo, and
     * ConnectionException if id creation or connecting fails.
     */
    private MessengerConnection(final List<MessengerInstance> messengerInstance,
                                final AdapterInfo adapterInfo,
                                final File workFolder,
                                final MessageHandler messageHandler,
                                final AdapterStatusRequestHandler adapterStatusRequestHandler,
                                final OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler,
                                final ErrorNotificationHandler errorNotificationHandler,
                                final WebSocketConnectionBundleFactory websocketConnectionBundleFactory,
                                final UniqueIdFactory uniqueIdFactory) throws ConnectionException {

        this.errorNotificationHandler = errorNotificationHandler;
        this.websocketConnectionBundleFactory = websocketConnectionBundleFactory;


        this.messengerInstances = Objects.requireNonNull(messengerInstance, "messengerInstance is required");
        if (this.messengerInstances.isEmpty()) {
            throw new IllegalArgumentException("messenger instances cannot be empty");
        }

        this.adapterInfo = Objects.requireNonNull(adapterInfo, "adapterInfo is required");
        // A null folder becomes new File("work"), resolved against the process working directory.
        this.workFolder = Objects.requireNonNullElseGet(workFolder, () -> new File("work"));

        this.messageHandler = messageHandler;
        this.adapterStatusRequestHandler = adapterStatusRequestHandler;
        this.outboundMessageStatusHandler = outboundMessageStatusUpdateHandler;

        this.uniqueId = loadOrCreateUniqueId(uniqueIdFactory);
        this.signer = new Signer(this.uniqueId.getPrivateKey());

        // Connections are opened while the object is still being built; a failure here means no
        // instance is returned.
        this.webSocketConnectionBundles = connect();
    }

    /**
     * Only IOException and GeneralSecurityException are wrapped in ConnectionException; other
     * exceptions pass through.
     */
    private UniqueId loadOrCreateUniqueId(final UniqueIdFactory uniqueIdFactory) throws ConnectionException {
        try {
            return uniqueIdFactory.create(workFolder);
        } catch (IOException | GeneralSecurityException e) {
            throw new ConnectionException("could not create unique id", e);
        }
    }

    /**
     * All state, including the signer and unique id, is handed to the factory, which returns the
     * bundles.
     */
    private List<WebSocketConnectionBundle> connect() throws ConnectionException {
        return this.websocketConnectionBundleFactory.connect(this.messengerInstances,
                this.messageHandler,
                this.outboundMessageStatusHandler,
                this.errorNotificationHandler,
                this.adapterStatusRequestHandler,
                this.workFolder,
                this.uniqueId,
                this.signer,
                this.adapterInfo);

    }

    /**
     * Example with 3 bundles and a cursor of 2: bundle 2 is tried, then 0, then 1. If all three
     * throw NoConnectionAvailableException, the one from bundle 1 is rethrown. Any other
     * TransmissionException propagates at once, without trying the rest.
     */
    public TransferId sendMessage(final OutboundMessage message) throws TransmissionException {
        /*
         * messenger connections belonging to this adapter control connection and
         * outbound message transmissions are tried in a round robin fashion
         * each message send draws the next connection in line and tries to
         * send over that. If that fails, send over the next etc. until success or all tried
         */
        int nextMessengerInstanceId = this.nextInstance();
        // Reached only if no bundle was tried, which happens when the bundle list is empty.
        TransmissionException lastException = new TransmissionException("No messenger connected.");

        // Runs at most once per bundle, so each bundle gets one attempt per message.
        for (int i = 0; i < webSocketConnectionBundles.size(); i++) {
            try {
                return webSocketConnectionBundles.get(nextMessengerInstanceId).sendMessage(message);
            } catch (NoConnectionAvailableException e) {
                // Advance with manual wrap-around so the index stays valid for get().
                nextMessengerInstanceId++;
                if (nextMessengerInstanceId >= webSocketConnectionBundles.size()) {
                    nextMessengerInstanceId = 0;
                }
                lastException = e;
                continue; //try next connection
            }
        }

        throw lastException;
    }

    /**
     * sends a message and waits for data transmission completion callback.
     * This might take a while depending on message size and network bandwidth.
     *
     * @param message message to be sent
     * @return data transmission status update result
     * @throws TransmissionException transmission error
     */
    public OutboundMessageStatusUpdate sendMessageSynchronously(final OutboundMessage message) throws TransmissionException {
        /*
         * messenger connections belonging to this adapter control connection and
         * outbound message transmissions are tried in a round robin fashion
         * each message send draws the next connection in line and tries to
         * send over that. If that fails, send over the next etc. until success or all tried
         */
        int nextMessengerInstanceId = this.nextInstance();
        // Same failover as sendMessage; only NoConnectionAvailableException moves on to the next
        // bundle.
        TransmissionException lastException = new TransmissionException("No messenger connected.");

        for (int i = 0; i < webSocketConnectionBundles.size(); i++) {
            try {
                return webSocketConnectionBundles.get(nextMessengerInstanceId).sendMessageSynchronously(message);
            } catch (NoConnectionAvailableException e) {
                nextMessengerInstanceId++;
                if (nextMessengerInstanceId >= webSocketConnectionBundles.size()) {
                    nextMessengerInstanceId = 0;
                }
                lastException = e;
                continue; //try next connection
            }
        }

        throw lastException;
    }

    /**
     * Returns the current cursor and then advances it, wrapping at the bundle count. With 3
     * bundles, calls return 0, 1, 2, 0, …, so concurrent senders spread their starting points
     * across the bundles.
     */
    private synchronized int nextInstance() {
        // this method is synchronized because it takes >1 operation to cover the "back to 0" case.
        final int index = nextMessengerInstance.get();
        if (nextMessengerInstance.incrementAndGet() >= webSocketConnectionBundles.size()) {
            nextMessengerInstance.set(0);
        }
        return index;
    }


    /**
     * Closes each bundle in list order.
     */
    public void close() {
        for (WebSocketConnectionBundle webSocketConnectionBundle : this.webSocketConnectionBundles) {
            webSocketConnectionBundle.close();
        }
    }

    /**
     * Notify the messenger instances that the adapter is ready to receive messages.
     */
    @Deprecated
    public void start() throws TransmissionException {
        // Kept as a deprecated alias so that start and startReception behave the same.
        startReception();
    }

    /**
     * Notify the messenger instances that the adapter is ready to receive messages.
     */
    public void startReception() throws TransmissionException {
        // Succeeds if at least one bundle accepts the request; see eachConnectionBundle.
        eachConnectionBundle(WebSocketConnectionBundle::sendStartReception);
    }

    /**
     * Notify the messenger instances that the adapter is paused and not ready to receive messages.
     */
    public void pauseReception() throws TransmissionException {
        eachConnectionBundle(WebSocketConnectionBundle::sendPauseReception);
    }

    /**
     * Applies the operation to every bundle, even after failures, and logs each failure. It throws
     * the last failure only if no bundle succeeded. Example: with 3 bundles where the first two
     * fail, two warnings are logged and nothing is thrown. An empty list does nothing.
     */
    private void eachConnectionBundle(BundleOperation operation) throws TransmissionException {
        boolean wasSuccessfulOnce = false;
        TransmissionException transmissionException = null;
        for (WebSocketConnectionBundle webSocketConnectionBundle : this.webSocketConnectionBundles) {

            try {
                operation.apply(webSocketConnectionBundle);
                wasSuccessfulOnce = true;
            } catch (TransmissionException e) {
                LOG.warning(String.format("Transmission of startReception failed. %s", e.getMessage()));
                transmissionException = e;
            }
        }
        if (!wasSuccessfulOnce && transmissionException != null) {
            throw transmissionException;
        }
    }

    /**
     * Lets method references throw the checked TransmissionException, which the standard
     * java.util.function types cannot declare.
     */
    @FunctionalInterface
    private interface BundleOperation {
        void apply(WebSocketConnectionBundle bundle) throws TransmissionException;
    }
}
