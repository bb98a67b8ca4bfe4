/*
 * REST endpoints under /registry that work with the partner registry. The GET lists the registry
 * index with each entry's sync state. /upload/{localId} pushes a local profile to the registry.
 * /synchronize/{localId} updates a linked profile in the direction that fits whether it is remote
 * or local. The exception handlers in this class override the global advice for its requests:
 * RegistryException gives 500, ProfileNotFoundException gives 404, ProfileException and
 * IllegalArgumentException give 400. Spring picks the handler whose declared exception type is
 * closest to the thrown one.
 */
package de.callalor.xmlpipe.rest.registry;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.integration.IWebDavIntegration;
import de.seldadex.xmlpipe.registry.IRegistryProfileUpdater;
import de.seldadex.xmlpipe.registry.RegistryException;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/registry")
public class RegistryPartnerController {
    /**
     * The "Messenger." prefix puts this logger under its own category, e.g.
     * "Messenger.de.callalor.xmlpipe.rest.registry.RegistryPartnerController".
     */
    private static final Logger LOG = LoggerFactory.getLogger(
            "Messenger." + RegistryPartnerController.class.getName());

    private final RegistryPartnerDtoFactory registryPartnerDtoFactory;
    private final IWebDavIntegration webDavIntegration;
    private final ExceptionDtoFactory exceptionDtoFactory;
    private final IRegistryProfileUpdater registryProfileUpdater;
    private final IProfiles profiles;

    public RegistryPartnerController(RegistryPartnerDtoFactory registryPartnerDtoFactory,
                                     IWebDavIntegration webDavIntegration,
                                     ExceptionDtoFactory exceptionDtoFactory,
                                     IRegistryProfileUpdater registryProfileUpdater, IProfiles profiles) {
        this.registryPartnerDtoFactory = registryPartnerDtoFactory;
        this.webDavIntegration = webDavIntegration;
        this.exceptionDtoFactory = exceptionDtoFactory;
        this.registryProfileUpdater = registryProfileUpdater;
        this.profiles = profiles;
    }

    @GetMapping
    public ResponseEntity<List<RegistryPartnerDto>> getRegistryPartners() throws RegistryException {
        // A null index is treated as a registry failure and becomes a 500 through
        // handleRegistryException; an empty map gives 200 with an empty list.
        Map<String, IndexRecord> indexRecords = webDavIntegration.getRegistryIndex();
        if (indexRecords == null) throw new RegistryException();
        // The list follows the map's value iteration order. Each record is converted by the
        // factory, which scans all local profiles to find the sync state, so the work grows with
        // records times profiles.
        return ResponseEntity.ok(indexRecords.values().stream().map(registryPartnerDtoFactory::create).collect(
                Collectors.toList()));
    }

    @PostMapping("/upload/{localId}")
    public ResponseEntity<Void> uploadPartnerToRegistry(@PathVariable String localId)
            throws ProfileException, RegistryException {
        // If the lookup throws ProfileNotFoundException the client gets 404, and other
        // ProfileExceptions give 400.
        ICppPartner localProfile = profiles.getProfileForLocalId(localId);
        // Remote profiles are rejected with IllegalArgumentException, which handleBadRequest turns
        // into 400.
        if (localProfile.isRemote())
            throw new IllegalArgumentException(
                    String.format("Remote partner was passed, but remote partners can't be uploaded to registry [remotePartnerId=%s]", localId));
        // On success the response is 204 with no body.
        registryProfileUpdater.uploadLocalPartner(localProfile);
        return ResponseEntity.noContent().build();
    }

    @Operation(description = "partner profile is uploaded to or downloaded from the partner registry, so that "
                             + "configuration on Messenger is in sync with the Registry")
    @ApiResponses(value = {
            @ApiResponse(responseCode = "204", description = "Partner profile was synced with partner registry"),
            @ApiResponse(responseCode = "409", description = "Partner profile is not linked with partner registry"),
            @ApiResponse(responseCode = "500", description = "Partner Registry link is not configured or " +
                                                             "communication with Partner Registry failed")
    })
    @PostMapping("/synchronize/{localId}")
    public ResponseEntity<Void> synchronizePartnerWithRegistry(@PathVariable String localId)
            throws ProfileException, RegistryException {
        ICppPartner localProfile = profiles.getProfileForLocalId(localId);
        // This check comes before the remote check, so any profile without a remote file gets 409
        // and no registry call is made.
        if (localProfile.getRemoteFile() == null) {
            return new ResponseEntity<>(HttpStatus.CONFLICT);
        }
        // Remote profiles go through updateProfile. Local ones use the same upload as /upload, but
        // here only once they already have a remote file.
        if (localProfile.isRemote()) {
            registryProfileUpdater.updateProfile(localProfile);
        } else {
            registryProfileUpdater.uploadLocalPartner(localProfile);
        }
        return ResponseEntity.noContent().build();
    }

    /**
     * Logs the message at error level and the stack trace only at debug level, as the other two
     * handlers here do.
     */
    @ExceptionHandler(RegistryException.class)
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<ExceptionDto> handleRegistryException(RegistryException e) {
        LOG.error(e.getMessage());
        LOG.debug(e.getMessage(), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
    }

    /**
     * Declared with Exception so any exception routed here gets the same ExceptionDto shape.
     */
    @ExceptionHandler(ProfileNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {
        LOG.error(e.getMessage());
        LOG.debug(e.getMessage(), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }

    /**
     * Unlike the global advice, which logs 400s only at debug level, this handler also logs them
     * at error level for this controller.
     */
    @ExceptionHandler({ProfileException.class, IllegalArgumentException.class})
    @ResponseStatus(HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleBadRequest(Exception e) {
        LOG.error(e.getMessage());
        LOG.debug(e.getMessage(), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

}
