/*
 * Serves GET /settings/partyIdTypes to callers with the SETTINGS_PARTY_ID_TYPES_GET permission,
 * returning every party id type the service collects from the distribution configuration. The
 * default and further types come back in one list.
 */
package de.callalor.xmlpipe.rest.settings;

import io.swagger.v3.oas.annotations.Operation;

import java.util.ArrayList;
import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/settings/partyIdTypes")
@Validated
public class PartyIdTypeController {

  public static final String DOCUMENTATION_TAG = "Settings / Party Id Types";

  private final PartyIdTypeService partyIdTypeService;

  public PartyIdTypeController(PartyIdTypeService partyIdTypeService) {
    this.partyIdTypeService = partyIdTypeService;
  }

  @GetMapping
  @Secured("SETTINGS_PARTY_ID_TYPES_GET")
  @Operation(
      summary = "Get all party id types for the distribution",
      description = "permission:SETTINGS_PARTY_ID_TYPES_GET",
      tags = {DOCUMENTATION_TAG})
  public ResponseEntity<List<PartyIdTypeDto>> get() {
    // The service returns a HashSet, so it is copied into an ArrayList to fit the List response
    // type; the element order follows the set's iteration order and is not sorted.
    return ResponseEntity.ok(new ArrayList<>(partyIdTypeService.getPartyIdTypes()));
  }
}
