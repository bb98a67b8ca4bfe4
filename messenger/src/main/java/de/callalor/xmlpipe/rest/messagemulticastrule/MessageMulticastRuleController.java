/*
 * Exposes the outbound multicast rules over REST under /messageMulticastRules. GET loads the
 * stored rules from MessageMulticastRuleService and turns each one into a MessageMulticastRuleDto
 * through the factory. PUT validates the posted DTOs, parses each back into a rule and hands the
 * whole list, with the caller's name, to the service, which replaces the stored set. Each endpoint
 * requires its own authority.
 */
package de.callalor.xmlpipe.rest.messagemulticastrule;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import java.security.Principal;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Validated
@RequestMapping("/messageMulticastRules")
public class MessageMulticastRuleController {

    /**
     * Groups both operations under one tag in the OpenAPI documentation.
     */
    public static final String DOCUMENTATION_TAG = "Multicast Rules";

    private final MessageMulticastRuleDtoFactory messageMulticastRuleDtoFactory;
    private final MessageMulticastRuleService messageMulticastRuleService;

    public MessageMulticastRuleController(final MessageMulticastRuleDtoFactory messageMulticastRuleDtoFactory,
                                          final MessageMulticastRuleService messageMulticastRuleService) {
        this.messageMulticastRuleDtoFactory = messageMulticastRuleDtoFactory;
        this.messageMulticastRuleService = messageMulticastRuleService;
    }

    /**
     * Get list of available routing rules
     *
     * @return list of available routing rules
     */
    @GetMapping
    @Secured("MESSAGE_MULTICAST_RULES_GET")
    @Operation(summary = "Show all the available routing rules",
            description = "permission:MESSAGE_MULTICAST_RULES_GET<br><br>"
                    + "A list of available routing rules is returned.",
            tags = {DOCUMENTATION_TAG})
    @ResponseBody
    public ResponseEntity<List<MessageMulticastRuleDto>> getMessageMulticastRules() {
        // The factory drops message types that have no matching schema and logs a warning, so a
        // returned rule may list fewer message type ids than the stored rule has types.
        return ResponseEntity.ok(messageMulticastRuleService.getMessageMulticastOutboundRules().stream()
                .map(messageMulticastRuleDtoFactory::create)
                .collect(Collectors.toList()));
    }

    @PutMapping
    @Secured("MESSAGE_MULTICAST_RULES_PUT")
    @Operation(summary = "Create a new routing rule set",
            description = "permission:MESSAGE_MULTICAST_RULES_PUT<br><br>"
                    + "A new routing rule set is created.",
            tags = {DOCUMENTATION_TAG})
    @ResponseStatus(HttpStatus.NO_CONTENT)
    @Validated
    public ResponseEntity<Void> putMessageMulticastRules(
            @RequestBody @Valid List<MessageMulticastRuleDto> messageMulticastRuleDtos,
            Principal principal) {
        // The list is fully parsed before the service is called. An unknown or missing message
        // type id in any DTO throws IllegalArgumentException, and nothing is stored. The
        // principal's name is recorded as the user who stored the config.
        messageMulticastRuleService.putMessageMulticastOutboundRules(messageMulticastRuleDtos.stream()
                .map(messageMulticastRuleDtoFactory::parse)
                .collect(Collectors.toList()), principal.getName());

        // Answers 204 with an empty body; the cast selects the status overload that takes an
        // HttpStatusCode.
        return ResponseEntity.status((HttpStatusCode) HttpStatus.NO_CONTENT).build();
    }
}
