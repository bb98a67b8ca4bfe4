/*
 * REST endpoints under /hotfolders that list, read, create, replace and delete hot-folder adapter
 * settings kept in a shared HotFolderConfiguration. Reads look an entry up by adapter id and turn
 * it into a DTO with HotFolderDtoFactory.create; create and replace go the other way through
 * parse(...).save with the caller's name, and delete calls the configuration's own remove and
 * save. Each of the five mappings requires its own @Secured permission, and @Validated makes
 * Spring check the parameter constraints on the bodies. Missing ids raise
 * ResourceNotFoundException, which the local handler maps to 404.
 */
package de.callalor.xmlpipe.rest.hotfolder;

import de.callalor.xmlpipe.rest.adapter.AdapterAbsenceConstraint;
import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.responses.ApiResponse;
import io.swagger.v3.oas.annotations.responses.ApiResponses;

import jakarta.validation.Valid;
import jakarta.xml.bind.JAXBException;

import java.security.Principal;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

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
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/hotfolders")
@Validated
public class HotFoldersController {

    /**
     * Puts every operation of this controller under one tag in the generated OpenAPI
     * documentation.
     */
    public static final String DOCUMENTATION_TAG = "Hot Folders";
    private final Logger log = LogManager.getLogger("Messenger." + getClass());
    /**
     * The single source of hot-folder ids and settings used by all handlers; a getHotFolder lookup
     * returning null is what each handler treats as an absent id.
     */
    private final HotFolderConfiguration hotFolderConfiguration;
    private final HotFolderDtoFactory hotFolderDtoFactory;
    private final ExceptionDtoFactory exceptionDtoFactory;

    /**
     * All three collaborators arrive by constructor injection and are kept in final fields.
     */
    public HotFoldersController(HotFolderConfiguration hotFolderConfiguration, HotFolderDtoFactory hotFolderDtoFactory, ExceptionDtoFactory exceptionDtoFactory) {
        this.hotFolderConfiguration = hotFolderConfiguration;
        this.hotFolderDtoFactory = hotFolderDtoFactory;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    /**
     * Entries come back in the order getHotFolderIDs yields the ids, with each existing entry
     * converted by HotFolderDtoFactory.create.
     */
    @GetMapping
    @Operation(
            summary = "Get Hot Folders",
            description = "permission:HOTFOLDERS_GET<br><br>Return all Hot Folders Info",
            tags = DOCUMENTATION_TAG
    )
    @Secured("HOTFOLDERS_GET")
    public ResponseEntity<List<HotFolderDto>> getHotFolders() throws JAXBException {
        // Stays empty, returned with 200, when no hot folder IDs are configured.
        List<HotFolderDto> hotFolderInfoList = new ArrayList<>();
        for(String id : hotFolderConfiguration.getHotFolderIDs()) {
            // An ID whose lookup returns null is skipped, so the list can hold fewer entries than
            // there are IDs.
            Optional.ofNullable(hotFolderConfiguration.getHotFolder(id))
                    .map(hotFolderDtoFactory::create)
                    .ifPresent(hotFolderInfoList::add);
        }
        return ResponseEntity.ok(hotFolderInfoList);
    }

    /**
     * Example: GET /hotfolders/abc with no entry for abc yields the message "Hot folder with
     * adapter id abc not found" and a 404.
     */
    @GetMapping("/{adapterId}")
    @Operation(
            summary = "Get Hot Folder",
            description = "permission:HOTFOLDERS_GET<br><br>Return a single Hot Folders Info",
            tags = DOCUMENTATION_TAG
    )
    @ApiResponses({
            @ApiResponse(responseCode = "200", description = "Adapter configuration is returned"),
            @ApiResponse(responseCode = "404", description = "Adapter id does not exist")
    })
    @Secured("HOTFOLDERS_GET")
    public ResponseEntity<HotFolderDto> getHotFolder(@PathVariable String adapterId) throws JAXBException {
        // A null lookup becomes ResourceNotFoundException, which handleNotFound below turns into a
        // 404 with an ExceptionDto body.
        return Optional.ofNullable(hotFolderConfiguration.getHotFolder(adapterId))
                .map(e -> ResponseEntity.ok(hotFolderDtoFactory.create(e)))
                .orElseThrow(() -> new ResourceNotFoundException(String.format("Hot folder with adapter id %s not found", adapterId)));
    }

    @PostMapping
    @Operation(
            summary = "Creates a Hot Folder",
            description = "permission:HOTFOLDERS_POST<br><br>Creates a Hot Folder",
            tags = DOCUMENTATION_TAG
    )
    @ResponseStatus(HttpStatus.CREATED)
    @Secured("HOTFOLDERS_POST")
    public ResponseEntity<HotFolderDto> postHotFolder(@Valid @RequestBody
                                                      @AdapterAbsenceConstraint
                                                      @HotFolderOutboxConstraint
                                                      HotFolderDto hotFolderDto,
                                                      Principal principal) throws JAXBException {
        // The adapter id is registered in the configuration first. Only then are the parsed
        // settings saved under the caller's name.
        hotFolderConfiguration.addHotFolder(hotFolderDto.getAdapterId());
        hotFolderDtoFactory.parse(hotFolderDto).save(principal.getName());
        // The body echoes the request DTO as received; it is not read back from the configuration.
        return ResponseEntity.status(HttpStatus.CREATED).body(hotFolderDto);
    }

    @PutMapping("/{adapterId}")
    @Secured("HOTFOLDERS_PUT")
    @Operation(
            summary = "Edit a Hot Folder",
            description = "permission:HOTFOLDERS_PUT<br><br>Edit a Hot Folder",
            tags = DOCUMENTATION_TAG
    )
    @ApiResponses({
            @ApiResponse(responseCode = "204", description = "Adapter configuration is updated"),
            @ApiResponse(responseCode = "404", description = "Adapter id does not exist")
    })
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<HotFolderDto> putHotFolder(@PathVariable String adapterId,
                                                     @Valid @RequestBody
                                                     @HotFolderOutboxConstraint HotFolderDto hotFolderDto,
                                                     Principal principal) throws JAXBException {
        // The path id must exist and match the body's adapter id. The settings that are saved come
        // entirely from the request body.
        if(hotFolderConfiguration.getHotFolder(adapterId) != null && adapterId.equals(hotFolderDto.getAdapterId())) {
            hotFolderDtoFactory.parse(hotFolderDto).save(principal.getName());
            return ResponseEntity.noContent().build();
        }
        else {
            throw new ResourceNotFoundException(String.format("Hot folder with adapter id %s not found", adapterId));
        }
    }

    /**
     * Only the configuration is involved here; unlike create and replace, HotFolderDtoFactory is
     * not used.
     */
    @DeleteMapping("/{adapterId}")
    @Secured("HOTFOLDERS_DELETE")
    @Operation(
            summary = "Delete an existing hot folder",
            description = "permission:HOTFOLDERS_DELETE<br><br>Delete an existing hot folder adapter or return http not found error when there is no hot folder adapter with the given id",
            tags = DOCUMENTATION_TAG
    )
    @ApiResponses({
            @ApiResponse(responseCode = "204", description = "Adapter configuration was deleted"),
            @ApiResponse(responseCode = "404", description = "Adapter id does not exist")
    })
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> deleteHotFolder(@PathVariable String adapterId,
                                                Principal principal
    ) throws JAXBException {
        // A missing id raises ResourceNotFoundException, so nothing is removed or saved.
        if(hotFolderConfiguration.getHotFolder(adapterId) != null) {
            hotFolderConfiguration.removeHotFolder(adapterId);
            // The removal is saved under the caller's name. 204 is returned only after both the
            // removal and the save have completed.
            hotFolderConfiguration.save(principal.getName());
            return ResponseEntity.noContent().build();
        } else {
            throw new ResourceNotFoundException(String.format("Hot folder with adapter id %s not found", adapterId));
        }

    }

    /**
     * Applies only to exceptions thrown by handlers in this controller. It logs the message and
     * answers 404 with an ExceptionDto body.
     */
    @ExceptionHandler(ResourceNotFoundException.class)
    @ResponseStatus(HttpStatus.NOT_FOUND)
    public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {
        log.error("Resource not found, {}", e.getMessage());
        // The body is built by ExceptionDtoFactory from the caught exception; the annotation and
        // the returned ResponseEntity agree on 404.
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }
}
