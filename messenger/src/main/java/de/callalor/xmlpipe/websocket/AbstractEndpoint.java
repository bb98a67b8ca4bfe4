/*
 * Keeps one authenticated websocket client session to a listener alive. reconnect() schedules
 * connect() on a shared single-thread scheduler, and onOpen stores the session under sessionLock
 * and starts a pong heartbeat. Each binary message is answered with a CMS signature until the
 * first answer has been sent; after that, fragments go to the subclass's handleIncomingData.
 * onClose and onError clear or close the session and, unless shutdown() has cleared the reconnect
 * flag, schedule a new attempt whose delay depends on the close reason. lastThrowable records the
 * latest failure for callers.
 */
package de.callalor.xmlpipe.websocket;

import de.callalor.securelistener.administration.Constants;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import jakarta.websocket.CloseReason;
import jakarta.websocket.DeploymentException;
import jakarta.websocket.Endpoint;
import jakarta.websocket.EndpointConfig;
import jakarta.websocket.MessageHandler;
import jakarta.websocket.RemoteEndpoint;
import jakarta.websocket.Session;
import jakarta.websocket.WebSocketContainer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.logging.log4j.Logger;
import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.eclipse.jetty.ee10.websocket.jakarta.client.JakartaWebSocketClientContainer;
import org.eclipse.jetty.websocket.core.exception.UpgradeException;

/**
 * Subclasses supply handleIncomingData and getLogger. The instance itself is added as the
 * session's message handler in onOpen, so binary fragments arrive through onMessage(byte[],
 * boolean).
 */
public abstract class AbstractEndpoint extends Endpoint implements MessageHandler.Partial<byte[]> {

	/**
	 * One thread, shared by every instance, runs both the reconnect attempts and the heartbeats,
	 * so a slow connect or the 50 ms wait after it delays the other scheduled pongs.
	 */
	private static final ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
	
	public static int TIME_OUT_IN_MILLISECONDS = 30000;

	/**
	 * Written only inside sessionLock, in onOpen and onClose; volatile because the heartbeat and
	 * reconnect tasks read it from the scheduler thread.
	 */
	protected volatile Session session;
	/**
	 * The last scheduled reconnect attempt, kept so that a later reconnect or shutdown can cancel
	 * it.
	 */
	private volatile ScheduledFuture<Boolean> reconnectThread;

	protected String url;
	private final WebSocketContainer container;
	private final PrivateKey key;
	private final X509Certificate cert;
	private final String authId;
	private final int reconnectDelay;
	private final int heartbeatInterval;
	/**
	 * The latest connect, error or rejection cause; it is reset to null after a successful
	 * authentication answer and read through getLastThrowable.
	 */
	private Throwable lastThrowable;
	/**
	 * False from each onOpen until the first binary message has been signed and answered; it
	 * decides whether onMessage treats the bytes as a challenge or as data.
	 */
	private final AtomicBoolean isAuthenticated = new AtomicBoolean(false);
	/**
	 * Cleared only by shutdown; once it is false, no attempt is scheduled and a session that opens
	 * later is closed at once.
	 */
	private final AtomicBoolean reconnect = new AtomicBoolean(true);
	/**
	 * Serializes onOpen and onClose, so that checking the current session and replacing or
	 * clearing it happen as one step.
	 */
	private final Object sessionLock = new Object();

	
	public AbstractEndpoint(final WebSocketContainer container, final String url, final int reconnectDelay, final PrivateKey key, final X509Certificate cert, final String authenticationId) {
		this.container = container;
		this.key = key;
		this.cert = cert;
		this.authId = authenticationId;
		this.url = url;
		this.reconnectDelay = reconnectDelay;
		// Heartbeat period in seconds, fixed at 30; onOpen derives the idle timeout of 30 * 2000 =
		// 60000 ms from it.
		this.heartbeatInterval = 30;
	}
	

	@Override
	public void onMessage(final byte[] partialMessage, final boolean last) {
		// An IOException from the subclass ends the session with VIOLATED_POLICY instead of
		// propagating to the container.
		if(isAuthenticated()) {
			// DATA 
			try {
				handleIncomingData(partialMessage, last);
			} catch (IOException e) {
				getLogger().error("problem while forwarding data: {}", e.getMessage());
				closeSession(CloseReason.CloseCodes.VIOLATED_POLICY, "problem while forwarding data: " + e.getMessage());
			}
		}
		else {
			// AUTH
			answerAuthenticationRequest(partialMessage);
		}
	}
	
	abstract void handleIncomingData( final byte[] partialMessage, final boolean last) throws IOException;


	/**
	 * Builds a CMS signed-data structure over the received bytes, signed SHA512withRSA with key
	 * and carrying cert, and sends it as one binary message. The flag is set only after sendBinary
	 * returns, so a failed send leaves the endpoint unauthenticated and closes the session.
	 */
	private void answerAuthenticationRequest(final byte[] partialMessage) {
		try {
			// Step 1: sign binary data
			final ContentSigner sha1Signer = new JcaContentSignerBuilder("SHA512WITHRSA").build(key);
			final CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator();
			gen.addSignerInfoGenerator(new JcaSignerInfoGeneratorBuilder(
					new JcaDigestCalculatorProviderBuilder().build()).build(sha1Signer, cert));

			// Step 2: load certificates
			ArrayList<Certificate> certList = new ArrayList<>();
			certList.add(cert);
			JcaCertStore certs = new JcaCertStore(certList);
			gen.addCertificates(certs);

			// Closing sOut completes the signed structure, which is why the bytes are taken from
			// the in-memory stream only after the inner try has ended.
			try(var fos = new ByteArrayOutputStream()) {
				// Step 3: write signed binary data to cms signed file
				try(final OutputStream sOut = gen.open(fos)) {
					// sign data
					sOut.write(partialMessage);
				}

				// Step 4: send data back to server
				final ByteBuffer buffer = ByteBuffer.wrap(fos.toByteArray());
				session.getBasicRemote().sendBinary(buffer, true);
				isAuthenticated.set(true);
				lastThrowable = null;
				onAuthenticationCompleted();
			}

			getLogger().debug("sent authentication with authentication id {}", authId);
			
		} catch (CertificateEncodingException | OperatorCreationException | CMSException | IOException e) {
			getLogger().error("could not create authentication response {}",e.toString());
			closeSession(CloseReason.CloseCodes.VIOLATED_POLICY, "authentication response problem");
		}
	}

	/**
	 * Hook for subclasses, called after each successful challenge answer on the thread delivering
	 * the message; it does nothing by default.
	 */
	protected void onAuthenticationCompleted() {}

	abstract Logger getLogger();

	/**
	 * Closes the current session, if any; an IOException from close is dropped.
	 */
	protected void closeSession(final CloseReason.CloseCodes closeCode, final String closeReason) {
		closeQuietly(session, closeCode, closeReason);
	}

	private static void closeQuietly(final Session sessionToClose, final CloseReason.CloseCodes closeCode, final String closeReason) {
		try {
			if(sessionToClose != null) {
				sessionToClose.close(new CloseReason(closeCode, closeReason));
			}
		} catch (IOException ignored) {
		}
	}

	/**
	 * Two sessions count as the same when they are one object or when both have an equal non-null
	 * id.
	 */
	private static boolean isSameSession(final Session first, final Session second) {
		return (first == second) || (first != null && second != null && first.getId() != null && first.getId().equals(second.getId()));
	}

	/**
	 * Fails early when the container is a Jetty client container that has not been started. The
	 * root cause of an IOException is stored in lastThrowable and other failures are stored as
	 * they are; all are rethrown to the reconnect task.
	 */
	private void connect() throws DeploymentException, IOException, URISyntaxException {
		try {
			if((container instanceof JakartaWebSocketClientContainer) && !((JakartaWebSocketClientContainer) container).isStarted()) {
				throw new IOException("websocket container is not ready.");
			}
			getLogger().debug("connecting to {}", url);
			container.connectToServer(this,new URI(url));
		} 
		catch (IOException e) { 
			lastThrowable = findRootCause(e);
			throw e; 
		} 
		catch (DeploymentException | URISyntaxException e) { 
			lastThrowable = e;
			throw e; 
		}
	}
	
	/**
	 * The flag is cleared first so that the close below, and any task already running, see it and
	 * do not schedule another attempt.
	 */
	public void shutdown() {
		reconnect.set(false);
		cancelReconnectThread();
		closeSession(CloseReason.CloseCodes.NORMAL_CLOSURE, "shutdown");
	}
	
	public boolean isAuthenticated() {
		return isAuthenticated.get();
	}
	
	/**
	 * The future yields true only if the session is authenticated 50 ms after connectToServer
	 * returns. On failure it yields false even though a retry has been scheduled.
	 */
	public Future<Boolean> reconnect() {
		return reconnect(0);
	}

	private void cancelReconnectThread() {
		if(reconnectThread != null) {
			reconnectThread.cancel(true);
		}
	}

	/**
	 * Replaces any pending attempt with one that runs after delay seconds. On a connection error
	 * the next delay is clamped to 1..5 seconds: reconnectDelay 0 gives 1, 10 gives 5 and 3 stays
	 * 3. Any other exception reuses reconnectDelay unchanged.
	 */
	private Future<Boolean> reconnect(final int delay) {
		if(!reconnect.get()) {
			return CompletableFuture.completedFuture(Boolean.FALSE);
		}
		cancelReconnectThread();
		reconnectThread = scheduler.schedule(() -> {
			if(!reconnect.get()) {
				return Boolean.FALSE;
			}
			try {
				connect();
				// Gives the server time to send its challenge, and this endpoint time to answer
				// it, before the result is read.
				Thread.sleep(50);
				return isAuthenticated();
			} catch (IOException e) {
				if(!reconnect.get()) {
					return Boolean.FALSE;
				}
				Exception rootCause = findRootCause(e);
				getLogger().error("could not connect to Listener: {}", rootCause.toString());
				// Cleared before rescheduling so that cancelReconnectThread inside reconnect does
				// not cancel, and thereby interrupt, the task that is still running.
				reconnectThread = null;
				reconnect(Math.max(1, Math.min(reconnectDelay, 5))); // Avoid fast reconnect loop
			} catch (DeploymentException | URISyntaxException e) {
				if(!reconnect.get()) {
					return Boolean.FALSE;
				}
				getLogger().error("could not connect to Listener: {}", e.toString());
				reconnectThread = null;
				reconnect(Math.max(1, Math.min(reconnectDelay, 5))); // Avoid fast reconnect loop
			} catch (Exception e) {
				if(!reconnect.get()) {
					return Boolean.FALSE;
				}
				getLogger().error("Unexpected error while reconnect", e);
				reconnectThread = null;
				reconnect(reconnectDelay);
			}
			return Boolean.FALSE;
		}, delay, TimeUnit.SECONDS);
		return reconnectThread;
	}

	/**
	 * Follows getCause while the cause is an Exception, so an Error or a missing cause stops the
	 * walk at the last Exception.
	 */
	private Exception findRootCause(Exception e) {
		return e.getCause() instanceof Exception ? findRootCause((Exception) e.getCause()) : e;
	}
	
	
	/**
	 * A new session is closed as surplus while a different current session is still open; a
	 * current session that is already closed is replaced. After shutdown the new session is stored
	 * and then closed; otherwise this endpoint is added as its message handler and the idle
	 * timeout is set.
	 */
	@Override
	public void onOpen(final Session session, final EndpointConfig config) {
		synchronized(sessionLock) {
			Session current = this.session;
			if(current != null && !isSameSession(current, session)) {
				if(current.isOpen()) {
					getLogger().warn("already connected to {}, closing surplus session", url);
					closeQuietly(session, CloseReason.CloseCodes.NORMAL_CLOSURE, "surplus session");
					return;
				}
			}
			isAuthenticated.set(false);
			this.session = session;
			if(!reconnect.get()) {
				getLogger().debug("connected after shutdown, closing session");
				closeQuietly(session, CloseReason.CloseCodes.NORMAL_CLOSURE, "shutdown");
				return;
			}
			session.addMessageHandler(this);
			session.setMaxIdleTimeout(heartbeatInterval * 2000L);
		}
		
		getLogger().info("successfully connected to {} ", url);
		// Started outside the lock; the heartbeat chain is bound to the session stored above.
		sendHeartbeat();
	}

	/**
	 * The close of a session that is not current is ignored. Otherwise session and authentication
	 * are cleared and the reason phrase picks what follows: after shutdown nothing happens; an
	 * unauthorized instance stores error 47001 and schedules no retry; an exceeded connection
	 * limit stores 47002 and retries after 60 s; any other reason retries after 1 s.
	 */
	@Override
	public void onClose(final Session session, final CloseReason closeReason) {
		synchronized(sessionLock) {
			Session current = this.session;
			if(current != null && !isSameSession(current, session)) {
				getLogger().debug("surplus session closed, keeping the current session");
				return;
			}
			this.session = null;
			isAuthenticated.set(false);
		}
		if(!reconnect.get()) {
			getLogger().debug("Connection to Listener was closed after shutdown, not reconnecting");
        }
		else if("Messenger instance not authorized".equals(closeReason.getReasonPhrase())) {
			getLogger().error("Listener rejected connection. Add this authentication id {} to list of authorized instances", authId);
			lastThrowable = new ListenerConfigException(47001, "Messenger instance not authorized");
		}
		else if("Listener connection limit exceeded".equals(closeReason.getReasonPhrase())) {
			getLogger().error("Listener rejected connection. Connection limit exceeded.");
			lastThrowable = new ListenerConfigException(47002, "Listener connection limit exceeded");
			reconnect(60);
		}
		else {
			getLogger().error("Connection to Listener was closed (trying to reconnect after 1s): {} {}", closeReason.getCloseCode(), closeReason.getReasonPhrase());
			reconnect(1);
		}
	}

	/**
	 * IOException, TimeoutException and UpgradeException are logged without a stack trace and
	 * other causes with one. The failing session, or the current one when none is given, is then
	 * closed with VIOLATED_POLICY.
	 */
	@Override
	public void onError(Session session, Throwable cause) {
		lastThrowable = cause;
		if((cause instanceof IOException) || (cause instanceof TimeoutException) || (cause instanceof UpgradeException)) {
			if(cause.getCause() != null) {
				getLogger().error("WebSocket Error: session {} {} cause:{}", session, cause.toString(), cause.getCause().toString());
			}
			else {
				getLogger().error("WebSocket Error: session {} {}", session, cause.toString());
			}
		}
		else {
			getLogger().error("WebSocket Error: session {}", session, cause);
		}
		
		closeQuietly(session != null ? session : this.session, CloseReason.CloseCodes.VIOLATED_POLICY, "WebSocket Error: " + cause.toString());
	}
	
	public Throwable getLastThrowable() {
		return this.lastThrowable;
	}
	
	/**
	 * The next run is scheduled only after a successful pong. The chain ends when session is null,
	 * is no longer the session it was started for, or a send fails, and onOpen starts a new one.
	 */
	private void sendHeartbeat() {
		// The session idle timeout is twice the heartbeat interval, so a late heartbeat does not close the session.
		final Session heartbeatSession = session;
		// A session that has been replaced or cleared ends the chain without a send. An unexpected
		// exception is logged and also ends the chain, since no next run is scheduled.
		scheduler.schedule(() -> {
			if(session != null && session == heartbeatSession) {
				try {
					session.getBasicRemote().sendPong(ByteBuffer.wrap("heartbeat from messenger".getBytes()));
					sendHeartbeat();
				} catch (IOException | IllegalArgumentException e) {
					getLogger().error("WebSocket Error: session {} {}", session, e.toString());
					closeSession(CloseReason.CloseCodes.VIOLATED_POLICY, "WebSocket Error: "  + e.toString());
				} catch (Exception e) {
					getLogger().error("Unexpected error while sending a heatbeat", e);
				}
			}
		}, heartbeatInterval, TimeUnit.SECONDS);
		// The session is read again here only for the log line.
		final Session current = session;
		getLogger().debug("[{}] Next heartbeat in {} seconds.", current != null ? current.getId() : null, heartbeatInterval);
    }

	/**
	 * Splits data into 64000-byte pieces sent as non-final fragments, then ends the message with
	 * Constants.TRANSMISSION_OK as the final fragment. For example, 150000 bytes go out as 64000,
	 * 64000 and 22000 bytes plus the trailer, and empty data sends only the trailer.
	 */
	protected void sendData(final byte[] data, final RemoteEndpoint.Basic basicRemoteEndpoint) throws IOException {
		byte[] buffer = new byte[64000];
		var in = new ByteArrayInputStream(data);
		var len = 0;
		while (len>-1) {
			len = in.read(buffer);
			switch (len) {
				case -1:
					getLogger().trace("sending transmission complete trigger");
					basicRemoteEndpoint.sendBinary(ByteBuffer.wrap(Constants.TRANSMISSION_OK), true); // Trigger for "end of transmission"
					break;
				case 0:
					break;
				default:
					getLogger().trace("sending Data ({}bytes)", len);
					basicRemoteEndpoint.sendBinary(ByteBuffer.wrap(buffer, 0, len), false);
			}
		}
	}

	public String getUrl() {
		return url;
	}
}
