/*
 * Sends HTTP requests through the proxy endpoints that the selector plans for a URI, for both
 * blocking and asynchronous sends. Each attempt pins one endpoint on the selector while the
 * request is handed to the wrapped client. A refused connection or a connect timeout is reported
 * to the selector, and then the next endpoint is tried. Any other failure stops the attempts at
 * once, and every other call passes straight through to the wrapped client.
 */
package de.seldadex.xmlpipe.messenger.transport;

import java.io.IOException;
import java.net.Authenticator;
import java.net.ConnectException;
import java.net.CookieHandler;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.http.HttpClient;
import java.net.http.HttpConnectTimeoutException;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

/**
 * An {@link HttpClient} that sends via the proxy instances of a {@link HttpProxySelector} in the order of its
 * {@link HttpProxySelector#plan(java.net.URI) plan}: when the connection to one proxy fails, the request is sent again
 * via the next one, and the failed proxy is reported to the selector. Without a plan (no proxy, a single proxy, a
 * bypassed host) the request goes to the wrapped client as it is.
 */
class ProxyFailoverHttpClient extends HttpClient {

    /**
     * Does the real sending; every attempt goes through this one client, whichever endpoint is
     * pinned at the time.
     */
    private final HttpClient delegate;
    /**
     * Supplies the ordered endpoint plan and the pin that selects one endpoint for an attempt, and
     * receives reports of connect failures.
     */
    private final HttpProxySelector proxySelector;

    ProxyFailoverHttpClient(final HttpClient delegate, final HttpProxySelector proxySelector) {
        this.delegate = delegate;
        this.proxySelector = proxySelector;
    }

    @Override
    public <T> HttpResponse<T> send(final HttpRequest request, final HttpResponse.BodyHandler<T> responseBodyHandler)
            throws IOException, InterruptedException {
        var candidates = candidates(request);
        // An empty list means failover does not apply, so the request is sent once with no pin.
        if (candidates.isEmpty()) {
            return delegate.send(request, responseBodyHandler);
        }
        // Set before the loop can end without returning, because the list is non-empty and each
        // pass either returns or records its exception; the caller sees the last connect failure.
        IOException failure = null;
        for (var endpoint : candidates) {
            // The pin is held only while this blocking send runs and is closed before the next
            // endpoint is tried.
            try (var pin = proxySelector.pin(endpoint, request.uri())) {
                return delegate.send(request, responseBodyHandler);
            } catch (ConnectException | HttpConnectTimeoutException e) {
                reportFailure(request, endpoint, e);
                failure = e;
            }
        }
        throw failure;
    }

    @Override
    public <T> CompletableFuture<HttpResponse<T>> sendAsync(final HttpRequest request,
                                                            final HttpResponse.BodyHandler<T> responseBodyHandler) {
        return sendAsync(request, responseBodyHandler, null);
    }

    @Override
    public <T> CompletableFuture<HttpResponse<T>> sendAsync(final HttpRequest request,
                                                            final HttpResponse.BodyHandler<T> responseBodyHandler,
                                                            final HttpResponse.PushPromiseHandler<T> pushPromiseHandler) {
        final List<ProxyEndpoint> candidates;
        try {
            candidates = candidates(request);
        } catch (InterruptedException e) {
            // Building the candidate list may block and be interrupted; the interrupt flag is
            // restored, and the failure is returned as a future because this method cannot throw a
            // checked exception.
            Thread.currentThread().interrupt();
            return CompletableFuture.failedFuture(e);
        }
        if (candidates.isEmpty()) {
            return delegate.sendAsync(request, responseBodyHandler, pushPromiseHandler);
        }
        return sendAsync(request, responseBodyHandler, pushPromiseHandler, candidates, 0);
    }

    private <T> CompletableFuture<HttpResponse<T>> sendAsync(final HttpRequest request,
                                                             final HttpResponse.BodyHandler<T> responseBodyHandler,
                                                             final HttpResponse.PushPromiseHandler<T> pushPromiseHandler,
                                                             final List<ProxyEndpoint> candidates, final int index) {
        // The index stays in bounds: the public overload starts at 0 on a non-empty list, and
        // recursion advances only while index + 1 < size.
        var endpoint = candidates.get(index);
        final CompletableFuture<HttpResponse<T>> future;
        // the proxy is selected while the request is handed over, so the pin can be closed right after
        try (var pin = proxySelector.pin(endpoint, request.uri())) {
            future = delegate.sendAsync(request, responseBodyHandler, pushPromiseHandler);
        }
        // Example with three endpoints where the first two refuse the connection: attempt 0 fails
        // and is reported, attempt 1 runs, fails and is reported, and the outcome of attempt 2
        // becomes the outcome of the returned future.
        return future.exceptionallyCompose(failure -> {
            // Asynchronous failures may arrive wrapped in a CompletionException, so the cause is
            // what gets tested, while the original throwable is what gets passed on.
            var cause = failure instanceof CompletionException && failure.getCause() != null ? failure.getCause() : failure;
            if (cause instanceof ConnectException || cause instanceof HttpConnectTimeoutException) {
                // Reported even for the last endpoint, before the chain gives up.
                reportFailure(request, endpoint, (IOException) cause);
                if (index + 1 < candidates.size()) {
                    return sendAsync(request, responseBodyHandler, pushPromiseHandler, candidates, index + 1);
                }
            }
            return CompletableFuture.failedFuture(failure);
        });
    }

    private List<ProxyEndpoint> candidates(final HttpRequest request) throws InterruptedException {
        // The request's own timeout is passed along with its URI.
        var plan = proxySelector.plan(request.uri(), request.timeout());
        // Healthy endpoints come first and the rest of the plan follows, which sets the failover
        // order.
        List<ProxyEndpoint> candidates = new ArrayList<>(plan.healthy());
        candidates.addAll(plan.tail());
        return candidates;
    }

    private void reportFailure(final HttpRequest request, final ProxyEndpoint endpoint, final IOException e) {
        // The address is built unresolved, so reporting a failure performs no name lookup.
        proxySelector.connectFailed(request.uri(), InetSocketAddress.createUnresolved(endpoint.host(), endpoint.port()), e);
    }

    /**
     * From here on, configuration and lifecycle calls go straight to the wrapped client, so
     * shutting down or closing this wrapper shuts down the wrapped client.
     */
    @Override
    public Optional<CookieHandler> cookieHandler() {
        return delegate.cookieHandler();
    }

    @Override
    public Optional<Duration> connectTimeout() {
        return delegate.connectTimeout();
    }

    @Override
    public Redirect followRedirects() {
        return delegate.followRedirects();
    }

    @Override
    public Optional<ProxySelector> proxy() {
        return delegate.proxy();
    }

    @Override
    public SSLContext sslContext() {
        return delegate.sslContext();
    }

    @Override
    public SSLParameters sslParameters() {
        return delegate.sslParameters();
    }

    @Override
    public Optional<Authenticator> authenticator() {
        return delegate.authenticator();
    }

    @Override
    public Version version() {
        return delegate.version();
    }

    @Override
    public Optional<Executor> executor() {
        return delegate.executor();
    }

    @Override
    public void shutdown() {
        delegate.shutdown();
    }

    @Override
    public void shutdownNow() {
        delegate.shutdownNow();
    }

    @Override
    public boolean awaitTermination(final Duration duration) throws InterruptedException {
        return delegate.awaitTermination(duration);
    }

    @Override
    public boolean isTerminated() {
        return delegate.isTerminated();
    }

    @Override
    public void close() {
        delegate.close();
    }
}
