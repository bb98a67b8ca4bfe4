/*
 * Serves REST endpoints under /status/remoteServer for listing and deleting stored server
 * certificates, each guarded by its own @Secured permission. Listing loads every record through
 * the DAO and converts each one with mapToKnownServerCertificateDto. That method parses the stored
 * certificate with the factory, builds a CertificateDto carrying the record id, and adds the
 * status, CRL reason and check timestamps. An optional filter then keeps only certificates whose
 * validity has already ended. Deletion passes the id to the DAO and turns its boolean result into
 * 204 or 404.
 */
package de.callalor.xmlpipe.rest.status;

import de.callalor.xmlpipe.rest.certificate.CertificateDto;
import de.callalor.xmlpipe.rest.certificate.CertificateDtoFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.KnownServerCertificate;
import de.seldadex.xmlpipe.messenger.database.tables.KnownServerCertificateDAO;

import io.swagger.v3.oas.annotations.Operation;

import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/status/remoteServer")
@Validated
public class RemoteServerController {

    private static final String DOCUMENTATION_TAG_REMOTE_SERVER = "RemoteServer";

    private final KnownServerCertificateDAO knownServerCertificateDAO;

    private final CertificateDtoFactory certificateDtoFactory;

    public RemoteServerController(final KnownServerCertificateDAO knownServerCertificateDAO,
                                  final CertificateDtoFactory certificateDtoFactory) {
        this.knownServerCertificateDAO = knownServerCertificateDAO;
        this.certificateDtoFactory = certificateDtoFactory;
    }

    /**
     * Returns every known certificate, or only the expired ones when onlyInvalid is true.
     * onlyInvalid has no annotation, so Spring binds it from a request parameter of the same name.
     */
    @GetMapping(path = "/knownServerCertificates")
    @Operation(summary = "Get a list of known server certificates",
            description = "permission:KNOWN_SERVER_CERTIFICATES_GET",
            tags = DOCUMENTATION_TAG_REMOTE_SERVER)
    @Secured("KNOWN_SERVER_CERTIFICATES_GET")
    public ResponseEntity<List<KnownServerCertificateDto>> getAllKnownServerCertificates(
            final boolean onlyInvalid) {
        // Mapping runs over the full list before the filter, so a single record that fails to
        // convert aborts the whole request.
        try {
            List<KnownServerCertificateDto> knownCertificates = knownServerCertificateDAO.loadAllKnownServerCertificates().stream()
                    .map(this::mapToKnownServerCertificateDto).toList();
            if (onlyInvalid) {
                // Compares validTo strictly against the current UTC time. A certificate valid
                // until 10:00 is kept at 10:01 but dropped at exactly 10:00.
                knownCertificates = knownCertificates.stream()
                        .filter(cert -> cert.getValidTo().isBefore(OffsetDateTime.now(ZoneOffset.UTC)))
                        .toList();
            }
            return ResponseEntity.ok(knownCertificates);
        } catch (final KnownServerCertificateException e) {
            return ResponseEntity.notFound().build();
        }
    }

    @DeleteMapping(path = "/knownServerCertificates/{id}")
    @Operation(summary = "Removes a known server certificates",
            description = "permission:KNOWN_SERVER_CERTIFICATES_DELETE",
            tags = DOCUMENTATION_TAG_REMOTE_SERVER)
    @Secured("KNOWN_SERVER_CERTIFICATES_DELETE")
    public ResponseEntity<Void> deleteKnownServerCertificate(
            @PathVariable final String id) {

        // The DAO reports whether a row with this id existed. False means nothing was removed,
        // which becomes 404; true becomes 204 with an empty body.
        final boolean deleteSuccess = knownServerCertificateDAO.delete(id);
        if (deleteSuccess) {
            return ResponseEntity.noContent().build();
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    /**
     * Runs inside the list stream for every stored record. The record's id overrides whatever id
     * the factory assigns, so clients can pass it back to the delete endpoint.
     */
    private KnownServerCertificateDto mapToKnownServerCertificateDto(final KnownServerCertificate knownServerCertificate) throws KnownServerCertificateException {
        final X509Certificate certificate = certificateDtoFactory.parse(knownServerCertificate.getCertificate());
        final CertificateDto certificateDto = certificateDtoFactory.create(certificate).setId(knownServerCertificate.getId());
        // A missing CRL reason stays null instead of becoming the string "null".
        final String crlReason = knownServerCertificate.getCrlReason() != null ? knownServerCertificate.getCrlReason().toString() : null;
        return new KnownServerCertificateDto(certificateDto)
                .setStatus(mapStatus(knownServerCertificate.getStatus()))
                .setCrlReason(crlReason)
                .setLastSuccessfulCheck(knownServerCertificate.getLastSuccessfulCheck().toString())
                .setLastCheck(knownServerCertificate.getLastCheck().toString());
    }

    /**
     * Unchecked, so it can escape the stream lambda in getAllKnownServerCertificates without a
     * wrapping try block.
     */
    private static class KnownServerCertificateException extends RuntimeException {
        private static final long serialVersionUID = -553382789121697862L;

        public KnownServerCertificateException(final String message, final Throwable cause) {
            super(message, cause);
        }
    }

    /**
     * Turns the stored numeric status into the string sent to clients. For example, 1 gives
     * "trusted", 99 gives "revoked", and any other value, such as 3 or 0, gives "unknown".
     */
    String mapStatus(final int status) {
        final String s;
        switch (status) {
            case 1 -> s = "trusted";
            case 2 -> s = "temporarily_disabled";
            case 99 -> s = "revoked";
            default -> s = "unknown";
        }
        return s;
    }
}
