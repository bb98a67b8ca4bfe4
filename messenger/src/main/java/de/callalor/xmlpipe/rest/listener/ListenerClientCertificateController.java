/*
 * Exposes REST endpoints under /listener/clientCertificate to list, import and delete the
 * listener's client certificates, and each endpoint requires its own Spring Security authority.
 * The endpoints pass work to ListenerClientCertificateService and map the outcome to 200, 201 with
 * the new id, or 204. Failures are converted by three local handlers into an ExceptionDto body
 * with a status chosen by exception type. An import can therefore fail as 404 when the issuing CA
 * is not stored, or as 400 when the certificate is unreadable or its alias is already taken.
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
@RequestMapping("/listener/clientCertificate")
@Validated
public class ListenerClientCertificateController {

    public static final String DOCUMENTATION_TAG = "Listener Configuration / Client Certificate";
    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());

    private final ListenerClientCertificateService listenerClientCertificateService;

    private final ExceptionDtoFactory exceptionDtoFactory;

    public ListenerClientCertificateController(final ListenerClientCertificateService listenerClientCertificateService, final ExceptionDtoFactory exceptionDtoFactory) {
        this.listenerClientCertificateService = listenerClientCertificateService;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    @GetMapping
    @Operation(
            summary = "Get all client certificates",
            description = "permission:LISTENER_CLIENT_CERTIFICATE_GET",
            tags = { DOCUMENTATION_TAG }
    )
    @Secured("LISTENER_CLIENT_CERTIFICATE_GET")
    public ResponseEntity<List<CertificateDto>> getClientCertificates() throws ListenerConfigException {
        // Returns the service's list as is. Stored certificates that fail to parse are already
        // left out, so an empty array can mean either no entries or no readable ones.
        return ResponseEntity.ok(listenerClientCertificateService.getClientCertificates());
    }

    @PostMapping
    @Operation(
            summary = "Import client  certificate",
            description = "permission:LISTENER_CLIENT_CERTIFICATE_POST<br><br>Import the passed client certificate. If the certificate already exist for the same issuer it has to be deleted before",
            tags = { DOCUMENTATION_TAG }
    )
    @ResponseStatus(HttpStatus.CREATED)
    @Secured("LISTENER_CLIENT_CERTIFICATE_POST")
    public ResponseEntity<String> importCertificate(@RequestBody final String certificate) throws ListenerConfigException, InstallCertException, CertificateException, NoSuchProviderException {
        // The raw body text goes to the service. The service checks the issuer CA and alias
        // uniqueness before storing, then returns the alias, which is sent back as the body of the
        // 201 response.
        final String certificateId = listenerClientCertificateService.installClientCertificates(certificate);
        return ResponseEntity.status(HttpStatus.CREATED).body(certificateId);
    }

    @DeleteMapping("/{certificateId}")
    @Secured("LISTENER_CLIENT_CERTIFICATE_DELETE")
    @Operation(
            summary = "Delete a client certificate",
            description = "permission:LISTENER_CLIENT_CERTIFICATE_DELETE<br><br>Delete a client certificate identified by the passed id",
            tags = { DOCUMENTATION_TAG }
    )
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> deleteCaCertificate(@PathVariable final String certificateId) throws ListenerConfigException {
        // An unknown id makes the service throw ResourceNotFoundException before anything is
        // removed, so this line only runs after an actual deletion.
        listenerClientCertificateService.deleteClientCertificate(certificateId);
        return ResponseEntity.noContent().build();
    }

    /**
     * Catches ListenerConfigException, which the service throws when a certificate that is not
     * self-signed has no stored CA for its issuer, and answers with 404. Only the message is
     * logged, not the stack trace.
     */
    @ExceptionHandler(ListenerConfigException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleInternalServerError(final Exception e) {
        log.error("Listener client certificate data not found. Error: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

    /**
     * An alias that is already taken raises CertificateException, a GeneralSecurityException
     * subclass, so a duplicate upload ends here as 400, just like unparsable certificate text.
     */
    @ExceptionHandler({ KeyStoreException.class, de.seldadex.xmlpipe.admintool.InstallCertException.class, GeneralSecurityException.class })
    public ResponseEntity<ExceptionDto> handleBadRequest(final Exception e) {
        log.error("Could not handle listener client certificate data. Error: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(ResourceNotFoundException.class)
    public ResponseEntity<ExceptionDto> handleNotFound(final Exception e) {
        // Reached when a delete names an alias that has no CLIENT entry.
        log.error("Listener client certificate data not found. Error: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

}
