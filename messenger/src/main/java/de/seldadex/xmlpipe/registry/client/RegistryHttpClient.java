package de.seldadex.xmlpipe.registry.client;

import de.seldadex.xmlpipe.activation.MessengerActivation;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.transport.UserAgent;
import de.seldadex.xmlpipe.messenger.transport.XpHttpClientManager;
import de.seldadex.xmlpipe.registry.RegistryException;

import jakarta.xml.bind.JAXBException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.http.HttpClient;
import java.net.http.HttpHeaders;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Adds the User-Agent and credential headers, sends the request and sorts the status into success,
 * authorization failure or failure on a WebDAVResponse.
 */
public class RegistryHttpClient {

  /**
   * The logger instance debugging and logging messages for the {@code RegistryHttpClient}.
   * The Logger is configured to provide detailed insights into the sending of requests. It is intended to aid in
   * troubleshooting and monitoring.
   */
  private static final Logger _log = LogManager.getLogger("Messenger.RegistryHttpClient");

  /**
   * The User-Agent header.
   */
  private static final String USER_AGENT = "User-Agent";

  /**
   * Default connection timeout in milliseconds.
   */
  private static final int DEFAULT_CONNECTION_TIMEOUT = 5000;

  /**
   * Maximum number of response bytes read into memory.
   */
  private static final int MAX_RESPONSE_SIZE = 1_000_000;

  /**
   * Handles and manages the application's settings and configurations.
   * This instance provides access to various configuration information
   * used throughout the application.
   */
  private final MessengerConfig _messengerConfig;

  /**
   * The HTTP client manager used for creating the HTTP clients that send the registry requests.
   */
  private final XpHttpClientManager xpHttpClientManager;

  /**
   * Activation details of the messenger, used to build the User-Agent header.
   */
  private final MessengerActivation messengerActivation;

  /**
   * Creates a WebDAVclient.
   *
   * @param messengerConfig     configuration parameter
   * @param xpHttpClientManager for the configuration of http client
   * @param messengerActivation messenger configuration parameters
   */
  public RegistryHttpClient(final MessengerConfig messengerConfig,
          final XpHttpClientManager xpHttpClientManager,
          final MessengerActivation messengerActivation) {
    _messengerConfig = messengerConfig;
    this.xpHttpClientManager = xpHttpClientManager;
    this.messengerActivation = messengerActivation;
  }

  /**
   * Retrieves the registry URL.
   * This method attempts to fetch the registry URL from the {@code MessengerConfig}.
   * If the registry URL is not set, not provided, or improperly formatted, a {@code RegistryException} is thrown.
   * If the configuration cannot be read, a {@code RegistryException} is thrown as well.
   *
   * @return The registry URL fetched from the {@code MessengerConfig}.
   * @throws RegistryException If fetching the registry URL fails or if the URL is not set, not provided, or incorrect.
   */
  public URL getRegistryURL() throws RegistryException {
    try {
      // Fetch the URL from the MessengerConfig.
      if (StringUtils.isBlank(_messengerConfig.getRegistryURL())) {
        // Code 33001 marks a missing or malformed setting, and -1 marks a configuration that could
        // not be read.
        throw new RegistryException(33001, "Registry URL is not set.");
      }
      try {
        return new URL(_messengerConfig.getRegistryURL());
      } catch (MalformedURLException e) {
        throw new RegistryException(33001, "Registry URL is not correct.", e);
      }
    } catch (JAXBException e) {
      throw new RegistryException(-1, "Could not read registry settings.", e);
    }

  }

  /**
   * Retrieves the registry username.
   *
   * @return Registry username.
   * @throws RegistryException If the username is not set.
   */
  private String getRegistryUsername() throws RegistryException {
    try {
      String user = _messengerConfig.getRegistryUsername();
      if (StringUtils.isBlank(user)) {
        throw new RegistryException(33001, "Registry username is not set.");
      }
      return user;
    } catch (JAXBException e) {
      throw new RegistryException(-1, "Could not read registry settings.", e);
    }
  }

  /**
   * Retrieves the password for the registry.
   * This method attempts to fetch the registry password from the {@code MessengerConfig}.
   * If the password is not set, not provided, or is a blank string, a {@code RegistryException} is thrown.
   * If the configuration cannot be read, a {@code RegistryException} is thrown as well.
   *
   * @return The registry password fetched from the {@code MessengerConfig}.
   * @throws RegistryException If fetching the registry password fails or if the password is not set.
   */
  private String getRegistryPassword() throws RegistryException {
    try {
      String password = _messengerConfig.getRegistryPassword();
      if (StringUtils.isBlank(password)) {
        throw new RegistryException(33001, "Registry password is not set.");
      }
      return password;
    } catch (JAXBException e) {
      throw new RegistryException(-1, "Could not read registry settings.", e);
    }
  }

  /**
   * Checks that the registry URL, username and password are configured.
   *
   * @throws RegistryException If a setting is missing, incorrect or cannot be read.
   */
  public void checkRegistrySettings() throws RegistryException {
    // Checks in this order and stops at the first missing setting, so a blank URL is reported even
    // when the credentials are blank too.
    getRegistryURL();
    getRegistryUsername();
    getRegistryPassword();
  }

  /**
   * Provides the appropriate domain prefix for proxy authentication based on the current configuration.
   * If a proxy domain is configured, the method returns the domain name along with a backslash separator.
   * If not, an empty string is returned.
   *
   * @return The domain prefix for the proxy with a trailing backslash if a domain is set, otherwise an empty string.
   */
  private String getProxyDomain() {
    try {
      // Check if a proxy domain is set.
      if (!StringUtils.isNotBlank(_messengerConfig.getProxyDomain())) {
        return "";
      }
      return _messengerConfig.getProxyDomain() + "\\";
    } catch (JAXBException e) {
      _log.debug(e.getMessage(), e.getCause());
    }
    return "";
  }

  /**
   * Sends the given HttpRequest and returns a WebDAVResponse with the received data.
   *
   * @param httpRequestBuilder the HTTP request builder, should contain a valid request with the
   *                             correct body and headers
   * @return WebDAVResponse object containing the received data
   * @throws IOException       If an error occurs during sending or reading the response.
   * @throws RegistryException If a RegistryException occurs.
   */
  public WebDAVResponse sendHttpRequest(final HttpRequest.Builder httpRequestBuilder)
          throws RegistryException, IOException {

    try {
      // Adding User-Agent header.
      httpRequestBuilder.setHeader(USER_AGENT, UserAgent.of(messengerActivation));

      // Adding Authorization header.
      try {
        // The header is added whenever both values are non-null, even blank ones. "user1" with
        // "pw" gives "Basic dXNlcjE6cHc=".
        if (_messengerConfig.getRegistryUsername() != null && _messengerConfig.getRegistryPassword() != null) {
          httpRequestBuilder.setHeader("Authorization", "Basic " + Base64.getEncoder().encodeToString(
                  (_messengerConfig.getRegistryUsername() + ":" + _messengerConfig.getRegistryPassword()).getBytes(
                          StandardCharsets.UTF_8)));
        }
      } catch (JAXBException e) {
        // Credentials could not be read from the configuration.
        _log.warn("Could not read partner registry credentials, so it will be ignored: {}", e);
      }

      // Adding Proxy-Authorization header when Proxy User and Proxy Password are present.
      try {
        if (_messengerConfig.getProxyUser() != null && _messengerConfig.getProxyPassword() != null) {
          httpRequestBuilder.setHeader("Proxy-Authorization", "Basic " + Base64.getEncoder().encodeToString(
                  (getProxyDomain() + _messengerConfig.getProxyUser() + ":" + _messengerConfig.getProxyPassword()).getBytes(
                          StandardCharsets.UTF_8)));
        }
      } catch (JAXBException e) {
        // Credentials could not be read from the configuration.
        _log.warn("Could not read proxy credentials, so it will be ignored: {}", e);
      }

      // Create HttpClient and send request.
      final HttpClient httpClient = createHttpClient();
      // The request timeout equals the client's connect timeout, or 60 seconds if none is set.
      final HttpRequest httpRequest =
              httpRequestBuilder.timeout(httpClient.connectTimeout().orElse(Duration.ofSeconds(60L))).build();
      // The body is read as a stream so that error bodies can be capped by size.
      final HttpResponse<InputStream> httpResponse = httpClient.send(httpRequest, HttpResponse.BodyHandlers.ofInputStream());
      final int responseCode = httpResponse.statusCode();
      final WebDAVResponse response = new WebDAVResponse();
      response.setHttpResponseCode(responseCode);

      // Closing the body stream on every path, including the exception for an unexpected status,
      // releases the connection.
      try (final InputStream bodyInputStream = httpResponse.body()) {
        final boolean isFailure;

        // Order matters: 5xx comes first, then 401, 403 and 407 before the general 4xx case so
        // that they get the authorization flag. 1xx and 3xx statuses throw.
        if (responseCode / 100 == 5) {
          // server error
          isFailure = true;
        } else if (responseCode == HttpURLConnection.HTTP_FORBIDDEN
                || responseCode == HttpURLConnection.HTTP_PROXY_AUTH
                || responseCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
          isFailure = true;
          response.setAuthorizationFailed(true);
        } else if (responseCode / 100 == 4) {
          // client error (e.g. page not found)
          isFailure = true;
        } else if (responseCode / 100 == 2) {
          // all 2XX statuses are ok
          isFailure = false;
        } else {
          throw new RegistryException(-1,
                  "Bad response: ("
                          + responseCode
                          + " - "
                          + new String(readBody(bodyInputStream, true), StandardCharsets.UTF_8)
                          + ")");
        }

        // Handle error case.
        if (isFailure) {
          try {
            final HashMap<String, String> responseHeaderMap = readResponseHeaders(httpResponse);
            // Error bodies are capped at MAX_RESPONSE_SIZE bytes; successful bodies are read in
            // full.
            final byte[] body = readBody(bodyInputStream, true);
            final String bodyAsText = new String(body, StandardCharsets.UTF_8);

            try {
              // HTTP status code plus decoded message body.
              response.setResponseText(
                      responseCode + " " + URLDecoder.decode(bodyAsText, StandardCharsets.UTF_8));
            } catch (final Exception ignored) {
            }
            response.setResponseText(bodyAsText);

            _log.debug("http error status: " + httpResponse.statusCode());
            _log.debug("http error response: " + bodyAsText);

            response.setFailed(isFailure);
            response.setResponseMessage(body);
            response.setMimeHeaders(responseHeaderMap);
          } catch (final Exception ex) {
            _log.fatal("Error: ", ex);
            throw new IOException("Unable to read response: " + ex.getMessage());
          }
        } else {
          // No error, so read and return the response.
          final byte[] responseData = readBody(bodyInputStream, false);

          // Successful response.
          response.setResponseMessage(responseData);
          response.setFailed(false);

          // Response body as text.
          response.setResponseText(new String(responseData, StandardCharsets.UTF_8));

          // Successful login.
          response.setAuthorizationFailed(false);
          response.setMimeHeaders(readResponseHeaders(httpResponse));
        }
        return response;
      }
    } catch (final InterruptedException e) {
      // The interrupt flag is restored before wrapping, so code further up still sees the
      // interruption.
      Thread.currentThread().interrupt();
      throw new RuntimeException(e);
    }
  }

  /**
   * Creates an HTTP client with the proxy, timeout and connection settings of the client manager,
   * using the platform's default certificate and host name validation.
   *
   * @return HTTP client for registry requests
   */
  private HttpClient createHttpClient() {
    final HttpClient configured = xpHttpClientManager.createXpTrustAllHttpClient();
    final HttpClient.Builder builder = HttpClient.newBuilder()
            .followRedirects(configured.followRedirects())
            .version(configured.version());
    configured.proxy().ifPresent(builder::proxy);
    configured.connectTimeout().ifPresent(builder::connectTimeout);
    configured.authenticator().ifPresent(builder::authenticator);
    configured.cookieHandler().ifPresent(builder::cookieHandler);
    configured.executor().ifPresent(builder::executor);
    return builder.build();
  }

  private byte[] readBody(final InputStream bodyInputStream, final boolean withLimit) throws IOException {
    if (withLimit) {
      // readNBytes stops at the limit without error, so a 1,500,000-byte body is cut to its first
      // 1,000,000 bytes.
      return bodyInputStream == null ? new byte[0] : bodyInputStream.readNBytes(MAX_RESPONSE_SIZE);
    }
    return bodyInputStream == null ? new byte[0] : bodyInputStream.readAllBytes();
  }

  private HashMap<String, String> readResponseHeaders(final HttpResponse<InputStream> httpResponse) {
    final HashMap<String, String> responseHeaderMap = new HashMap<>();
    final HttpHeaders responseHeaders = httpResponse.headers();
    // A header with several values keeps only its last one, because later puts replace earlier
    // ones.
    responseHeaders.map().forEach((k, v) -> {
      for (int i = 0; i < v.size(); i++) {
        responseHeaderMap.put(k, v.get(i));
      }
    });
    return responseHeaderMap;
  }
}
