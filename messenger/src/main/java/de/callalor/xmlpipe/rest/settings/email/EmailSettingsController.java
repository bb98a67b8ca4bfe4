/*
 * Exposes POST /settings/email/test, which sends a test email through EmailTestService. The
 * request body is bean-validated before the service runs, and the caller needs the
 * SETTINGS_EMAIL_TEST_POST authority. The service reports send failures in its result rather than
 * throwing them. The controller therefore turns the result's failed flag into the status: 400 with
 * the result body on failure, 200 otherwise.
 */
package de.callalor.xmlpipe.rest.settings.email;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/settings/email")
public class EmailSettingsController {

    private final EmailTestService emailTestService;

    /**
     * Tag name that groups this endpoint in the OpenAPI documentation.
     */
    public static final String DOCUMENTATION_TAG_SETTINGS_EMAIL = "Settings / Email";


    public EmailSettingsController(EmailTestService emailTestService) {
        this.emailTestService = emailTestService;
    }


    @Operation(summary = "Test Email",
            description = "permission:SETTINGS_EMAIL_TEST_POST<br><br>Tests the functionality of sending e-mails with the messenger.",
            tags = DOCUMENTATION_TAG_SETTINGS_EMAIL
    )
    @PostMapping("/test")
    @Secured("SETTINGS_EMAIL_TEST_POST")
    public ResponseEntity<EmailTestResultDto> testEmail(@Valid @RequestBody final EmailTestRequestDto emailTestRequestDto) {
        var emailTestResultDto = this.emailTestService.sendTestMessage(emailTestRequestDto);
        // failed is @JsonIgnore in the result, so the status code is the only way the client
        // learns it. The message body is returned in both cases.
        return ResponseEntity.status((HttpStatusCode) (emailTestResultDto.isFailed() ? HttpStatus.BAD_REQUEST : HttpStatus.OK)).body(emailTestResultDto);
    }

}
