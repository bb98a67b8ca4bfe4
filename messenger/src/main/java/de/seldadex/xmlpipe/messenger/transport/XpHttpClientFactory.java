/*
 * Creates XpHttpClient instances that share one proxy selector, executor and server trust manager
 * and differ only in the client key, certificate chain and settings. getSettings takes a snapshot
 * of four configuration flags into a HttpClientSettings value, which the caller then passes to the
 * create methods.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.security.ServerCertificateTrustManager;

import jakarta.xml.bind.JAXBException;

import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.concurrent.Executor;

/**
 * Factory of sending HTTP clients for different client certificates.
 */
public class XpHttpClientFactory {
	private final HttpProxySelector httpProxySelector;
	private final Executor executor;
	private final ServerCertificateTrustManager serverCertificateTrustManager;
	private final MessengerConfig messengerConfig;

	public XpHttpClientFactory(final HttpProxySelector httpProxySelector, final Executor executor,
							   final ServerCertificateTrustManager serverCertificateTrustManager,
							   final MessengerConfig messengerConfig) {

		this.httpProxySelector = httpProxySelector;
		this.executor = executor;
		this.serverCertificateTrustManager = serverCertificateTrustManager;
		this.messengerConfig = messengerConfig;
	}

	/**
	 * Obtains the most recent global settings that should be applied to HTTP client instances.
	 * @return The most recent global settings
	 */
	public HttpClientSettings getSettings() {
		// Locks on the configuration object, so the four flags are read as one snapshot with
		// respect to any other code that locks the same object.
		synchronized ( messengerConfig ) {
			try {
				return new HttpClientSettings(
						messengerConfig.isTls12Enabled(),
						messengerConfig.isTls13Enabled(),
						messengerConfig.isHttp20Enabled(),
						messengerConfig.isSSLCertificateCheck()
				);
			} catch (JAXBException e) {
				// A JAXBException raised while reading the configuration becomes an unchecked
				// IllegalStateException.
				throw new IllegalStateException("Cannot read SSL certificate checking configuration", e);
			}
		}
	}

	XpHttpClient createXpHttpClient(final PrivateKey key, final X509Certificate[] certificateChain,
									final HttpClientSettings settings) {
		return new XpHttpClient(httpProxySelector, key, certificateChain, executor, serverCertificateTrustManager, settings);
	}

	/**
	 * Passes a null key and chain, so the client sends no client certificate. Server certificates
	 * are still checked by the shared trust manager.
	 */
	XpHttpClient createXpTrustAllHttpClient(final HttpClientSettings settings) {
		return createXpHttpClient(null, null, settings);
	}
}
