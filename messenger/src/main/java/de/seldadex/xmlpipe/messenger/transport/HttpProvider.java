/*
 * Sends messages and fetches data over HTTP(S) with a java.net.http client that the injected
 * client manager supplies for the given key and certificate chain. sendMessage reads a serialized
 * header map and hands off to sendData, which POSTs a file and keeps up to 2 MiB of the reply in
 * memory, while getData issues a GET and streams the reply into a file. Both build their request
 * through setHeader and setTimeout, then call sendRequest, which performs the exchange, records
 * metrics, classifies the status and passes the body to a caller-supplied consumer. The config,
 * activation, client manager and metrics service come in through setters and must be set before
 * any send. Failures surface as TransportException with code 25002 for reading the reply, 25003
 * for transmission and 25004 for timeouts.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.callalor.xmlpipe.metrics.MetricsService;
import de.callalor.xmlpipe.metrics.XPMetrics;
import de.callalor.xmlpipe.metrics.XPTimer;
import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.config.IActivationProviderAware;
import de.seldadex.xmlpipe.config.IMessengerConfigAware;
import de.seldadex.xmlpipe.config.MessengerConfig;

import jakarta.xml.bind.JAXBException;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;
import java.util.function.Consumer;

import javax.net.ssl.SSLException;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class HttpProvider extends BaseTransportProvider
		implements IMessengerConfigAware, IActivationProviderAware, IXpHttpClientManagerAware, IMetricsServiceAware {

	/**
	 * Cap on reply bytes kept in memory: 2 * 1024 * 1024 = 2097152. It applies to sendData bodies
	 * and to every non-2xx body, but not to the file written by getData.
	 */
	private static final int MAX_RESPONSE_SIZE = 2 * 1024 * 1024;
	private static final String CONTENT_LENGTH = "Content-Length";
	private static final String HTTP_SERVER = "Server";
	private static final String HEADER_TAB = "\t";
	private static final String HEADER_CR = "\r";
	private static final String HEADER_LF = "\n";
	private static final String HTTPS = "HTTPS";
	private static final String HTTP = "HTTP";
	private static final String[] NAMES = { HTTP, HTTPS };
	private static final Logger LOG = LogManager.getLogger("Messenger.HttpProvider");

	private MessengerConfig _messengerConfig;
	private MessengerActivation messengerActivation;
	private XpHttpClientManager xpHttpClientManager;
	private MetricsService metricsService;

	@Override
	public void shutdown() {
		// Do nothing.
	}

	/**
	 * Exception mapping: TransportException and InterruptedException pass through unchanged. Any
	 * IOException is logged by message only, and anything else with its stack trace; both become
	 * code 25003.
	 */
	@Override
	public ProviderResponse sendMessage(File messageFile, File messageHeaderFile, URI uri,
										X509Certificate[] certificateChain, PrivateKey key, String user, String password,
										int retryInterval) throws TransportException, InterruptedException {
		try {
			// The plain Exception thrown here is caught below, so a missing file also ends as code
			// 25003, with the exception's toString in the message.
			if (!messageHeaderFile.exists() || !messageFile.exists()) {
				throw new Exception("Packaged message data is missing. Transmission aborted.");
			}

			HashMap<String, String> outHeader;
			// The header file must hold a Java-serialized HashMap of header names to values; any
			// other object fails the cast and is reported as 25003.
			try (ObjectInputStream ois = new ObjectInputStream(new BufferedInputStream(Files.newInputStream(messageHeaderFile.toPath())))) {
				outHeader = (HashMap<String, String>) ois.readObject();
			}

			// This entry is dropped so it is never sent as a request header.
			outHeader.remove("X-allow-header-in-payload");

			// The content type is null, so the request uses text/plain unless the header map
			// carries its own Content-Type, which setHeader applies afterwards.
			return sendData(messageFile, messageFile.length(), null,
					outHeader, uri, certificateChain, key, user, password, retryInterval);

		} catch (TransportException e) {
			throw e;
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception ex) {
			if (ex instanceof IOException) {
				LOG.error("Error: {}", ex.toString());
				throw new TransportException(25003, " HTTP(S) transmission failed: " + ex.getMessage());
			} else {
				LOG.error("Error: ", ex);
				throw new TransportException(25003, " HTTP(S) transmission failed: " + ex);
			}
		}
	}

	public ProviderResponse getData(File dataFile, HashMap<String, String> httpHeader, URI uri,
									X509Certificate[] certificateChain, PrivateKey key, String user,
									String password, int retryInterval) throws TransportException, InterruptedException {

		HttpRequest.Builder requestBuilder = HttpRequest.newBuilder(uri);

		setHeader(httpHeader, requestBuilder, user, password);

		setTimeout(retryInterval, requestBuilder);
		HttpRequest httpRequest = requestBuilder.GET().build();
		// The reply is written to dataFile through Files.newOutputStream, which creates or
		// truncates it. On a non-2xx status the file receives the error body, limited to
		// MAX_RESPONSE_SIZE.
		ProviderResponse providerResponse = sendRequest(okBodyInputStream -> {
			try (OutputStream fileOutputStream = new BufferedOutputStream(Files.newOutputStream(dataFile.toPath()))) {
				okBodyInputStream.transferTo(fileOutputStream);
			} catch (IOException e) {
				// Wrapping the IOException lets it leave the Consumer; sendRequest catches it and
				// reports code 25002.
				throw new RuntimeException(e);
			}
		}, httpRequest, uri, certificateChain, key);
		return providerResponse;
	}

	@Override
	public ProviderResponse sendData(File contentFile, long contentLength, String contentType,
									 HashMap<String, String> httpHeader, URI uri,
									 X509Certificate[] certificateChain, PrivateKey key,
									 String user, String password,
									 int retryInterval) throws TransportException, InterruptedException {

		HttpRequest.Builder requestBuilder = HttpRequest.newBuilder(uri);
		// text/plain unless the caller or the message headers name a content type
		requestBuilder.setHeader("Content-Type", contentType != null ? contentType : "text/plain");

		setHeader(httpHeader, requestBuilder, user, password);

		setTimeout(retryInterval, requestBuilder);

		HttpRequest httpRequest;
		try {
			// BodyPublishers.ofFile checks that the file exists here, so a file removed after
			// sendMessage's check still fails before any network call.
			httpRequest = requestBuilder.POST(HttpRequest.BodyPublishers.ofFile(contentFile.toPath())).build();
		} catch (FileNotFoundException e) {
			LOG.error("HTTP(S) transmission failed: Packaged message data is missing. Transmission aborted.");
			throw new TransportException(25003,
					" HTTP(S) transmission failed: Packaged message data is missing. Transmission aborted.");
		}

		ByteArrayOutputStream okBodyContent = new ByteArrayOutputStream();
		ProviderResponse providerResponse = sendRequest((bodyInputStream -> {
			try {
				// Only the first MAX_RESPONSE_SIZE bytes of a successful reply are kept, and
				// anything longer is silently truncated. Error bodies reach this consumer already
				// limited.
				okBodyContent.writeBytes(bodyInputStream.readNBytes(MAX_RESPONSE_SIZE));
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}), httpRequest, uri, certificateChain, key);
		providerResponse.setResponseMessage(okBodyContent.toByteArray());

		return providerResponse;
	}

	/**
	 * Converts the retry interval from seconds into a per-request timeout, with a minimum of 1000
	 * ms: 30 gives 30000 ms, while 0 or a negative value gives 1000 ms.
	 */
	private void setTimeout(int retryInterval, HttpRequest.Builder requestBuilder) {
		long abortTimeout = retryInterval * 1000L;
		if (abortTimeout < 1L) {
			// at least 1 second
			abortTimeout = 1000L;
		}

		LOG.debug("http timeout set to {} seconds", abortTimeout / 1000);

		requestBuilder.timeout(Duration.ofMillis(abortTimeout));
	}

	/**
	 * The request meter is marked for every call. The failed meter is marked only when no response
	 * arrived, because once a status is in, recordResponseStatus has already counted the exchange.
	 */
	private ProviderResponse sendRequest(Consumer<InputStream> bodyInputStreamConsumer, HttpRequest httpRequest, URI uri,
										 X509Certificate[] certificateChain, PrivateKey key) throws TransportException, InterruptedException {

		ProviderResponse providerResponse = new ProviderResponse(uri.getScheme());

		metricsService.getMeter(XPMetrics.HTTP_OUTBOUND_REQUESTS).mark();

		boolean responseReceived = false;

		try {
			HttpClient httpClient = xpHttpClientManager.getHttpClient(key, certificateChain);
			HttpResponse<InputStream> httpResponse;

			// log response timings
			try (XPTimer.Context timerContext = metricsService.getTimer(XPMetrics.HTTP_OUTBOUND_TIME).time()) {
				// The timer context closes when send returns, so the recorded time covers the wait
				// for the status and headers, not the reading of the body.
				httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofInputStream());
			}

			responseReceived = true;

			int responseCode = httpResponse.statusCode();

			recordResponseStatus(responseCode);

			try (InputStream bodyInputStream = httpResponse.body()) {

				// Any status outside 200–299 counts as a failure, and 401, 403 and 407 also mark
				// an authorization failure. For example, 302 is a plain failure and 403 sets both
				// flags.
				boolean isFailure = (responseCode / 100 != 2);
				if (isFailure && (responseCode == 401 || responseCode == 403 || responseCode == 407)) {
					providerResponse.setAuthorizationFailed(true);
				}
				providerResponse.setFailed(isFailure);

				HashMap<String, String> responseHeaderMap = readResponseHeaders(httpResponse.headers());
				providerResponse.setMimeHeaders(responseHeaderMap);

				if (isFailure) {
					byte[] body = readBody(bodyInputStream, true);
					String bodyAsText = new String(body, StandardCharsets.UTF_8);
					// The status code is stored in the header map as text, for example "503".
					responseHeaderMap.put("X-reply-text", String.valueOf(responseCode));
					LOG.debug("http error status: {}", responseCode);
					LOG.debug("http error response: {}", bodyAsText);
					// The error body has already been read with the size limit, so it is replayed
					// to the consumer from memory through the same InputStream interface.
					bodyInputStreamConsumer.accept(new ByteArrayInputStream(body));
				} else {
					bodyInputStreamConsumer.accept(bodyInputStream);
				}
			} catch (Exception ex) {
				LOG.error("Error: ", ex);
				TransportException readException = new TransportException(25002, "Unable to read response: " + ex.getMessage());
				readException.initCause(ex);
				throw readException;
			}

		} catch (HttpTimeoutException timeoutException) {
			metricsService.getMeter(XPMetrics.HTTP_OUTBOUND_FAILED).mark();

			LOG.error("No response for HTTP transmission within retry interval");
			throw new TransportException(25004, "No response within retry interval.");

		} catch (InterruptedException e) {
			metricsService.getMeter(XPMetrics.HTTP_OUTBOUND_FAILED).mark();

			throw e;

		} catch (SSLException e) {
			metricsService.getMeter(XPMetrics.HTTP_OUTBOUND_FAILED).mark();

			// find the root cause; the exception itself if it has none
			Throwable cause;
			// Walks getCause until it reaches a Throwable with no cause, and that innermost
			// exception is what the message reports.
			for (cause = e; cause.getCause() != null; cause = cause.getCause())
				;
			TransportException transportException = new TransportException(25003,
					" HTTP(S) transmission failed: " + cause);
			transportException.initCause(e.getCause());
			throw transportException;

		} catch (TransportException e) {
			if (!responseReceived) {
				metricsService.getMeter(XPMetrics.HTTP_OUTBOUND_FAILED).mark();
			}

			throw e;

		} catch (Exception e) {
			if (!responseReceived) {
				metricsService.getMeter(XPMetrics.HTTP_OUTBOUND_FAILED).mark();
			}

			TransportException transportException = new TransportException(25003,
					" HTTP(S) transmission failed: " + e);
			transportException.initCause(e.getCause());
			throw transportException;
		}

		return providerResponse;
	}

	/**
	 * Buckets the status by its hundreds digit, so 503 counts as a server error and 404 as a
	 * client error; 1xx and 3xx fall into the other bucket.
	 */
	private void recordResponseStatus(int responseCode) {
		XPMetrics metric;
		switch (responseCode / 100) {
			case 5:
				metric = XPMetrics.HTTP_OUTBOUND_RESPONSES_SERVER_ERROR;
				break;

			case 4:
				metric = XPMetrics.HTTP_OUTBOUND_RESPONSES_CLIENT_ERROR;
				break;

			case 2:
				metric = XPMetrics.HTTP_OUTBOUND_RESPONSES_SUCCESSFUL;
				break;

			default:
				metric = XPMetrics.HTTP_OUTBOUND_RESPONSES_OTHER;
				break;
		}

		metricsService.getMeter(metric).mark();
	}

	/**
	 * Later setHeader calls replace earlier ones, so entries in httpHeader override the
	 * User-Agent, Authorization and Content-Type set before this loop runs.
	 */
	void setHeader(HashMap<String, String> httpHeader, HttpRequest.Builder requestBuilder,
				   String user, String password) {
		requestBuilder.setHeader("User-Agent", UserAgent.of(messengerActivation));

		if (user != null && password != null) {
			// Standard Basic scheme: user "a" with password "b" sends the Base64 encoding of the
			// UTF-8 bytes of "a:b".
			requestBuilder.setHeader("Authorization",
					"Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
		}

		try {
			if (_messengerConfig.getProxyUser() != null && _messengerConfig.getProxyPassword() != null) {
				requestBuilder.setHeader("Proxy-Authorization",
						"Basic " + Base64.getEncoder().encodeToString((this.getProxyDomain() + _messengerConfig.getProxyUser() + ":" +
								_messengerConfig.getProxyPassword()).getBytes(StandardCharsets.UTF_8)));
			}
		} catch (JAXBException e) {
			// A config read failure here only skips the proxy header and does not stop the
			// request.
			LOG.warn("Could not read proxy credentials, so it will be ignored: {}", e);
		}

		boolean useHttpMultiLine;
		try {
			useHttpMultiLine = _messengerConfig.isHttpMultiLineUse();
		} catch (JAXBException e) {
			LOG.warn("Could not get value for HttpMultiLineUse.", e);
			useHttpMultiLine = false;
		}

		if (httpHeader != null) {
			for (String headerName : httpHeader.keySet()) {
				// Content-Length is never copied, because the HTTP client sets it from the body
				// publisher.
				if (CONTENT_LENGTH.equalsIgnoreCase(headerName)) {
					continue;
				}

				String headerValue = httpHeader.get(headerName);
				// With multi-line headers disabled, every CR, LF and tab is removed from the
				// value, so "a\r\n\tb" becomes "ab". If the setting cannot be read, it is treated
				// as disabled.
				if (!useHttpMultiLine) {
					StringBuilder header = new StringBuilder(headerValue);
					int index = -1;
					while ((index = header.indexOf(HEADER_CR)) != -1) {
						header.deleteCharAt(index);
					}
					while ((index = header.indexOf(HEADER_LF)) != -1) {
						header.deleteCharAt(index);
					}
					while ((index = header.indexOf(HEADER_TAB)) != -1) {
						header.deleteCharAt(index);
					}
					headerValue = header.toString();
				}

				requestBuilder.setHeader(headerName, headerValue);
			}
		}
	}

	/**
	 * A null stream yields an empty array. With the limit on, reading stops after
	 * MAX_RESPONSE_SIZE bytes and leaves the rest unread.
	 */
	private byte[] readBody(InputStream bodyInputStream, boolean withLimit) throws IOException {
		if (withLimit) {
			return bodyInputStream == null ? new byte[0] : bodyInputStream.readNBytes(MAX_RESPONSE_SIZE);
		} else {
			return bodyInputStream == null ? new byte[0] : bodyInputStream.readAllBytes();
		}
	}

	/**
	 * Keeps only the first value of each header and drops names that begin with ":", such as
	 * HTTP/2 pseudo-headers. The Server and Content-Length lookups are exact-key and only feed
	 * debug logging.
	 */
	private HashMap<String, String> readResponseHeaders(HttpHeaders headers) {
		HashMap<String, String> responseHeaderMap = new HashMap<>();

		headers.map().forEach((key, values) -> {
			LOG.debug("Received HTTP header: '{}: {}'", key, values.get(0));
			if (!key.startsWith(":")) {
				responseHeaderMap.put(key, values.get(0));
			}
		});

		String serverType = responseHeaderMap.get(HTTP_SERVER);
		if (serverType != null) {
			LOG.debug("Destination Server Type: {}", serverType);
		}

		String length = responseHeaderMap.get(CONTENT_LENGTH);
		if (length != null) {
			LOG.debug("expected length of response: {}", length);
		}

		return responseHeaderMap;
	}

	/**
	 * Returns the configured domain followed by a backslash, ready to prefix the proxy user. It
	 * returns an empty string when the domain is blank or cannot be read.
	 */
	private String getProxyDomain() {
		try {
			if (StringUtils.isNotBlank(_messengerConfig.getProxyDomain())) {
				return _messengerConfig.getProxyDomain() + '\\';
			}
		} catch (JAXBException e) {
			LOG.debug(e.getMessage(), e.getCause());
		}

		return "";
	}


	@Override
	public String getDefaultTransferEncoding() {

		return "binary";
	}

	@Override
	public boolean canHandleUri(String uri) {
		if (uri != null) {
			String lower = uri.toLowerCase();
			return (lower.startsWith("http:")
					|| lower.startsWith("https:"));
		} else {
			return false;
		}
	}

	/**
	 * The reply comes back within the same sendMessage or sendData call as a ProviderResponse.
	 */
	@Override
	public boolean isUsingSynchronousProtocol() {
		return true;
	}

	@Override
	public String[] getTransportNames() {
		// Returns the same static array on every call, so its contents are shared by all callers.
		return NAMES;
	}

	/**
	 * The config is read on every setHeader call without a null check, so it must be set before
	 * any request is built.
	 */
	@Override
	public void setMessengerConfig(MessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}

	@Override
	public void setActivationProvider(MessengerActivation activationProvider) {
		this.messengerActivation = activationProvider;
	}

	/**
	 * sendRequest asks this manager for a client on every call, passing the key and certificate
	 * chain for TLS client authentication.
	 */
	@Override
	public void setXpHttpClientManager(XpHttpClientManager xpHttpClientManager) {
		this.xpHttpClientManager = xpHttpClientManager;
	}

	/**
	 * Every send marks meters on this service without a null check, so it must be set before the
	 * first request.
	 */
	@Override
	public void setMetricsService(final MetricsService metricsService) {
		this.metricsService = metricsService;
	}
}
