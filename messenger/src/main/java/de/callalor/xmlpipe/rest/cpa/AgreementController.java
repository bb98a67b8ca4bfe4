/*
 * Exposes agreements and agreement templates over REST under "/agreements". Each handler checks a
 * permission through @Secured, delegates to the Agreements, AgreementTemplates and
 * DistributionConfigFinder services, and converts between Agreement objects and AgreementDto
 * through AgreementDtoFactory. The list-items endpoint has two modes. Without paging parameters it
 * filters the full list in memory by the caller's partner access scope; with them it passes
 * filters, sorting and the access restriction into a paged query and reports the total in the
 * X-Total-Count header. Template uploads are staged in a temporary folder before going to the
 * template service, after which the config resources and the finder's template lists are reloaded.
 * The local exception handlers map not-found exceptions to 404 and domain, argument, type-id and
 * credential errors to 400, each with an ExceptionDto body.
 */
package de.callalor.xmlpipe.rest.cpa;

import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;

import de.callalor.xmlpipe.rest.cpa.validation.AgreementExistenceConstraint;
import de.callalor.xmlpipe.rest.cpa.validation.AgreementTemplateExistenceConstraint;
import de.callalor.xmlpipe.rest.cpa.validation.ImmutableAgreementFieldConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.PartnerExistenceConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.PartnerType;
import de.callalor.xmlpipe.rest.cpp.validation.PartnerTypeConstraint;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.InvalidAuthenticationException;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.callalor.xmlpipe.rest.validation.ValidationGroup;
import de.seldadex.xmlpipe.config.ConfigResourceService;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.IMessengerProperties;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.AgreementNotFoundException;
import de.seldadex.xmlpipe.cpa.AgreementTemplates;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.messenger.database.hibernate.AgreementListItem;
import de.seldadex.xmlpipe.messenger.database.tables.SortField;
import de.seldadex.xmlpipe.security.acegi.ClientRoleService;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Min;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping(value = "/agreements")
@Validated
public class AgreementController {
    public static final String DOCUMENTATION_TAG_AGREEMENT = "Agreement";
    public static final String DOCUMENTATION_TAG_AGREEMENT_LIST_ITEMS = "Agreement / List Items";
    public static final String DOCUMENTATION_TAG_AGREEMENT_TEMPLATE_IDS = "Agreement / Template IDs";
    public static final String DOCUMENTATION_TAG_AGREEMENT_TEMPLATES_LIST_ITEMS = "Agreement / Template IDs / List Items";
    public static final String DOCUMENTATION_TAG_AGREEMENT_PROPOSAL = "Agreement / Proposal";

    /**
     * The logger name is "Messenger." followed by the simple runtime class name, so log
     * configuration can address it inside the Messenger hierarchy.
     */
    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());

    private final Agreements agreements;
    private final AgreementDtoFactory agreementDtoFactory;
    private final ExceptionDtoFactory exceptionDtoFactory;
    private final DistributionConfigFinder distributionConfigFinder;
    private final ClientRoleService clientRoleService;
    private final AgreementTemplates agreementTemplates;
    private final ConfigResourceService configResourceService;
    /**
     * Upper bound for the size of one page of list items, and the page size used when a request
     * gives pageNumber without pageSize; it is read once, at construction.
     */
    private final int maxAgreements;
    /**
     * Response header that carries the total number of matching list items in paged mode; the
     * unpaged mode does not set it.
     */
    public static final String TOTAL_COUNT_HEADER = "X-Total-Count";

    public AgreementController(final Agreements agreements, final AgreementDtoFactory agreementDtoFactory,
                               final ExceptionDtoFactory exceptionDtoFactory,
                               DistributionConfigFinder distributionConfigFinder,
                               ClientRoleService clientRoleService,
                               AgreementTemplates agreementTemplates,
                               ConfigResourceService configResourceService,
							   final IMessengerProperties messengerProperties) {
        this.agreements = agreements;
        this.agreementDtoFactory = agreementDtoFactory;
        this.exceptionDtoFactory = exceptionDtoFactory;
        this.distributionConfigFinder = distributionConfigFinder;
        this.clientRoleService = clientRoleService;
        this.agreementTemplates = agreementTemplates;
        this.configResourceService = configResourceService;
        // The limit comes from "callalor.messenger.agreement_list.limit" with default 2000. A
        // value that is not an integer makes Integer.parseInt throw NumberFormatException, so the
        // controller cannot be constructed.
        this.maxAgreements = Integer.parseInt(
                messengerProperties.getProperty(
                        "callalor.messenger.agreement_list.limit",
                        "2000"));
    }

    @Operation(
            summary = "Create an Agreement",
            description = "permission:AGREEMENTS_POST<br><br>"
                    + "The passed Agreement is created on the messenger and returned to the caller if creation was successful.",
            tags = {DOCUMENTATION_TAG_AGREEMENT}
    )
    @PostMapping
    @Secured("AGREEMENTS_POST")
    @Validated(ValidationGroup.Create.class)
    @ResponseStatus(HttpStatus.CREATED)
    public ResponseEntity<AgreementDto> createAgreement( @Valid
			@AgreementExistenceConstraint(shouldExist = false)
			@RequestBody
			@Parameter(description = "The Agreement data transfer object") AgreementDto agreementDto)
			throws Exception {
		try {
			// Username and password of the communication must be both absent or both non-empty. On
			// a violation this endpoint answers 400 with the unchanged request DTO as the body
			// instead of an ExceptionDto, and nothing is created.
			checkAuthenticationValidity(agreementDto);
		} catch (InvalidAuthenticationException e) {
			return ResponseEntity.status(HttpStatus.BAD_REQUEST).body(agreementDto);
		}

        // create the agreement
        Agreement agreement = agreements.createAgreement(agreementDto.getOwnPartnerId(),
														 agreementDto.getCommunicationPartnerId(),
														 agreementDto.getTemplateId());
		// update the agreement properties
        agreementDtoFactory.updateAgreementFromDTO(agreement, agreementDto);
		// save runs only after the DTO's fields have been applied to the agreement built from the
		// two partner ids and the template id. Saving earlier would store the agreement without
		// the client's values.
		agreement.save();

        // convert back into DTO and return to client
        AgreementDto returnValue = agreementDtoFactory.create(agreement);
        // The body is built from the saved Agreement, not echoed from the request, so it shows the
        // agreement as the server now holds it.
        return ResponseEntity.status(HttpStatus.CREATED).body(returnValue);
    }
	
    @Operation(
			summary = "Create an Agreement Proposal",
			description = "permission:AGREEMENTS_PROPOSAL_GET<br><br>"
						+ "A new agreement proposal for the given partners is created based on the given template. "
						+ "The agreement is not saved.",
			tags = {DOCUMENTATION_TAG_AGREEMENT_PROPOSAL}
    )
	@GetMapping("/proposal/{partner1Id}/{partner2Id}/{templateId}")
	@Secured("AGREEMENTS_PROPOSAL_GET")
    public ResponseEntity<AgreementDto> createAgreementProposal(
			@PathVariable
			@Parameter(description = "The id of the first partner for the agreement. This must be local partner") @PartnerExistenceConstraint @PartnerTypeConstraint(PartnerType.LOCAL) String partner1Id,
			@PathVariable
			@Parameter(description = "The id of the second partner for the agreement") @PartnerExistenceConstraint @PartnerTypeConstraint(PartnerType.LOCAL_OR_REMOTE) String partner2Id,
			@PathVariable
			@Parameter(description = "The template id for the agreement creation") @AgreementTemplateExistenceConstraint String templateId)
			throws AgreementException {
		// The parameter constraints check partner existence, the partner types (first partner
		// local, second local or remote) and the template id before this runs. This method does
		// not call save on the proposal, it only converts it to a DTO.
		Agreement agreementProposal = agreements.createAgreementProposal(partner1Id, partner2Id, templateId);
        AgreementDto agreementDto = agreementDtoFactory.create(agreementProposal);
		return ResponseEntity.status(HttpStatus.OK).body(agreementDto);
	}
	

    @Operation(summary = "Get an Agreement",
            description = "permission:AGREEMENTS_GET<br><br>"
                    + "Returns the Agreement with the passed id.",
            tags = {DOCUMENTATION_TAG_AGREEMENT}
    )
    @GetMapping(value = "/{agreementId}")
    @Secured("AGREEMENTS_GET")
    public ResponseEntity<AgreementDto> getAgreement(
            @PathVariable
            @Parameter(description = "The id of the Agreement") String agreementId)
            throws AgreementException {
        Agreement agreement = agreements.getAgreement(agreementId, true);
        AgreementDto agreementDto = agreementDtoFactory.create(agreement);

        return ResponseEntity.ok(agreementDto);
    }

    @Operation(summary = "Get a list of all Agreements as list items containing the partner informations",
            description = "permission:AGREEMENTS_LIST_ITEMS_GET<br><br>"
                    + "Returns a list of Agreements list items. These items contain information about the affected partners.",
            tags = {DOCUMENTATION_TAG_AGREEMENT_LIST_ITEMS}
    )
    @GetMapping(value = "/listitems")
    @Secured("AGREEMENTS_LIST_ITEMS_GET")
    public ResponseEntity<List<AgreementListItemDto>> getAllAgreementsAsListItems(
            Principal principal,
            @RequestParam(required = false)
            @Parameter(description = "Optional filter by local partner id") String localPartnerId,
            @RequestParam(required = false)
            @Parameter(description = "Optional filter by local partner backend-id") String localPartnerBackendId,
            @RequestParam(required = false)
            @Parameter(description = "Optional filter by remote partner id") String remotePartnerId,
            @RequestParam(required = false)
            @Parameter(description = "Optional filter by remote partner backend-id") String remotePartnerBackendId,
            @RequestParam(required = false) @Min(value = 0, message = "must not be negative") Integer pageNumber,
            @RequestParam(required = false) @Min(value = 1, message = "must be at least 1") Integer pageSize,
            @RequestParam(required = false)
            @Parameter(description = "Comma-separated 'field:order' pairs, e.g. 'lastChange:-1'")
            String sort,
            @RequestParam(required = false)
            @Parameter(description = "Search by local partner display name")
            String localPartnerDisplayName,
            @RequestParam(required = false)
            @Parameter(description = "Search by remote partner display name")
            String remotePartnerDisplayName,
            @RequestParam(required = false)
            @Parameter(description = "Search by local partner backend-id")
            String localPartnerBackendIdSearch,
            @RequestParam(required = false)
            @Parameter(description = "Search by remote partner backend-id")
            String remotePartnerBackendIdSearch,
            @RequestParam(required = false)
            String adapterId,
            @RequestParam(required = false)
            String packagerName) {

        // The paging mode depends on the two paging parameters: only when both pageNumber and
        // pageSize are absent does the request take the unpaged path. In that path the search,
        // sort, adapterId and packagerName parameters are not applied. Example: "?pageSize=20"
        // alone selects paging with pageNumber 0.
        if (pageNumber == null && pageSize == null) {
            return getAllAgreementsAsListItemsUnpaged(principal,
														localPartnerId,
														localPartnerBackendId,
														remotePartnerId,
														remotePartnerBackendId);
        }

        // Exact-match backend-id filters cannot be combined with pagination
        if (localPartnerBackendId != null || remotePartnerBackendId != null) {
            // The exact-match backend-id filters exist only in the unpaged path; the paged query
            // takes only the search variants. This combination is rejected, and
            // handleIllegalArgumentException turns it into a 400.
            throw new IllegalArgumentException(
                    "localPartnerBackendId/remotePartnerBackendId (exact match) are not "
                            + "supported together with pagination - "
                            + "use localPartnerBackendIdSearch/remotePartnerBackendIdSearch instead");
        }

        return getAgreementListItemsPage(
                principal,
                localPartnerId, remotePartnerId,
                localPartnerDisplayName, remotePartnerDisplayName,
                localPartnerBackendIdSearch, remotePartnerBackendIdSearch,
                adapterId, packagerName,
                pageNumber, pageSize, sort);
    }

    /**
     * Loads the full agreement list and filters it in memory, first by the caller's access scope,
     * then by each exact-match filter that is non-null. A null filter lets every item through, so
     * with no filters the result is every agreement the scope allows. No total-count header is
     * set.
     */
    private ResponseEntity<List<AgreementListItemDto>> getAllAgreementsAsListItemsUnpaged(
            Principal principal,
            String localPartnerId,
            String localPartnerBackendId,
            String remotePartnerId,
            String remotePartnerBackendId) {
        String username = principal.getName();
        // The scope is derived from the authenticated user's name and is then tested against each
        // agreement through verifyAgreementAccess.
        ClientRoleService.PartnerAccessScope accessScope = clientRoleService.createPartnerAccessScope(username);

        final List<AgreementListItemDto> agreements =
                this.agreements.getAgreementList()
                               .stream()
                               .filter(agreement -> clientRoleService.verifyAgreementAccess(agreement, accessScope))
                               .filter(agreement -> localPartnerId == null || localPartnerId.equals(agreement.getOwnPartnerId()))
                               .filter(agreement -> localPartnerBackendId == null || localPartnerBackendId.equals(agreement.getOwnPartnerBackendId()))
                               .filter(agreement -> remotePartnerId == null || remotePartnerId.equals(agreement.getCommunicationPartnerId()))
                               .filter(agreement -> remotePartnerBackendId == null || remotePartnerBackendId.equals(agreement.getCommunicationPartnerBackendId()))
                               .map(AgreementListItem::convertToDto)
                               .toList();

        return ResponseEntity.status(HttpStatus.OK).body(agreements);
    }

    /**
     * Fetches one page with filtering, access restriction and sorting done by the query. It then
     * works out the total for the header, running a second, count-only query only when the page
     * itself cannot tell the total.
     */
    private ResponseEntity<List<AgreementListItemDto>> getAgreementListItemsPage(
            Principal principal,
            String localPartnerId, String remotePartnerId,
            String localPartnerDisplayName, String remotePartnerDisplayName,
            String localPartnerBackendIdSearch, String remotePartnerBackendIdSearch,
            String adapterId, String packagerName,
            Integer pageNumber, Integer pageSize,
            String sort) {

        // A null pageSize here means that only pageNumber was given, so the configured limit is
        // used. Larger sizes are rejected with 400, not clipped. Example with limit 2000: pageSize
        // 2500 fails, pageSize 2000 passes.
        final int resolvedPageSize = pageSize != null ? pageSize : maxAgreements;
        if (resolvedPageSize > maxAgreements) {
            throw new IllegalArgumentException(
                    "pageSize " + resolvedPageSize
                            + " exceeds the configured agreement list limit of "
                            + maxAgreements);
        }
        // @Min(0) already rejects negative numbers during validation; the clamp keeps the offset
        // arithmetic below non-negative in every case.
        final int resolvedPageNumber = pageNumber != null ? Math.max(pageNumber, 0) : 0;
        final List<SortField> sortFields = SortField.parse(sort);

        final ClientRoleService.PartnerAccessScope accessScope =
                clientRoleService.createPartnerAccessScope(principal.getName());
        // An unrestricted caller gives the query accessRestricted false and an empty id set. A
        // restricted caller passes the partner ids its scope allows, so the access check happens
        // in the query and not in memory as in the unpaged path.
        final boolean accessRestricted = !accessScope.isUnrestricted();
        final Set<String> allowedPartnerIds =
                accessRestricted ? accessScope.getAllowedPartnerIds() : Set.of();

        // The query and the count below receive the same eight optional filters and the same
        // access arguments. They must stay in step, or the header total will disagree with the
        // pages.
        final List<AgreementListItem> agreementItemsPage =
                agreements.findAgreementListItems(
                        Optional.ofNullable(localPartnerId),
                        Optional.ofNullable(remotePartnerId),
                        Optional.ofNullable(localPartnerDisplayName),
                        Optional.ofNullable(remotePartnerDisplayName),
                        Optional.ofNullable(localPartnerBackendIdSearch),
                        Optional.ofNullable(remotePartnerBackendIdSearch),
                        Optional.ofNullable(adapterId),
                        Optional.ofNullable(packagerName),
                        accessRestricted,
                        allowedPartnerIds,
                        sortFields,
                        resolvedPageNumber,
                        resolvedPageSize);

        final List<AgreementListItemDto> agreementsPage =
                agreementItemsPage.stream().map(AgreementListItem::convertToDto).toList();

        // Count: a partially filled page is the last one, so the total is known without a count query
        final long totalCount;
        // A partly filled page must be the last one. Example: pageSize 50, pageNumber 2 and 17
        // items give 2*50+17 = 117 without a second query. A full page may be followed by more
        // pages, and an empty page (for instance one past the end) tells nothing about the total,
        // so both cases fall back to countAgreementListItems. The long cast keeps the product from
        // overflowing int.
        if (!agreementItemsPage.isEmpty() && agreementItemsPage.size() < resolvedPageSize) {
            totalCount = (long) resolvedPageNumber * resolvedPageSize + agreementItemsPage.size();
        } else {
            totalCount = agreements.countAgreementListItems(
                    Optional.ofNullable(localPartnerId),
                    Optional.ofNullable(remotePartnerId),
                    Optional.ofNullable(localPartnerDisplayName),
                    Optional.ofNullable(remotePartnerDisplayName),
                    Optional.ofNullable(localPartnerBackendIdSearch),
                    Optional.ofNullable(remotePartnerBackendIdSearch),
                    Optional.ofNullable(adapterId),
                    Optional.ofNullable(packagerName),
                    accessRestricted,
                    allowedPartnerIds);
        }

        return ResponseEntity.ok()
                             .header(TOTAL_COUNT_HEADER, String.valueOf(totalCount))
                             .body(agreementsPage);
    }

    @Operation(summary = "Update an Agreement",
            description = "permission:AGREEMENTS_PUT<br><br>"
                    + "Updates the Agreement with the passed id.",
            tags = {DOCUMENTATION_TAG_AGREEMENT}
    )
    @PutMapping(value = "/{agreementId}")
    @Secured("AGREEMENTS_PUT")
    @Validated(ValidationGroup.Update.class)
	@ImmutableAgreementFieldConstraint
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> updateAgreement(@PathVariable
            @Parameter(description = "The id of the Agreement to update") String agreementId,
            @RequestBody 
			@Valid
			@Parameter(description = "The Agreement data transfer object") AgreementDto agreementDto)
            throws AgreementException {
		try {
			checkAuthenticationValidity(agreementDto);
		} catch (InvalidAuthenticationException e) {
			// A new InvalidAuthenticationException leaves the method, and
			// handleInvalidAuthenticationException turns it into a 400 with an ExceptionDto body.
			// createAgreement instead returns the request DTO for the same check.
			throw new InvalidAuthenticationException();
		}

        // The id in the path replaces any id in the body, so parse works on the agreement named in
        // the URL.
        agreementDto.setId(agreementId);

        // update the agreement
        Agreement agreement = agreementDtoFactory.parse(agreementDto);
		// parse turns the DTO into an Agreement and save stores it. The response is a bare 204 and
		// returns no updated DTO.
		agreement.save();
        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
	}
	
	@Operation(summary = "Deletes an Agreement",
			description = "permission:AGREEMENTS_DELETE<br><br>"
						+ "Deletes the Agreement with the passed id.",
			tags = {DOCUMENTATION_TAG_AGREEMENT}
	)
    @DeleteMapping(value = "/{agreementId}")
    @Secured("AGREEMENTS_DELETE")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> deleteAgreement(
            @PathVariable
            @Parameter(description = "The id of the Agreement") String agreementId)
            throws AgreementException {
        agreements.removeAgreement(agreementId, true);

        // return
        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }
	
	
	@Operation(
			summary = "Get a list of all Agreement Template IDs",
			description = "permission:AGREEMENTS_TEMPLATE_IDS_GET<br><br>"
					+ "Returns a list of Agreement Template IDs",
			tags = {DOCUMENTATION_TAG_AGREEMENT_TEMPLATE_IDS}
	)
	@GetMapping(value = "/templateids")
	@Secured("AGREEMENTS_TEMPLATE_IDS_GET")
	public ResponseEntity<AgreementTemplateIdsDto> getAllAgreementTemplateIds() {
		// The id list and the default id are both read from DistributionConfigFinder, whose
		// template lists createAgreementTemplate refreshes after an upload.
		return ResponseEntity.status(HttpStatus.OK).body(
				new AgreementTemplateIdsDto()
						.setTemplateIds(distributionConfigFinder.getAgreementTemplateIds())
						.setDefaultTemplateId(distributionConfigFinder.getDefaultAgreementTemplateId())); 
	}
	
	@Operation(
			summary = "Get a list of all Agreement Templates as list items",
			description = "permission:AGREEMENTS_TEMPLATE_IDS_GET<br><br>"
					+ "Returns a list of Agreement Templates list items.",
			tags = {DOCUMENTATION_TAG_AGREEMENT_TEMPLATES_LIST_ITEMS}
	)
	@GetMapping(value = "/templateids/listitems")
	@Secured("AGREEMENT_TEMPLATE_GET")
	public ResponseEntity<List<AgreementTemplateListItemDto>> getAllAgreementTemplatesAsListItems() {
		// The finder's list is returned as it stands, with no filtering by the caller.
		return ResponseEntity.status(HttpStatus.OK).body(distributionConfigFinder.getAgreementTemplateList()); 
	}
	
	@Operation(
			summary = "Create a new Agreement Template",
			description = "permission:AGREEMENTS_TEMPLATE_IDS_POST<br><br>"
					+ "Creates a new Agreement Template and stores it.",
			tags = {DOCUMENTATION_TAG_AGREEMENT_TEMPLATE_IDS}
	)
	@PostMapping(value = "/templateids")
	@Secured("AGREEMENT_TEMPLATE_POST")
	@ResponseStatus(HttpStatus.CREATED)
	public ResponseEntity<Void> createAgreementTemplate(
			@RequestPart("publicFile") MultipartFile publicFile,
			@RequestPart("privateFile") MultipartFile privateFile,
			Principal principal)  throws IOException {
		// This is assigned only when every step of the inner try succeeds. Any exception leaves
		// the method through both finally blocks, so the return below is reached only with a
		// value.
		ResponseEntity<Void> returnValue;
		// Cleanup order matters. The inner finally removes the two files and their subfolders so
		// that the outer finally can delete the folder, which deleteIfExists only removes when it is empty.
		Path agreementTemplateFolder = Files.createTempDirectory("agreementTemplate");
		try {
			Path publicFileFolder = agreementTemplateFolder.resolve("public");
			Path privateFileFolder = agreementTemplateFolder.resolve("private");
			// Both target paths are computed and checked before any folder exists. A missing
			// original filename makes requireNonNull throw NullPointerException, and a name
			// rejected by resolveInFolder throws IllegalArgumentException. In either case the
			// inner try is never entered, and the outer finally removes the still empty temporary
			// folder.
			Path tempPublicFilePath = resolveInFolder(publicFileFolder, Objects.requireNonNull(publicFile.getOriginalFilename()));
			Path tempPrivateFilePath = resolveInFolder(privateFileFolder, Objects.requireNonNull(privateFile.getOriginalFilename()));
			try {
				// Separate subfolders let both uploads keep their original file names, even when
				// the two names are equal.
				Files.createDirectory(publicFileFolder);
				Files.createDirectory(privateFileFolder);
				publicFile.transferTo(tempPublicFilePath);
				privateFile.transferTo(tempPrivateFilePath);
				
				// The template service receives file URLs rather than streams, so the staged files
				// must still exist when createAgreementTemplate runs. Deleting them only in the
				// finally blocks keeps that order.
				URL publicFileUrl = tempPublicFilePath.toUri().toURL();
				URL privateFileUrl = tempPrivateFilePath.toUri().toURL();
				agreementTemplates.createAgreementTemplate(publicFileUrl, privateFileUrl, principal.getName());
				
				// make the created template file finally available by refreshing the finder's file lists
				configResourceService.clearCache();
				// init runs after clearCache so that it reloads the resources without entries
				// cached before the upload. The finder is refreshed last, once the resources are
				// reloaded.
				configResourceService.init();

				distributionConfigFinder.refreshAgreementTemplates();
			
				returnValue = ResponseEntity.status(HttpStatus.CREATED).build();
			} finally {
				// deleteIfExists accepts paths that were never created, so this cleanup works
				// whichever step failed, including a failed createDirectory or transferTo.
				Files.deleteIfExists(tempPublicFilePath);
				Files.deleteIfExists(tempPrivateFilePath);
				Files.deleteIfExists(publicFileFolder);
				Files.deleteIfExists(privateFileFolder);
			}
		} finally {
			// This deletion succeeds only after the inner finally has emptied the folder.
			Files.deleteIfExists(agreementTemplateFolder);
		}
		
		return returnValue;
	}

	@Operation(
			summary = "Get an Agreement Template",
			description = "permission:AGREEMENTS_TEMPLATE_IDS_GET<br><br>"
					+ "Returns the content of the Agreement Template with the passed id.",
			tags = {DOCUMENTATION_TAG_AGREEMENT_TEMPLATE_IDS}
	)
	@GetMapping(value = "/templateids/{templateId}")
	@Secured("AGREEMENT_TEMPLATE_GET")
	public ResponseEntity<String> getAgreementTemplate(
			@PathVariable @Parameter(description = "The id of the Agreement Template to retrieve") String templateId,
			@RequestParam @Parameter(description = "Indicates if the template is public") Boolean isPublic)
			throws FileNotFoundException {
		// isPublic is a required request parameter that chooses between the public and the private
		// variant of the template. A FileNotFoundException from the service propagates out of this
		// method.
		var content = agreementTemplates.getAgreementTemplateContent(templateId, isPublic);
		return ResponseEntity.status(HttpStatus.OK).body(content);
	}

	@Operation(
			summary = "Update an Agreement Template",
			description = "permission:AGREEMENTS_TEMPLATE_IDS_PUT<br><br>"
					+ "Updates the Agreement Template with the passed id.",
			tags = {DOCUMENTATION_TAG_AGREEMENT_TEMPLATE_IDS}
	)
	@PutMapping(value = "/templateids/{templateId}")
	@Secured("AGREEMENT_TEMPLATE_PUT")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public ResponseEntity<Void> updateAgreementTemplate(
			@PathVariable @Parameter(description = "The id of the Agreement Template to update")
			String templateId,
			@RequestParam @Parameter(description = "Indicates if the template is public") Boolean isPublic,
			@RequestBody @Parameter(description = "The content of the Agreement Template") String content,
			Principal principal)
			throws IOException {
		// The caller's user name is passed to the service with the content, as for template
		// creation and deletion.
		agreementTemplates.saveAgreementTemplate(templateId, isPublic, content, principal.getName());
		return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
	}

	@Operation(
			summary = "Delete an Agreement Template",
			description = "permission:AGREEMENTS_TEMPLATE_IDS_DELETE<br><br>"
					+ "Deletes the Agreement Template with the passed id.",
			tags = {DOCUMENTATION_TAG_AGREEMENT_TEMPLATE_IDS}
	)
	@DeleteMapping(value = "/templateids/{templateId}")
	@Secured("AGREEMENT_TEMPLATE_DELETE")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public ResponseEntity<Void> deleteAgreementTemplate(
			@PathVariable @Parameter(description = "The id of the Agreement Template to delete") String templateId,
			@RequestParam @Parameter(description = "Indicates if the template is public") Boolean isPublic,
			Principal principal)
			throws IOException {
		// The template is chosen by its id together with the isPublic flag.
		agreementTemplates.deleteAgreementTemplate(templateId, isPublic, principal.getName());
		return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
	}
	
	
    @ExceptionHandler({ 
		CommunicationNotFoundException.class, 
		AgreementNotFoundException.class, 
		ProfileNotFoundException.class, 
		ResourceNotFoundException.class })
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {
        // The full exception is logged, but the DTO is built from the innermost cause, so the
        // client sees the underlying reason. Example: a wrapper whose cause is X, and X's cause is
        // Y, yields a DTO for Y; an exception without a cause is used itself.
        log.error("Resource not found, {}", e.toString());
		
		Throwable cause = e;
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}

        return new ResponseEntity<>(exceptionDtoFactory.create(cause), HttpStatus.NOT_FOUND);
    }

    @ExceptionHandler({ AgreementException.class, ProfileException.class })
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleInternalServerError(Exception e) {
        // Domain errors raised by the agreement and profile services become a 400 whose DTO is
        // built from the exception itself, with no walk down the cause chain.
        log.error("Error while creating agreement, {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(InvalidTypeIdException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleInvalidTypeIdException(InvalidTypeIdException e){
        // Jackson raises InvalidTypeIdException when a polymorphic type id in a request body is
        // not known. This handler maps it to 400 without logging.
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    @ExceptionHandler(IllegalArgumentException.class)
    public ResponseEntity<ExceptionDto> handleIllegalArgumentException(IllegalArgumentException e) {
        // This catches the paging checks above, the file names rejected by resolveInFolder and any
        // other IllegalArgumentException that leaves a handler method.
        log.error("Error while get agreement, {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }
	
	/**
	 * Reached from updateAgreement; createAgreement catches the same exception itself and returns
	 * the request DTO instead.
	 */
	@ExceptionHandler(InvalidAuthenticationException.class)
	public ResponseEntity<ExceptionDto> handleInvalidAuthenticationException(InvalidAuthenticationException e) {
        log.error("Error while get agreement, {}", e.getMessage());
		return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
	}
	
	
	/**
	 * Rule with examples: a null communication passes; both username and password null passes;
	 * username "u" with password null fails; username "" with password "" fails; username "u" with
	 * password "p" passes.
	 */
	private void checkAuthenticationValidity(AgreementDto agreement) throws InvalidAuthenticationException {
		if (agreement.getCommunication() == null) {
			return;
		}
		if (agreement.getCommunication().getUsername() == null
			&& agreement.getCommunication().getPassword() != null) {
			throw new InvalidAuthenticationException();
		}
		if (agreement.getCommunication().getPassword() == null
			&& agreement.getCommunication().getUsername() != null) {
			throw new InvalidAuthenticationException();
		}
		// After the two checks above, username and password are either both null or both non-null.
		// "".equals is null-safe, so the both-null case passes this check too.
		if ("".equals(agreement.getCommunication().getPassword())
				|| "".equals(agreement.getCommunication().getUsername())) {
			throw new InvalidAuthenticationException();
		}
	}

	/**
	 * Normalizing both paths removes "." and ".." segments before the prefix test, and
	 * Path.startsWith compares whole name elements, not characters. Example with base
	 * /tmp/x/public: "a.xml" is accepted; "../private/a.xml" normalizes to /tmp/x/private/a.xml
	 * and is rejected; "." normalizes to the base itself and is rejected. An absolute fileName
	 * replaces the base on resolve and fails unless it lies inside the base.
	 */
	private static Path resolveInFolder(Path folder, String fileName) {
		Path base = folder.toAbsolutePath().normalize();
		Path resolved = base.resolve(fileName).normalize();
		if (!resolved.startsWith(base) || resolved.equals(base)) {
			throw new IllegalArgumentException("Invalid file name: " + fileName);
		}
		return resolved;
	}

}
