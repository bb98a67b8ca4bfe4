/*
 * Exposes the partner registry over REST: list the registry's index entries, import a registry
 * profile as a local partner, upload a local partner, synchronize a partner in either direction,
 * and report whether the registry is enabled. Each endpoint except the enabled check first asks
 * WebDavIntegration whether the registry is enabled and throws IllegalStateException if not, which
 * becomes 400. Import and synchronize call getRegistryIndex(true) before touching profiles, then
 * take a CppPartner from Profiles and hand it to RegistryProfileUpdater. The handler methods at
 * the end map exceptions to HTTP statuses.
 */
package de.callalor.xmlpipe.rest.registry;

import de.callalor.xmlpipe.rest.cpp.PartnerDto;
import de.callalor.xmlpipe.rest.cpp.PartnerDtoFactory;
import de.callalor.xmlpipe.rest.cpp.validation.RequiredLocalPartnerConstraint;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.cpp.DuplicateProfileException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.integration.WebDavIntegration;
import de.seldadex.xmlpipe.registry.RegistryException;
import de.seldadex.xmlpipe.registry.RegistryProfileUpdater;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/registry")
@Validated
public class PartnerRegistryController {

    /**
     * Public so every operation here is grouped under the same OpenAPI tag.
     */
    public static final String   DOCUMENTATION_TAG     = "Partner Registry";
    /**
     * getName() gives the fully qualified class name, so the logger is
     * "Messenger.de.callalor.xmlpipe.rest.registry.PartnerRegistryController".
     */
    private final static Logger  LOG                   = LogManager.getLogger("Messenger." + PartnerRegistryController.class.getName());
    private final RegistryPartnerDtoFactory registryPartnerDtoFactory;
    private final WebDavIntegration webDavIntegration;
    private final ExceptionDtoFactory       exceptionDtoFactory;
    private final PartnerDtoFactory         partnerDtoFactory;
    private final RegistryProfileUpdater    registryProfileUpdater;
    private final Profiles profiles;

    /**
     * Constructor.
     */
    public PartnerRegistryController(final RegistryPartnerDtoFactory registryPartnerDtoFactory, final WebDavIntegration webDavIntegration, final ExceptionDtoFactory exceptionDtoFactory, final RegistryProfileUpdater registryProfileUpdater, final Profiles profiles, final PartnerDtoFactory partnerDtoFactory) {
        this.registryPartnerDtoFactory = registryPartnerDtoFactory;
        this.webDavIntegration = webDavIntegration;
        this.exceptionDtoFactory = exceptionDtoFactory;
        this.registryProfileUpdater = registryProfileUpdater;
        this.profiles = profiles;
        this.partnerDtoFactory = partnerDtoFactory;
    }


    /**
     * Return a list of all partner registry partners.
     *
     * @return The partners.
     */
    @Operation(summary = "Get all registry partners", description = "permission:REGISTRY_GET<br><br>Return a list of all registry partners", tags = {DOCUMENTATION_TAG})
    @GetMapping
    @Secured("REGISTRY_GET")
    public ResponseEntity<List<RegistryPartnerDto>> getRegistryPartners() throws RegistryException {
        // Guard shared by all endpoints except isEnabled; handleIllegalStateException answers it
        // with 400.
        if (!webDavIntegration.isRegistryEnabled()) {
            throw new IllegalStateException("Partner registry is disabled.");
        }

        // Called with true, as the import and synchronize endpoints also do; only the map's values
        // are used, and its keys are ignored.
        final Map<String, IndexRecord> indexRecords = webDavIntegration.getRegistryIndex(true);
        if (indexRecords == null) {
            // A null map is treated as a failed download and reported as RegistryException, so the
            // client gets 500; an empty map yields 200 with an empty list.
            throw new RegistryException(-1, "Download of Partner-Registry IndexRecord failed.");
        }
        // One RegistryPartnerDto per index record, in the map's iteration order.
        return ResponseEntity.ok(indexRecords.values().stream().map(registryPartnerDtoFactory::create).collect(Collectors.toList()));
    }

    /**
     * Imports a Partner from the registry
     *
     * @param registryPath Registry path
     * @param backendId    The Messenger BackendID for the resulting partner
     * @param displayname  The DisplayName for the resulting profile
     * @return The imported Partner
     */
    @Operation(summary = "Import a partner from registry", description = "permission:REGISTRY_IMPORT_POST<br><br>Import a partner that refers to the passed registry path. Backend-Id and Displayname are set to the imported partner. Return the imported partner", tags = {DOCUMENTATION_TAG})
    @PostMapping("/import")
    @Secured("REGISTRY_IMPORT_POST")
    public ResponseEntity<PartnerDto> importPartnerFromRegistry(@RequestParam @Parameter(description = "The relative path to profile in registry") final String registryPath,
            @RequestParam @Parameter(description = "The backend-id for the partner") final String backendId,
            @RequestParam @Parameter(description = "The displayname for the partner") final String displayname)
            throws ProfileException, RegistryException {
        // Checked before any registry access, so a disabled registry never reaches the import.
        if (!webDavIntegration.isRegistryEnabled()) {
            throw new IllegalStateException("Partner registry is disabled.");
        }

        // Download the latest index
        webDavIntegration.getRegistryIndex(true);

        // Import the remote profile
        final CppPartner cppPartner = profiles.importPartnerFromRegistry(registryPath, backendId, displayname);

        // Only a partner marked remote has its certificate pushed; a local result is returned
        // without that step.
        if (cppPartner.isRemote()) {
            // Push the certificate to the listener
            registryProfileUpdater.pushCertificateToListener(cppPartner);
        }

        // The response is the imported partner converted by PartnerDtoFactory, with status 200.
        return ResponseEntity.ok(partnerDtoFactory.create(cppPartner));
    }

    /**
     * Checks if registry is enabled or not
     *
     * @return true if the partner registry is enabled
     */
    @Operation(summary = "Indicates if registry is enabled", description = "permission:REGISTRY_ENABLED_GET<br><br>The partner registry can be enabled/disabled via messenger configuration.", tags = {DOCUMENTATION_TAG})
    @Secured("REGISTRY_ENABLED_GET")
    @GetMapping("/enabled")
    public ResponseEntity<Boolean> isEnabled() throws ProfileException {
        // Has no guard, so it answers 200 with true or false in both states; clients can use it to
        // learn the state before calling the guarded endpoints.
        return ResponseEntity.ok(webDavIntegration.isRegistryEnabled());
    }


    /**
     * Uploads a local partner to the partner registry.
     *
     * @param localId the local Id of the partner
     */
    @Operation(summary = "Upload a partner to registry", description = "permission:REGISTRY_UPLOAD_POST<br><br>Upload a partner related to the passed local id to registry. Local id must belong to a local partner", tags = {DOCUMENTATION_TAG})
    @PostMapping("/upload/{localId}")
    @Secured("REGISTRY_UPLOAD_POST")
    @RequiredLocalPartnerConstraint
    @Validated
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> uploadPartnerToRegistry(
            @PathVariable @Parameter(description = "The local id of partner") final String localId)
            throws ProfileException, RegistryException, AgreementException {
        // Runs before the profile lookup, so with the registry disabled the lookup and upload are
        // never attempted.
        if (!webDavIntegration.isRegistryEnabled()) {
            throw new IllegalStateException("Partner registry is disabled.");
        }

        // Exceptions from this lookup are turned into responses by the handlers below, e.g.
        // ProfileNotFoundException into 404.
        final CppPartner localProfile = this.profiles.getProfileForLocalId(localId, false);

        // Uploads whether or not the partner was linked to the registry before, unlike
        // synchronize, which requires a remote file.
        this.registryProfileUpdater.uploadLocalPartner(localProfile);

        // Success is 204 with no body.
        return ResponseEntity.noContent().build();
    }

    /**
     * Synchronizes the profile with the partner registry.
     *
     * @param localId The local Id of the partner
     */
    @Operation(summary = "Synchronize Partner with registry", description = "permission:REGISTRY_SYNCHRONIZE_POST<br><br>The partner profile is uploaded to or downloaded from the partner registry, so that configuration on Messenger is in sync with the Registry", tags = {DOCUMENTATION_TAG})
    @ApiResponses(value = { @ApiResponse(responseCode = "204", description = "Partner profile was synced with partner registry"),
            @ApiResponse(responseCode = "409", description = "Partner profile is not linked with partner registry"),
            @ApiResponse(responseCode = "500", description = "Partner Registry link is not configured or communication with Partner Registry failed") })
    @PostMapping("/synchronize/{localId}")
    @Secured("REGISTRY_SYNCHRONIZE_POST")
    @ResponseStatus(value = HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> synchronizePartnerWithRegistry(
            @PathVariable @Parameter(description = "The local id of partner") final String localId)
            throws ProfileException, RegistryException, AgreementException {
        if (!webDavIntegration.isRegistryEnabled()) {
            throw new IllegalStateException("Partner registry is disabled.");
        }

        // Download the latest index
        webDavIntegration.getRegistryIndex(true);

        final CppPartner localProfile = this.profiles.getProfileForLocalId(localId, false);

        // A partner without a remote file has no link to the registry, so 409 is returned without
        // updating or uploading; this branch returns normally and bypasses the exception handlers.
        if (localProfile.getRemoteFile() == null) {
            return new ResponseEntity<>(HttpStatus.CONFLICT);
        }

        // Chooses the direction of the sync: a remote partner goes through updateProfile, and a
        // local one goes through uploadLocalPartner, the same call the upload endpoint makes.
        if (localProfile.isRemote()) {
            this.registryProfileUpdater.updateProfile(localProfile);
        } else {
            this.registryProfileUpdater.uploadLocalPartner(localProfile);

        }
        return ResponseEntity.noContent().build();
    }

    /**
     * Handles a RegistryException
     *
     * @param e The RegistryException
     * @return HttpStatus.INTERNAL_SERVER_ERROR
     */
    @ExceptionHandler(RegistryException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<ExceptionDto> handleRegistryException(final RegistryException e) {
        // Any RegistryException, including the one thrown for a null index, is logged with its
        // stack trace and answered with 500 and an ExceptionDto.
        LOG.error(String.format("Unexpected error when accessing partner registry. Error: %s", e.getMessage()), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
    }


    /**
     * Handles a IllegalStateException
     *
     * @param e The IllegalStateException
     * @return HttpStatus.BAD_REQUEST
     */
    @ExceptionHandler(IllegalStateException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleIllegalStateException(final IllegalStateException e) {
        // Logs a fixed text without e's message; the exception itself goes into the 400 body
        // through ExceptionDtoFactory.
        LOG.warn("Partner registry is disabled.");
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    /**
     * Handles a ProfileNotFoundException
     *
     * @param e The ProfileNotFoundException
     * @return HttpStatus.NOT_FOUND (404)
     */
    @ExceptionHandler(ProfileNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleNotFound(final Exception e) {
        // Logged without a stack trace and answered with 404. When an exception matches more than
        // one handler here, Spring picks the handler declared for the closest type in its
        // hierarchy, so this one wins over the ProfileException handler if
        // ProfileNotFoundException extends ProfileException.
        LOG.error("Profile not found. Error: {}", e.getMessage());
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

    /**
     * Handles a ProfileException or IllegalArgumentException
     *
     * @param e The ProfileException or IllegalArgumentException
     * @return HttpStatus.BAD_REQUEST
     */
    @ExceptionHandler({ ProfileException.class, IllegalArgumentException.class })
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleBadRequest(Exception e) {
        // Catch-all for profile errors and invalid arguments not claimed by a more specific
        // handler in this controller; logged without a stack trace and answered with 400.
        LOG.error(String.format("Unexpected error when accessing partner registry. Error: %s", e.getMessage()));
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    /**
     * Handles a DuplicateProfileException
     *
     * @param e The DuplicateProfileException
     * @return HttpStatus.BAD_REQUEST
     */
    @ExceptionHandler(DuplicateProfileException.class)
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleDuplicateExceptionRequest(DuplicateProfileException e) {
        LOG.error(String.format("PartyId already exists. Error: %s", e.getMessage()));
        ExceptionDto ex = exceptionDtoFactory.create(e);
        // Adds the duplicate's key and value as named parameters, so the client gets the
        // conflicting pair alongside the error.
        ex.addErrorMessageParameter("key", e.key());
        ex.addErrorMessageParameter("value", e.value());

        return new ResponseEntity<>(ex, HttpStatus.BAD_REQUEST);
    }

}
