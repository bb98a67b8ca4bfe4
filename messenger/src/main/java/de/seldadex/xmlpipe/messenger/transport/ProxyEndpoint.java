package de.seldadex.xmlpipe.messenger.transport;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * One of the configured HTTP proxy instances, see {@link HttpProxySelector}. The health state and a running probe are
 * held in separate atomic holders; at most one thread probes at a time, others can wait for its result.
 */
final class ProxyEndpoint {

    private static final Logger LOG = LogManager.getLogger("Messenger.ProxyEndpoint");
    /**
     * Converted once, so the health checks compare plain nanosecond values.
     */
    private static final long COOLDOWN_NANOS = HttpProxySelector.COOLDOWN.toNanos();
    private static final long HEALTH_TTL_NANOS = HttpProxySelector.HEALTH_TTL.toNanos();
    private final Proxy proxy;
    private final String host;
    private final int port;
    private final String label;

    /**
     * Current health of the instance. {@code downUntilNanos} is the end of the cooldown when {@code down}, otherwise it
     * is kept from the last cooldown. {@code lastOkNanos} and {@code everOk} hold the last successful probe result.
     */
    record Health(boolean down, long downUntilNanos, long lastOkNanos, boolean everOk) {
    }

    /**
     * Starts up but never probed, so needsProbe is true for the first plan.
     */
    private final AtomicReference<Health> health = new AtomicReference<>(new Health(false, 0, 0, false));
    /**
     * Null while no probe runs; the latch of a running probe is counted down on release to wake
     * waiters.
     */
    private final AtomicReference<CountDownLatch> probeInFlight = new AtomicReference<>();

    ProxyEndpoint(final String host, final int port) {
        this.host = host;
        this.port = port;
        // A host with a colon is an IPv6 literal and gets brackets: host ::1 with port 8080 gives
        // [::1]:8080.
        this.label = host.indexOf(':') >= 0 ? "[" + host + "]:" + port : host + ":" + port;
        // Unresolved address: the host name is not looked up here.
        this.proxy = new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved(host, port));
    }

    Proxy proxy() {
        return proxy;
    }

    String host() {
        return host;
    }

    int port() {
        return port;
    }

    String label() {
        return label;
    }

    Health health() {
        return health.get();
    }

    boolean isDown() {
        return health.get().down();
    }

    long downUntilNanos() {
        return health.get().downUntilNanos();
    }

    /**
     * Marks the instance down for a cooldown, unless it is already down within a running cooldown. Returns
     * {@code true} only on the change from up to down.
     */
    boolean markDown(final Throwable cause, final long nowNanos) {
        Health current;
        Health next;
        do {
            current = health.get();
            // Difference comparison stays correct when nanoTime wraps; a running cooldown is never
            // extended.
            if (current.down() && nowNanos - current.downUntilNanos() < 0) {
                // Already down and still within the cooldown
                return false;
            }
            // The cooldown restarts at now plus COOLDOWN; the last probe result is kept.
            next = new Health(true, nowNanos + COOLDOWN_NANOS, current.lastOkNanos(), current.everOk());
        } while (!health.compareAndSet(current, next));
        // Down again after an ended cooldown: only the cooldown is renewed.
        if (current.down()) {
            LOG.debug("HTTP proxy {} is still not reachable ({}); excluded from rotation for another {} seconds",
                label, cause, Long.valueOf(HttpProxySelector.COOLDOWN.toSeconds()));
            return false;
        }
        LOG.warn("HTTP proxy {} is not reachable ({}); excluded from rotation for {} seconds", label, cause,
            Long.valueOf(HttpProxySelector.COOLDOWN.toSeconds()));
        return true;
    }

    /**
     * Records a successful probe; returns {@code true} if the proxy was down and goes back into rotation.
     */
    boolean markUp(final long nowNanos) {
        Health current;
        Health next;
        do {
            current = health.get();
            // downUntilNanos is kept so the tail order stays comparable.
            next = new Health(false, current.downUntilNanos(), nowNanos, true);
        } while (!health.compareAndSet(current, next));
        if (current.down()) {
            LOG.info("HTTP proxy {} is reachable again; back in rotation", label);
            return true;
        }
        return false;
    }

    /**
     * Should the endpoint be probed now? Down instances wait for their cooldown to end, healthy ones are re-probed
     * if they have no successful result or their last one is at least {@link HttpProxySelector#HEALTH_TTL} old.
     */
    boolean needsProbe(final long nowNanos) {
        var current = health.get();
        if (current.down()) {
            // The probe is due from the exact end of the cooldown onwards.
            return nowNanos - current.downUntilNanos() >= 0;
        }
        // Example: last success at t with a 2 s TTL; from t plus 2 s a probe is needed again.
        return !current.everOk() || nowNanos - current.lastOkNanos() >= HEALTH_TTL_NANOS;
    }

    /**
     * Claims the probe of the endpoint. At most one caller holds the claim, others can wait with {@link
     * #awaitProbe(long)}.
     */
    boolean tryClaimProbe() {
        return probeInFlight.compareAndSet(null, new CountDownLatch(1));
    }

    void releaseProbe() {
        // The claim is cleared before the countdown, so woken threads can claim the next probe.
        var finished = probeInFlight.getAndSet(null);
        if (finished != null) {
            finished.countDown();
        }
    }

    /**
     * Waits for a running probe of the endpoint to finish.
     *
     * @return {@code false} at the timeout, {@code true} if the probe finished or none was running
     */
    boolean awaitProbe(final long timeoutNanos) throws InterruptedException {
        var running = probeInFlight.get();
        // A negative timeout becomes zero and returns the current state without waiting.
        return running == null || running.await(Math.max(timeoutNanos, 0), TimeUnit.NANOSECONDS);
    }

    @Override
    public String toString() {
        return label;
    }
}
