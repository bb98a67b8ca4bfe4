/*
 * Exposes message types over REST under /messagetype. The two read endpoints turn the schema data
 * held by SchemataConfig into DTOs through MessageTypeDtoFactory. The multipart upload passes a
 * ZIP archive to SchemaSetInstaller and then answers with the full list as it stands after
 * installation. Each endpoint requires the Spring Security authority named in its @Secured
 * annotation. The upload first writes the archive to a temporary file, because the installer takes
 * a File, and deletes that file afterwards whether installation succeeded or failed. An
 * IOException or ProfileException leaving any endpoint is logged and turned into a 500 response
 * with an ExceptionDto body.
 */
package de.callalor.xmlpipe.rest.messagetype;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.seldadex.xmlpipe.config.InvalidSchemaSetException;
import de.seldadex.xmlpipe.config.SchemaSetInstaller;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpp.ProfileException;

import io.swagger.v3.oas.annotations.Operation;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.Principal;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/messagetype")
public class MessageTypeController {

    public static final String DOCUMENTATION_TAG = "Message Type";
    /**
     * The logger category is prefixed with "Messenger.", so it is configured under that prefix
     * rather than under the plain class name.
     */
    private static final Logger LOG = LogManager.getLogger("Messenger." + MessageTypeController.class.getName());
    private final MessageTypeDtoFactory messageTypeDtoFactory;
    private final SchemataConfig schemataConfig;
    private final SchemaSetInstaller schemaSetInstaller;
    private final ExceptionDtoFactory exceptionDtoFactory;

    /**
     * All four collaborators arrive through this single constructor, which Spring uses for
     * injection.
     */
    public MessageTypeController(MessageTypeDtoFactory messageTypeDtoFactory, SchemataConfig schemataConfig, SchemaSetInstaller schemaSetInstaller, ExceptionDtoFactory exceptionDtoFactory) {
        this.messageTypeDtoFactory = messageTypeDtoFactory;
        this.schemataConfig = schemataConfig;
        this.schemaSetInstaller = schemaSetInstaller;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    @GetMapping
    @Operation(
            summary = "Get all Message Types",
            description =
                    """
                    permission:MESSAGE_TYPE_GET<br><br>Return a list of all message types\
                    """,
            tags=DOCUMENTATION_TAG
    )
    @Secured("MESSAGE_TYPE_GET")
    public @ResponseBody ResponseEntity<List<MessageTypeDto>> getMessageTypes() {
        // Maps each SchemaData entry to one DTO; an empty configuration yields 200 with an empty
        // list, never 404.
        return ResponseEntity.ok(
             schemataConfig
                 .getAllSchemaData()
                 .stream()
                 .map(messageTypeDtoFactory::create)
                 .collect(Collectors.toList())
        );
    }

    @GetMapping("/{id}")
    @Operation(
            summary = "Get a Message Type",
            description =
                    """
                    permission:MESSAGE_TYPE_GET<br><br>Return a message type\
                    """,
            tags=DOCUMENTATION_TAG
    )
    @Secured("MESSAGE_TYPE_GET")
    public @ResponseBody ResponseEntity<MessageTypeDto> getMessageType(@PathVariable String id) {
        // findSchemaDataById returns null for an unknown id, and the Optional turns that into a
        // 404 with no body instead of mapping null.
        return Optional.ofNullable(schemataConfig.findSchemaDataById(id))
                .map(e -> ResponseEntity.ok(messageTypeDtoFactory.create(e)))
                .orElse(ResponseEntity.notFound().build());
    }

    @RequestMapping(method = RequestMethod.POST, consumes = "multipart/form-data")
    @Operation(
            summary = "Upload a ZIP archive containing one or more SchemaSet(s) of Message Types",
            description =
                    """
                    permission:MESSAGE_TYPE_POST<br><br>The ZIP archive needs to contain schemaset definition xml files at the root level. Optionally there can be sub-folders with XSD files for validation\
                    """
        ,
            tags=DOCUMENTATION_TAG
    )
    @Secured("MESSAGE_TYPE_POST")
    public @ResponseBody ResponseEntity<List<MessageTypeDto>> uploadSchemaSet(
            @RequestPart(value = "zipFile") final MultipartFile archive,
            final Principal principal
    ) throws IOException, ProfileException, InvalidSchemaSetException {
        // Declared outside the try so the finally block can tell whether a temp file exists; it
        // stays null if createTempFile throws, and then nothing is deleted.
        Path file = null;
        try {
            // The client's original file name becomes the prefix of the temp file name, and
            // passing null as the suffix gives the default suffix in the default temporary
            // directory.
            file = Files.createTempFile(archive.getOriginalFilename(), null);
            archive.transferTo(file);
            // The installer receives the authenticated user's name; an exception thrown here
            // propagates only after the finally block has run.
            schemaSetInstaller.installNewSchemaSet(file.toFile(), principal.getName());
        } finally {
            if (file != null) {
                // Runs on success and on failure alike, so the uploaded archive does not stay in
                // the temporary directory.
                Files.delete(file);
            }
        }

        // Returns every message type rather than only the new ones, so the caller sees the
        // complete state after installation.
        return ResponseEntity.ok(
            schemataConfig
                .getAllSchemaData()
                .stream()
                .map(messageTypeDtoFactory::create)
                .collect(Collectors.toList())
        );
    }

    /**
     * Handles exceptions from this controller's endpoints only; the annotation and the returned
     * entity both set status 500.
     */
    @ExceptionHandler({ IOException.class, ProfileException.class })
    @ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<ExceptionDto> createInternalServerError(Exception e) {
        // Logs the message together with the stack trace before the client receives the DTO built
        // from the same exception.
        LOG.error(String.format("Unexpected error when accessing message types. Error: %s", e.getMessage()), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
    }
}
