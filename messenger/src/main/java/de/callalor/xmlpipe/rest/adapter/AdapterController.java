/*
 * Serves adapter information over REST under /adapters, with each endpoint guarded by its own
 * permission through @Secured. Every handler delegates to AdapterInfoService and maps the returned
 * AdapterInfo objects through AdapterDtoFactory. The list endpoints also drop adapters that
 * ClientRoleService says the calling principal may not access. Errors come back through the two
 * local exception handlers: a ResourceNotFoundException becomes a 404 with an ExceptionDto body,
 * and an AdapterAccessException becomes a 500 with a plain-text message. These handlers apply only
 * to requests served by this controller.
 */
package de.callalor.xmlpipe.rest.adapter;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.message.MessageController;
import de.seldadex.xmlpipe.messenger.adapter.AdapterAccessException;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.security.acegi.ClientRoleService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.media.Schema;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.validation.Valid;

import java.security.Principal;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/adapters")
@Validated
public class AdapterController {

  /**
   * Tag name that groups this controller's endpoints in the generated OpenAPI documentation.
   */
  public static final String DOCUMENTATION_TAG_ADAPTER = "Adapter";

  private static final Logger LOG = LogManager.getLogger("Adapter." + MessageController.class.getName());

  private final AdapterInfoService adapterInfoService;
  private final ExceptionDtoFactory exceptionDtoFactory;
  private final AdapterDtoFactory adapterDtoFactory;
  private final ClientRoleService clientRoleService;

  public AdapterController(final AdapterInfoService adapterInfoService,
                           final ExceptionDtoFactory exceptionDtoFactory,
                           AdapterDtoFactory adapterDtoFactory, ClientRoleService clientRoleService) {
    this.adapterInfoService = adapterInfoService;
    this.exceptionDtoFactory = exceptionDtoFactory;
    this.adapterDtoFactory = adapterDtoFactory;
    this.clientRoleService = clientRoleService;
  }

  @GetMapping("/{adapterId}")
  @Secured("ADAPTERS_GET")
  @Operation(
    summary = "Get adapter information",
    description = "permission:ADAPTERS_GET<br><br>" +
      "Get information for the adapter identified by the given adapter-id",
    tags = {DOCUMENTATION_TAG_ADAPTER}
  )
  public ResponseEntity<AdapterDto> getAdapter(@PathVariable final String adapterId) {

    // For an unknown id the service throws ResourceNotFoundException, which handleNotFound turns
    // into a 404.
    return ResponseEntity.ok(adapterDtoFactory.create(adapterInfoService.getAdapter(adapterId)));
  }

  @GetMapping("/{adapterId}/status")
  @Secured("ADAPTERS_STATUS_GET")
  @Schema(description = "The status of the adapter in readable text form")
  @Operation(
    summary = "Get adapter status",
    description = "permission:ADAPTERS_STATUS_GET<br><br>" +
      "The status of the adapter in readable text form by the given adapter-id, uses adapter configured timeout",
    tags = {DOCUMENTATION_TAG_ADAPTER}
  )
  public ResponseEntity<AdapterStatusDto> getAdapterStatus(@PathVariable final String adapterId) throws AdapterAccessException {

    // The self-check runs first, and the status message is fetched only when it succeeds. A failed
    // check skips the second adapter call and reports DOWN with the fixed text "not connected". An
    // AdapterAccessException from either call ends in handleAdapterAccessException.
    boolean status = adapterInfoService.getAdapterIsSelfCheckOk(adapterId);
    String message = status ? adapterInfoService.getAdapterStatusMessage(adapterId) : "not connected";

    return ResponseEntity.ok(new AdapterStatusDto(status ? AdapterStatusDto.Status.OK : AdapterStatusDto.Status.DOWN, message));
  }

  @GetMapping
  @Secured("ADAPTERS_GET")
  @Operation(
    summary = "Get all adapter",
    description = "permission:ADAPTERS_GET<br><br>" +
      "Get a list of adapters with their information",
    tags = {DOCUMENTATION_TAG_ADAPTER}
  )
  public ResponseEntity<List<AdapterDto>> getAllAdapters(Principal principal) {
    // The service already sorts by adapter id, and filtering keeps that order. The principal's
    // name is read once per adapter, so an empty adapter list never touches the principal.
    return ResponseEntity.ok(adapterInfoService.getAllAdapters().stream()
        .filter(adapterInfo ->  clientRoleService.verifyAdapterAccess(adapterInfo.getId(), principal.getName()))
        .map(adapterDtoFactory::create)
        .collect(Collectors.toList()));
  }

  @GetMapping("/archive")
  @Secured("ADAPTERS_GET")
  @Operation(
    summary = "Get all adapter",
    description = "permission:ADAPTERS_GET<br><br>" +
      "Get a list of adapters with their information",
    tags = {DOCUMENTATION_TAG_ADAPTER}
  )
  public ResponseEntity<List<AdapterDto>> getArchiveAdapters(Principal principal) {
    // Applies the same access filtering as getAllAdapters, but only to the archive-capable
    // WebSocket adapters.
    return ResponseEntity.ok(adapterInfoService.getArchiveAdapters().stream()
        .filter(adapterInfo ->  clientRoleService.verifyAdapterAccess(adapterInfo.getId(), principal.getName()))
        .map(adapterDtoFactory::create)
        .collect(Collectors.toList()));
  }

  @DeleteMapping("/{adapterId}")
  @Secured("ADAPTERS_DELETE")
  @Operation(
    summary = "Delete an adapter",
    description = "permission:ADAPTERS_DELETE<br><br>" +
      "Delete an adapter for a given adapter-id. In a cluster, an adapter using adapter API 2.0 is deleted on all cluster nodes. " +
      "A node to which the adapter is still connected removes it as soon as the adapter has disconnected from that node. Internal adapters cannot be deleted.",
    tags = {DOCUMENTATION_TAG_ADAPTER}
  )
  @ApiResponses(
    {
      @ApiResponse(responseCode = "204", description = "Adapter was deleted"),
      @ApiResponse(responseCode = "400", description = "Adapter is an internal adapter and cannot be deleted"),
      @ApiResponse(responseCode = "404", description = "Adapter id does not exist")
    }
  )
  @Validated
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public ResponseEntity<Void> deleteAdapter(@PathVariable @Valid @NotInternalAdapterConstraint final String adapterId) throws DbException {

    boolean adapterDeleted = adapterInfoService.deleteAdapter(adapterId);

    // A false result from the service means no adapter was removed. It is reported as a 404
    // through handleNotFound rather than returned directly.
    if (!adapterDeleted) {
      throw new ResourceNotFoundException(String.format("Adapter not found. [AdapterId=%s]", adapterId));
    } else {
      return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }
  }

  @ExceptionHandler(ResourceNotFoundException.class)
  @ResponseStatus(HttpStatus.NOT_FOUND)
  public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {

    // Logs the message and wraps the exception in an ExceptionDto built by the shared factory.
    // This covers not-found cases from getAdapter, getAdapterStatus and deleteAdapter alike.
    LOG.error("Adapter not found, {}", e.getMessage());
    return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
  }

  @ExceptionHandler(AdapterAccessException.class)
  @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
  public ResponseEntity<String> handleAdapterAccessException(Exception e) {

    // The body is plain text rather than an ExceptionDto, with the exception's message appended
    // after a fixed prefix.
    return ResponseEntity.status(HttpStatus.INTERNAL_SERVER_ERROR)
            .contentType(MediaType.TEXT_PLAIN)
            .body("No adapter info available: " + e.getMessage());
  }
}
