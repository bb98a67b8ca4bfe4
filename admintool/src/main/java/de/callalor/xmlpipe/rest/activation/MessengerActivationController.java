/*
 * Serves a read-only GET /activation that reports the messenger's name and its activation data in
 * a MessengerActivationDto.
 */
package de.callalor.xmlpipe.rest.activation;

import de.seldadex.xmlpipe.activation.MessengerActivation;

import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/activation")
@Validated
public class MessengerActivationController {

    private final MessengerActivation messengerActivation;

    public MessengerActivationController(MessengerActivation messengerActivation) {
        this.messengerActivation = messengerActivation;
    }

    @GetMapping
    public ResponseEntity<MessengerActivationDto> getMessengerActivation() {
        // The messenger name comes from the JVM system property "messenger.name", which is null
        // when the property is unset. The license name, days left and grace period all come from
        // the injected MessengerActivation.
        MessengerActivationDto messengerActivationDto = new MessengerActivationDto();
        messengerActivationDto.setMessengerName(System.getProperty("messenger.name"));
        messengerActivationDto.setLicenseName(messengerActivation.getCompanyName());
        messengerActivationDto.setDaysLeft(messengerActivation.getDaysLeft());
        messengerActivationDto.setGracePeriod(messengerActivation.calculateGracePeriod());

        // The DTO's validation constraints are not checked here, because nothing marks the
        // outgoing body as @Valid.
        return ResponseEntity.status(HttpStatus.OK).body(messengerActivationDto);
    }

}
