/*
 * REST endpoints under /serverca list, read, add and remove CA certificates held in the SSL
 * keystore bean, each guarded by its own role through @Secured. Callers identify a certificate by
 * the Base64 encoding of its UTF-8 keystore alias: list and POST encode the alias into the id, and
 * GET and DELETE decode the id back. The two local exception handlers map keystore failures to 500
 * and unknown aliases to 404, each wrapping the exception in an ExceptionDto.
 */
package de.callalor.xmlpipe.rest.server.ca;

import de.callalor.xmlpipe.rest.certificate.CertificateDto;
import de.callalor.xmlpipe.rest.certificate.CertificateDtoFactory;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.validation.ValidationGroup;
import de.callalor.xmlpipe.rest.validation.X509CertificateConstraint;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.SSLKeystoreBean;
import de.seldadex.xmlpipe.security.CertificateUtility;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import java.nio.charset.StandardCharsets;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Enumeration;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController()
@RequestMapping("/serverca")
@Validated
public class ServerCertificateAuthorityController {

  /**
   * Shared by all four operations so they are grouped together in the OpenAPI documentation.
   */
  public static final String DOCUMENTATION_TAG_SERVER_CE_CERTIFICATE = "Server CA Certificate";

  private final SSLKeystoreBean keystoreBean;
  private final CertificateDtoFactory certificateDtoFactory;
  private final CertificateUtility certificateUtility;
  private final ExceptionDtoFactory exceptionDtoFactory;

  /**
   * All collaborators are injected through the constructor and kept in final fields.
   */
  public ServerCertificateAuthorityController(
      final SSLKeystoreBean keystoreBean,
      final CertificateDtoFactory certificateDtoFactory,
      final CertificateUtility certificateUtility,
      final ExceptionDtoFactory exceptionDtoFactory) {
    this.keystoreBean = keystoreBean;
    this.certificateDtoFactory = certificateDtoFactory;
    this.certificateUtility = certificateUtility;
    this.exceptionDtoFactory = exceptionDtoFactory;
  }

  @Operation(
      summary = "Get all Server CA Certificates",
      description = "permission:SERVERCA_GET<br><br>Returns a list of all Server CA Certificates",
      tags = DOCUMENTATION_TAG_SERVER_CE_CERTIFICATE)
  @GetMapping()
  @Secured("SERVERCA_GET")
  public ResponseEntity<List<CertificateDto>> getAllCertificateAuthority() throws KeyStoreException {
    // Builds one DTO for every alias the bean reports. For example, alias "ca1" becomes id "Y2Ex"
    // after UTF-8 bytes and Base64.
    Enumeration<String> sslAliases = keystoreBean.getSslAliases();
    List<CertificateDto> list = new ArrayList<>();

    while (sslAliases.hasMoreElements()) {
      String alias = sslAliases.nextElement();

      list.add(
          certificateDtoFactory
              .create(keystoreBean.getSslCA(alias))
              .setId(Base64.getEncoder().encodeToString(alias.getBytes(StandardCharsets.UTF_8))));
    }

    return ResponseEntity.ok(list);
  }

  @Operation(
      summary = "Get a single Server CA Certificates",
      description =
          "permission:SERVERCA_GET<br><br>The id is the BASE64 encoded alias",
      tags = DOCUMENTATION_TAG_SERVER_CE_CERTIFICATE)
  @GetMapping(path = {"/{id}"})
  @Secured("SERVERCA_GET")
  public ResponseEntity<CertificateDto> getCertificateAuthority(@PathVariable final String id)
      throws KeyStoreException {
    // Reverses the id encoding, so "Y2Ex" gives back "ca1". An id that is not valid Base64 makes
    // the JDK decoder throw IllegalArgumentException, which neither handler in this controller
    // catches.
    String alias = new String(Base64.getDecoder().decode(id), StandardCharsets.UTF_8);

    X509Certificate certificate = keystoreBean.getSslCA(alias);
    // A null lookup means no CA is stored under this alias, and it is answered with 404 through
    // handleInternalNotFound.
    if (certificate == null) {
      throw new ResourceNotFoundException();
    }

    // The id is echoed as it was received, not encoded again from the alias.
    return ResponseEntity.ok(certificateDtoFactory.create(certificate).setId(id));
  }

  @Operation(
      summary = "Post a Server CA Certificate",
      description =
          "permission:SERVERCA_POST<br><br>Returns the stored CA Certificate, the Id is the BASE64 encoded alias",
      tags = DOCUMENTATION_TAG_SERVER_CE_CERTIFICATE)
  @Validated(ValidationGroup.Create.class)
  @PostMapping
  @Secured("SERVERCA_POST")
  @ResponseStatus(HttpStatus.CREATED)
  public ResponseEntity<CertificateDto> postCertificateAuthority(
      @Valid @X509CertificateConstraint @RequestBody final String certificate)
      throws KeyStoreException, InstallCertException, CertificateException, NoSuchProviderException {
    // The body has already passed @X509CertificateConstraint before it is parsed here. The utility
    // then derives the alias from the certificate itself, so the client never chooses it.
    X509Certificate x509Certificate = certificateUtility.getX509Certificate(certificate);
    String alias = certificateUtility.buildAliasForCA(x509Certificate);
    // An existing entry under the derived alias is deleted first, so posting a certificate for an
    // alias already in use replaces that entry.
    if (keystoreBean.getSslCA(alias) != null) {
      keystoreBean.deleteSslCA(alias);
    }
    keystoreBean.addSslCA(alias, x509Certificate);

    // The returned id is the Base64 of the derived alias and can be passed directly to the GET and
    // DELETE endpoints.
    return ResponseEntity.status(HttpStatus.CREATED)
        .body(
            certificateDtoFactory
                .create(x509Certificate)
                .setId(Base64.getEncoder().encodeToString(alias.getBytes(StandardCharsets.UTF_8))));
  }

  @Operation(
      summary = "Delete a Server CA Certificate",
      description = "permission:SERVERCA_DELETE<br><br>The id is the BASE64 encoded alias",
      tags = DOCUMENTATION_TAG_SERVER_CE_CERTIFICATE)
  @Validated(ValidationGroup.Update.class)
  @DeleteMapping(path = {"/{id}"})
  @Secured("SERVERCA_DELETE")
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> deleteCertificateAuthority(@PathVariable final String id)
      throws KeyStoreException {
    String alias = new String(Base64.getDecoder().decode(id), StandardCharsets.UTF_8);
    // Checking for the entry before deleting means an unknown alias is answered with 404 and
    // deleteSslCA is never called for it.
    X509Certificate certificate = keystoreBean.getSslCA(alias);
    if (certificate == null) {
      throw new ResourceNotFoundException();
    }

    keystoreBean.deleteSslCA(alias);
    return ResponseEntity.noContent().build();
  }

  /**
   * Catches KeyStoreException from any handler method in this controller and returns its
   * ExceptionDto with status 500.
   */
  @ExceptionHandler(KeyStoreException.class)
  @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
  public ResponseEntity<ExceptionDto> handleInternalServerError(KeyStoreException e) {
    return new ResponseEntity<>(
        exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
  }

  /**
   * Catches ResourceNotFoundException thrown when a decoded alias has no stored CA and returns its
   * ExceptionDto with status 404.
   */
  @ExceptionHandler(ResourceNotFoundException.class)
  @ResponseStatus(HttpStatus.NOT_FOUND)
  public ResponseEntity<ExceptionDto> handleInternalNotFound(ResourceNotFoundException e) {
    return new ResponseEntity<>(
        exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
  }
}
