/*
 * Exposes the server's SSL certificate material over REST under /server. The endpoints read the
 * current certificate, export and import the key pair as a PKCS12 keystore, install a signed
 * certificate, and create, inspect and delete a certificate signing request. Each endpoint is
 * guarded by its own @Secured authority. Each one hands the work to ServerCertificateService and
 * only turns the results into response entities and DTOs. Key store and installation failures from
 * these handlers are caught by the local exception handler and answered with 400 and an
 * ExceptionDto; other checked exceptions are not handled in this class.
 */
package de.callalor.xmlpipe.rest.server.certificate;

import de.callalor.xmlpipe.rest.certificate.CertificateDto;
import de.callalor.xmlpipe.rest.certificate.CertificateDtoFactory;
import de.callalor.xmlpipe.rest.cpp.certificate.ExportKeyPairDto;
import de.callalor.xmlpipe.rest.cpp.certificate.ImportCertificateDto;
import de.callalor.xmlpipe.rest.cpp.certificate.ImportKeyPairDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.seldadex.xmlpipe.admintool.InstallCertException;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.util.Base64;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.operator.OperatorCreationException;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/server")
@Validated
public class ServerCertificateController {

    /**
     * Shared Swagger tag used by every operation here, so the endpoints are grouped together in
     * the generated API documentation.
     */
    public static final String DOCUMENTATION_TAG_SERVER_SSL_CERTIFICATE = "Server SSL Certificate";

    /**
     * The logger name is the prefix plus the simple class name, giving
     * "Messenger.ServerCertificateController".
     */
    private final Logger log = LogManager.getLogger("Messenger." + this.getClass().getSimpleName());

    /**
     * Converts the certificate returned by the service into the CertificateDto sent to clients.
     */
    private final CertificateDtoFactory serverCertificateDtoFactory;
    private final ServerCertificateService serverCertificateService;
    private final ExceptionDtoFactory exceptionDtoFactory;


    /**
     * Dependencies arrive through the constructor, so Spring can inject them and the fields stay
     * final; no null checks are made here.
     */
    public ServerCertificateController(CertificateDtoFactory serverCertificateDtoFactory, 
                                       ServerCertificateService serverCertificateService,
                                       ExceptionDtoFactory exceptionDtoFactory) {
        this.serverCertificateDtoFactory = serverCertificateDtoFactory;
        this.serverCertificateService = serverCertificateService;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }
    

    @Operation(summary = "Get Server SSL certificate",
            description = "permission:" + "SERVER_CERTIFICATE_GET" + "<br><br>"
                    + "Get the current Server SSL certificate",
            tags = {DOCUMENTATION_TAG_SERVER_SSL_CERTIFICATE})
    @GetMapping(value = "/certificate")
    @Secured("SERVER_CERTIFICATE_GET")
    public ResponseEntity<CertificateDto> getServerCertificate() throws KeyStoreException {
        // The service yields an Optional. A present certificate is converted and returned with
        // 200, and an absent one gives 404 with an empty body, so a missing certificate is not
        // treated as an error.
        return serverCertificateService.showServerCertificate()
                                       .map(certificate -> ResponseEntity.status(HttpStatus.OK)
                                                                         .body(serverCertificateDtoFactory.create(certificate)))
                                       .orElseGet(() -> ResponseEntity.status(HttpStatus.NOT_FOUND)
                                                                      .build());
    }

    @Operation(summary = "Get Server SSL keystore",
        description = "permission:" + "SERVER_KEY_PAIR_GET" + "<br><br>"
        + "Get the current Server SSL keystore in PKCS12 Format",
    tags = {DOCUMENTATION_TAG_SERVER_SSL_CERTIFICATE})
    @GetMapping(value = "/keypair")
    @Secured("SERVER_KEY_PAIR_GET")
    public ResponseEntity<ExportKeyPairDto> getKeyPair(@RequestParam String password) throws GeneralSecurityException, IOException {
        // The service writes the keystore into this in-memory buffer, given the caller's password.
        // The bytes are then Base64-encoded because the DTO carries the keystore as JSON text.
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        serverCertificateService.exportKeystore(byteArrayOutputStream, password);
        
        return ResponseEntity.ok(new ExportKeyPairDto()
                                    .setKeystore(Base64.getEncoder().encodeToString(byteArrayOutputStream.toByteArray())));
    }

    @Operation(summary = "Put Server SSL certificate",
            description = "permission:" + "SERVER_CERTIFICATE_PUT" + "<br><br>"
                    + "Put Server SSL certificate from a Certificate Sign Request",
            tags = {DOCUMENTATION_TAG_SERVER_SSL_CERTIFICATE})
    @PutMapping(value = "/certificate")
    @Secured("SERVER_CERTIFICATE_PUT")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> putCertificate(@Valid @RequestBody ImportCertificateDto importCertificateDto) throws Exception {
        // Hands the certificate's Base64 text and the password to the service; the DTO has already
        // passed @Valid before this runs. The 204 built here matches the declared @ResponseStatus.
        serverCertificateService.installCertificate(importCertificateDto.getCertificateBase64(), importCertificateDto.getPassword());
        return ResponseEntity.noContent().build();
    }
    
    
    
    @Operation(summary = "Put Server SSL PKCS12",
        description = "permission:" + "SERVER_KEY_PAIR_PUT" + "<br><br>"
            + "Put Server SSL certificate and PrivateKey from a PKCS12 keystore",
    tags = {DOCUMENTATION_TAG_SERVER_SSL_CERTIFICATE})
    @PutMapping(value = "/keypair")
    @Secured("SERVER_KEY_PAIR_PUT")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> putCertificate(@Valid @RequestBody ImportKeyPairDto importCertificateDto) throws Exception {
        serverCertificateService.installKeystore(importCertificateDto.getKeystore(), importCertificateDto.getPassword());
        return ResponseEntity.noContent().build();
    }

    @PostMapping(value = { "/certificateRequest" })
    @Operation(summary = "Server Certificate Sign Request", description = "permission:" + "SERVER_CERTIFICATE_REQUEST_POST" + "<br><br>"
            + "Create a Server Certificate Sign Request", tags = { DOCUMENTATION_TAG_SERVER_SSL_CERTIFICATE })
    @Secured("SERVER_CERTIFICATE_REQUEST_POST")
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<ServerCertificateRequestDto> createCertificateRequest(@RequestBody @Valid CreateServerCertificateRequestDto createServerCertificateRequestDto) throws InstallCertException, GeneralSecurityException, IOException, OperatorCreationException {
        
        // Answers 201 with the DTO the service builds for the new request. InstallCertException
        // and the security exceptions go to the local handler, while IOException and
        // OperatorCreationException are not covered by it.
        return ResponseEntity.status(HttpStatus.CREATED)
                .body(serverCertificateService.certificateSignRequest(createServerCertificateRequestDto));
    }
    
    @GetMapping(path = "/certificateRequest")
    @Operation(summary = "Get Server Certificate Sign Request status",
            description = "permission:" + "SERVER_CERTIFICATE_REQUEST_GET" + "<br><br>"
                    + "Return whether a Server Certificate Sign Request is currently pending, along with its subject and key pair algorithm.",
            tags = { DOCUMENTATION_TAG_SERVER_SSL_CERTIFICATE })
    @Secured("SERVER_CERTIFICATE_REQUEST_GET")
    public ResponseEntity<ServerCertificateRequestStatusDto> getCertificateRequestStatus() throws KeyStoreException {
        // Answers 200 with whatever status DTO the service builds, so whether a request is pending
        // is read from the DTO, not from the HTTP status.
        return ResponseEntity.ok(serverCertificateService.getCertificateRequestStatus());
    }

    @DeleteMapping(path = "/certificateRequest")
    @Operation(summary = "Delete Server Certificate Sign Request",
            description = "permission:" + "SERVER_CERTIFICATE_REQUEST_DELETE" + "<br><br>"
                    + "Delete the pending Server Certificate Sign Request",
            tags = { DOCUMENTATION_TAG_SERVER_SSL_CERTIFICATE })
    @Secured("SERVER_CERTIFICATE_REQUEST_DELETE")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> deleteCertificateRequest() throws KeyStoreException {
        // Removes the pending request through the service and answers 204; a KeyStoreException
        // from it reaches the handler below and becomes 400.
        serverCertificateService.deleteCertificateRequest();
        return ResponseEntity.noContent().build();
    }

    /**
     * Applies only to exceptions thrown from this controller's handlers. KeyStoreException is a
     * subtype of GeneralSecurityException, so any JDK security exception lands here too. Each one
     * is logged with its stack trace and answered with 400 and an ExceptionDto built from it.
     */
    @ExceptionHandler({KeyStoreException.class, InstallCertException.class, GeneralSecurityException.class})
    public ResponseEntity<ExceptionDto> handleBadRequest(final Exception e) {
        log.error(String.format("Unexpected error when server configuration. Error: %s", e.getMessage()), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }
}
