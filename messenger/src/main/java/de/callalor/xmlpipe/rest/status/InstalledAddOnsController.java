/*
 * Exposes a read-only GET endpoint at /status/installedAddOns that returns the add-ons from
 * InstalledAddOnsService as name and version pairs, with status 200 on success. Access requires
 * the STATUS_INSTALLED_ADD_ONS_GET authority, which is also written into the OpenAPI description.
 */
package de.callalor.xmlpipe.rest.status;

import io.swagger.v3.oas.annotations.Operation;

import java.util.List;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/status/installedAddOns")
@Validated
public class InstalledAddOnsController {

  /**
   * Groups the operation under "Status" in the generated API documentation.
   */
  public final static String DOCUMENTATION_TAG = "Status";

  private final InstalledAddOnsService installedAddOnsService;

  public InstalledAddOnsController(final InstalledAddOnsService installedAddOnsService) {
    this.installedAddOnsService = installedAddOnsService;
  }

  @GetMapping
  @Operation(summary = "Get a list of installed add-ons",
    description = "permission:STATUS_INSTALLED_ADD_ONS_GET",
    tags = {DOCUMENTATION_TAG})
  @Secured("STATUS_INSTALLED_ADD_ONS_GET")
  public ResponseEntity<List<AddOnDto>> getInstalledAddOns() {
    return ResponseEntity.ok(installedAddOnsService.getInstalledAddOns());
  }

}
