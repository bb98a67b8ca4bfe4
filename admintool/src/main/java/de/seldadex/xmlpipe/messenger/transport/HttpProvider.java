/*
 * Sends and fetches messages over HTTP and HTTPS through one shared Jetty HttpClient. sendMessage
 * loads a serialized header map and a body file and passes them to sendData, which POSTs them,
 * while getData issues a GET and streams a successful body into a file. Both build their request
 * through initHostConfiguration, setHttpCredentials and initHttpMethod, then wait up to the retry
 * interval. The client, SSL context factory and pool factory are created lazily and shared, so
 * keystoreBean and _messengerConfig must be injected before the first request. Proxy settings are
 * applied when the client starts and again on a configuration reload.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.IMessengerConfigAware;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.messenger.database.tables.IKeystoreBeanAware;
import de.seldadex.xmlpipe.util.IOUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.xml.bind.JAXBException;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.HttpProxy;
import org.eclipse.jetty.client.Origin;
import org.eclipse.jetty.client.ProxyConfiguration;
import org.eclipse.jetty.client.api.Authentication;
import org.eclipse.jetty.client.api.AuthenticationStore;
import org.eclipse.jetty.client.api.ContentResponse;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.api.Response;
import org.eclipse.jetty.client.util.BasicAuthentication;
import org.eclipse.jetty.client.util.InputStreamContentProvider;
import org.eclipse.jetty.http.HttpCompliance;
import org.eclipse.jetty.http.HttpHeader;
import org.eclipse.jetty.http.HttpMethod;
import org.eclipse.jetty.http.HttpStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the HTTP transport provider based on the open-source/library jetty.
 */

public class HttpProvider extends BaseTransportProvider implements IMessengerConfigAware, IKeystoreBeanAware {

	/**
	 * Connect timeout in milliseconds (60 s) applied when getHttpClient builds a new client.
	 */
	private static final int DEFAULT_CONNECTION_TIMEOUT = 60000;
	/**
	 * Idle timeout in milliseconds (360 s, six minutes) after which pooled connections may be
	 * dropped.
	 */
	private static final int DEFAULT_IDLE_CONNECTION_TIMEOUT = 360000;
	/**
	 * Upper bound of 2,097,152 bytes (2 MiB), used both for the listener's buffer and for the copy
	 * loops that collect a reply body.
	 */
	private static final int MAX_RESPONSE_SIZE = 2 * 1024 * 1024;
	/**
	 * Header names are looked up by exact spelling in a HashMap, so these debug lookups are
	 * case-sensitive.
	 */
	private static final String CONTENT_LENGTH = "Content-Length";
	private static final String HTTP_SERVER = "Server";
	private static final String HEADER_TAB = "\t";
	private static final String HEADER_CR = "\r";
	private static final String HEADER_LF = "\n";

	// Keystore bean supplying the keystore for the SSL context factory
	private IKeystoreBean keystoreBean;

	/**
	 * Created lazily by getHttpClient and recreated there whenever it is null or stopped, for
	 * example after shutdown.
	 */
	private HttpClient _httpClient;
	/**
	 * Built once from keystoreBean and _messengerConfig and kept across client recreations, so
	 * registered endpoint keys survive a restart of the client.
	 */
	private HttpSslContextFactory _sslContextFactory;
	private HttpConnectionPoolFactory _connectionPoolFactory;
	private IMessengerConfig _messengerConfig;
	private static final String HTTPS = "HTTPS";
	private static final String HTTP = "HTTP";
	/**
	 * Returned as is by getTransportNames.
	 */
	private static final String[] NAMES = new String[] { HTTP, HTTPS };
	private static final Logger LOG = LoggerFactory.getLogger("Messenger.HttpProvider");


	/**
	 * Releases the resources used by the HTTP client.
	 */
	@Override
	public void shutdown() {
		// Stopping leaves the field set, but getHttpClient sees isStopped and builds a fresh
		// client on the next request.
		try {
			if (_httpClient != null) {
				_httpClient.stop();
			}
		} catch (Exception e) {
			LOG.error("Failed to stop HTTP client", e);
		}
	}

	/**
	 * The header file holds a Java-serialized map whose element types cannot be checked at
	 * runtime, hence the unchecked cast below.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public ProviderResponse sendMessage(File messageFile, File messageHeaderFile, URI uri,
			X509Certificate[] certificateChain,
			PrivateKey key, String user, String password, int retryInterval)
					throws TransportException {

		BufferedInputStream inputStream = null;
		try {
			HashMap<String, String> outHeader = null;

			// Open the necessary files
			if (!messageHeaderFile.exists() || !messageFile.exists()) {
				// Plain Exception is caught below and rethrown as TransportException 25003 with
				// this message.
				throw new Exception("Packaged message data is missing. Transmission aborted.");
			}
			try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(messageHeaderFile))) {
				outHeader = (HashMap<String, String>) ois.readObject();  // read in header
			}

			// This key is dropped from the outgoing headers before sending, so it never reaches
			// the remote side.
			outHeader.remove("X-allow-header-in-payload");
			inputStream = new BufferedInputStream(new FileInputStream(messageFile));  // read in body

			// sendData blocks until the reply arrives or the timeout passes, so the body stream
			// stays open for the whole transfer and is closed only in the finally block.
			return sendData(inputStream, messageFile.length(), null, outHeader, uri, certificateChain, key, user,
					password, retryInterval);
		} catch (TransportException e) {
			// Passed through unchanged so that codes chosen by sendData (25001, 25002, 25004) are
			// not turned into 25003.
			throw e;
		} catch (Exception ex) {
			// IOExceptions are reported by toString, which includes the exception class; other
			// errors log a stack trace and report only their message.
			if (ex instanceof IOException) {
				LOG.error("Error: " + ex.toString());
				throw new TransportException(25003, " HTTP(S) transmission failed: " + ex.toString());
			} else {
				LOG.error("Error: ", ex);
				throw new TransportException(25003, " HTTP(S) transmission failed: " + ex.getMessage());
			}
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (Exception e) {
				}
			}
		}
	}


	/**
	 * Sends content using the POST method.
	 *
	 * @param content            the content to send/put.
	 * @param contentLength      length of the content
	 * @param contentType        type of the content
	 * @param httpHeader         the HTTP header
	 * @param uri                the endpoint to send the content to.
	 * @param certificateChain   certificate chain registered for HTTPS endpoints
	 * @param key                private key registered for HTTPS endpoints
	 * @param user               username to be used in the authentication
	 * @param password           password to  be used in the authentication
	 * @param retryInterval      valid retry interval
	 * @return the provider response
	 * @throws TransportException the transport exception when sending fails
	 */
	@Override
	public ProviderResponse sendData(InputStream content, long contentLength, String contentType, HashMap<String, String> httpHeader,
			URI uri, X509Certificate[] certificateChain, PrivateKey key, String user, String password, int retryInterval)
					throws TransportException {
		// The URI is rebuilt from its ASCII form so non-ASCII characters are percent-encoded
		// before conversion to a URL.
		URI encodedURI;
		URL endPoint;
		try {
			encodedURI = new URI(uri.toASCIIString());
			endPoint = encodedURI.toURL();
		} catch (MalformedURLException | URISyntaxException e) {
			throw new TransportException(25003, " HTTP(S) transmission failed: " + e.toString());
		}

		boolean isFailure = false;
		int responseCode = 0;
		Request request = null;
		final ProviderResponse providerResponse = new ProviderResponse(endPoint.getProtocol());

		try {
			// Order matters: the HTTPS key material must be registered before the request is
			// created, and credentials and headers are applied to that request afterwards.
			request = initHostConfiguration(certificateChain, key, endPoint, providerResponse);

			setHttpCredentials(request, user, password, encodedURI);

			initHttpMethod(httpHeader, request, HttpMethod.POST);

			String requestContentType = contentType;
			if ((contentType == null) && (request.getHeaders().get(HttpHeader.CONTENT_TYPE) == null)) {
				// If content type is not set use "text/plain"
				requestContentType = "text/plain";
			}
			// The body is streamed from the caller's stream; the caller keeps ownership and closes
			// it.
			request.content(new InputStreamContentProvider(content), requestContentType);

			request.getHeaders().remove(HttpHeader.ACCEPT_ENCODING);  // no reply compression allowed

			// Converts the retry interval from seconds to milliseconds, multiplying in long to
			// avoid int overflow; for example 30 becomes 30000, while 0 or a negative value falls
			// back to 1000.
			long abortTimeout = (long) retryInterval * 1000L;
			if (abortTimeout < 1) {
				abortTimeout = 1000;
			}

			LOG.debug("http timeout set to {} seconds", abortTimeout / 1000L);

			// Buffers at most MAX_RESPONSE_SIZE bytes of the reply while the request runs
			// asynchronously; get below turns it into a blocking call.
			CallalorFutureResponseListener listener = new CallalorFutureResponseListener(request, MAX_RESPONSE_SIZE);

			request.send(listener);
			ContentResponse response = listener.get(abortTimeout, TimeUnit.MILLISECONDS);

			responseCode = response.getStatus();

			// Classification by hundreds digit: 503 and 404 mark the reply as failed but keep
			// reading it, 403 and 407 also flag an authorization failure, and anything else
			// outside 2xx, such as a 302 (redirects are not followed), throws 25001 with the body
			// text.
			if ((responseCode / 100) == 5) {
				isFailure = true;
			} else if ((responseCode == HttpStatus.FORBIDDEN_403) || (responseCode == HttpStatus.PROXY_AUTHENTICATION_REQUIRED_407)) {
				isFailure = true; // set message to failed and keep going to show reply header if possible
				providerResponse.setAuthorizationFailed(true);
			} else if ((responseCode / 100) == 4) {
				isFailure = true;
			} else if ((responseCode / 100) != 2) {
				throw new TransportException(25001, new String[]{"" + responseCode, listener.getContentAsString(StandardCharsets.UTF_8)},
						"Bad response: (" + responseCode + " - " + response.getReason() + " - " + listener.getContentAsString(StandardCharsets.UTF_8) + ")");
			}

			// Only replies that reach this point carry a body and headers back to the caller;
			// success and failure share this path.
			if (((responseCode / 100) == 2) || isFailure) {
				try (InputStream in = listener.getContentAsInputStream()) {
					HashMap<String, String> responseHeaderMap = readResponseHeaders(response);

					byte[] responseBytes = null;
					if (in != null) {

						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						int temp = -1;
						int count = 0;
						// Copies one byte at a time and stops at end of stream or after
						// MAX_RESPONSE_SIZE bytes, so a larger body is cut off rather than
						// rejected.
						while (((temp = in.read()) != -1) && (count < MAX_RESPONSE_SIZE)) {
							baos.write(temp);
							count++;
						}
						in.close();
						responseBytes = baos.toByteArray();
					}

					if (isFailure) {
						String replyText = response.getReason();

						try {
							// The reason phrase is URL-decoded and prefixed by the status, for
							// example 404 with "Not%20Found" gives "404 Not Found"; if decoding
							// throws, the raw reason is kept without the status prefix.
							replyText = responseCode + " " + URLDecoder.decode(replyText, "UTF-8");
						} catch (Exception e) {
							// keep the undecoded reason
						}
						// The reply text travels to the caller as a pseudo header in the returned
						// header map.
						responseHeaderMap.put("X-reply-text", replyText);
						LOG.error("http error status: " + replyText);
						LOG.error("http error response: " + response.getContentAsString());
						providerResponse.setFailed(isFailure);
					}

					providerResponse.setResponseMessage(responseBytes);
					providerResponse.setMimeHeaders(responseHeaderMap);


				} catch (Exception ex) {
					LOG.error("Error: ", ex);
					// Any error while reading the reply becomes code 25002, keeping the original
					// exception as cause.
					TransportException readException = new TransportException(25002, "Unable to read response: " + ex.getMessage());
					readException.initCause(ex);
					throw readException;
				}
			}
		} catch (TimeoutException e) {
			// listener.get ran past abortTimeout, which maps to code 25004.
			LOG.error("No response for HTTP transmission within retry interval");
			throw new TransportException(25004, "No response within retry interval.");
		} catch (TransportException e) {
			throw e;
		} catch (ExecutionException exex) {
			// Connection-level failures arrive wrapped in ExecutionException; when a proxy is
			// configured its URI is named in the message, and only the first proxy is consulted.
			String toProxyErrorMessage = "";
			List<ProxyConfiguration.Proxy> proxies = getHttpClient().getProxyConfiguration().getProxies();
			if (!proxies.isEmpty()) {
				ProxyConfiguration.Proxy proxy = proxies.get(0);
				toProxyErrorMessage = "to the proxy (" + proxy.getURI() + ") ";
			}
			LOG.error("HTTP(S) transmission " + toProxyErrorMessage + "failed: " + exex.toString());
			throw new TransportException(25003, " HTTP(S) transmission " + toProxyErrorMessage + "failed: " + exex.getCause().getMessage());
		} catch (Exception ex) {
			LOG.error("Error: ", ex);
			throw new TransportException(25003, " HTTP(S) transmission failed: " + ex.getMessage());
		} finally {
			if (LOG.isDebugEnabled()) {
				// Pool statistics are logged after every request, whether it succeeded or failed.
				LOG.debug("HTTP connections in pool:" + getConnectionPoolFactory().getMaxTotalConnectionCount());
				LOG.debug("HTTP connections free:" + getConnectionPoolFactory().getIdleConnectionCount());
			}
		}
		return providerResponse;
	}

	/**
	 * Receives content using the GET method.
	 *
	 * @param dataFile           the content to receive/get.
	 * @param httpHeader         the HTTP header
	 * @param uri                the endpoint
	 * @param certificateChain   certificate chain registered for HTTPS endpoints
	 * @param key                private key registered for HTTPS endpoints
	 * @param user               username to be used in the authentication
	 * @param password           password to  be used in the authentication
	 * @param retryInterval      valid retry interval
	 * @return the provider response
	 * @throws TransportException the transport exception when sending fails
	 */
	public ProviderResponse getData(File dataFile, HashMap<String, String> httpHeader,
			URI uri, X509Certificate[] certificateChain, PrivateKey key, String user, String password, int retryInterval)
					throws TransportException {
		// Same URI encoding and timeout handling as sendData; the difference is the GET method and
		// where a successful body goes.
		URI encodedURI;
		URL endPoint;
		try {
			encodedURI = new URI(uri.toASCIIString());
			endPoint = encodedURI.toURL();
		} catch (MalformedURLException | URISyntaxException e) {
			throw new TransportException(25003, " HTTP(S) transmission failed: " + e.toString());
		}

		boolean isFailure = false;
		int responseCode = 0;
		Request request = null;
		final ProviderResponse providerResponse = new ProviderResponse(endPoint.getProtocol());

		try {
			request = initHostConfiguration(certificateChain, key, endPoint, providerResponse);

			setHttpCredentials(request, user, password, encodedURI);

			initHttpMethod(httpHeader, request, HttpMethod.GET);

			long abortTimeout = (long) retryInterval * 1000L;
			if (abortTimeout < 1) {
				abortTimeout = 1000;
			}

			LOG.debug("http timeout set to {} seconds", abortTimeout / 1000L);

			CallalorFutureResponseListener listener = new CallalorFutureResponseListener(request, MAX_RESPONSE_SIZE);

			request.send(listener);
			ContentResponse response = listener.get(abortTimeout, TimeUnit.MILLISECONDS);

			responseCode = response.getStatus();

			if ((responseCode / 100) == 5) {
				isFailure = true;
			} else if ((responseCode == HttpStatus.FORBIDDEN_403) || (responseCode == HttpStatus.PROXY_AUTHENTICATION_REQUIRED_407)) {
				isFailure = true; // set message to failed and keep going to show reply header if possible
				providerResponse.setAuthorizationFailed(true);
			} else if ((responseCode / 100) == 4) {
				isFailure = true;
			} else if ((responseCode / 100) != 2) {
				// Unlike sendData, this error carries only the body text in its parameters, not
				// the status code.
				throw new TransportException(25001, new String[]{"" + listener.getContentAsString(StandardCharsets.UTF_8)},
						"Bad response: (" + responseCode + " - " + listener.getContentAsString(StandardCharsets.UTF_8) + ")");
			}

			if (((responseCode / 100) == 2) || isFailure) {
				OutputStream out = null;
				try (InputStream in = listener.getContentAsInputStream()) {
					HashMap<String, String> responseHeaderMap = readResponseHeaders(response);

					byte[] responseBytes = null;
					// Failure bodies are buffered in memory up to MAX_RESPONSE_SIZE; successful
					// bodies are written to dataFile instead, so the response message stays null
					// on success.
					if (isFailure) {
						ByteArrayOutputStream baos = new ByteArrayOutputStream();

						int temp = -1;
						int count = 0;
						while (((temp = in.read()) != -1) && (count < MAX_RESPONSE_SIZE)) {
							baos.write(temp);
							count++;
						}
						responseBytes = baos.toByteArray();
						String replyText = response.getReason();

						try {
							replyText = responseCode + " "+ URLDecoder.decode(replyText, "UTF-8");
						}catch (Exception e) {
							// keep the undecoded reason
						}
						responseHeaderMap.put("X-reply-text", replyText);
						LOG.error("http error status: " + replyText);
						LOG.error("http error response: " + response.getContentAsString());
						providerResponse.setFailed(isFailure);
					} else {
						// dataFile is created or overwritten here, and only after a 2xx reply.
						out = new BufferedOutputStream(new FileOutputStream(dataFile));
						IOUtil.write(in, out);
					}
					providerResponse.setResponseMessage(responseBytes);
					providerResponse.setMimeHeaders(responseHeaderMap);


				} catch (Exception ex) {
					LOG.error("Error: ", ex);
					TransportException readException = new TransportException(25002, "Unable to read response: " + ex.getMessage());
					readException.initCause(ex);
					throw readException;
				} finally {
					// Runs whether or not the copy succeeded, and out is still null on the failure
					// path.
					IOUtil.closeStreamQuietly(out);
				}
			}
		} catch (TimeoutException e) {
			LOG.error("No response for HTTP transmission within retry interval");
			throw new TransportException(25004, "No response within retry interval.");
		} catch (TransportException e) {
			throw e;
		} catch (Exception ex) {
			// Only IOExceptions name the proxy; other exceptions, including ExecutionException,
			// are reported by message alone.
			if (ex instanceof IOException) {
				String toProxyErrorMessage = "";
				List<ProxyConfiguration.Proxy> proxies = getHttpClient().getProxyConfiguration().getProxies();
				if (!proxies.isEmpty()) {
					ProxyConfiguration.Proxy proxy = proxies.get(0);
					toProxyErrorMessage = "to the proxy (" + proxy.getURI() + ") ";
				}
				LOG.error("HTTP(S) transmission " + toProxyErrorMessage + "failed: " + ex.toString());
				throw new TransportException(25003, " HTTP(S) transmission " + toProxyErrorMessage + "failed: " + ex.toString());
			} else {
				LOG.error("Error: " + ex.getMessage());
				throw new TransportException(25003, " HTTP(S) transmission failed: " + ex.getMessage());
			}
		} finally {
			if (LOG.isDebugEnabled()) {
				LOG.debug("HTTP connections in pool:" + getConnectionPoolFactory().getMaxTotalConnectionCount());
				LOG.debug("HTTP connections free:" + getConnectionPoolFactory().getIdleConnectionCount());
			}
		}
		return providerResponse;
	}

	/**
	 * Picks the scheme from the endpoint protocol, ignoring case, and for HTTPS registers the
	 * caller's certificate chain and key for host and port.
	 */
	private Request initHostConfiguration(X509Certificate[] certificateChain, PrivateKey key, URL endPoint,
			ProviderResponse providerResponse) throws URISyntaxException {
		Request request = null;
		int port = endPoint.getPort();
		if (HTTPS.equalsIgnoreCase(endPoint.getProtocol())) {
			// A URL without an explicit port reports -1, so 443 is substituted to match the key
			// the SSL factory registers.
			if (port == -1) {
				port = 443;
			}

			getSslContextFactory().register(endPoint.getHost(), port, certificateChain, key);
			providerResponse.setProtocol(HTTPS);
			request = getHttpClient().newRequest(endPoint.toURI()).scheme(HTTPS);
		} else {
			providerResponse.setProtocol(HTTP);
			request = getHttpClient().newRequest(endPoint.toURI()).scheme(HTTP);
		}
		return request;
	}

	/**
	 * Copies each response header into a map; if a name repeats, the last value wins.
	 */
	private HashMap<String, String> readResponseHeaders(Response response) {
		HashMap<String, String> responseHeaderMap = new HashMap<>();

		response.getHeaders().forEach(header -> responseHeaderMap.put(header.getName(), header.getValue()));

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
	 * Sets the method, disables redirects and sets the agent string before copying caller headers,
	 * so a caller header of the same name is applied afterwards.
	 */
	private void initHttpMethod(HashMap<String, String> httpHeader, Request request, final HttpMethod httpMethod)
			throws JAXBException {
		request.method(httpMethod)
				.followRedirects(false)
				.agent(Constants.getHTTP_XP_NAME());

		if (httpHeader != null) {

			Iterator<String> iter = httpHeader.keySet().iterator();

			while (iter.hasNext()) {
				String headerName = iter.next();
				String headerValue = httpHeader.get(headerName);

				// Unless multi-line headers are allowed by configuration, all CR, LF and TAB
				// characters are removed, so "a\r\n\tb" is sent as "ab".
				if (!_messengerConfig.isHttpMultiLineUse()) {
					StringBuffer header = new StringBuffer(headerValue);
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

				request.header(headerName, headerValue);
			}
		}
	}

	/**
	 * Credentials are applied directly to this request only when both values are non-null, so
	 * Basic authentication is sent up front without waiting for a challenge; empty strings still
	 * count.
	 */
	private void setHttpCredentials(Request request, String user, String password, URI endPoint) {
		if (Objects.nonNull(user) && Objects.nonNull(password)) {
			Authentication.Result authn = new BasicAuthentication.BasicResult(endPoint, user, password);
			authn.apply(request);
		}
	}

	/*
	 * Configures the HTTP client proxy from the messenger configuration
	 */
	private synchronized void setProxy() throws TransportException {

		try {
			// Calling getHttpClient first also ensures _connectionPoolFactory exists before it is
			// used directly below, even when called from a reload event.
			List<ProxyConfiguration.Proxy> proxies = getHttpClient().getProxyConfiguration().getProxies();
			// The list is emptied first, so a blank proxy host in the configuration leaves the
			// client connecting directly.
			proxies.clear();

			_connectionPoolFactory.resetConnections();

			String proxyHost = _messengerConfig.getProxyHost();

			if (proxyHost != null && proxyHost.trim().length() > 0) {
				int proxyPort = _messengerConfig.getProxyPort();

				// The proxy address is always built with the http scheme from the configured host
				// and port.
				String proxyUrlString = "http://" + proxyHost + ":" + proxyPort;
				URL proxyUri = new URL(proxyUrlString);
				Origin.Address proxyAddress = new Origin.Address(proxyHost, proxyPort);

				LOG.info("setting HTTP proxy to {}", proxyUrlString);

				boolean isHTTPS = HTTPS.equalsIgnoreCase(proxyUri.getProtocol());

				HttpProxy proxy = new HttpProxy(proxyAddress, isHTTPS);
				// Configured bypass hosts are added as excluded addresses, so requests to them
				// skip the proxy.
				proxy.getExcludedAddresses().addAll(getProxyBypassSet());
				updateProxyAuthentication(proxyUri);
				proxies.add(proxy);

			}
		} catch (Exception ex) {
			LOG.error("Could not get proxy information from configuration." + ex.toString());
			// Every configuration or URL error is reported as 25003, which getHttpClient in turn
			// wraps in a RuntimeException.
			throw new TransportException(25003, " HTTP(S) transmission failed: " + ex.toString());
		}
	}

	private void updateProxyAuthentication(URL proxyUri) throws JAXBException, GeneralSecurityException, URISyntaxException {

		String proxyUser = _messengerConfig.getProxyUser();

		// A non-empty proxy user installs Basic credentials for the proxy URI; otherwise any
		// stored Basic entry for it is removed, so clearing the user in configuration also clears
		// the credentials.
		if (proxyUser != null && proxyUser.length() > 0) {
			String proxyPassword = _messengerConfig.getProxyPassword();
			LOG.debug("setting proxy server authentication");
			addAuthentication(proxyUri.toURI(), proxyUser, proxyPassword);
		} else {
			removeAuthentication(proxyUri.toURI());
		}

	}

	/**
	 * Returns the set of hosts that do not need to go through the proxy
	 *
	 * @return the set of hosts that do not need to go through the proxy
	 */
	private Set<String> getProxyBypassSet() {
		// TreeSet drops duplicate entries; if the configuration cannot be read, an empty set is
		// returned and the proxy applies to all hosts.
		Set<String> exclusions = new TreeSet<>();
		try {
			List<String> bypassProxyList = _messengerConfig.getProxyBypassList();
			exclusions.addAll(bypassProxyList);
		} catch (JAXBException ex) {
			LOG.error("Could not get proxy bypass information from configuration. Ignoring it. ", ex);
		}
		return exclusions;
	}

	@Override
	public String getDefaultTransferEncoding() {
		return "binary";
	}

	/**
	 * Test if handler can handle requested protocol
	 *
	 * @return True if handler can handle requested protocol
	 */
	@Override
	public boolean canHandleUri(String uri) {
		if (uri != null) {
			String lower = uri.toLowerCase();
			return lower.startsWith("http:") || lower.startsWith("https:");
		}
		return false;
	}

	/**
	 * Test if handler can handle synchronous protocol
	 *
	 * @return True if handler can handle synchronous protocol
	 */
	@Override
	public boolean isUsingSynchronousProtocol() {
		return true;
	}

	/**
	 * Get protocols supported by this handler
	 *
	 * @return Supported protocols
	 */
	@Override
	public String[] getTransportNames() {
		return NAMES;
	}

	@Override
	public void setMessengerConfig(IMessengerConfig messengerConfig) {
		_messengerConfig = messengerConfig;
	}

	@Override
	public void setKeyStoreBean(IKeystoreBean keystoreBean) {
		this.keystoreBean = keystoreBean;
	}

	/**
	 * Delegates to the SSL context factory, creating it first if needed.
	 */
	public void clearSslProtocolManagers() {
		getSslContextFactory().clear();
	}

	/**
	 * The old entry is looked up before the new one is added, so the lookup finds the previous
	 * credentials and not the ones just stored; that old entry is then removed.
	 */
	private void addAuthentication(URI endPoint, String user, String password) {
		AuthenticationStore authenticationStore = getHttpClient().getAuthenticationStore();
		String usedRealm = Authentication.ANY_REALM;

		Authentication authenticationResult = authenticationStore.findAuthentication("Basic", endPoint, usedRealm);

		authenticationStore.addAuthentication(new BasicAuthentication(endPoint, usedRealm, user, password));

		if (authenticationResult != null) {
			authenticationStore.removeAuthentication(authenticationResult);
		}
	}

	private void removeAuthentication(URI endPoint) {
		AuthenticationStore authenticationStore = getHttpClient().getAuthenticationStore();
		String usedRealm = Authentication.ANY_REALM;

		Authentication authenticationResult = authenticationStore.findAuthentication("Basic", endPoint, usedRealm);

		if (authenticationResult != null) {
			authenticationStore.removeAuthentication(authenticationResult);
		}
	}

	/**
	 * Synchronized so concurrent requests share one client; setProxy runs on the same thread after
	 * start, and its nested call returns the client already started here.
	 */
	private synchronized HttpClient getHttpClient() {
		if ((_httpClient == null) || _httpClient.isStopped()) {
			_httpClient = new HttpClient(getSslContextFactory());
			_httpClient.setHttpCompliance(HttpCompliance.RFC2616);

			// At most 100 connections per destination.
			_httpClient.setMaxConnectionsPerDestination(100);

			_httpClient.setConnectTimeout(DEFAULT_CONNECTION_TIMEOUT);
			_httpClient.setIdleTimeout(DEFAULT_IDLE_CONNECTION_TIMEOUT);

			_httpClient.setRemoveIdleDestinations(true);
			_httpClient.getTransport().setConnectionPoolFactory(getConnectionPoolFactory());
			try {
				_httpClient.start();
				setProxy();
			} catch (Exception e) {
				// Start or proxy errors surface as an unchecked exception, which the send methods
				// map to code 25003.
				throw new RuntimeException("Failed to start HTTP client", e);
			}
		}
		return _httpClient;
	}

	/**
	 * Not synchronized; it needs keystoreBean and _messengerConfig to be set, otherwise the first
	 * call fails.
	 */
	private HttpSslContextFactory getSslContextFactory() {
		if (_sslContextFactory == null) {
			_sslContextFactory = new HttpSslContextFactory(keystoreBean.getKeystore(), _messengerConfig);
		}
		return _sslContextFactory;
	}

	private HttpConnectionPoolFactory getConnectionPoolFactory() {
		if (_connectionPoolFactory == null) {
			_connectionPoolFactory = new HttpConnectionPoolFactory(100, 1000);
		}
		return _connectionPoolFactory;
	}

	@Override
	public void onApplicationEvent(ReloadConfiguration event) {
		// Only messenger configuration changes rebuild the proxy; errors are logged, and the
		// previous client keeps running with the cleared or partly updated list.
		if (event.isMessengerConfigChanged()) {
			try {
				setProxy();
			} catch (TransportException e) {
				LOG.error("could not update proxy settings. " + e.toString());
			}
		}
	}
}
