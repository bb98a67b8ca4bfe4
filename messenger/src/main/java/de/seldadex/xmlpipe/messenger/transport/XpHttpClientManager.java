/*
 * Caches one HttpClient per key and hands it out on request. The key is built from the client
 * certificate's subject, issuer and serial number, or from a fixed marker when there is no
 * certificate or the client is trust-all, plus the factory's current settings. Callers with the
 * same identity and settings therefore share a client. Lookups try the read lock first and take
 * the write lock only to create a missing client through the factory; each hit refreshes the
 * entry's last-use time. A scheduled purge removes entries idle past the timeout and shuts their
 * clients down on the executor, waiting at most five seconds for each.
 */
package de.seldadex.xmlpipe.messenger.transport;

import java.net.http.HttpClient;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.scheduling.annotation.Scheduled;

public class XpHttpClientManager {

    /**
     * Idle limit in milliseconds: ten minutes gives 600000, and purge drops only entries whose
     * idle time is strictly greater.
     */
    public static final long IDLE_TIMEOUT_OF_HTTP_CLIENT = Duration.ofMinutes(10L).toMillis();

    private static final Logger LOG = LogManager.getLogger("Messenger.HttpClientManager");

    /**
     * Keyed by the id built in getHttpClient; a concurrent map lets purge iterate while lookups
     * run, and the read/write lock orders creation against removal.
     */
    private final Map<String, XpHttpClient> cachedHttpClients = new ConcurrentHashMap<>();

    private final XpHttpClientFactory xpHttpClientFactory;

    private final ExecutorService executor;

    private final ReadWriteLock rwLockForKeyStore = new ReentrantReadWriteLock();
    private final Lock readLock = rwLockForKeyStore.readLock();
    private final Lock writeLock = rwLockForKeyStore.writeLock();

    public XpHttpClientManager(final XpHttpClientFactory xpHttpClientFactory, final ExecutorService executor) {
        this.xpHttpClientFactory = xpHttpClientFactory;
        this.executor = executor;
    }

    public HttpClient getHttpClient(final PrivateKey clientPrivateKey,
                                    final X509Certificate[] clientCertificateChain) {
        return getHttpClient(clientPrivateKey, clientCertificateChain, false);
    }

    private HttpClient getHttpClient(final PrivateKey clientPrivateKey,
                                     final X509Certificate[] clientCertificateChain,
                                     boolean trustAll) {

        // Settings are read before the key is built because their string form is part of the key,
        // so different settings give a separate cached client.
        HttpClientSettings settings = xpHttpClientFactory.getSettings();

        readLock.lock();
        String id;
        try {
            String certificateId;
            // Only the leaf, the first chain element, identifies the client; every null or empty
            // chain maps to the same key.
            if (clientCertificateChain != null && clientCertificateChain.length > 0) {
                final X509Certificate clientCertificate = clientCertificateChain[0];
                certificateId = clientCertificate.getSubjectX500Principal().toString()
                        + "_" + clientCertificate.getIssuerX500Principal().toString()
                        + "_" + clientCertificate.getSerialNumber().toString();
            } else {
                certificateId = "NO_CLIENT_CERTIFICATE";
            }

            // For a trust-all call the key is "TRUST_ALL_" plus the settings string, whatever
            // certificate was passed.
            id = (trustAll ? "TRUST_ALL" : certificateId) + "_" + settings;

            if (cachedHttpClients.containsKey(id)) {
                LOG.debug("Getting HttpClient for id '{}'.", id);
                // Returning inside try still runs the finally block, so the read lock is released
                // on this path too.
                return cachedHttpClients.get(id).updateLastUseTime().getHttpClient();
            }
        } finally {
            readLock.unlock();
        }

        // A read lock cannot be upgraded, so it is released first; another thread may create the
        // same entry in between, which the re-check below handles.
        writeLock.lock();
        try {
            // Re-checked under the write lock so concurrent misses for one id create only one
            // client.
            if (!cachedHttpClients.containsKey(id)) {
                cachedHttpClients.put(id, trustAll ?
                        xpHttpClientFactory.createXpTrustAllHttpClient(settings) :
                        xpHttpClientFactory.createXpHttpClient(clientPrivateKey, clientCertificateChain, settings)
                );
            }
            LOG.debug("Created HttpClient for id '{}'.", id);
            LOG.debug("Getting HttpClient for id '{}'.", id);
            return cachedHttpClients.get(id).updateLastUseTime().getHttpClient();
        } finally {
            writeLock.unlock();
        }
    }

    /**
     * The true flag selects the factory's trust-all client and the TRUST_ALL key; no key or chain
     * is used.
     */
    public HttpClient createXpTrustAllHttpClient() {
        return getHttpClient(null, null, true);
    }

    /**
     * Runs every five minutes, so an entry may stay cached up to about fifteen minutes after its
     * last use.
     */
    @Scheduled(fixedRate = 5, timeUnit = TimeUnit.MINUTES)
    public void purge() {

        List<XpHttpClient> xpHttpClients2delete = new ArrayList<>();
        final OffsetDateTime now = OffsetDateTime.now(ZoneOffset.UTC);
        cachedHttpClients.forEach((id, xpHttpClient) -> {
            // A first check is made without the lock and repeated under the write lock, because a
            // concurrent lookup may refresh the last-use time in between.
            if (Duration.between(xpHttpClient.getLastUseTime(), now).toMillis() > IDLE_TIMEOUT_OF_HTTP_CLIENT) {
                writeLock.lock();
                try {
                    // remove(id, client) succeeds only if the map still holds this exact instance
                    // for the id.
                    if (Duration.between(xpHttpClient.getLastUseTime(), now).toMillis() > IDLE_TIMEOUT_OF_HTTP_CLIENT
                            && cachedHttpClients.remove(id, xpHttpClient)) {
                        xpHttpClients2delete.add(xpHttpClient);
                        LOG.debug("Removed cached HttpClient with expired idle timeout '{}' and id '{}'", xpHttpClient, id);
                    }
                } finally {
                    writeLock.unlock();
                }
            }
        });

        // Shutdown runs after the sweep and outside the lock, so a slow shutdown does not block
        // lookups.
        xpHttpClients2delete.parallelStream().forEach(xpHttpClient -> {
            final Future<?> future = executor.submit(() -> {
                try {
                    xpHttpClient.shutdown();
                } catch (Exception e) {
                    LOG.trace("An error occurs when shutting down the http client.", e);
                }
            });

            try {
                future.get(5, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Restores the interrupt flag so the purge thread's interruption stays visible.
                Thread.currentThread().interrupt();
                LOG.trace("The thread to shutdown the http client was interrupted.");
            } catch (ExecutionException e) {
                LOG.trace("Error occurs while executing shutdown thread.", e);
            } catch (TimeoutException e) {
                LOG.trace("The shutdown task of http client was not completed within 5 seconds. Going to cancel the task.");
                // Cancelling with true interrupts the task if it is still running; the client is
                // already out of the cache either way.
                future.cancel(true);
            }
        });
    }
}
