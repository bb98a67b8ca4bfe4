/*
 * Wraps a java.net.http.HttpClient set up for one client identity, used for outgoing requests. The
 * TLS context uses the given key and chain, if any, as the client certificate and the given trust
 * manager to check servers. TLS protocols and the HTTP version come from the settings, the connect
 * timeout is fixed at 60 seconds, redirects are never followed, and the client is wrapped in
 * ProxyFailoverHttpClient with the same proxy selector. The last-use time is kept in an
 * AtomicReference, so threads can update and read it safely.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.messenger.transport.ssl.SSLKeyManager;

import java.net.http.HttpClient;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class XpHttpClient {

	private static final Logger LOG = LogManager.getLogger("Messenger.XpHttpClient");

	private final HttpClient httpClient;
	/**
	 * Starts at the moment the client is created, so a client that has never been used counts as
	 * used at construction.
	 */
	private final AtomicReference<OffsetDateTime> lastUseTime = new AtomicReference<>(OffsetDateTime.now(ZoneOffset.UTC));

	private final X509TrustManager serverCertificateTrustManager;

	XpHttpClient(final HttpProxySelector httpProxySelector,
				 final PrivateKey key, final X509Certificate[] certificateChain, final Executor executor,
				 final X509TrustManager serverCertificateTrustManager,
				 final HttpClientSettings settings) {
		// Must be assigned before getSSLContext is called below, because that method reads this
		// field.
		this.serverCertificateTrustManager = serverCertificateTrustManager;
		try {
			SSLParameters sslParameters = new SSLParameters();
			sslParameters.setProtocols(settings.tlsProtocols());
			HttpClient.Builder httpClientBuilder = HttpClient.newBuilder()
					.sslContext(getSSLContext(certificateChain, key))
					.sslParameters(sslParameters)
					.version(settings.preferredHttpVersion())
					.connectTimeout(Duration.ofSeconds(60))
					.executor(executor)
					.proxy(httpProxySelector)
					.followRedirects(HttpClient.Redirect.NEVER);
			HttpClient delegate = httpClientBuilder.build();
			// wrap http client with proxy failover handling
			this.httpClient = new ProxyFailoverHttpClient(delegate, httpProxySelector);
		} catch (Exception e) {
			// Any checked failure during TLS setup comes out of the constructor as an unchecked
			// RuntimeException. For example, NoSuchProviderException is thrown when no provider
			// named BCJSSE is registered.
			throw new RuntimeException (e);
		}
	}

	public void shutdown() {
		httpClient.close();
	}

	private SSLContext getSSLContext(final X509Certificate[] certificateChain, final PrivateKey key) throws NoSuchAlgorithmException, KeyManagementException, NoSuchProviderException {
		KeyManager[] keyManagers;
		// A client certificate is offered only when the key and a non-empty chain are both given.
		// Otherwise the key manager array is empty and no client certificate is sent; the
		// factory's trust-all method passes null for both.
		if (key != null && certificateChain != null && certificateChain.length > 0) {
			keyManagers = new SSLKeyManager[]{new SSLKeyManager(certificateChain, key)};
		} else {
			keyManagers = new SSLKeyManager[]{};
		}

		SSLContext sslContext = SSLContext.getInstance("TLS", "BCJSSE");
		// Uses the single trust manager passed in to decide whether a server certificate is
		// accepted; the null SecureRandom selects the default source of randomness.
		sslContext.init(keyManagers, new TrustManager[]{ serverCertificateTrustManager }, null);

		return sslContext;
	}

	public HttpClient getHttpClient() {
		return httpClient;
	}

	/**
	 * Returns this so a caller can mark the client as used and call getHttpClient in one
	 * expression.
	 */
	public XpHttpClient updateLastUseTime() {
		lastUseTime.set( OffsetDateTime.now(ZoneOffset.UTC));
		return this;
	}

	public OffsetDateTime getLastUseTime() {
		return lastUseTime.get();
	}
}
