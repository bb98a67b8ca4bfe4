/*
 * Opens WebSocket connection bundles to one or more messenger instances and routes outbound
 * messages and reception commands across them. The builder gathers instances, handlers and a work
 * folder. The private constructor checks them, loads or creates a unique id in the work folder,
 * builds a signer from its private key and connects at once, so build() already opens connections.
 * sendMessage and sendMessageSynchronously pick a starting bundle round robin through a shared
 * counter and fall over to the next bundle when one has no connection. startReception and
 * pauseReception send a command to every bundle, and close shuts each one down.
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

/**
 * Thread-safe
 */
public class MessengerConnection {

	/**
	 * Collects settings for build(). Handlers left unset stay null and are handed on as null,
	 * while the WebSocket factory and the unique id factory default to fresh instances.
	 */
	public static class MessengerConnectionBuilder {

		private final List<MessengerInstance> messengerInstances = new ArrayList<>();
		private AdapterInfo adapterInfo;
		private File workFolder;
		private AdapterStatusRequestHandler adapterStatusRequestHandler;
		private OutboundMessageStatusUpdateHandler outboundMessageStatusHandler;
		private ErrorNotificationHandler errorNotificationHandler;
		private MessageHandler messageHandler;
		private WebSocketConnectionBundleFactory websocketConnectionBundleFactory = new WebSocketConnectionBundleFactory();
		private ArchiveHandler archiveHandler;
		private UniqueIdFactory uniqueIdFactory = new UniqueIdFactory();
		private ConnectionStatusChangeHandler connectionStatusChangeHandler;

		private MessengerConnectionBuilder() {
		}

		/**
		 * Each call appends one instance and duplicates are not filtered; at least one is needed,
		 * or build() fails with IllegalArgumentException.
		 */
		public MessengerConnectionBuilder addMessengerInstance(MessengerInstance messengerInstance) {
			messengerInstances.add(messengerInstance);
			return this;
		}

		public MessengerConnectionBuilder setWorkFolder(File workFolder) {
			this.workFolder = workFolder;
			return this;
		}

		/**
		 * Declares ConnectionException for failures while loading or creating the unique id or
		 * while connecting. Missing adapter info gives NullPointerException, and no instances
		 * gives IllegalArgumentException.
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
					archiveHandler,
					uniqueIdFactory,
					connectionStatusChangeHandler);
		}

		public MessengerConnectionBuilder onMessageReceive(MessageHandler messageHandler) {
			this.messageHandler = messageHandler;
			return this;
		}

		public MessengerConnectionBuilder onArchiveMessageReceive(ArchiveHandler archiveHandler) {
			this.archiveHandler = archiveHandler;
			return this;
		}

		public MessengerConnectionBuilder onMessageStatusUpdate(OutboundMessageStatusUpdateHandler outboundMessageStatusHandler) {
			this.outboundMessageStatusHandler = outboundMessageStatusHandler;
			return this;
		}

		public MessengerConnectionBuilder onConnectionStatusChanged(ConnectionStatusChangeHandler connectionStatusChangeHandler) {
			this.connectionStatusChangeHandler = connectionStatusChangeHandler;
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
		 * Package-private, so only code in this package can replace the default factory that opens
		 * the connections.
		 */
		MessengerConnectionBuilder setWebsocketConnectionBundleFactory(WebSocketConnectionBundleFactory websocketConnectionBundleFactory) {
			this.websocketConnectionBundleFactory = websocketConnectionBundleFactory;
			return this;
		}

		/**
		 * Package-private, so only code in this package can replace how the unique id is loaded or
		 * created.
		 */
		MessengerConnectionBuilder setUniqueIdFactory(UniqueIdFactory uniqueIdFactory) {
			this.uniqueIdFactory = uniqueIdFactory;
			return this;
		}

	}

	/**
	 * Lets method references that throw the checked TransmissionException, such as
	 * sendStartReception, be passed to eachConnectionBundle; java.util.function.Consumer would not
	 * allow them.
	 */
	@FunctionalInterface
	private interface Lambda {

		void apply(WebSocketConnectionBundle wsConnBundle) throws TransmissionException;
	}

	private static final Logger LOG = Logger.getLogger(MessengerConnection.class.getName());

	public static MessengerConnectionBuilder newBuilder() {
		return new MessengerConnectionBuilder();
	}

	private final List<MessengerInstance> messengerInstances;

	/**
	 * Round robin index for messengerInstances to send to
	 */
	private final AtomicInteger nextMessengerInstance = new AtomicInteger(0);


	private final AdapterInfo adapterInfo;
	private final File workFolder;
	private final AdapterStatusRequestHandler adapterStatusRequestHandler;
	private final OutboundMessageStatusUpdateHandler outboundMessageStatusHandler;
	private final ErrorNotificationHandler errorNotificationHandler;
	private final MessageHandler messageHandler;
	private final WebSocketConnectionBundleFactory websocketConnectionBundleFactory;
	private final List<WebSocketConnectionBundle> webSocketConnectionBundles;
	private final ArchiveHandler archiveHandler;
	/**
	 * Loaded or created from the work folder while the connection is built; its private key backs
	 * the signer.
	 */
	private final UniqueId uniqueId;
	private final Signer signer;

	private final ConnectionStatusChangeHandler connectionStatusChangeHandler;

	private MessengerConnection(
			List<MessengerInstance> messengerInstance,
			AdapterInfo adapterInfo,
			File workFolder,
			MessageHandler messageHandler,
			AdapterStatusRequestHandler adapterStatusRequestHandler,
			OutboundMessageStatusUpdateHandler outboundMessageStatusUpdateHandler,
			ErrorNotificationHandler errorNotificationHandler,
			WebSocketConnectionBundleFactory websocketConnectionBundleFactory,
			ArchiveHandler archiveHandler,
			UniqueIdFactory uniqueIdFactory,
			ConnectionStatusChangeHandler connectionStatusChangeHandler) throws ConnectionException {
		this.errorNotificationHandler = errorNotificationHandler;
		this.websocketConnectionBundleFactory = websocketConnectionBundleFactory;
		this.messengerInstances = Objects.requireNonNull(messengerInstance, "messengerInstance is required");
		this.archiveHandler = archiveHandler;
		this.connectionStatusChangeHandler = connectionStatusChangeHandler;
		// Checked after the null check, so a null list gives NullPointerException and an empty
		// list gives IllegalArgumentException.
		if (messengerInstances.isEmpty()) {
			throw new IllegalArgumentException("messenger instances cannot be empty");
		}
		this.adapterInfo = Objects.requireNonNull(adapterInfo, "adapterInfo is required");
		// Without a work folder, a relative folder named work is used, which resolves against the
		// process's working directory.
		this.workFolder = Objects.requireNonNullElseGet(workFolder, () -> new File("work"));
		this.messageHandler = messageHandler;
		this.adapterStatusRequestHandler = adapterStatusRequestHandler;
		this.outboundMessageStatusHandler = outboundMessageStatusUpdateHandler;
		// The order matters: the unique id must exist before the signer is built from its key, and
		// both must exist before connect() passes them to the factory.
		this.uniqueId = loadOrCreateUniqueId(uniqueIdFactory);
		this.signer = new Signer(uniqueId.getPrivateKey());
		this.webSocketConnectionBundles = connect();
	}

	/**
	 * Wraps IO and security failures from the factory in ConnectionException, so build() reports
	 * one checked type.
	 */
	private UniqueId loadOrCreateUniqueId(UniqueIdFactory uniqueIdFactory) throws ConnectionException {
		try {
			return uniqueIdFactory.create(workFolder);
		} catch (IOException | GeneralSecurityException e) {
			throw new ConnectionException("could not create unique id", e);
		}
	}

	private List<WebSocketConnectionBundle> connect() throws ConnectionException {
		return websocketConnectionBundleFactory.connect(
				messengerInstances,
				messageHandler,
				outboundMessageStatusHandler,
				errorNotificationHandler,
				adapterStatusRequestHandler,
				archiveHandler,
				workFolder,
				uniqueId,
				signer,
				adapterInfo,
				connectionStatusChangeHandler
		);
	}

	/**
	 * Tries each bundle at most once, starting at the round-robin index and wrapping back to 0.
	 * With 3 bundles and a start of 2, it tries 2, then 0, then 1. Only
	 * NoConnectionAvailableException moves on to the next bundle; any other TransmissionException
	 * leaves at once. If every bundle fails, the last failure is thrown. With no bundles the loop
	 * never runs, and "No messenger connected." is thrown.
	 */
	public TransferId sendMessage(final OutboundMessage message) throws TransmissionException {
		// try all messenger instances
		int nextMessengerInstanceId = nextInstance();
		WebSocketConnectionBundle nextClient;
		TransmissionException lastException = new TransmissionException("No messenger connected.");
		for (int i = 0; i < webSocketConnectionBundles.size(); i++) {
			try {
				nextClient = webSocketConnectionBundles.get(nextMessengerInstanceId);
				return nextClient.sendMessage(message);
			} catch (NoConnectionAvailableException e) {
				// try next messenger instance
				nextMessengerInstanceId++;
				if (nextMessengerInstanceId >= webSocketConnectionBundles.size()) {
					nextMessengerInstanceId = 0;
				}
				lastException = e;
			}

		}
		throw lastException;
	}

	/**
	 * Uses the same failover as sendMessage, but returns the status update from the bundle's
	 * synchronous send.
	 */
	public OutboundMessageStatusUpdate sendMessageSynchronously(final OutboundMessage message) throws TransmissionException {
		// try all messenger instances
		int nextMessengerInstanceId = nextInstance();
		WebSocketConnectionBundle nextClient;
		TransmissionException lastException = new TransmissionException("No messenger connected.");
		for (int i = 0; i < webSocketConnectionBundles.size(); i++) {
			try {
				nextClient = webSocketConnectionBundles.get(nextMessengerInstanceId);
				return nextClient.sendMessageSynchronously(message);
			} catch (NoConnectionAvailableException e) {
				// try next messenger instance
				nextMessengerInstanceId++;
				if (nextMessengerInstanceId >= webSocketConnectionBundles.size()) {
					nextMessengerInstanceId = 0;
				}
				lastException = e;
			}
		}
		throw lastException;
	}

	/**
	 * Returns the current counter value and advances it, resetting to 0 once it reaches the bundle
	 * count, so 3 bundles yield 0, 1, 2, 0. Synchronizing makes the read, increment and reset one
	 * step. Otherwise a concurrent sender could read the counter between the increment and the
	 * reset and get an index equal to the bundle count.
	 */
	private synchronized int nextInstance() {
		int index = nextMessengerInstance.get();
		if (nextMessengerInstance.incrementAndGet() >= webSocketConnectionBundles.size()) {
			nextMessengerInstance.set(0);
		}
		return index;
	}

	/**
	 * Closes the bundles one after another in list order.
	 */
	public void close() {
		for (WebSocketConnectionBundle webSocketConnectionBundle : webSocketConnectionBundles) {
			webSocketConnectionBundle.close();
		}
	}

	/**
	 * Starts receiving messages from the messenger instances.
	 *
	 * @throws TransmissionException if not possible at all
	 * @deprecated use \{@link #startReception()}
	 */
	@Deprecated
	public void start() throws TransmissionException {
		startReception();
	}

	/**
	 * Starts receiving of messages from the messenger instances.
	 *
	 * @throws TransmissionException if not possible at all
	 */
	public void startReception() throws TransmissionException {
		eachConnectionBundle(WebSocketConnectionBundle::sendStartReception);
	}

	/**
	 * Pauses the receiving of messages from the messenger instances.
	 *
	 * @throws TransmissionException if not possible at all
	 */
	public void pauseReception() throws TransmissionException {
		eachConnectionBundle(WebSocketConnectionBundle::sendPauseReception);
	}

	/**
	 * Runs the action on every bundle and logs each failure. It throws only when no bundle
	 * succeeded and at least one failed, and then it throws the last failure. One success among
	 * several failures counts as success, and an empty bundle list does nothing.
	 */
	private void eachConnectionBundle(Lambda lambda) throws TransmissionException {
			boolean wasSuccessfulOnce = false;
			TransmissionException transmissionException = null;
			// try for all
			for (WebSocketConnectionBundle webSocketConnectionBundle : this.webSocketConnectionBundles) {
				try {
					lambda.apply(webSocketConnectionBundle);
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
}
