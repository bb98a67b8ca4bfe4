package de.seldadex.xmlpipe.registry.client;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.TempFileCreator;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.registry.RegistryException;

import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.net.http.HttpRequest;
import java.net.http.HttpTimeoutException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.net.ssl.SSLException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jsoup.Jsoup;

/**
 * Wraps the Partner Registry WebDAV calls; every failed or unauthorized response becomes a
 * RegistryException with code -1, and file paths are resolved against the configured registry URL.
 */
public class PartnerRegistryClient {

  /**
   * Represents an error message indicating an authorization issue.
   * This constant is used to specify a standard error message for cases where user authentication
   * or authorization fails
   */
  private static final String AUTHORIZATION_ERROR = "Authorization error.";

  /**
   * Represents an error message indicating an issue related to proxy authorization.
   * This constant can be used to denote failures or issues when the client
   * is unable to authorize via a proxy server.
   */
  private static final String PROXY_AUTHORIZATION_ERROR = "Proxy-Authorization error.";

  /**
   * WEBDAV namespace "DAV:".
   */
  public static final String NAMESPACE_DAV = "DAV:";

  /**
   * WEBDAV property "Display Name".
   */
  public static final String PROPERTY_DISPLAYNAME = "displayname";

  /**
   * WEBDAV meta data XP namespace.
   */
  public static final String NAMESPACE_XP = "XP:";

  /**
   * WEBDAV property "useragent".
   */
  public static final String PROPERTY_XP_USERAGENT = "useragent";

  /**
   * Namespace prefix used for the WebDAV "DAV:" namespace.
   */
  private static final String DAV_PREFIX = "D";

  /**
   * Specifies the default content type for XML-based requests and responses.
   * This constant is used to set or validate the "Content-Type" header in HTTP operations
   * where XML data is involved, such as WebDAV property updates.
   * The content type is defined as "application/xml; charset=UTF-8" to specify that the payload
   * is XML-formatted and should be encoded using UTF-8.
   */
  private static final String XML_CONTENT_TYPE = "application/xml; charset=UTF-8";

  /**
   * Logger instance for the {@code PartnerRegistryClient} class.
   * Used for logging messages and events related to the operation
   * of the PartnerRegistryClient, facilitating effective debugging and traceability.
   */
  private static final Logger LOG = LogManager.getLogger("Messenger." + PartnerRegistryClient.class.getName());

  /**
   * ObjectMapper instance for the {@code PartnerRegistryClient} class.
   * Used for serializing and deserializing JSON objects during operations, such as
   * converting between JSON and Java objects or modifying JSON data structures.
   */
  private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

  /**
   * An instance of {@code RegistryHttpClient} used for communicating with the registry server
   * over HTTP. Provides functionality for sending HTTP requests and handling responses
   * in the context of registry operations.
   * <p>
   * This client is utilized by the {@code PartnerRegistryClient} to perform operations such as
   * file uploads, downloads, and managing registry-related data through HTTP.
   */
  private final RegistryHttpClient _registryHttpClient;

  /**
   * Represents the configuration settings for the Messenger service.
   * Encapsulates the settings used for communication and interaction with partners and registries.
   */
  private MessengerConfig messengerConfig;

  /**
   * Handles the creation and deletion of temporary files needed during the operation of the client.
   */
  private TempFileCreator tempFileCreator;

  /**
   * Constructs a new instance of {@code PartnerRegistryClient}.
   *
   * @param registryHttpClient The HTTP client used to interact with the Partner Registry.
   *                           Must not be null.
   */
  public PartnerRegistryClient(final RegistryHttpClient registryHttpClient,
          MessengerConfig messengerConfig,
          TempFileCreator tempFileCreator) {
    _registryHttpClient = registryHttpClient;
    this.messengerConfig = messengerConfig;
    this.tempFileCreator = tempFileCreator;
  }

  /**
   * URL-encodes each element of the given path separately.
   *
   * @param path path to be encoded
   * @return path with every element URL-encoded
   */
  private String getURLEncodedPath(final String path) {
    final StringBuilder result = new StringBuilder();

    // Elements are encoded one by one so the slashes survive as separators instead of becoming
    // %2F. URLEncoder uses form encoding, so "my dir/a b.xml" becomes "my+dir/a+b.xml". split
    // drops trailing empty elements, so a trailing slash in the path is lost.
    final String[] elements = path.split("/");

    for (int i = 0; i < elements.length; i++) {

      final String element = elements[i];

      // A separator goes before every element except the first, which keeps a leading slash: "/x"
      // splits into "" and "x" and is rebuilt as "/x".
      if (i > 0) {
        result.append("/");
      }

      result.append(URLEncoder.encode(element, StandardCharsets.UTF_8));
    }

    return result.toString();
  }

  private String getFullURL(final URL url, final String filePath) {
    String prefixURL = url.toString();

    // Makes sure there is exactly one slash between base and path, e.g. ".../registry" plus
    // "p/x.xml" gives ".../registry/p/x.xml".
    if (!prefixURL.endsWith("/")) {
      prefixURL += "/";
    }

    return prefixURL + getURLEncodedPath(filePath);
  }

  /**
   * Uploads a file to the specified path on the server.
   *
   * @param content  Byte-code of the file which will be uploaded
   * @param filePath path on the server where a file will be uploaded to
   * @throws IOException If a IOException occurs.
   */
  private void uploadFile(final byte[] content, final String filePath) throws IOException, RegistryException {

    // IOExceptions are not wrapped here; uploadLocalPartner logs them and carries on.
    final HttpRequest.Builder builder =
            HttpRequest.newBuilder(URI.create(getFullURL(_registryHttpClient.getRegistryURL(), filePath)));

    final WebDAVResponse response = _registryHttpClient.sendHttpRequest(
            builder.PUT(HttpRequest.BodyPublishers.ofByteArray(content)));

    // Check for unsuccessful request and create/return an appropriate "RegistryException".
    handleUnsuccessfulResponse(response, "Could not upload file. ");
  }

  /**
   * Downloads a file from the specified path on the server.
   *
   * @param tempFile In this file all data from the download will be written
   * @param filePath path on the server where a file will be downloaded from
   * @return downloaded File
   * @throws RegistryException If a RegistryException occurs.
   */
  public File downloadFile(final File tempFile, final String filePath) throws RegistryException {
    try {
      final HttpRequest.Builder builder =
              HttpRequest.newBuilder(URI.create(getFullURL(_registryHttpClient.getRegistryURL(), filePath)));
      final WebDAVResponse response = _registryHttpClient.sendHttpRequest(builder.GET());

      // Check for unsuccessful request and create/return an appropriate "RegistryException".
      handleUnsuccessfulResponse(response, "Could not download file. ");
      // Runs only after the status check, so a failed download throws before tempFile is written.
      // An existing file is overwritten.
      Files.write(tempFile.toPath(), response.getResponseMessage());
      return tempFile;
    } catch (SSLException e) {
      throw new RegistryException(-1, "Communication error. " + e.getMessage());
    } catch (HttpTimeoutException toe) {
      throw new RegistryException(-1, "Connection to PartnerRegistry timed out.", toe);
    } catch (ConnectException ce) {
      throw new RegistryException(-1,
              "Connection failed to PartnerRegistry on " + _registryHttpClient.getRegistryURL().toString(),
              ce);
    } catch (IOException ioe) {
      throw new RegistryException(-1,
              ioe.getClass().getSimpleName() + " while downloading file from Partner-Registry",
              ioe);
    }
  }

  /**
   * Deletes a file from the specified path on the server.
   *
   * @param filePath path on the server where a file will be deleted from
   * @throws RegistryException If a RegistryException occurs.
   * @throws IOException       If an error occurs while reading the response message.
   */
  public void deleteFile(final String filePath) throws RegistryException, IOException {
    // Unlike downloadFile, transport errors reach the caller as a plain IOException.
    final HttpRequest.Builder builder =
            HttpRequest.newBuilder(URI.create(getFullURL(_registryHttpClient.getRegistryURL(), filePath)));
    final WebDAVResponse response = _registryHttpClient.sendHttpRequest(builder.DELETE());

    // Check for unsuccessful request and create/return an appropriate "RegistryException".
    handleUnsuccessfulResponse(response, "Could not delete file. ");
  }

  /**
   * Requests a client certificate from the configured certificate service endpoint.
   *
   * @param csr PKCS#10 CSR in PEM format
   * @return Certificate in PEM format from the service response
   * @throws RegistryException If the request fails or the service response is invalid
   */
  public String requestCertificate(final String csr) throws RegistryException {
    try {
      final String jsonBody = OBJECT_MAPPER.writeValueAsString(new CertificateRequestBody(csr));

      // Takes the URL straight from the configuration rather than from the HTTP client. Only
      // scheme, host and port are kept, and the path is replaced by /registry/certificates.
      final URI uri = URI.create(messengerConfig.getRegistryURL());
      // getPort() returns -1 when the URL has no port, so https falls back to 443 and any other
      // scheme to 80.
      final int port = uri.getPort() > 0
              ? uri.getPort()
              : "https".equalsIgnoreCase(uri.getScheme()) ? 443 : 80;

      final HttpRequest.Builder builder = HttpRequest.newBuilder(URI.create(
                      String.format("%s://%s:%d/registry/certificates", uri.getScheme(),
                              uri.getHost(), port)))
              .header("Content-Type", "application/json")
              .POST(HttpRequest.BodyPublishers.ofString(jsonBody, StandardCharsets.UTF_8));

      final WebDAVResponse response = _registryHttpClient.sendHttpRequest(builder);

      // Check for unsuccessful request and create/return an appropriate "RegistryException".
      handleUnsuccessfulResponse(response, "Could not request certificate. ");

      // The status check must come first; a failed response's text would otherwise be parsed as a
      // certificate.
      return extractCertificate(response.getResponseText());
    } catch (final IOException | JAXBException e) {
      throw new RegistryException(-1,
              "Could not request certificate from Partner-Registry certificate service.",
              e);
    }
  }

  /**
   * Extracts certificate PEM from plain or JSON formatted certificate service response.
   *
   * @param responseText service response
   * @return Certificate PEM
   * @throws RegistryException If the response does not contain a certificate
   * @throws IOException       If JSON parsing fails
   */
  private String extractCertificate(final String responseText) throws RegistryException, IOException {
    if (responseText == null || responseText.isBlank()) {
      throw new RegistryException(-1, "Certificate service returned an empty response.");
    }

    final String trimmedResponse = responseText.trim();
    // A body that does not start with "{" is taken as the PEM itself, trimmed. Any body that does
    // start with "{" must parse as JSON, or an IOException follows.
    if (!trimmedResponse.startsWith("{")) {
      return trimmedResponse;
    }

    final JsonNode root = OBJECT_MAPPER.readTree(trimmedResponse);
    // Field names are tried in this order and the first non-blank text wins. If both "cert" and
    // "pem" are present, "cert" is returned, untrimmed.
    for (final String fieldName : new String[] { "certificate", "cert", "pem", "certificateBase64" }) {
      final JsonNode certificate = root.get(fieldName);
      // Fields holding numbers, objects or blank text are skipped, not rejected.
      if (certificate != null && certificate.isTextual() && !certificate.asText().isBlank()) {
        return certificate.asText();
      }
    }

    throw new RegistryException(-1,
            "Certificate service response does not contain a certificate.");
  }

  /**
   * Changed a WEBDAV property on a server.
   *
   * @param filePath  Path on the server where a file is located
   * @param nameSpace namespace of property which will be changed
   * @param property  property which will be changed
   * @param value     new value of the property
   * @throws IOException       If a IOException occurs.
   * @throws RegistryException If a RegistryException occurs.
   */
  public void changeProperty(final String filePath, final String nameSpace, final String property, final String value)
          throws IOException, RegistryException {
    // The body is built before anything is sent, so an XML writing error aborts without a request.
    final byte[] requestBody = createPropertyUpdateBody(nameSpace, property, value);
    final HttpRequest.Builder builder =
            HttpRequest.newBuilder(URI.create(getFullURL(_registryHttpClient.getRegistryURL(), filePath)))
                    .header("Content-Type", XML_CONTENT_TYPE);

    final WebDAVResponse response = _registryHttpClient.sendHttpRequest(
            builder.method("PROPPATCH", HttpRequest.BodyPublishers.ofByteArray(requestBody)));

    // Check for unsuccessful request and create/return an appropriate "RegistryException".
    handleUnsuccessfulResponse(response, "Could not change a WebDAV property. ");
  }

  /**
   * Creates the WebDAV property update request body.
   *
   * @param namespace namespace of property that will be updated
   * @param property  property that will be updated
   * @param value     new property value
   * @return XML request body as bytes using UTF-8 encoding
   * @throws IOException If XML writing fails
   */
  static byte[] createPropertyUpdateBody(final String namespace, final String property, final String value)
          throws IOException {
    final ByteArrayOutputStream output = new ByteArrayOutputStream();

    try {
      final XMLStreamWriter xml = XMLOutputFactory.newFactory()
              .createXMLStreamWriter(output, StandardCharsets.UTF_8.name());
      xml.writeStartDocument(StandardCharsets.UTF_8.name(), "1.0");
      // For value "v", property "useragent" and namespace "XP:", the body is <D:propertyupdate
      // xmlns:D="DAV:"><D:set><D:prop><useragent
      // xmlns="XP:">v</useragent></D:prop></D:set></D:propertyupdate>.
      xml.writeStartElement(DAV_PREFIX, "propertyupdate", NAMESPACE_DAV);
      // Writing a prefixed element does not declare its namespace, so xmlns:D has to be written
      // here, right after the start tag and before any child.
      xml.writeNamespace(DAV_PREFIX, NAMESPACE_DAV);
      xml.writeStartElement(DAV_PREFIX, "set", NAMESPACE_DAV);
      xml.writeStartElement(DAV_PREFIX, "prop", NAMESPACE_DAV);
      // The property uses no prefix and declares its own namespace as the default. The name
      // therefore works with any namespace without adding a prefix binding.
      xml.writeStartElement("", property, namespace);
      xml.writeDefaultNamespace(namespace);
      // A null value leaves the property element empty.
      if (value != null) {
        xml.writeCharacters(value);
      }
      // The four end tags close property, prop, set and propertyupdate, in that order.
      xml.writeEndElement();
      xml.writeEndElement();
      xml.writeEndElement();
      xml.writeEndElement();
      xml.writeEndDocument();
      xml.close();
    } catch (final XMLStreamException e) {
      throw new IOException("Could not create WebDAV property update request.", e);
    }

    return output.toByteArray();
  }

  /**
   * This method checks if the PartnerRegistry is enabled based on the messenger configuration
   * and the settings of the registry client. It ensures that both the messenger configuration
   * and the PartnerRegistry settings are valid, returning true if both are fine otherwise returning false.
   *
   * @return true if the PartnerRegistry is enabled and correctly configured, false otherwise.
   */
  public boolean isRegistryEnabled() {
    try {
      // Check if the registry download feature is enabled in the messenger configuration
      if (!messengerConfig.isRegistryDownloadEnabled()) {
        return false;
      }
      // Attempt to verify the registry settings configured in the PartnerRegistryClient
      _registryHttpClient.checkRegistrySettings();
      // If the settings are valid, PartnerRegistry is enabled
      return true;
    } catch (JAXBException | RegistryException e) {
      // Log the exception and return false if the PartnerRegistry is not enabled
      LOG.debug("PartnerRegistry is not enabled: {}", e.getMessage());
      return false;
    }
  }

  /**
   * Checks for an unsuccessful request and creates an appropriate "RegistryException".
   *
   * @param response       WebDAV response to check
   * @param failureMessage message for non-authorization failures
   * @throws RegistryException If request failed
   */
  private void handleUnsuccessfulResponse(final WebDAVResponse response, final String failureMessage)
          throws RegistryException {
    // Jsoup reduces an HTML error page to its text and runs of newlines are collapsed. For
    // example, "<h1>Forbidden</h1>" yields "Forbidden", giving "Authorization error.Forbidden".
    if (response.isFailed() || response.isAuthorizationFailed()) {
      String responseText = Jsoup.parse(response.getResponseText()).wholeText().trim().replaceAll("\n+", "\n");

      // Authorization is checked first because 401, 403 and 407 responses have both flags set.
      if (response.isAuthorizationFailed()) {
        // Only 407 gets the proxy message; 401 and 403 share the plain authorization message.
        if (response.getHttpResponseCode() == HttpURLConnection.HTTP_PROXY_AUTH) {
          throw new RegistryException(-1, PROXY_AUTHORIZATION_ERROR + responseText);
        } else {
          throw new RegistryException(-1, AUTHORIZATION_ERROR + responseText);
        }
      } else if (response.isFailed()) {
        throw new RegistryException(-1, failureMessage + responseText);
      }
    }
  }

  /**
   * Uploads a local partner profile for a given partner to the Partner Registry.
   * The public part of the profile is exported to a temporary file and uploaded from there.
   * Failures while uploading the file or setting its meta data are logged without raising an exception.
   *
   * @param profile The partner profile to be uploaded
   * @throws RegistryException If an error occurs during the upload process
   */
  public void uploadLocalPartner(CppPartner profile) throws RegistryException {
    try {
      // Create remote filename based on username
      String remoteFile = messengerConfig.getRegistryUsername() + "/" + profile.getLocalId() + ".xml";

      // In effect this sets the remote file on the profile whenever it differs from the computed
      // path. The profile object is changed in place.
      if (profile.getRemoteFile() == null || profile.getRemoteFile().trim().isEmpty()
              || !profile.getRemoteFile().equals(remoteFile)) {
        profile.setRemoteFile(remoteFile);
      }
      // An IOException from exporting or uploading is only logged, but a RegistryException from
      // uploadFile escapes to the outer catch and ends the method.
      try {
        // Create a temporary file to hold the public partner profile
        File tempPublicFile = tempFileCreator.createTempFile("publicProfile", ".xml");
        try (OutputStream publicOut = Files.newOutputStream(tempPublicFile.toPath())) {
          // Export the public part of the partner profile to the temporary file
          profile.exportPublicPart(publicOut);
          // Upload the public partner profile from the temporary file
          uploadFile(Files.readAllBytes(tempPublicFile.toPath()), remoteFile);
        } finally {
          // The temporary file is deleted whether or not the upload succeeded; a failed delete is
          // only logged.
          try {
            // Delete the temporary file after use
            tempFileCreator.deleteFile(tempPublicFile);
          } catch (IOException e) {
            // Log an error if file deletion fails
            LOG.error("Could not delete temporary file for profile {}: {}", profile.getLocalId(), e.toString());
          }
        }
      } catch (IOException e) {
        // Log an error if the upload fails
        LOG.error("Could not upload profile file for profile {}: {}", profile.getLocalId(), e.toString());
      }
      // Metadata is set even after a logged upload failure. Only a RegistryException is handled
      // here; an IOException goes to the outer catch and becomes a RegistryException.
      try {
        // Update the meta information (display name and user agent) of the partner profile
        changeProperty(remoteFile, NAMESPACE_DAV, PROPERTY_DISPLAYNAME, profile.getDisplayName());
        changeProperty(remoteFile, NAMESPACE_XP, PROPERTY_XP_USERAGENT, Constants.getHTTP_XP_NAME());
      } catch (RegistryException e) {
        // Log an error if setting meta information fails
        LOG.error("could not set MetaData value for partner profile {}: {}", profile.getLocalId(), e.toString());
      }
    } catch (RegistryException je) {
      // A RegistryException is rethrown unchanged so its code is kept.
      LOG.error("Failed to upload local profile '{}': {}", profile.getLocalId(), je.getMessage());
      throw je;
    } catch (Exception je) {
      // Anything else is wrapped with code -1 and the original as cause.
      LOG.error("Failed to upload local profile '{}': {}", profile.getLocalId(), je.toString());
      throw new RegistryException(-1, "Could not upload profile.", je);
    }
  }

  /**
   * Later calls read the new configuration. The RegistryHttpClient keeps its own MessengerConfig,
   * which this does not replace.
   */
  public void setMessengerConfig(MessengerConfig messengerConfig) {
    this.messengerConfig = messengerConfig;
  }

  /**
   * Jackson serializes this as {"csr":"..."}.
   */
  private record CertificateRequestBody(String csr) {
  }
}
