/*
 * Acts as a WebSocket client of the Listener. It answers the first binary message of each session
 * by signing it as CMS signed data with the private key and certificate, and after that passes
 * every binary fragment to the subclass through handleIncomingData. One shared scheduler thread
 * runs the connection attempts and heartbeats of all instances. reconnect schedules connect and
 * schedules itself again after reconnectDelay seconds on connection errors. onClose schedules a
 * new attempt after one second unless the Listener sent the not-authorized reason. shutdown clears
 * the reconnect flag so that later attempts do nothing, and lastThrowable keeps the last error for
 * callers.
 */
package de.callalor.xmlpipe.websocket;

import de.callalor.securelistener.administration.Constants;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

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
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.websocket.CloseReason;
import javax.websocket.DeploymentException;
import javax.websocket.Endpoint;
import javax.websocket.EndpointConfig;
import javax.websocket.MessageHandler;
import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;
import javax.websocket.WebSocketContainer;

import org.bouncycastle.cert.jcajce.JcaCertStore;
import org.bouncycastle.cms.CMSException;
import org.bouncycastle.cms.CMSSignedDataStreamGenerator;
import org.bouncycastle.cms.jcajce.JcaSignerInfoGeneratorBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.operator.jcajce.JcaDigestCalculatorProviderBuilder;
import org.eclipse.jetty.websocket.api.UpgradeException;
import org.eclipse.jetty.websocket.jsr356.ClientContainer;
import org.slf4j.Logger;

/**
 * Abstract class for endpoints which connect to the Listener as WebSocket Client.
 */
public abstract class AbstractEndpoint extends Endpoint implements MessageHandler.Partial<byte[]> {
    /**
     * This single thread is shared by every endpoint in the JVM, so all reconnect attempts and
     * heartbeats run one after another, and the 50 ms sleep in reconnect holds it for that time.
     */
    private static ScheduledExecutorService scheduler = Executors.newScheduledThreadPool(1);
    protected static int TIME_OUT_IN_MILLISECONDS = 30000;
    protected Session session;
    /**
     * Holds the latest scheduled attempt; each new reconnect cancels it before scheduling, so a
     * new request replaces a pending one.
     */
    private ScheduledFuture<Boolean> reconnectThread;
    protected String url;
    private final WebSocketContainer container;
    private final PrivateKey key;
    private final X509Certificate cert;
    private final int reconnectDelay;
    private final int heartbeatInterval;
    private Throwable lastThrowable;
    /**
     * Set only after the signed answer has been sent, and reset in onOpen and onClose, so every
     * new session must authenticate again.
     */
    private final AtomicBoolean isAuthenticated = new AtomicBoolean(false);
    /**
     * Cleared only by shutdown; after that connect does nothing, so any attempt still scheduled
     * opens no session.
     */
    private final AtomicBoolean reconnect = new AtomicBoolean(true);

    public AbstractEndpoint(WebSocketContainer container, String url, int reconnectDelay, PrivateKey key, X509Certificate cert) {
        this.container = container;
        this.key = key;
        this.cert = cert;
        this.url = url;
        this.reconnectDelay = reconnectDelay;
        // Fixed at 30 seconds; onOpen derives the idle timeout from it.
        this.heartbeatInterval = 30; // send a heartbeat every n seconds
    }

    @Override
    public void onMessage(final byte[] partialMessage, final boolean last) {
        // Until the challenge is answered, no fragment reaches handleIncomingData.
        if (isAuthenticated.get()) {
            try {
                handleIncomingData(partialMessage, last);
            } catch (final IOException e) {
                getLogger().error("problem while forwarding data: {}", e.getMessage());
                closeSession(CloseReason.CloseCodes.VIOLATED_POLICY, "problem while forwarding data: " + e.getMessage());
            }
        } else {
            answerAuthenticationRequest(partialMessage);
        }
    }

    /**
     * Called once per fragment, in arrival order, with last marking the final one; an IOException
     * closes the session with VIOLATED_POLICY.
     */
    abstract void handleIncomingData(byte[] partialMessage, boolean last) throws IOException;


    private void answerAuthenticationRequest(byte[] partialMessage) {
        try {
            // SHA512WITHRSA with the configured key; the certificate passed alongside identifies
            // the signer and is also embedded in the message.
            ContentSigner sha1Signer = new JcaContentSignerBuilder("SHA512WITHRSA").build(key);
            CMSSignedDataStreamGenerator gen = new CMSSignedDataStreamGenerator();
            gen.addSignerInfoGenerator(
                new JcaSignerInfoGeneratorBuilder(
                    new JcaDigestCalculatorProviderBuilder().build()
                ).build(sha1Signer, cert));

            ArrayList<Certificate> certList = new ArrayList<Certificate>();
            certList.add(cert);
            JcaCertStore certs = new JcaCertStore(certList);
            gen.addCertificates(certs);


            // The inner try closes the signing stream first, which completes the signature, so fos
            // holds the full encoding only after that block.
            try (ByteArrayOutputStream fos = new ByteArrayOutputStream()) {
                try (OutputStream sigOut = gen.open(fos)) {
                    sigOut.write(partialMessage);
                }
                final ByteBuffer buffer = ByteBuffer.wrap(fos.toByteArray());
                session.getBasicRemote().sendBinary(buffer, true);
                // Set only after the send succeeds, so a failed send leaves the endpoint
                // unauthenticated; it is set before the hook so that onAuthenticationCompleted
                // already sees isAuthenticated as true.
                isAuthenticated.set(true);
                onAuthenticationCompleted();
            }
            getLogger().debug("sent authentication");
        } catch (CertificateEncodingException | OperatorCreationException | CMSException | IOException e) {
            // Any failure while building the signer, encoding the certificate, signing or sending
            // closes the session with VIOLATED_POLICY.
            getLogger().error("could not create authentication response {}", e.toString());
            closeSession(CloseReason.CloseCodes.VIOLATED_POLICY, "authentication response problem");
        }
    }

    /**
     * called when onMessage has successfully answered authentication request.
     */
    protected void onAuthenticationCompleted() {
        // can be overridden
    }

    abstract Logger getLogger();

    /**
     * Does nothing when no session is open, and an IOException from close is swallowed.
     */
    protected void closeSession(CloseReason.CloseCodes closeCode, String closeReason) {
        try {
            if (session != null) {
                session.close(new CloseReason(closeCode, closeReason));
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * IOExceptions are recorded by their innermost cause and other failures as they are, and all
     * of them are rethrown to the scheduled attempt.
     */
    private void connect() throws DeploymentException, IOException, URISyntaxException {
        if (reconnect.get()) {
            try {
                if (container instanceof ClientContainer) {
                    if (!((ClientContainer) container).isStarted()) {
                        throw new IOException("websocket container is not ready.");
                    }
                }
                getLogger().debug("connecting to {}", url);
                container.connectToServer(this, new URI(url));
            } catch (IOException e) {
                lastThrowable = findRootCause(e);
                throw e;
            } catch (DeploymentException | URISyntaxException e) {
                lastThrowable = e;
                throw e;
            }
        }
    }

    /**
     * shut down endpoint and stop reconnecting
     */
    public void shutdown() {
        // The flag is cleared before closing, so the attempt that onClose schedules finds it false
        // and connect does nothing.
        reconnect.set(false);
        cancelReconnectThread();
        closeSession(CloseReason.CloseCodes.NORMAL_CLOSURE, "shutdown");
    }

    public boolean isAuthenticated() {
        return isAuthenticated.get();
    }

    /**
     * The returned future yields true if the session authenticated within 50 ms of connecting. On
     * a connection error it yields false, and the retries run as new futures that are not returned
     * here.
     */
    public Future<Boolean> reconnect() {
        return reconnect(0);
    }

    private void cancelReconnectThread() {
        if (reconnectThread != null) {
            reconnectThread.cancel(true);
        }
    }

    private Future<Boolean> reconnect(final int delay) {
        cancelReconnectThread();
        // The delay is in seconds: 0 here, 1 from onClose and reconnectDelay for retries.
        reconnectThread = scheduler.schedule(() -> {
            try {
                connect();
                Thread.sleep(50); // give some time to receive authentication request.
                return isAuthenticated();
            } catch (final IOException e) {
                final Exception rootCause = findRootCause(e);
                getLogger().error("could not connect to Listener: {}", rootCause.toString());
                // Cleared before retrying so that cancelReconnectThread in the retry does not
                // cancel, and interrupt, this task that is still running.
                reconnectThread = null;
                reconnect(reconnectDelay);
            } catch (final DeploymentException | URISyntaxException e) {
                getLogger().error("could not connect to Listener: {}", e.toString());
                reconnectThread = null;
                reconnect(reconnectDelay);
            } catch (final Exception e) {
                // Any other exception ends the retries: the future yields false and no further
                // attempt is scheduled.
                getLogger().error("Unexpected error while reconnect", e);
            }
            return false;
        }, delay, TimeUnit.SECONDS);

        return reconnectThread;
    }


    /**
     * Follows getCause while the cause is an Exception, e.g. an IOException wrapping a
     * ConnectException returns the ConnectException; a cause that is an Error stops the walk.
     */
    private Exception findRootCause(final Exception e) {
        if (e.getCause() instanceof Exception) {
            return findRootCause((Exception) e.getCause());
        }
        return e;
    }

    @Override
    public void onOpen(Session session, EndpointConfig config) {
        // Reset on every new session, so a previous session's state cannot carry over.
        this.isAuthenticated.set(false);
        this.lastThrowable = null;
        this.session = session;
        session.addMessageHandler(this);
        // 30 × 2000 gives 60,000 ms, two heartbeat intervals, after which an idle session times
        // out.
        session.setMaxIdleTimeout(heartbeatInterval * 2000L); // idle timeout of two heartbeat intervals
        getLogger().info("successfully connected to {} ", url);
        // Starts a heartbeat chain bound to this session object.
        sendHeartbeat();
    }

    @Override
    public void onClose(final Session session, final CloseReason closeReason) {
        this.session = null;
        this.isAuthenticated.set(false);

        // Only on this exact phrase is no reconnect scheduled and lastThrowable set to code 47001,
        // so the endpoint stays disconnected until reconnect() is called explicitly.
        if ("Messenger instance not authorized".equals(closeReason.getReasonPhrase())) {
            getLogger().error("Listener rejected connection. add this instance to list of authorized instances");
            lastThrowable = new ListenerConfigException(47001, "Messenger instance not authorized");
        } else {
            getLogger().error("Connection to Listener was closed (trying to reconnect after 1s): {} {}", closeReason.getCloseCode(), closeReason.getReasonPhrase());
            reconnect(1);
        }
    }

    @Override
    public void onError(final Session session, final Throwable cause) {
        lastThrowable = cause;
        // Connection-loss types are logged without a stack trace; every other error gets one.
        if (cause instanceof IOException || cause instanceof TimeoutException || cause instanceof UpgradeException) {
            // no stack traces on loss of connection
            if (cause.getCause() != null) {
                getLogger().error("WebSocket Error: session {} {} cause:{}", session, cause.toString(), cause.getCause().toString());
            } else {
                getLogger().error("WebSocket Error: session {} {}", session, cause.toString());
            }
        } else {
            getLogger().error("WebSocket Error: session {}", session, cause);
        }
        // Every error closes the session, and the resulting onClose then schedules a reconnect,
        // except after the not-authorized reason.
        closeSession(CloseReason.CloseCodes.VIOLATED_POLICY, "WebSocket Error: " + cause.toString());
    }

    public Throwable getLastThrowable() {
        return lastThrowable;
    }

    /**
     * Each heartbeat schedules the next one only after a successful pong. The identity check
     * against heartbeatSession ends the chain once the session is closed or replaced, so the chain
     * that onOpen starts for a new session runs alone.
     */
    private void sendHeartbeat() {
        final Session heartbeatSession = session;
        scheduler.schedule(() -> {
            if (session != null && session == heartbeatSession) {
                try {
                    // A PONG is just a heartbeat
                    session.getBasicRemote().sendPong(ByteBuffer.wrap("heartbeat from messenger".getBytes()));
                    sendHeartbeat();
                } catch (IOException | IllegalArgumentException e) {
                    // heartbeat failed
                    getLogger().error("WebSocket Error: session {} {}", session, e.toString());
                    closeSession(CloseReason.CloseCodes.VIOLATED_POLICY, "WebSocket Error: " + e.toString());
                } catch (final Exception e) {
                    getLogger().error("Unexpected error while sending a heatbeat", e);
                }
            }
        }, heartbeatInterval, TimeUnit.SECONDS);
        // The session is read once, because onClose may set the field to null concurrently.
        final Session current = session;
        getLogger().debug("[{}] Next heartbeat in {} seconds.", current != null ? current.getId() : null, heartbeatInterval);
    }

    /**
     * Sends data as non-final fragments of at most 64,000 bytes, followed by one final fragment
     * holding Constants.TRANSMISSION_OK. For example, 150,000 bytes go out as 64,000, 64,000 and
     * 22,000, then the trailer, while an empty array sends only the trailer.
     */
    protected void sendData(byte[] data, RemoteEndpoint.Basic basicRemoteEndpoint) throws IOException {
        byte[] buffer = new byte[64000];
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        int len = 0;
        while (len > -1) {
            len = in.read(buffer);
            switch (len) {
                case -1:
                    getLogger().trace("sending transmission complete trigger");
                    basicRemoteEndpoint.sendBinary(ByteBuffer.wrap(Constants.TRANSMISSION_OK), true);
                    break;
                case 0:
                    break;
                default:
                    getLogger().trace("sending Data ({}bytes)", len);
                    basicRemoteEndpoint.sendBinary(ByteBuffer.wrap(buffer, 0, len), false);
                    break;
            }
        }
    }
}
