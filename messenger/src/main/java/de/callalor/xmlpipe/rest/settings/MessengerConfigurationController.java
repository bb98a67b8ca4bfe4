/*
 * Serves the messenger configuration under /configuration. A GET loads the stored configuration
 * model and converts it to the REST DTO. A PUT checks the submitted DTO, converts it back, applies
 * it through the update manager and saves it under the caller's name. The PUT runs its own rule
 * checks before any conversion, so a request rejected by them never reaches the update manager.
 * Loading and parsing failures are answered with 500 by the local handler.
 */
package de.callalor.xmlpipe.rest.settings;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.settings.archive.ArchiverType;
import de.callalor.xmlpipe.rest.settings.server.ConnectorDto;
import de.callalor.xmlpipe.rest.settings.server.Service;
import de.callalor.xmlpipe.rest.validation.ValidationGroup;
import de.seldadex.xmlpipe.config.MessengerConfigLoader;
import de.seldadex.xmlpipe.config.MessengerConfigUpdateManager;
import de.seldadex.xmlpipe.config.model.messenger.XpMessengerConfigurationDto;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;
import jakarta.xml.bind.JAXBException;

import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.security.Principal;
import java.util.List;
import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "/configuration")
@Validated
public class MessengerConfigurationController {

    public static final String DOCUMENTATION_TAG = "Messenger Configuration";

    private final Logger log = LogManager.getLogger("Messenger." + this.getClass().getSimpleName());

    private final ExceptionDtoFactory exceptionDtoFactory;
    private final MessengerConfigLoader configLoader;
    private final MessengerConfigurationDtoFactory configurationDtoFactory;
    private final MessengerConfigUpdateManager updateManager;

    /**
     * Each dependency is checked with requireNonNull, so a missing bean fails construction at once
     * with a message naming it, rather than on the first request.
     */
    public MessengerConfigurationController(final MessengerConfigLoader configLoader,
                                            final MessengerConfigurationDtoFactory configurationDtoFactory,
                                            final ExceptionDtoFactory exceptionDtoFactory,
                                            final MessengerConfigUpdateManager updateManager) {
        this.configLoader =
                Objects.requireNonNull(configLoader, "MessengerConfigurationController requires MessengerConfigLoader.");
        this.configurationDtoFactory =
                Objects.requireNonNull(configurationDtoFactory, "MessengerConfigurationController requires MessengerConfigurationDtoFactory.");
        this.exceptionDtoFactory = Objects.requireNonNull(exceptionDtoFactory, "MessengerConfigurationController requires ExceptionDtoFactory.");
        this.updateManager = Objects.requireNonNull(updateManager, "MessengerConfigurationController requires MessengerConfigUpdateManager.");
    }

    @GetMapping
    @Operation(summary = "Get the messenger configuration", description = "permission:" + "CONFIGURATION_GET" + "<br><br>"
            + "Returns the messenger configuration", tags = { DOCUMENTATION_TAG })
    @Secured("CONFIGURATION_GET")
    @ResponseBody
    public ResponseEntity<MessengerConfigurationDto> getMessengerConfiguration() throws MalformedURLException, JAXBException,
            URISyntaxException {
        // Loads the configuration model and converts it to the REST DTO. A MalformedURLException,
        // JAXBException or URISyntaxException from either step is caught by
        // handleInternalServerError and becomes 500.
        XpMessengerConfigurationDto xpConfigurationDto = configLoader.getConfigurationDto();
        MessengerConfigurationDto configurationDto = configurationDtoFactory.create(xpConfigurationDto);
        return ResponseEntity.ok(configurationDto);
    }

    @PutMapping
    @Secured("CONFIGURATION_PUT")
    @Operation(summary = "Update the messenger configuration", description = "permission:" + "CONFIGURATION_PUT" + "<br><br>"
            + "The passed configuration will be updated on the messenger.", tags = {DOCUMENTATION_TAG})
    @Validated(ValidationGroup.Update.class)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> updateMessengerConfiguration(@RequestBody @Valid MessengerConfigurationDto configurationDto, Principal principal) throws JAXBException 
    {
        // Archive rules apply only when an archive section is sent. WEB_SOCKET needs a non-empty
        // adapter id; for example, type WEB_SOCKET with adapterId "" is rejected here. Other
        // archiver types skip this check.
        if (configurationDto.getArchive() != null
                && ArchiverType.WEB_SOCKET == configurationDto.getArchive().getArchiverType()
                && (configurationDto.getArchive().getAdapterId() == null
                    || configurationDto.getArchive().getAdapterId().isEmpty())) 
        {
            throw new IllegalArgumentException("AdapterId must be set for archiverType WEB_SOCKET");
        }

        // FILE_SYSTEM needs both the archive folder and the archive failed folder as non-empty
        // strings. One of them being null or empty is enough to reject the request.
        if(configurationDto.getArchive() != null
                && ArchiverType.FILE_SYSTEM == configurationDto.getArchive().getArchiverType()
                && (configurationDto.getArchive().getArchiveFolder() == null
                || configurationDto.getArchive().getArchiveFolder().isEmpty()
                || configurationDto.getArchive().getArchiveFailedFolder() == null
                || configurationDto.getArchive().getArchiveFailedFolder().isEmpty())) {
            throw new IllegalArgumentException("ArchiveFolder and ArchiveFailedFolder must be set for archiverType FILE_SYSTEM");
        }
        
        //We have to make sure that there is at least one Connector
        if(configurationDto.getServer() != null
                && configurationDto.getServer().getConnectors() != null
                && !configurationDto.getServer().getConnectors().isEmpty()) {
            //We need to make sure that only valid Connectors can be set and error out otherwise so no entity will be persisted
            List<ConnectorDto> connectors = configurationDto.getServer().getConnectors();
            //HTTP Adapters have to be handled via HTTP Adapter page
            if(connectors.stream().anyMatch(connector -> connector.getServices().contains(Service.HTTP_ADAPTER))) {
                // A connector that lists HTTP_ADAPTER rejects the whole request, even when it also
                // lists other services.
                throw new IllegalArgumentException("HTTP adapters must be configured on the HTTP adapters page.");
            }
            //Exactly one REST Connector required
            List<ConnectorDto> restConnectors = connectors.stream().filter(connector -> connector.getServices().contains(Service.REST)).toList();
            // Counts the connectors that list REST among their services. Two connectors that each
            // list REST give a size of 2, and a list with no REST connector gives 0; both are
            // rejected.
            if (restConnectors.size() != 1) {
                throw new IllegalArgumentException("Exactly one REST connector must be defined.");
            }
            //One REST connector must represent only REST service
            if (restConnectors.getFirst().getServices().size() != 1) {
                // Reached only with exactly one REST connector, so getFirst is that connector. If
                // it lists REST plus any other service, its service count is above 1 and the
                // request fails.
                throw new IllegalArgumentException("The REST connector must not define any other services.");
            }
            
            // Only after every rule has passed is the DTO parsed into the configuration model,
            // applied through the update manager and saved with the principal's name.
            XpMessengerConfigurationDto xpConfigurationDto = configurationDtoFactory.parse(configurationDto);
            updateManager.updateConfiguration(xpConfigurationDto);
            updateManager.save(principal.getName());
            return ResponseEntity.noContent().build();
        }
        // Reached when the server section is absent or its connector list is null or empty, so a
        // configuration without connectors is never applied.
        throw new IllegalArgumentException("At least one server connector must be defined.");
    }
    
    /**
     * Covers the checked exceptions declared by the GET and PUT handlers. The
     * IllegalArgumentExceptions thrown by the PUT checks are not listed here and are handled
     * outside this class.
     */
    @ExceptionHandler({MalformedURLException.class, JAXBException.class, URISyntaxException.class})
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<ExceptionDto> handleInternalServerError(Exception e) {
        log.error(String.format("Unexpected error when accessing messenger configuration. Error: %s", e.getMessage()), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
    }

}
