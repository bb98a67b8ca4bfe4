/*
 * Exposes REST endpoints under /listener/clientCaCertificate to list, import and delete the
 * listener's client CA certificates, and each endpoint requires its own Spring Security authority.
 * Every endpoint passes the call straight to ListenerClientCaCertificateService and only wraps the
 * result in a status: 200 with the list, 201 with the new id, or 204 after a deletion. Exceptions
 * from the service go to the three local handlers. They log the failure and return an ExceptionDto
 * body with the status chosen by exception type.
 */
package de.callalor.xmlpipe.rest.listener;

import de.callalor.xmlpipe.rest.certificate.CertificateDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import io.swagger.v3.oas.annotations.Operation;

import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.security.NoSuchProviderException;
import java.security.cert.CertificateException;
import java.util.List;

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
@RequestMapping("/listener/clientCaCertificate")
@Validated
public class ListenerClientCaCertificateController {

    public static final String DOCUMENTATION_TAG = "Listener Configuration / Client CA Certificate";

    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());

    private final ListenerClientCaCertificateService listenerClientCaCertificateService;

    private final ExceptionDtoFactory exceptionDtoFactory;

    public ListenerClientCaCertificateController(final ListenerClientCaCertificateService listenerClientCaCertificateService, final ExceptionDtoFactory exceptionDtoFactory) {
        this.listenerClientCaCertificateService = listenerClientCaCertificateService;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    @GetMapping
    @Operation(
            summary = "Get all client certificate authority certificates",
            description = "permission:LISTENER_CLIENT_CA_CERTIFICATE_GET",
            tags = { DOCUMENTATION_TAG }
    )
    @Secured("LISTENER_CLIENT_CA_CERTIFICATE_GET")
    public ResponseEntity<List<CertificateDto>> getClientCaCertificates() throws ListenerConfigException {
        // Returns the service's list unchanged. Entries whose stored certificate could not be
        // parsed have already been dropped by the service, and an empty store gives an empty JSON
        // array.
        return ResponseEntity.ok(listenerClientCaCertificateService.getClientCaCertificates());
    }

    @PostMapping
    @Operation(
            summary = "Import client certificate authority certificate",
            description = "permission:LISTENER_CLIENT_CA_CERTIFICATE_POST<br><br>Import the passed certificate authority (CA) If the certificate already exist for the same issuer it has to be deleted before",
            tags = { DOCUMENTATION_TAG }
    )
    @ResponseStatus(HttpStatus.CREATED)
    @Secured("LISTENER_CLIENT_CA_CERTIFICATE_POST")
    public ResponseEntity<String> importCaCertificate(@RequestBody final String certificate) throws ListenerConfigException, InstallCertException, CertificateException, NoSuchProviderException {
        // The request body is passed on as raw certificate text. The returned alias becomes the
        // response body, and it is also the path id the DELETE endpoint accepts, so a client must
        // keep it to remove this CA later.
        final String certificateId = listenerClientCaCertificateService.installClientCaCertificates(certificate);
        return ResponseEntity.status(HttpStatus.CREATED).body(certificateId);
    }

    @DeleteMapping("/{certificateId}")
    @Secured("LISTENER_CLIENT_CA_CERTIFICATE_DELETE")
    @Operation(
            summary = "Delete a client certificate authority",
            description = "permission:LISTENER_CLIENT_CA_CERTIFICATE_DELETE<br><br>Delete a client certificate authority identified by the passed id",
            tags = { DOCUMENTATION_TAG }
    )
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> deleteCaCertificate(@PathVariable final String certificateId) throws ListenerConfigException {
        // For an unknown id the service throws ResourceNotFoundException, so noContent is never
        // reached and handleNotFound answers with 404 instead.
        listenerClientCaCertificateService.deleteClientCaCertificate(certificateId);
        return ResponseEntity.noContent().build();
    }

    /**
     * Turns any ListenerConfigException from these endpoints into a 404 with an ExceptionDto body.
     * Unlike the other two handlers, it logs the full stack trace and not only the message.
     */
    @ExceptionHandler(ListenerConfigException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleInternalServerError(final Exception e) {
        log.error(String.format("Unexpected error when handling listener ca certificate data. Error: %s", e.getMessage()), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

    /**
     * CertificateException and NoSuchProviderException, which the import can throw, are subclasses
     * of GeneralSecurityException, so unparsable certificate text ends here as 400. Spring uses
     * the handler whose declared type is closest to the thrown exception.
     */
    @ExceptionHandler({ KeyStoreException.class, de.seldadex.xmlpipe.admintool.InstallCertException.class, GeneralSecurityException.class })
    public ResponseEntity<ExceptionDto> handleBadRequest(final Exception e) {
        log.error("Could not handle listener ca certificate data. Error: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    /**
     * Reached when a delete names an alias that is not stored. The ExceptionDto carries the
     * service message that includes the requested id.
     */
    @ExceptionHandler(ResourceNotFoundException.class)
    public ResponseEntity<ExceptionDto> handleNotFound(final Exception e) {
        log.error("Listener ca certificate data not found. Error: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

}
