/*
 * Serves GET /status/listener to callers holding STATUS_LISTENER_GET and returns one status entry
 * per configured listener endpoint, taken from ListenerStatusService. If no entry reports a
 * positive uptime, the method throws ListenerConfigException with code 47001. The local exception
 * handler catches that exception and turns it into a NOT_FOUND response whose body comes from
 * ExceptionDtoFactory. Clients therefore get either the full list, including any unreachable
 * endpoints, or a 404 when no listener at all is up.
 */
package de.callalor.xmlpipe.rest.status;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST Controller for Listener Status information
 * <p/>
 */
@RestController
@RequestMapping("/status/listener")
@Validated
public class ListenerStatusController {

    public static final String DOCUMENTATION_TAG = "Status";

    /**
     * Logger name is "Messenger." plus the simple class name, so trace output appears under
     * "Messenger.ListenerStatusController".
     */
    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());

    private final ListenerStatusService listenerStatusService;

    private final ExceptionDtoFactory exceptionDtoFactory;

    public ListenerStatusController(final ListenerStatusService listenerStatusService,
                                    final ExceptionDtoFactory exceptionDtoFactory) {
        this.listenerStatusService = listenerStatusService;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    /**
     * Returns the status of the listener
     * <p/>
     *
     * @return Status
     */
    @GetMapping
    @Operation(
            summary = "Get the status of the listener or respond with HTTP error NOT_FOUND when the listener could be be reached",
            description = "permission:STATUS_LISTENER_GET",
            tags = {DOCUMENTATION_TAG})
    @Secured("STATUS_LISTENER_GET")
    public ResponseEntity<List<ListenerStatusDto>> getListenerStatus() throws ListenerConfigException {
        // Endpoints whose status query failed are still in this list, carrying only a host and the
        // default uptime of 0.
        List<ListenerStatusDto> listenerStatus = listenerStatusService.getListenerStatus();

        // when there is no listener with a positive uptime found, send an HTTP Error NOT_FOUND back to the client
        if (listenerStatus.stream().noneMatch(e -> e.getUptime() > 0)) {
            log.trace("No listener is connected, returning HTTP NOT_FOUND");
            throw new ListenerConfigException(47001, "No Listener is connected");
        }

        log.trace("Current Listener status returned successfully");
        return ResponseEntity.ok(listenerStatus);
    }

    /**
     * Handles ListenerConfigException thrown by this controller's handler methods, including the
     * one thrown above. The status returned in the ResponseEntity is NOT_FOUND, which matches the
     * annotation.
     */
    @ExceptionHandler(ListenerConfigException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleInternalServerError(Exception e) {
        log.trace(String.format("Listener is not connected. Error: %s", e.getMessage()));
        // The exception's code and message reach the client only through the DTO the factory
        // builds from it.
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }
}
