package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.config.ProxyHostList;
import de.seldadex.xmlpipe.events.ReloadConfiguration;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.LongSupplier;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationListener;

/**
 * The {@link ProxySelector} of a Messenger client. It sends each host except the configured bypass list via
 * the configured HTTP proxy servers.
 * <p>
 * A given list (see {@link ProxyHostList}) is preferred in round-robin turn, so the load spreads
 * evenly across the servers. If a selected server is down, the remaining servers are tried as failover within the
 * same attempt.
 * <p>
 * The health is gathered in two stages:
 * <ul>
 * <li>passive: every connection failure reported to the proxy selector marks the exact endpoint down for
 * {@link #COOLDOWN}</li>
 * <li>active: {@link #plan(URI)} connect-probes the candidates of a request, cached for {@link #HEALTH_TTL},
 * before a connection is attempted</li>
 * </ul>
 * The decision whether a proxy is down is based on the actual connection failure, not on the HTTP status code. The
 * configuration is reloaded from {@link MessengerConfig} on {@link ReloadConfiguration} events. On configuration load
 * failures after a first load, the latest active configuration is kept.
 */
public class HttpProxySelector extends ProxySelector implements ApplicationListener<ReloadConfiguration> {

    /**
     * How long an instance that is not reachable is sent to the end of the selection.
     */
    static final Duration COOLDOWN = Duration.ofSeconds(30);
    /**
     * How long a successful probe result of an endpoint stays valid.
     */
    static final Duration HEALTH_TTL = Duration.ofSeconds(2);
    /**
     * Timeout of a single probe connection in milliseconds.
     */
    static final int PROBE_TIMEOUT_MS = 2000;
    /**
     * Maximum time a transport thread waits on a probe that another thread is running.
     */
    static final Duration PROBE_WAIT = Duration.ofMillis(PROBE_TIMEOUT_MS + 250L);

    /**
     * The ProxySelector contract needs a non-empty list; Proxy.NO_PROXY in it means a direct
     * connection.
     */
    private static final List<Proxy> NO_PROXY_LIST = List.of(Proxy.NO_PROXY);
    private static final Logger LOG = LogManager.getLogger("Messenger.ProxySelector");
    /**
     * Starting state until a configuration is loaded: every select returns a direct connection.
     */
    private static final Snapshot DISABLED = new Snapshot(false, List.of(), Set.of());

    private final MessengerConfig messengerConfig;
    private final LongSupplier nanoClock;
    private final ProxyProbe proxyProbe;
    /**
     * Shared turn counter of select and plan; Math.floorMod keeps the index non-negative after the
     * int wraps.
     */
    private final AtomicInteger rr = new AtomicInteger();
    /**
     * Pin of the current request on the transport thread (see {@link #pin(ProxyEndpoint, URI)}).
     */
    private final ThreadLocal<ProxyPin> pinned = new ThreadLocal<>();

    /**
     * Replaced as a whole and never changed in place, so each method reads it once into a local
     * and sees one consistent configuration.
     */
    private volatile Snapshot snapshot = DISABLED;
    /**
     * Set after the first successful load or a JAXBException; from then on load failures keep the
     * current snapshot instead of throwing.
     */
    private volatile boolean loaded;

    public HttpProxySelector(final MessengerConfig messengerConfig) {
        this(messengerConfig, System::nanoTime, new TcpProxyProbe());
    }

    /**
     * Takes the clock and the probe as parameters, so time and reachability can be supplied from
     * outside.
     */
    HttpProxySelector(final MessengerConfig messengerConfig, final LongSupplier nanoClock,
                      final ProxyProbe proxyProbe) {
        this.messengerConfig = messengerConfig;
        this.nanoClock = nanoClock;
        this.proxyProbe = proxyProbe;
    }

    private record Snapshot(boolean enabled, List<ProxyEndpoint> endpoints, Set<String> bypass) {
    }

    /**
     * The health-ordered view of the candidates, see {@link #plan(URI)}.
     */
    record Plan(List<ProxyEndpoint> healthy, List<ProxyEndpoint> tail) {

        /**
         * Returned when no planning applies: proxying disabled, at most one endpoint, or a
         * bypassed host.
         */
        static final Plan EMPTY = new Plan(List.of(), List.of());

        boolean isEmpty() {
            return healthy.isEmpty() && tail.isEmpty();
        }
    }

    /**
     * Scope of the per-request pin on the transport thread. The first {@link #select(URI)} on this thread for the
     * pinned host returns the pinned endpoint; later calls fall through to the normal round-robin. The pin must be
     * closed along with the request (see {@link #close()}), which removes it from the thread.
     */
    final class ProxyPin implements AutoCloseable {

        private final ProxyEndpoint endpoint;
        private final String host;
        /**
         * The pin applies to one select only; later selects on the same thread, for example
         * retries, go through the rotation.
         */
        private volatile boolean consumed;

        private ProxyPin(final ProxyEndpoint endpoint, final String host) {
            this.endpoint = endpoint;
            this.host = host;
        }

        boolean consumed() {
            return consumed;
        }

        @Override
        public void close() {
            // Removes whatever pin the thread holds now, even one set after this pin.
            pinned.remove();
        }
    }

    @Override
    public List<Proxy> select(final URI uri) {
        try {
            var host = uri == null ? null : uri.getHost();
            var pin = pinned.get();
            // Host match ignores case; a URI without a host never uses the pin.
            if (pin != null && !pin.consumed && host != null && host.equalsIgnoreCase(pin.host)) {
                pin.consumed = true;
                return List.of(pin.endpoint.proxy());
            }
            var current = snapshot;
            if (!current.enabled() || isBypassed(current, host)) {
                return NO_PROXY_LIST;
            }
            var proxies = rotatedProxies(current);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Using {}", proxies.getFirst());
            }
            return proxies;
        } catch (RuntimeException e) {
            LOG.error("selecting the HTTP proxy server failed, using all configured proxy servers: {}",
                e.toString());
            return allProxies(snapshot);
        }
    }

    private List<Proxy> rotatedProxies(final Snapshot current) {
        var endpoints = current.endpoints();
        // A single proxy is returned without health ordering and without advancing the turn
        // counter.
        if (endpoints.size() == 1) {
            return List.of(endpoints.getFirst().proxy());
        }
        // Healthy servers take turns in round-robin order, down servers follow as last failover
        List<ProxyEndpoint> healthy = new ArrayList<>(endpoints.size());
        List<ProxyEndpoint> down = new ArrayList<>();
        for (var endpoint : endpoints) {
            (endpoint.isDown() ? down : healthy).add(endpoint);
        }
        if (!healthy.isEmpty()) {
            // A negative distance rotates left. Example: healthy [A, B, C] and counter 4 give
            // floorMod 1, so the order is [B, C, A].
            Collections.rotate(healthy, -Math.floorMod(rr.getAndIncrement(), healthy.size()));
        }
        List<Proxy> result = new ArrayList<>(endpoints.size());
        healthy.forEach(endpoint -> result.add(endpoint.proxy()));
        down.forEach(endpoint -> result.add(endpoint.proxy()));
        return result;
    }

    private static List<Proxy> allProxies(final Snapshot current) {
        if (!current.enabled() || current.endpoints().isEmpty()) {
            return NO_PROXY_LIST;
        }
        return current.endpoints().stream().map(ProxyEndpoint::proxy).toList();
    }

    private static boolean isBypassed(final Snapshot current, final String host) {
        return host != null && current.bypass().contains(host.toLowerCase(Locale.ROOT));
    }

    @Override
    public void connectFailed(final URI uri, final SocketAddress sa, final IOException ioe) {
        LOG.error("proxy {} connection to {} failed. {}", sa, uri, ioe);
        // Matches by host string and port without name resolution; every endpoint with that host
        // and port is marked down.
        if (sa instanceof InetSocketAddress address) {
            for (var endpoint : snapshot.endpoints()) {
                if (endpoint.port() == address.getPort()
                        && endpoint.host().equalsIgnoreCase(address.getHostString())) {
                    // A missing exception is replaced so the down log still names a cause.
                    endpoint.markDown(ioe == null ? new ConnectException("connect failed") : ioe, nanoClock.getAsLong());
                }
            }
        }
    }

    /**
     * Plans the endpoint rotation of one request by health. The candidates are preferred in round-robin turn.
     * Instances marked down stay at the tail until their {@link #COOLDOWN} has ended and a connect-probe succeeds.
     * Instances whose last successful probe is older than {@link #HEALTH_TTL} are probed again.
     */
    Plan plan(final URI uri) throws InterruptedException {
        return plan(uri, Optional.empty());
    }

    /**
     * Plans the endpoint rotation of one request, see {@link #plan(URI)}.
     *
     * @param requestTimeout optional timeout of the request; limits together with {@link #PROBE_WAIT} the time
     *                       waited on a probe already run by another thread
     */
    Plan plan(final URI uri, final Optional<Duration> requestTimeout) throws InterruptedException {
        var current = snapshot;
        // With at most one endpoint nothing is probed; uri must not be null.
        if (!current.enabled() || current.endpoints().size() <= 1 || isBypassed(current, uri.getHost())) {
            return Plan.EMPTY;
        }
        List<ProxyEndpoint> healthy = new ArrayList<>(current.endpoints().size());
        List<ProxyEndpoint> tail = new ArrayList<>();
        for (var endpoint : current.endpoints()) {
            var health = endpoint.health();
            if (!health.down()) {
                healthy.add(endpoint);
            } else if (nanoClock.getAsLong() - health.downUntilNanos() < 0) {
                tail.add(endpoint);
            } else if (confirmedReachable(endpoint)) {
                healthy.add(endpoint);
            } else {
                tail.add(endpoint);
            }
        }
        // Advances once per plan, even if no healthy candidate exists.
        var turn = rr.getAndIncrement();
        if (!healthy.isEmpty()) {
            Collections.rotate(healthy, -Math.floorMod(turn, healthy.size()));
        }
        // Resolve the head: a healthy first candidate may still need a probe, so it is checked until a probed or
        // known-healthy candidate is at the head of the preferred candidates
        var waitLeftNanos = PROBE_WAIT.toNanos();
        if (requestTimeout.isPresent()) {
            waitLeftNanos = Math.min(waitLeftNanos, Math.max(requestTimeout.get().toNanos(), 0));
        }
        while (!healthy.isEmpty()) {
            var head = healthy.getFirst();
            if (!head.needsProbe(nanoClock.getAsLong())) {
                // Marked down since it was sorted, by connectFailed or another thread's probe, so
                // it moves to the tail.
                if (head.isDown()) {
                    healthy.removeFirst();
                    tail.add(head);
                } else {
                    break;
                }
            } else if (head.tryClaimProbe()) {
                if (!head.needsProbe(nanoClock.getAsLong())) {
                    // Another thread's probe finished before the claim
                    head.releaseProbe();
                    continue;
                }
                // A failed probe moves the head to the tail and the next candidate is checked;
                // each probe can block up to PROBE_TIMEOUT_MS, so several failing heads add up.
                if (!probeAndRecord(head)) {
                    healthy.removeFirst();
                    tail.add(head);
                    continue;
                }
                break;
            } else {
                // Another thread is probing the head; wait for its result within the remaining wait time
                var waitStart = nanoClock.getAsLong();
                // At the timeout, or with no budget left, the head stays first without a confirmed
                // result. After a finished wait the loop checks the head again.
                if (waitLeftNanos <= 0 || !head.awaitProbe(waitLeftNanos)) {
                    break;
                }
                // Successive waits share one budget.
                waitLeftNanos -= nanoClock.getAsLong() - waitStart;
            }
        }
        // Instances whose cooldown ends soonest come first
        tail.sort((a, b) -> Long.compare(a.downUntilNanos() - b.downUntilNanos(), 0));
        return new Plan(List.copyOf(healthy), List.copyOf(tail));
    }

    /**
     * Checks a down endpoint whose cooldown has ended. Returns {@code false} without blocking if another thread holds
     * the probe claim.
     */
    private boolean confirmedReachable(final ProxyEndpoint endpoint) {
        // Does not wait for the probe of another thread.
        if (!endpoint.tryClaimProbe()) {
            return false;
        }
        if (!endpoint.needsProbe(nanoClock.getAsLong())) {
            // Another thread's probe finished before the claim
            endpoint.releaseProbe();
            // The other thread's probe result is read from the recorded health.
            return !endpoint.isDown();
        }
        return probeAndRecord(endpoint);
    }

    /**
     * Must be called with the probe claim held; the finally releases it so waiting threads wake up
     * even if recording throws.
     */
    private boolean probeAndRecord(final ProxyEndpoint endpoint) {
        try {
            var reachable = probe(endpoint);
            if (reachable) {
                endpoint.markUp(nanoClock.getAsLong());
            } else {
                endpoint.markDown(new ConnectException("TCP probe of " + endpoint.label() + " failed"),
                    nanoClock.getAsLong());
            }
            return reachable;
        } finally {
            endpoint.releaseProbe();
        }
    }

    /**
     * Connect-probes a proxy instance; a runtime failure of the probe counts as not reachable.
     */
    boolean probe(final ProxyEndpoint endpoint) {
        try {
            return proxyProbe.isReachable(endpoint.host(), endpoint.port(), PROBE_TIMEOUT_MS);
        } catch (RuntimeException e) {
            LOG.debug("probing HTTP proxy {} failed: {}", endpoint.label(), e.toString());
            return false;
        }
    }

    /**
     * Binds the next select for the host of the URI on this thread to the given endpoint. The caller must close the
     * pin (see {@link ProxyPin#close()}).
     */
    ProxyPin pin(final ProxyEndpoint endpoint, final URI uri) {
        // Replaces any earlier pin of this thread. A URI without a host gives a pin that never
        // matches.
        var pin = new ProxyPin(endpoint, uri.getHost());
        pinned.set(pin);
        return pin;
    }

    /**
     * The currently configured endpoints.
     */
    List<ProxyEndpoint> endpoints() {
        return snapshot.endpoints();
    }

    /**
     * Installs the given endpoints and bypass hosts directly, without loading the configuration.
     */
    void installEndpoints(final List<ProxyEndpoint> endpoints, final Collection<String> bypass) {
        Set<String> lowerCase = new HashSet<>();
        // Lowercased so the lowercase lookup in isBypassed matches.
        bypass.forEach(host -> lowerCase.add(host.toLowerCase(Locale.ROOT)));
        snapshot = new Snapshot(true, List.copyOf(endpoints), Set.copyOf(lowerCase));
    }

    private void updateConfig() {
        try {
            loadConfig();
            loaded = true;
        } catch (JAXBException | RuntimeException e) {
            // A RuntimeException on the first load is thrown to the caller; a JAXBException on the
            // first load is only logged and proxying stays as before.
            if (loaded || !(e instanceof RuntimeException runtime)) {
                loaded = true;
                LOG.error("could not load proxy configuration {}", e.toString());
            } else {
                throw runtime;
            }
        }
    }

    private void loadConfig() throws JAXBException {
        var rawHost = messengerConfig.getProxyHost();
        var hosts = ProxyHostList.parse(rawHost);
        if (hosts.isEmpty()) {
            // An empty host list turns proxying off, also after an earlier active configuration.
            snapshot = DISABLED;
            LOG.info("no HTTP Proxy Server is used.");
            if (rawHost != null && !rawHost.isBlank()) {
                LOG.warn("The HTTP proxy host setting '{}' contains no host name, so no HTTP Proxy Server is used.",
                    rawHost);
            }
            return;
        }
        // All hosts share this one port.
        var port = messengerConfig.getProxyPort();
        // Endpoints and their health state are retained for already known hosts, so a reload does not force a
        // re-probe. The lowercase host key does not normalize different IPv6 literal spellings; such hosts are just
        // probed again.
        Map<String, ProxyEndpoint> known = new HashMap<>();
        snapshot.endpoints().forEach(endpoint -> known.put(key(endpoint.host(), endpoint.port()), endpoint));
        List<ProxyEndpoint> endpoints = new ArrayList<>(hosts.size());
        for (var host : hosts) {
            var existing = known.get(key(host, port));
            // Key example: host PX1 with port 3128 gives px1:3128, so PX1 and px1 reuse the same
            // endpoint and its health.
            endpoints.add(existing != null ? existing : new ProxyEndpoint(host, port));
        }
        Set<String> bypass = new HashSet<>();
        var configuredBypass = messengerConfig.getProxyBypassList();
        if (configuredBypass != null) {
            for (var bypassHost : configuredBypass) {
                // Null entries are skipped; the rest are lowercased for the lookup in isBypassed.
                if (bypassHost != null) {
                    bypass.add(bypassHost.toLowerCase(Locale.ROOT));
                }
            }
        }
        // Published only after the whole list is built, so readers never see a partial
        // configuration.
        snapshot = new Snapshot(true, List.copyOf(endpoints), Set.copyOf(bypass));
        if (endpoints.size() == 1) {
            LOG.info("using HTTP Proxy Server {}", endpoints.getFirst().label());
        } else {
            LOG.info("using HTTP Proxy Servers {} (round-robin with failover)",
                String.join(", ", endpoints.stream().map(ProxyEndpoint::label).toList()));
        }
    }

    private static String key(final String host, final int port) {
        return host.toLowerCase(Locale.ROOT) + ":" + port;
    }

    @Override
    public void onApplicationEvent(final ReloadConfiguration event) {
        // Other configuration changes leave the proxy setup as it is.
        if (event.isMessengerConfigChanged()) {
            updateConfig();
        }
    }
}
