/*
 * Exposes two secured REST endpoints under /settings/database. Reconnect hands off to
 * DatabaseConnectionService and answers 204. Test takes a validated request and, when the client
 * sends the masked password for the currently configured URL, swaps in the stored password before
 * testing. A failed test result is mapped to 400. A HibernateException thrown from this
 * controller's handlers becomes a 500 whose body is built by ExceptionDtoFactory.
 */
package de.callalor.xmlpipe.rest.settings.database;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.seldadex.xmlpipe.config.DatabaseConfig;
import de.seldadex.xmlpipe.config.MessengerConfigLoader;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;
import jakarta.xml.bind.JAXBException;

import org.hibernate.HibernateException;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * Controller for database settings.
 */
@RestController
@RequestMapping(value = "/settings/database")
public class DatabaseSettingsController {

    /**
     * Shared Swagger tag, so both operations are listed under one group in the API docs.
     */
    public static final String DOCUMENTATION_TAG_SETTINGS_DATABASE_CONNECTION = "Settings / Database Connection";

    private final MessengerConfigLoader configLoader;

    private final DatabaseConnectionService databaseConnectionService;

    private final ExceptionDtoFactory exceptionDtoFactory;

    /**
     * Only its URL is read here; it decides whether a masked password may be replaced.
     */
    private final DatabaseConfig databaseConfig;

    public DatabaseSettingsController(
        final MessengerConfigLoader configLoader,
        DatabaseConnectionService databaseConnectionService,
        ExceptionDtoFactory exceptionDtoFactory,
        DatabaseConfig databaseConfig) {

        this.configLoader = configLoader;
        this.databaseConnectionService = databaseConnectionService;
        this.exceptionDtoFactory = exceptionDtoFactory;
        this.databaseConfig = databaseConfig;
    }


    @Operation(
        summary = "Reconnect",
        description = "permission:SETTINGS_DATABASE_RECONNECT_PUT<br><br>"
            + "Reconnect with the database",
        tags = DOCUMENTATION_TAG_SETTINGS_DATABASE_CONNECTION
    )
    @PutMapping("/reconnect")
    @Secured("SETTINGS_DATABASE_RECONNECT_PUT")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> reconnectDatabase() throws Exception {

        // Exceptions are not caught here: a HibernateException goes to the handler below, and any
        // other exception goes to Spring's default handling.
        databaseConnectionService.reconnectDatabase();

        // The explicit 204 matches the @ResponseStatus on this method.
        return ResponseEntity.noContent().build();
    }

    @Operation(
        summary = "Test Connection",
        description = "permission:SETTINGS_DATABASE_TEST_POST<br><br>"
            + "Tests the currently configured database connection",
        tags = {DOCUMENTATION_TAG_SETTINGS_DATABASE_CONNECTION}
    )
    @PostMapping(value = "/test")
    @Secured("SETTINGS_DATABASE_TEST_POST")
    public ResponseEntity<ConnectionTestResultDto> connectionTest(
        @Valid @RequestBody ConnectionTestRequestDto connectionTestRequestDto) throws JAXBException {

        // A masked password means: use the currently configured one, for the configured URL only
        if (connectionTestRequestDto.getPassword().equals("***")
                && connectionTestRequestDto.getUrl().equals(databaseConfig.getUrl())) {
            // The real password comes from configLoader, not from databaseConfig. For example,
            // "***" with the configured URL becomes the stored password, while "***" with any
            // other URL is tested as the literal string.
            connectionTestRequestDto.setPassword(
                    configLoader.getXpDatabaseDto().getAuthenticationDto().getPassword());
        }

        // Connection failure is reported through the result's failed flag, which drives the status
        // chosen below.
        ConnectionTestResultDto connectionTestResultDto = databaseConnectionService
            .testConnection(connectionTestRequestDto);

        // A failed test still returns the result body with 400, so the client receives the details
        // either way.
        return ResponseEntity.status(connectionTestResultDto.isFailed() ? HttpStatus.BAD_REQUEST : HttpStatus.OK)
            .body(connectionTestResultDto);
    }

    /**
     * Declared in this controller, so Spring applies it only to exceptions thrown by this
     * controller's handlers.
     */
    @ExceptionHandler(HibernateException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<ExceptionDto> handleHibernateException(HibernateException e) {
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR).body(exceptionDtoFactory.create(e));
    }
}
