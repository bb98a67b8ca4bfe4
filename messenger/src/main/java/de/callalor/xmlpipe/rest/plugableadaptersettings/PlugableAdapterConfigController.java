/*
 * Exposes a REST resource for plugin adapter configuration files kept in the database: list their
 * names and timestamps, download one file's bytes, upload a file under its original name, and
 * delete by name. Each endpoint hands its work to PlugableAdapterConfigService and only maps HTTP
 * parts to service calls. Download streams the stored bytes straight into the servlet response
 * after setting attachment headers, and the handler at the end answers the listed exceptions with
 * 404 and an ExceptionDto body.
 */
package de.callalor.xmlpipe.rest.plugableadaptersettings;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.seldadex.xmlpipe.admintool.InstallCertException;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.security.KeyStoreException;
import java.util.List;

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
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/plugableAdapterConfig")
@Validated
public class PlugableAdapterConfigController {
    /**
     * Instance logger named "Messenger." plus the simple class name, i.e.
     * "Messenger.PlugableAdapterConfigController".
     */
    private final Logger                   log                        = LogManager.getLogger("Messenger." + getClass().getSimpleName());
    /**
     * Public so the same tag string groups these operations in the OpenAPI documentation.
     */
    public static final String             DOCUMENTATION_TAG          = "Plugable Adapter Configurations";
    private static final String            CONTENT_DISPOSITION        = "Content-Disposition";
    private static final String            CONTENT_TYPE               = "Content-Type";
    private static final String            CONTENT_TYPE_APP_BINARY    = "application/binary";
    private final PlugableAdapterConfigService plugableAdapterConfigService;
    private final ExceptionDtoFactory      exceptionDtoFactory;

    public PlugableAdapterConfigController(PlugableAdapterConfigService plugableAdapterConfigService, ExceptionDtoFactory exceptionDtoFactory) {

        this.plugableAdapterConfigService = plugableAdapterConfigService;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }


    @Operation(summary = "List Plugable Adapter Configs", description = "permission:PLUGABLE_ADAPTER_SETTINGS_GET<br><br>List stored Plugable Adapter Configs", tags = {DOCUMENTATION_TAG })
    @GetMapping()
    @Secured("PLUGABLE_ADAPTER_SETTINGS_GET")
    public ResponseEntity<List<PlugableAdapterConfigDto>> getAllConfigs() {
        // Each stored config becomes one DTO holding filename and timestamp only; the file content
        // is not part of the listing.
        List<PlugableAdapterConfigDto> configs = plugableAdapterConfigService
                .getAllPlugableAdapterConfigs();
        return ResponseEntity.ok(configs);
    }


    @Operation(summary = "Download a Plugable Adapter Config", description = "permission:PLUGABLE_ADAPTER_SETTINGS_POST<br><br>Download a plugable adapter config, the original filename of the file is the id", tags = {DOCUMENTATION_TAG })
    @GetMapping("/{filename}")
    @Secured("PLUGABLE_ADAPTER_SETTINGS_GET")
    public void getPluginAdapterConfig(final HttpServletResponse response, @PathVariable String filename) throws IOException {
        //Set Headers
        response.setHeader("Access-Control-Expose-Headers", CONTENT_DISPOSITION);
        // Headers must be set before the service writes to the output stream, because once body
        // bytes are flushed the response is committed and later headers are lost;
        // Content-Disposition is also exposed so browser scripts under CORS can read the file
        // name.
        response.setHeader(CONTENT_TYPE,CONTENT_TYPE_APP_BINARY);
        // For filename a.xml the header becomes: attachment; filename="a.xml".
        response.setHeader(CONTENT_DISPOSITION,String.format("attachment; filename=\"%s\"",filename));
        // An unknown filename makes the service throw IOException before anything is written,
        // which handleBadRequest turns into 404.
        plugableAdapterConfigService.readPlugableAdapterConfig(filename, response.getOutputStream());
    }

    @Operation(summary = "Upload a Plugable Adapter Config", description = "permission:PLUGABLE_ADAPTER_SETTINGS_POST<br><br>Uploads a new plugable adapter config, if the filename already exists on DB, it will be overwritten", tags = {DOCUMENTATION_TAG })
    @PostMapping(consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @Secured("PLUGABLE_ADAPTER_SETTINGS_POST")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> uploadPlugableAdapterConfig( @RequestPart MultipartFile file) throws IOException {
        // try-with-resources closes the upload stream after the service has read all of its bytes,
        // also when storing fails.
        try (InputStream in = file.getInputStream()) {
            // The client's original file name is the storage key, so uploading the same name again
            // replaces the earlier entry; MultipartFile may report it as empty or null, and it is
            // passed on unchanged.
            plugableAdapterConfigService.storePlugableAdapterConfig(file.getOriginalFilename(), in);
        }
        // The returned entity carries status 201 and no body.
        return ResponseEntity.status(HttpStatus.CREATED).build();
    }

    @Operation(summary = "Delete a Plugable Adapter Config", description = "permission:PLUGABLE_ADAPTER_SETTINGS_DELETE<br><br>Deletes an existing Pugable Adapter Config", tags = {DOCUMENTATION_TAG })
    @DeleteMapping("/{filename}")
    @Secured("PLUGABLE_ADAPTER_SETTINGS_DELETE")
    public void deletePlugableAdapterConfig(@PathVariable String filename) throws IOException {
        // No existence check here, so the outcome for an unknown name is up to the DAO; a normal
        // return gives 200 with an empty body.
        plugableAdapterConfigService.deletePlugableAdapterConfig(filename);
    }

    /**
     * The IOException thrown by the download of an unknown config is answered here with 404.
     */
    @ExceptionHandler({ IOException.class, KeyStoreException.class, InstallCertException.class, GeneralSecurityException.class })
    public ResponseEntity<ExceptionDto> handleBadRequest(final Exception e) {
        // Every listed exception from any endpoint of this controller, including a failure to read
        // an upload stream, is logged with its stack trace and mapped to 404.
        log.error("Plugable Adapter Config does not exist. Error: {}", e.getMessage(), e);
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.NOT_FOUND);
    }
}
