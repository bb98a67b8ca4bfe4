/*
 * Serves REST endpoints under /listener for reading and updating the listener configuration,
 * listing the listener's IP addresses, and managing its server certificates, key pairs, signing
 * requests and server CA certificates. Each handler is guarded by one @Secured permission and
 * hands the work to ListenerConfigService, ListenerServerCertificateService or ListenerConfig.
 * Stored certificate bytes are turned into CertificateDto objects through CertificateUtility and
 * CertificateDtoFactory. Server certificates use their plain alias as id. Server CA certificates
 * use the Base64 encoding of the UTF-8 alias, so responses encode it and path ids are decoded
 * before lookup. The IP list is asked from the listener live with a one-second limit, falling back
 * to the stored configuration.
 */
package de.callalor.xmlpipe.rest.listener;

import de.callalor.xmlpipe.rest.certificate.CertificateDto;
import de.callalor.xmlpipe.rest.certificate.CertificateDtoFactory;
import de.callalor.xmlpipe.rest.cpp.certificate.ExportKeyPairDto;
import de.callalor.xmlpipe.rest.cpp.certificate.ImportCertificateDto;
import de.callalor.xmlpipe.rest.cpp.certificate.ImportKeyPairDto;
import de.callalor.xmlpipe.rest.server.certificate.CreateServerCertificateRequestDto;
import de.callalor.xmlpipe.rest.server.certificate.ServerCertificateRequestDto;
import de.callalor.xmlpipe.rest.server.certificate.ServerCertificateRequestStatusDto;
import de.callalor.xmlpipe.rest.validation.ValidationGroup;
import de.callalor.xmlpipe.rest.validation.X509CertificateConstraint;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.ListenerConfig;
import de.seldadex.xmlpipe.config.ListenerConfigService;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate;
import de.seldadex.xmlpipe.security.CertificateUtility;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.operator.OperatorCreationException;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/listener")
@Validated
public class ListenerController {

  /**
   * Public so the same tag string groups every operation of this controller in the generated
   * OpenAPI documentation.
   */
  public static final String DOCUMENTATION_TAG = "Listener Configuration";
  /**
   * Upper bound for waiting on the live lookup in getIpAddresses; once 1000 ms pass, the stored
   * addresses are returned instead.
   */
  private static final long IP_ADDRESS_LOOKUP_TIMEOUT_MILLIS = 1_000L;

  /**
   * The logger name is "Messenger." plus the simple class name, e.g.
   * "Messenger.ListenerController".
   */
  private final Logger log = LogManager.getLogger("Messenger." + this.getClass().getSimpleName());

  /**
   * Used only by getLiveIpAddresses to ask the running listener directly; all other reads and
   * writes go through listenerConfigService.
   */
  private final ListenerConfig listenerConfig;
  private final ListenerConfigService listenerConfigService;
  private final ListenerConfigurationDtoFactory listenerConfigurationDtoFactory;
  private final ListenerServerCertificateService listenerServerCertificateService;
  private final CertificateDtoFactory certificateDtoFactory;

  private final CertificateUtility certificateUtility;

  /**
   * All collaborators arrive by constructor injection and are kept in final fields.
   */
  public ListenerController(final ListenerConfig listenerConfig,
    final ListenerConfigService listenerConfigService,
    ListenerConfigurationDtoFactory listenerConfigurationDtoFactory,
    ListenerServerCertificateService listenerServerCertificateService,
    CertificateDtoFactory certificateDtoFactory,
    CertificateUtility certificateUtility) {
    this.listenerConfig = listenerConfig;
    this.listenerConfigService = listenerConfigService;
    this.listenerConfigurationDtoFactory = listenerConfigurationDtoFactory;
    this.listenerServerCertificateService = listenerServerCertificateService;
    this.certificateDtoFactory = certificateDtoFactory;
    this.certificateUtility = certificateUtility;
  }

  @GetMapping("/configuration")
  @Operation(summary = "Get the listener configuration",
    description = "permission:LISTENER_CONFIGURATION_GET<br><br>Returns the listener configuration",
    tags = {
      DOCUMENTATION_TAG})
  @Secured({
    "LISTENER_CONFIGURATION_GET"
  })
  public ResponseEntity<ListenerConfigurationDto> getListenerConfiguration() throws ListenerConfigException {
    // Reads the stored configuration and maps it to the DTO; a ListenerConfigException from the
    // service propagates to the caller.
    return ResponseEntity.ok(listenerConfigurationDtoFactory.create(listenerConfigService.getListenerConfiguration()));
  }

  /**
   * Validation uses the Update group, so constraints of other groups on ListenerConfigurationDto
   * are not applied here.
   */
  @PutMapping("/configuration")
  @Operation(summary = "Update the listener configuration",
    description = "permission:LISTENER_CONFIGURATION_PUT<br><br>The passed configuration will be updated on the listener if connected, otherwise stored and applied once a Listener instance connects.",
    tags = {
      DOCUMENTATION_TAG})
  @Validated(ValidationGroup.Update.class)
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @Secured({
    "LISTENER_CONFIGURATION_PUT"
  })
  public ResponseEntity<Void> updateListenerConfiguration(
    @RequestBody @Valid final ListenerConfigurationDto configurationDto, Principal principal)
    throws ListenerConfigException {
    // Converts the DTO back to the domain form and passes the authenticated user's name along with
    // it, so the service knows who made the change.
    listenerConfigService.updateListenerConfiguration(listenerConfigurationDtoFactory.parse(configurationDto), principal.getName());

    return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
  }

  @GetMapping("/ip")
  @Operation(summary = "List of ip addresses of listener",
    description = "permission:LISTENER_CONFIGURATION_IP_GET<br><br>Returns a list of available ip addresses on the listener machine",
    tags = {
      DOCUMENTATION_TAG})
  @Secured({
    "LISTENER_CONFIGURATION_IP_GET"
  })
  public ResponseEntity<List<String>> getIpAddresses() throws ListenerConfigException {
    // supplyAsync without an executor runs the live lookup on the common fork-join pool, so this
    // request thread can bound its wait with a timeout instead of blocking on the listener.
    final CompletableFuture<List<String>> ipAddresses = CompletableFuture.supplyAsync(this::getLiveIpAddresses);

    try {
      // Waits at most IP_ADDRESS_LOOKUP_TIMEOUT_MILLIS; a live result within that time is returned
      // as is.
      return ResponseEntity.status(HttpStatus.OK)
        .body(ipAddresses.get(IP_ADDRESS_LOOKUP_TIMEOUT_MILLIS, TimeUnit.MILLISECONDS));
    } catch (final TimeoutException e) {
      // Marks the future cancelled so a late live result is discarded, then answers from the
      // stored configuration with status 200.
      ipAddresses.cancel(true);
      log.warn("Timed out retrieving IP addresses from Listener after {} ms; using stored listener configuration",
        IP_ADDRESS_LOOKUP_TIMEOUT_MILLIS);
      return ResponseEntity.status(HttpStatus.OK)
        .body(listenerConfigService.getIpAddresses());
    } catch (final InterruptedException e) {
      // Restores the interrupt flag that get() cleared, so code further up the thread can still
      // see the interruption; the stored addresses are still returned.
      Thread.currentThread().interrupt();
      return ResponseEntity.status(HttpStatus.OK)
        .body(listenerConfigService.getIpAddresses());
    } catch (final ExecutionException e) {
      // The cause passes through unwrapCompletionException so a ListenerConfigException is
      // recognized whether it arrives bare or still inside the CompletionException thrown by
      // getLiveIpAddresses.
      final Throwable cause = unwrapCompletionException(e.getCause());
      // A listener configuration error counts as "listener not reachable" and is only logged at
      // debug level with the stored list returned; any other failure becomes an
      // IllegalStateException with the cause attached.
      if (cause instanceof ListenerConfigException listenerConfigException) {
        log.debug("Can't retrieve IP addresses from Listener; using stored listener configuration: {}",
          listenerConfigException.getMessage());
        return ResponseEntity.status(HttpStatus.OK)
          .body(listenerConfigService.getIpAddresses());
      } else {
        throw new IllegalStateException("Unexpected error retrieving IP addresses from Listener", cause);
      }
    }
  }

  /**
   * Supplier cannot throw checked exceptions, so ListenerConfigException is wrapped in an
   * unchecked CompletionException and recovered later in getIpAddresses.
   */
  private List<String> getLiveIpAddresses() {
    try {
      return listenerConfig.getIpAddresses();
    } catch (final ListenerConfigException e) {
      throw new CompletionException(e);
    }
  }

  /**
   * Removes exactly one CompletionException layer: CompletionException(ListenerConfigException)
   * yields the ListenerConfigException, while a CompletionException with a null cause, or any
   * other throwable, is returned unchanged.
   */
  private Throwable unwrapCompletionException(final Throwable throwable) {
    if (throwable instanceof CompletionException completionException && completionException.getCause() != null) {
      return completionException.getCause();
    } else {
      return throwable;
    }
  }

  @GetMapping("/certificate/{id}")
  @Operation(summary = "Get a single listener server certificate",
    description = "permission:LISTENER_CERTIFICATE_GET<br><br>Returns the current server certificate on the listener machine",
    tags = {
      DOCUMENTATION_TAG})
  @Secured({
    "LISTENER_CERTIFICATE_GET"
  })
  public ResponseEntity<CertificateDto> getServerCertificate(@PathVariable final String id)
    throws InstallCertException, CertificateException, NoSuchProviderException {

    // The path id is the stored alias itself, with no Base64 decoding as on the CA endpoints; a
    // null lookup result becomes 404.
    final ListenerCertificate serverCertificate = listenerConfigService.getCertificate(ListenerCertificate.Type.SERVER, id);
    if (serverCertificate == null) {
      return ResponseEntity.notFound().build();
    } else {
      return ResponseEntity.ok(toCertificateDto(serverCertificate));
    }

  }

  @GetMapping("/certificate")
  @Operation(summary = "Get all listener server certificates",
    description = "permission:LISTENER_CERTIFICATE_GET<br><br>Returns all server certificates on the listener machine",
    tags = {
      DOCUMENTATION_TAG})
  @Secured({
    "LISTENER_CERTIFICATE_GET"
  })
  public ResponseEntity<List<CertificateDto>> getServerCertificates() throws InstallCertException, CertificateException, NoSuchProviderException {
    // Results keep the order returned by the service; with no stored server certificates the body
    // is an empty list.
    final List<CertificateDto> result = new ArrayList<>();
    for (ListenerCertificate certificate : listenerConfigService.getCertificates(ListenerCertificate.Type.SERVER)) {
      result.add(toCertificateDto(certificate));
    }
    return ResponseEntity.ok(result);
  }

  /**
   * Entries whose certificate bytes are null or empty are returned with only their id set instead
   * of being parsed, so the list endpoint still shows them.
   */
  private CertificateDto toCertificateDto(final ListenerCertificate certificate) throws CertificateException, NoSuchProviderException, InstallCertException {
    final byte[] certificateBytes = certificate.getCertificate();
    if (certificateBytes == null || certificateBytes.length == 0) {
      return new CertificateDto().setId(certificate.getAlias());
    }
    return certificateDtoFactory
      .create(certificateUtility.getX509Certificate(certificateBytes))
      .setId(certificate.getAlias());
  }

  @PostMapping("/certificate")
  @Operation(summary = "Import listener  certificate",
    description = "permission:LISTENER_CERTIFICATE_POST<br><br>Import the passed listener certificate.",
    tags = {
      DOCUMENTATION_TAG})
  @ResponseStatus(HttpStatus.CREATED)
  @Secured({
    "LISTENER_CERTIFICATE_POST"
  })
  public ResponseEntity<CertificateDto> importCertificate(
    @Valid @RequestBody ImportCertificateDto importCertificateDto)
    throws ListenerConfigException, InstallCertException, CertificateException, NoSuchProviderException {

    // The service installs the certificate and returns the new id. The response is then built by
    // parsing the same Base64 input again, not by reading the stored entry back.
    final String certificateId = listenerServerCertificateService.installCertificate(importCertificateDto.getCertificateBase64(), importCertificateDto.getPassword());

    return ResponseEntity.status(HttpStatus.CREATED)
      .body(certificateDtoFactory
        .create(certificateUtility
          .getX509Certificate(importCertificateDto.getCertificateBase64()))
        .setId(certificateId));
  }

  @DeleteMapping("/certificate/{id}")
  @Secured({
    "LISTENER_CERTIFICATE_DELETE"
  })
  @Operation(summary = "Delete a listener server certificate",
    description = "permission:LISTENER_CERTIFICATE_DELETE<br><br>Delete a listener certificate identified by the passed id",
    tags = {
      DOCUMENTATION_TAG})
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> deleteCertificate(@PathVariable final String id) throws ListenerConfigException {
    // Returns 204 once the service call finishes; a failure surfaces as ListenerConfigException.
    listenerServerCertificateService.deleteCertificate(id);
    return ResponseEntity.noContent().build();
  }

  @Operation(summary = "Get Listener Server SSL PKCS12 for the given ID",
    description = "permission:LISTENER_KEYPAIR_GET<br><br>Get Listener Server SSL certificate and PrivateKey from a PKCS12 keystore",
    tags = {
      DOCUMENTATION_TAG})
  @GetMapping("/keypair/{id}")
  @Secured({
    "LISTENER_KEYPAIR_GET"
  })
  public ResponseEntity<ExportKeyPairDto> getKeyPair(@PathVariable final String id, @RequestParam String password)
    throws GeneralSecurityException, IOException, ListenerConfigException {
    // The keystore is exported under the password given as query parameter. The returned bytes
    // become the DTO string through new String(byte[]), which uses the platform default charset.
    return ResponseEntity.ok(new ExportKeyPairDto().setKeystore(new String(listenerServerCertificateService.exportKeystore(id, password))));
  }

  @Operation(summary = "Install Listener Server SSL PKCS12",
    description = "permission:LISTENER_KEYPAIR_POST<br><br>Install Listener Server SSL certificate and PrivateKey from a PKCS12 keystore",
    tags = {
      DOCUMENTATION_TAG})
  @PostMapping("/keypair")
  @Secured({
    "LISTENER_KEYPAIR_POST"
  })
  @ResponseStatus(HttpStatus.CREATED)
  public ResponseEntity<CertificateDto> postCertificate(
    @Valid @RequestBody ImportKeyPairDto importKeyPairDto) throws Exception {
    // Installs the PKCS12 keystore and then reloads the stored entry by the returned id, so the
    // response reflects what was actually stored.
    String certificateId = listenerServerCertificateService.installKeystore(importKeyPairDto.getKeystore(), importKeyPairDto.getPassword());
    ListenerCertificate serverCertificate = listenerConfigService
      .getCertificate(ListenerCertificate.Type.SERVER, certificateId);
    // A missing entry right after installation is reported as ListenerConfigException with code -1
    // instead of a 404.
    if (serverCertificate == null) {
      throw new ListenerConfigException(-1, "Certificate not found after installation.");
    }
    return ResponseEntity.status(HttpStatus.CREATED)
      .body(certificateDtoFactory.create(
          certificateUtility.getX509Certificate(serverCertificate.getCertificate()))
        .setId(certificateId));
  }

  @PostMapping("/certificateRequest")
  @Secured({
    "LISTENER_CERTIFICATE_REQUEST_POST"
  })
  @Operation(summary = "Server Certificate Sign Request",
    description = "permission:LISTENER_CERTIFICATE_REQUEST_POST<br><br>Create a Server Certificate Sign Request",
    tags = {
      DOCUMENTATION_TAG})
  @ResponseStatus(HttpStatus.CREATED)
  public ResponseEntity<ServerCertificateRequestDto> createCertificateRequest(
    @RequestBody @Valid final CreateServerCertificateRequestDto createServerCertificateRequestDto)
    throws InstallCertException, GeneralSecurityException, IOException, OperatorCreationException, ListenerConfigException {

    // The service creates the signing request and builds the response DTO; this method only sets
    // status 201.
    return ResponseEntity.status(HttpStatus.CREATED)
      .body(listenerServerCertificateService.createListenerCertRequest(createServerCertificateRequestDto));
  }

  @GetMapping("/certificateRequest")
  @Secured({
    "LISTENER_CERTIFICATE_REQUEST_GET"
  })
  @Operation(summary = "Get Listener Server Certificate Sign Request status",
    description = "permission:LISTENER_CERTIFICATE_REQUEST_GET<br><br>Return whether a Listener Server Certificate Sign Request is currently pending, along with its subject and key pair algorithm.",
    tags = {
      DOCUMENTATION_TAG
    })
  public ResponseEntity<ServerCertificateRequestStatusDto> getCertificateRequestStatus() throws KeyStoreException {
    // Reports the pending signing request as provided by the service; KeyStoreException
    // propagates.
    return ResponseEntity.ok(listenerServerCertificateService.getCertificateRequestStatus());
  }

  @DeleteMapping("/certificateRequest")
  @Secured({
    "LISTENER_CERTIFICATE_REQUEST_DELETE"
  })
  @Operation(summary = "Delete Listener Server Certificate Sign Request",
    description = "permission:LISTENER_CERTIFICATE_REQUEST_DELETE<br><br>Delete the pending Listener Server Certificate Sign Request",
    tags = {
      DOCUMENTATION_TAG
    })
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> deleteCertificateRequest() throws KeyStoreException {
    // Removes the pending signing request and answers 204.
    listenerServerCertificateService.deleteCertificateRequest();
    return ResponseEntity.noContent().build();
  }

  @Operation(summary = "Get all Listener Server CA Certificates",
    description = "permission:LISTENER_SERVER_CA_CERTIFICATE_GET<br><br>Returns a list of all Listener Server CA Certificates",
    tags = {
      DOCUMENTATION_TAG})
  @GetMapping("/serverCaCertificate")
  @Secured({
    "LISTENER_SERVER_CA_CERTIFICATE_GET"
  })
  public ResponseEntity<List<CertificateDto>> getAllServerCertificateAuthority()
    throws InstallCertException, CertificateException, NoSuchProviderException {

    // Each CA id is Base64 of the UTF-8 alias, e.g. alias "ca" becomes id "Y2E=". Unlike
    // toCertificateDto, there is no check for empty certificate bytes before parsing.
    final List<CertificateDto> result = new ArrayList<>();
    for (ListenerCertificate certificate : listenerConfigService.getCertificates(ListenerCertificate.Type.SERVER_CA)) {
      result.add(
        certificateDtoFactory
          .create(certificateUtility.getX509Certificate(certificate.getCertificate()))
          .setId(Base64.getEncoder().encodeToString(certificate.getAlias().getBytes(StandardCharsets.UTF_8)))
      );
    }
    return ResponseEntity.ok(result);
  }

  @Operation(summary = "Get a single Listener Server CA Certificates",
    description = "permission:LISTENER_SERVER_CA_CERTIFICATE_GET<br><br>The id is the" +
      " BASE64 encoded alias",
    tags = {
      DOCUMENTATION_TAG})
  @GetMapping("/serverCaCertificate/{id}")
  @Secured({
    "LISTENER_SERVER_CA_CERTIFICATE_GET"
  })
  public ResponseEntity<CertificateDto> getServerCertificateAuthority(@PathVariable final String id)
    throws InstallCertException, CertificateException, NoSuchProviderException {
    // Reverses the id encoding, e.g. "Y2E=" gives alias "ca"; an id that is not valid Base64 makes
    // the decoder throw IllegalArgumentException before any lookup.
    final String alias = new String(Base64.getDecoder().decode(id), StandardCharsets.UTF_8);

    final ListenerCertificate serverCACertificate = listenerConfigService
      .getCertificate(ListenerCertificate.Type.SERVER_CA, alias);
    // The response reuses the caller's encoded id unchanged; a missing alias gives 404.
    return serverCACertificate == null ? ResponseEntity.notFound()
      .build() : ResponseEntity.ok(certificateDtoFactory.create(certificateUtility.getX509Certificate(serverCACertificate.getCertificate()))
      .setId(id));
  }

  /**
   * Validation uses the Create group for this endpoint's parameters.
   */
  @Operation(summary = "Post a Listener Server CA Certificate",
    description = "permission:LISTENER_SERVER_CA_CERTIFICATE_POST"
      + "<br><br>Returns the stored Server CA Certificate, the Id is" +
      " the BASE64 encoded alias",
    tags = {
      DOCUMENTATION_TAG})
  @Validated(ValidationGroup.Create.class)
  @PostMapping("/serverCaCertificate")
  @Secured({
    "LISTENER_SERVER_CA_CERTIFICATE_POST"
  })
  @ResponseStatus(HttpStatus.CREATED)
  public ResponseEntity<CertificateDto> postServerCertificateAuthority(
    @Valid @X509CertificateConstraint @RequestBody final String certificate)
    throws CertificateException, InstallCertException, NoSuchProviderException, ListenerConfigException {

    // The body is the certificate text itself, already checked by @X509CertificateConstraint. It
    // is parsed, an alias is derived from it, and its DER encoding is stored under that alias as a
    // SERVER_CA entry.
    final X509Certificate x509Certificate = certificateUtility.getX509Certificate(certificate);
    final String alias = certificateUtility.buildAliasForCA(x509Certificate);
    listenerConfigService.installOrReplaceServerCaCertificate(x509Certificate.getEncoded(), alias);

    // The returned id is the same Base64 encoding of the alias that the GET and DELETE CA
    // endpoints decode.
    return ResponseEntity
      .status(HttpStatus.CREATED).body(
        certificateDtoFactory.create(x509Certificate)
          .setId(Base64.getEncoder().encodeToString(alias.getBytes(StandardCharsets.UTF_8)))
      );
  }

  @Operation(summary = "Delete a Listener Server CA Certificate",
    description = "permission:LISTENER_SERVER_CA_CERTIFICATE_DELETE<br><br>The id is the BASE64" +
      " encoded alias",
    tags = {
      DOCUMENTATION_TAG})
  @Validated(ValidationGroup.Update.class)
  @DeleteMapping("/serverCaCertificate/{id}")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  @Secured({
    "LISTENER_SERVER_CA_CERTIFICATE_DELETE"
  })
  public ResponseEntity<Void> deleteServerCertificateAuthority(@PathVariable final String id)
    throws ListenerConfigException {
    // Decodes the Base64 id to the alias and deletes the SERVER_CA entry with that alias; invalid
    // Base64 fails in the decoder before the service is called.
    listenerConfigService.deleteCertificate(ListenerCertificate.Type.SERVER_CA, new String(Base64.getDecoder().decode(id), StandardCharsets.UTF_8));
    return ResponseEntity.noContent().build();
  }

}
