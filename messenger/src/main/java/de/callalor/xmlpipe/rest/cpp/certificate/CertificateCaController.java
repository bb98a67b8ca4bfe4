/*
 * Serves REST endpoints under /ca to list sub-CA names and to read, import and delete CA
 * certificates. Sub-CA names come from SmartMeterPkiService, and the other endpoints delegate to
 * CertificateCaService and wrap its result in a ResponseEntity. Each endpoint demands the
 * permission named in its @Secured annotation. Keystore, installation and general security
 * exceptions become 400 responses, and a missing CA becomes 404; both carry a body built by
 * ExceptionDtoFactory.
 */
package de.callalor.xmlpipe.rest.cpp.certificate;

import de.callalor.xmlpipe.rest.certificate.CertificateDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.security.bsi.SmartMeterPkiService;

import io.swagger.v3.oas.annotations.Operation;

import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.util.List;
import java.util.Optional;
import java.util.SortedSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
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

@RestController
@RequestMapping("/ca")
@Validated
public class CertificateCaController {
    /**
     * Groups every endpoint of this controller under one tag in the generated API documentation.
     */
    public static final String DOCUMENTATION_TAG_CA = "Certificate Authority";
    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());

    private final CertificateCaService certificateCaService;
    private final SmartMeterPkiService smartMeterPkiService;
    private final ExceptionDtoFactory exceptionDtoFactory;

    public CertificateCaController(final CertificateCaService certificateCaService, final SmartMeterPkiService smartMeterPkiService,  final ExceptionDtoFactory exceptionDtoFactory) {
        this.certificateCaService = certificateCaService;
        this.smartMeterPkiService = smartMeterPkiService;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    @GetMapping("/subCANames")
    @Secured("CA_GET")
    @Operation(summary = "Get all Sub-CA names.", description = "permission:CA_GET", tags = DOCUMENTATION_TAG_CA)
    public ResponseEntity<SortedSet<String>> getAllSubCANames() {
        // Passes the service's SortedSet through unchanged, so the response follows that set's
        // ordering.
        return ResponseEntity.ok(smartMeterPkiService.getAllServerNames());
    }

    @GetMapping()
    @Secured("CA_GET")
    @Operation(summary = "Get all Certificate Authorities", description = "permission:CA_GET", tags = DOCUMENTATION_TAG_CA)
    public ResponseEntity<List<CertificateDto>> getAllCaCertificates() throws KeyStoreException {
        // The id set in each DTO is the same keystore key that the /{id} read and delete endpoints
        // accept.
        return ResponseEntity.ok(certificateCaService.getAllCaCertificates());
    }

    @GetMapping("/{id}")
    @Operation(summary = "Get Certificate Authority for id", description = "permission:CA_GET", tags = DOCUMENTATION_TAG_CA)
    @Secured("CA_GET")
    public ResponseEntity<CertificateDto> getCertificateForId(@PathVariable final String id) throws KeyStoreException {
        final Optional<CertificateDto> certificate = certificateCaService.getCertificate(id);
        // An empty Optional throws ResourceNotFoundException, which handleNotFound turns into a
        // 404 with an error body.
        return ResponseEntity.ok(certificate.orElseThrow(() -> {throw new ResourceNotFoundException(String.format("CA does not exist. [id=%s]", id));}));
    }

    @PostMapping
    @Operation(summary = "Import Certificate Authority",
            description = "permission:CA_POST<br><br>Import the passed Certificate Authority if a CA does not already exist for the same issuer. Otherwise the already existing CA has to be deleted before",
            tags = DOCUMENTATION_TAG_CA)
    @Secured("CA_POST")
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<String> importCaCertificate(@RequestBody final String certificate) throws InstallCertException, GeneralSecurityException {
        // The body is the raw certificate text, and the returned id is the key that GET and DELETE
        // /{id} accept. If a CA already exists under the alias derived from this certificate, the
        // service replaces it rather than rejecting the import.
        final String id = certificateCaService.importCaCertificate(certificate);
        return ResponseEntity.status(HttpStatus.CREATED).body(id);
    }

    @DeleteMapping("/{id}")
    @Secured("CA_DELETE")
    @Operation(summary = "Delete a Certificate Authority",
            description = "permission:CA_DELETE<br><br>Delete a Certificate Authority identified by the passed id",
            tags = DOCUMENTATION_TAG_CA)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> deleteCaCertificate(@PathVariable final String id) throws KeyStoreException {
        // For an unknown id the service throws ResourceNotFoundException, so the caller gets 404
        // instead of 204.
        certificateCaService.deleteCaCertificate(id);
        return ResponseEntity.noContent().build();
    }

    /**
     * KeyStoreException is itself a GeneralSecurityException, so every security exception from
     * these endpoints lands here. Only the message is logged, with no stack trace.
     */
    @ExceptionHandler({KeyStoreException.class, InstallCertException.class, GeneralSecurityException.class})
    public ResponseEntity<ExceptionDto> handleBadRequest(final Exception e) {
        this.log.error("Could not handle ca certificate data. Error: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    /**
     * Reached from getCertificateForId and from deleteCaCertificate when the id has no stored CA.
     */
    @ExceptionHandler(ResourceNotFoundException.class)
    public ResponseEntity<ExceptionDto> handleNotFound(final Exception e) {
        this.log.error("CA certificate data not found. Error: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }
}
