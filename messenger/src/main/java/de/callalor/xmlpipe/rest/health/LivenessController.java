/*
 * Answers GET requests on /liveness with an empty 200 response, listed under the Health tag with
 * an empty security requirement list.
 */
package de.callalor.xmlpipe.rest.health;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.security.SecurityRequirements;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Liveness endpoint.
 *
 */
@RestController
@RequestMapping("/liveness")
public class LivenessController {

    /**
     * Return HttpStatus.OK when the service is up and running.
     *
     * @return HTTP status OK
     */
    @Operation(summary = "Checks whether Messenger is running",
        tags = "Health")
    @SecurityRequirements
    @GetMapping
    public ResponseEntity<Void> livenessCheck() {
        // No checks are made, so any response at all shows that the web layer is serving requests.
        return ResponseEntity.ok().build();
    }

}
