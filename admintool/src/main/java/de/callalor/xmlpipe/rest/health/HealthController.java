/*
 * Serves GET /health by running every injected IHealthCheck bean and collecting each returned
 * ComponentStatus into one MessengerStatus. The same status body is returned with 200 when
 * MessengerStatus.isOk reports success and with 500 otherwise.
 */
package de.callalor.xmlpipe.rest.health;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.tags.Tag;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Tag(name = "Health", description = "The REST API for Health Checks")
@RestController
@RequestMapping("/health")
public class HealthController {

    public static final String DOCUMENTATION_TAG = "Health";

    private final List<IHealthCheck> healthChecks;

    public HealthController(List<IHealthCheck> healthChecks) {
        this.healthChecks = healthChecks;
    }

    @Operation(summary = "Checks for current "
            + DOCUMENTATION_TAG
            + " status", description = "Returns the health status of messenger and its components.", tags = {
            DOCUMENTATION_TAG})
    @GetMapping
    public ResponseEntity<MessengerStatus> healthCheck() {
        var status = new MessengerStatus();
        // The checks run one after another in list order. If one throws, the loop stops and the
        // global handler answers 500 with an ExceptionDto instead of a status body.
        this.healthChecks.forEach(e -> status.addComponentStatus(e.healthCheck()));
        if (status.isOk()) {
            return ResponseEntity.ok(status);
        }
        return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
                .body(status);
    }

}
