/*
 * Serves the partner list over REST in one of two modes chosen by the request. With neither
 * pageNumber nor pageSize it loads every partner profile and filters access in memory. Otherwise
 * it passes filters, sort order and an offset/limit page to the DAO and reports the total match
 * count in a header. Both modes turn profiles into DTOs through PartnerListItemDtoFactory, using a
 * registry index that is fetched with a five-second limit and may come back null. The page size
 * limit is read from configuration once, when the controller is built.
 */
package de.callalor.xmlpipe.rest.cpp;

import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.integration.WebDavIntegration;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerProfile;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.messenger.database.tables.SortField;
import de.seldadex.xmlpipe.security.acegi.ClientRoleService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import jakarta.validation.constraints.Min;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/partnerlist")
@Validated
public class PartnerListController {
  public static final String DOCUMENTATION_TAG = "Partner List";

  /** Response header carrying the total number of partners matching the request's filters. */
  public static final String TOTAL_COUNT_HEADER = "X-Total-Count";

  private final Logger log =
      LogManager.getLogger("Messenger." + getClass().getSimpleName());

  private final PartnerProfileDAO partnerProfileDAO;
  private final WebDavIntegration webDavIntegration;
  private final PartnerListItemDtoFactory partnerListItemDtoFactory;
  private final ClientRoleService clientRoleService;
  /**
   * Read from callalor.messenger.partner_list.limit with 2000 as the default. A non-numeric value
   * makes Integer.parseInt throw, so the controller cannot be built. The limit applies only to
   * paged requests; unpaged mode returns every partner.
   */
  private final int maxPartners;

  public PartnerListController(
      PartnerProfileDAO partnerProfileDAO,
      final WebDavIntegration webDavIntegration,
      final PartnerListItemDtoFactory partnerListItemDtoFactory,
      ClientRoleService clientRoleService,
      final IMessengerProperties messengerProperties) {
    this.partnerProfileDAO = partnerProfileDAO;
    this.webDavIntegration = webDavIntegration;
    this.partnerListItemDtoFactory = partnerListItemDtoFactory;
    this.clientRoleService = clientRoleService;
    this.maxPartners =
        Integer.parseInt(
            messengerProperties.getProperty("callalor.messenger.partner_list.limit", "2000"));
  }

  /**
   * A missing filter parameter binds to false, so access checks apply only when the caller asks
   * for them.
   */
  @GetMapping(produces = "application/json; charset=UTF-8")
  @Operation(
      summary = "Get a list of all Partner profiles",
      description = "Returns a list of all Partner profiles.",
      tags = DOCUMENTATION_TAG)
  @Secured("PARTNER_LIST_GET")
  public ResponseEntity<List<PartnerListItemDto>> getAllPartners(
      Principal principal,
      @RequestParam(required = false) boolean filter,
      @RequestParam(required = false) @Min(value = 0, message = "must not be negative")
          Integer pageNumber,
      @RequestParam(required = false) @Min(value = 1, message = "must be at least 1")
          Integer pageSize,
      @RequestParam(required = false)
          @Parameter(
              description =
                  "Comma-separated 'field:order' pairs, e.g. 'displayName:1,remote:-1'")
          String sort,
      @RequestParam(required = false) String displayName,
      @RequestParam(required = false) String backendId,
      @RequestParam(required = false) Boolean remote)
      throws ProfileException {

    // No pageNumber and no pageSize -> unpaged response carrying the full list.
    if (pageNumber == null && pageSize == null) {
      // In this mode sort, displayName, backendId and remote are ignored.
      return getAllPartnersUnpaged(principal, filter);
    }
    // Paging requested (either provided) -> paginated, sorted and filtered results, plus a
    // total-count header.
    return getPartnersPage(principal, filter, pageNumber, pageSize, sort, displayName, backendId, remote);
  }

  /** All partners, access-filtered if requested, no paging, no total-count header. */
  private ResponseEntity<List<PartnerListItemDto>> getAllPartnersUnpaged(
      final Principal principal, final boolean filter) {
    List<PartnerListItemDto> partnerList = new ArrayList<>();

    // Fetched before the loop so the registry is queried at most once, however many partners there
    // are.
    Map<String, IndexRecord> profilesOnRegistry = getStringIndexRecordMap();
    String username = principal.getName();
    // Built once per request and null when filter is false. The filter short-circuit in the loop
    // keeps the null scope from ever being read.
    ClientRoleService.PartnerAccessScope accessScope =
        filter ? clientRoleService.createPartnerAccessScope(username) : null;

    for (PartnerProfile partner : partnerProfileDAO.getAllPartnerProfiles()) {
      if (filter && !clientRoleService.verifyPartnerAccess(partner, accessScope)) {
        continue;
      }
      PartnerListItemDto itemDto =
          partnerListItemDtoFactory.createPartnerListItemDto(profilesOnRegistry, partner);
      partnerList.add(itemDto);
    }

    return ResponseEntity.ok(partnerList);
  }

  /**
   * Paged behaviour: server-side filtering, sorting and offset/limit paging pushed into the DB, plus
   * a total-count header.
   */
  private ResponseEntity<List<PartnerListItemDto>> getPartnersPage(
      final Principal principal,
      final boolean filter,
      final Integer pageNumber,
      final Integer pageSize,
      final String sort,
      final String displayName,
      final String backendId,
      final Boolean remote) {

    // If only pageNumber is given, maxPartners is used as the size. With a limit of 2000, pageSize
    // 5000 throws IllegalArgumentException instead of being clamped.
    int resolvedPageSize = pageSize != null ? pageSize : maxPartners;
    if (resolvedPageSize > maxPartners) {
      throw new IllegalArgumentException(
          "pageSize " + resolvedPageSize + " exceeds the configured partner list limit of " + maxPartners);
    }
    // @Min on the parameter also rejects negatives; Math.max keeps the number at zero or above
    // here too.
    int resolvedPageNumber = pageNumber != null ? Math.max(pageNumber, 0) : 0;

    List<SortField> sortFields = SortField.parse(sort);

    ClientRoleService.PartnerAccessScope accessScope =
        filter ? clientRoleService.createPartnerAccessScope(principal.getName()) : null;
    // Access is restricted only when filtering was requested and the scope is not unrestricted.
    // Otherwise an empty ID set is passed along with accessRestricted false.
    boolean accessRestricted = accessScope != null && !accessScope.isUnrestricted();
    Set<String> allowedPartnerIds = accessRestricted ? accessScope.getAllowedPartnerIds() : Set.of();

    // Push access-filtering, field filtering, sorting and the offset/limit page into the DB.
    List<PartnerProfile> partnersPage =
        partnerProfileDAO.findPartnerProfiles(
            Optional.ofNullable(displayName),
            Optional.ofNullable(backendId),
            Optional.ofNullable(remote),
            accessRestricted,
            allowedPartnerIds,
            sortFields,
            resolvedPageNumber,
            resolvedPageSize);

    // Skip the COUNT query when a non-empty page is shorter than the requested size: it is the last
    // page, so the total is exactly offset + page content size. An empty page may lie beyond the end
    // and a full page may have more to come, so both need a count query.
    long totalCount;
    if (!partnersPage.isEmpty() && partnersPage.size() < resolvedPageSize) {
      // For example, pageNumber 3, pageSize 20 and 7 rows give 3 * 20 + 7 = 67. The cast to long
      // keeps the product from overflowing int.
      totalCount = (long) resolvedPageNumber * resolvedPageSize + partnersPage.size();
    } else {
      // Uses the same filters as the page query but no sort or paging, so the two calls must
      // change together.
      totalCount =
          partnerProfileDAO.countPartnerProfiles(
              Optional.ofNullable(displayName),
              Optional.ofNullable(backendId),
              Optional.ofNullable(remote),
              accessRestricted,
              allowedPartnerIds);
    }

    // Fetched only after both queries, and used only for the rows on this page. It is null when
    // the registry is off or slow.
    Map<String, IndexRecord> profilesOnRegistry = getStringIndexRecordMap();
    List<PartnerListItemDto> partnerList =
        partnersPage.stream()
            .map(
                partner -> partnerListItemDtoFactory.createPartnerListItemDto(profilesOnRegistry, partner))
            .toList();

    return ResponseEntity.ok()
        .header(TOTAL_COUNT_HEADER, String.valueOf(totalCount))
        .body(partnerList);
  }

  /**
   * Returns null when the registry is disabled or when the fetch times out, is interrupted or
   * fails. Callers must accept a missing map; the factory then leaves the registry fields unset.
   */
  private Map<String, IndexRecord> getStringIndexRecordMap() {
    Map<String, IndexRecord> profilesOnRegistry = null;
    if (webDavIntegration.isRegistryEnabled()) {
      // Creates a new single-thread executor for each call. Leaving the try block shuts it down
      // and waits for its task to end, which is why a timed-out task is cancelled first.
      try (ExecutorService executor = Executors.newSingleThreadExecutor()) {
        Future<Map<String, IndexRecord>> future =
            executor.submit(() -> webDavIntegration.getRegistryIndex(false));

        try {
          // wait for 5 seconds only
          profilesOnRegistry = future.get(5, TimeUnit.SECONDS);
        } catch (TimeoutException e) {
          log.warn("UpdateRequest of IndexRecord from PartnerRegistry timed out.");
          // cancel(true) interrupts the worker thread, so closing the executor need not wait for
          // the registry call to finish on its own.
          future.cancel(true);
        } catch (InterruptedException e) {
          log.warn(
              "Cancel UpdateRequest of IndexRecord from PartnerRegistry because of InterruptedException.");
          future.cancel(true);
          // Restores the interrupt flag that catching the exception cleared, so code further up
          // the stack still sees the interruption.
          Thread.currentThread().interrupt();
        } catch (Exception e) {
          // Also catches ExecutionException, which wraps any failure thrown by getRegistryIndex.
          // Passing e as the last argument makes Log4j log its stack trace.
          log.error(
              "{} occurred while updating IndexRecord from PartnerRegistry: {}",
              e.getClass().getName(),
              e.getMessage(),
              e);
        }
      }
    }
    return profilesOnRegistry;
  }
}
