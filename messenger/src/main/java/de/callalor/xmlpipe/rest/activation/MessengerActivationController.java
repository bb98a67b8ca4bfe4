/*
 * Exposes the activation REST endpoints under /activation, each guarded by its own permission:
 * reading the current license state, installing an activation or a license, producing a new
 * activation request, and triggering an activation check through an application event. The work is
 * delegated to the activation and license services, and the license install path first consults
 * the database configuration. Any ActivationException thrown by these handlers, including the one
 * from the database check, becomes a 400 response that carries an ExceptionDto.
 */
package de.callalor.xmlpipe.rest.activation;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.config.DatabaseConfig;
import de.seldadex.xmlpipe.events.activation.ValidateActivationEvent;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Content;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.validation.Valid;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/activation")
@Validated
public class MessengerActivationController
{
    public static final String DOCUMENTATION_TAG = "Activation";
    public static final String IGNORE_DBMS_PARAM = "ignoreDBMS";

    /**
     * This is matched as a plain substring of the raw query string. So "?ignoreDBMS=true&x=1"
     * skips the database check, while "?ignoreDBMS=TRUE" does not.
     */
    private static final String IGNORE_DBMS_QRY_PARAM = IGNORE_DBMS_PARAM + "=true";

    /**
     * The logger name is the class name with a "Messenger." prefix, so logging configuration can
     * address it under that prefix.
     */
    private static final Logger log = LogManager.getLogger("Messenger." + MessengerActivationController.class.getName());

    private final ExceptionDtoFactory exceptionDtoFactory;

    private final MessengerActivationService messengerActivationService;

    private final MessengerLicenseService messengerLicenseService;

    private final ApplicationEventPublisher applicationEventPublisher;

    private final DatabaseConfig databaseConfig;

    public MessengerActivationController(ExceptionDtoFactory exceptionDtoFactory,
                                         MessengerActivationService messengerActivationService,
                                         MessengerLicenseService messengerLicenseService,
                                         ApplicationEventPublisher applicationEventPublisher,
                                         DatabaseConfig databaseConfig)
    {
        this.exceptionDtoFactory = exceptionDtoFactory;
        this.messengerActivationService = messengerActivationService;
        this.messengerLicenseService = messengerLicenseService;
        this.applicationEventPublisher = applicationEventPublisher;
        this.databaseConfig = databaseConfig;
    }

    /**
     * Returns the state snapshot built by the service. An ActivationException raised on the way
     * becomes a 400 through the handler below.
     */
    @GetMapping
    @Secured("ACTIVATION_GET")
    @Operation(
            summary = "Get the Messenger Activation information",
            description = "permission:ACTIVATION_GET<br><br>" +
                          "Returns the Messenger Activation information.",
            tags = {DOCUMENTATION_TAG}, responses = {
            @ApiResponse(responseCode = "200",
                    description = "Get the MessengerActivation",
                    content = @Content(
                            mediaType = MediaType.APPLICATION_JSON_VALUE,
                            schema = @Schema(implementation = MessengerActivationDto.class))
            )})
    public ResponseEntity<MessengerActivationDto> getMessengerActivation() throws ActivationException
    {
        return ResponseEntity.status(HttpStatus.OK)
                             .body(messengerActivationService.getMessengerActivation());
    }

    /**
     * The body is validated before this method runs, so its data has already passed either the
     * activation or the license check. A body failing both never reaches the branches.
     */
    @PostMapping("/install")
    @Secured("ACTIVATION_INSTALL_POST")
    @Validated
    @Operation(summary = "Import messenger activation or license",
               description = "permission:ACTIVATION_INSTALL_POST<br><br>" +
                             "Import the passed activation or license if the data format is valid. The exising license or activation is replaced",
               tags = {DOCUMENTATION_TAG})
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<String> installActivationOrLicense(@Valid @RequestBody final ActivationOrLicenseDto activationOrLicenseCertificate,
                                                             final HttpServletRequest httpServletRequest)
        throws ActivationException
    {
        // Activation is tested first, so a string with the activation markers is installed as an
        // activation and never treated as a license.
        if(messengerActivationService.isValidActivation(activationOrLicenseCertificate.getData()))
        {
            messengerActivationService.installActivation(activationOrLicenseCertificate.getData());
        }
        else if(messengerLicenseService.isValidLicense(activationOrLicenseCertificate.getData()))
        {
            // The database check runs before installation. On an HSQL URL the existing license
            // therefore stays in place and the caller gets a 400.
            checkDatabaseIsSupported(httpServletRequest);
            messengerLicenseService.installLicense(activationOrLicenseCertificate.getData());
        }
        // Both branches answer 201 with no body, which matches the status declared on the method.
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    @GetMapping("/requestUpdate")
    @Secured("ACTIVATION_REQUEST_UPDATE_GET")
    @Operation(
            summary = "Generate a new Messenger activation request",
            description = "permission:ACTIVATION_REQUEST_UPDATE_GET",
            tags = {DOCUMENTATION_TAG})
    public ResponseEntity<ActivationOrLicenseDto> updateActivationRequest() throws ActivationException
    {
        // The data field holds a new activation request that has been generated, encrypted and
        // Base64-encoded by the service.
        return ResponseEntity.ok(messengerActivationService.updateActivationRequest());
    }

    /**
     * Guarded by the same permission as the request-update GET endpoint.
     */
    @PostMapping("/sendActivationRequest")
    @Secured("ACTIVATION_REQUEST_UPDATE_GET")
    @Operation(
            summary = "Triggers an HTTPS request to the license server to get an " +
                      "updated license-activation. If the HTTPS request is not " +
                      "successful due to network restrictions, there will be no " +
                      "change to the current activation state.",
            description = "permission:ACTIVATION_REQUEST_UPDATE_GET",
            tags = {DOCUMENTATION_TAG})
    public ResponseEntity<Void> sendActivationRequest()
    {
        // Publishes a ValidateActivationEvent with forced activation and answers 200 without
        // inspecting any outcome. What happens next is left to the event's listeners.
        applicationEventPublisher.publishEvent(new ValidateActivationEvent(this).setForceActivation(true));
        return ResponseEntity.status(HttpStatus.OK).build();
    }

    /**
     * Applies only to handlers of this controller, and maps every ActivationException to 400 with
     * the DTO that the factory builds.
     */
    @ExceptionHandler({ActivationException.class})
    public ResponseEntity<ExceptionDto> handleActivationException(ActivationException e)
    {
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    /**
     * Refuses a license install when the configured JDBC URL points to HSQL, unless the request
     * opts out with the ignoreDBMS=true query parameter.
     */
    private void checkDatabaseIsSupported(HttpServletRequest httpServletRequest)
        throws ActivationException
    {
        // A null request or a missing query string falls through to the database check, so
        // skipping it needs the explicit parameter.
        if(httpServletRequest != null && httpServletRequest.getQueryString() != null
           && httpServletRequest.getQueryString().contains(IGNORE_DBMS_QRY_PARAM))
        {
            // The skip is logged as a warning, so a bypassed check leaves a trace.
            log.warn("Skipped DBMS-Check because of {} Query-Parameter", IGNORE_DBMS_QRY_PARAM);
        }
        else
        {
            var databaseUrl = databaseConfig.getUrl();
            // Only the URL prefix is inspected. "jdbc:hsqldb:mem:x" and "jdbc:hsqldb:file:db" are
            // refused, and any other scheme passes.
            if(databaseUrl.startsWith("jdbc:hsqldb:"))
                throw new ActivationException(-1L, "HSQL database is not supported for productive use.");
        }
    }
}
