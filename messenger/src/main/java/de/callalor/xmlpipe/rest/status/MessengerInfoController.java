/*
 * Serves GET /status/messengerInfo to callers holding STATUS_MESSENGER_INFO_GET and always answers
 * 200 with whatever MessengerInfoService returns. Unlike the listener endpoint, it defines no
 * exception handler of its own.
 */
package de.callalor.xmlpipe.rest.status;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/status/messengerInfo")
@Validated
public class MessengerInfoController {

    public static final String DOCUMENTATION_TAG = "Status";

    private final MessengerInfoService messengerInfoService;

    public MessengerInfoController(final MessengerInfoService messengerInfoService) {
        this.messengerInfoService = messengerInfoService;
    }

    @GetMapping
    @Operation(
            summary = "Get the information of the messenger",
            description = "permission:STATUS_MESSENGER_INFO_GET",
            tags = {DOCUMENTATION_TAG})
    @Secured("STATUS_MESSENGER_INFO_GET")
    public ResponseEntity<MessengerInfoDto> getMessengerInfo() {
        // No null check is made on the service result before it is wrapped.
        return ResponseEntity.ok(messengerInfoService.getMessengerInfo());
    }

}
