package de.callalor.xmlpipe.rest.httpadapter;

import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.messenger.database.hibernate.HttpAdapterInfo;
import de.seldadex.xmlpipe.messenger.database.tables.HttpAdapterInfoDAO;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import java.security.Principal;
import java.util.List;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Rest controller providing an API to maintain the configuration of the Http Adapter.
 *
 */
@RestController
@RequestMapping("/httpAdapterConfig")
@Validated
public class HttpAdapterConfigController {
    /**
     * The logger is named "Messenger.HttpAdapterConfigController", so it follows the log settings
     * of the Messenger category.
     */
    private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());

    public static final String DOCUMENTATION_TAG_HTTP_ADAPTER_CONFIG = "Http Adapter Config";

    private final HttpAdapterInfoDAO httpAdapterInfoDao;

    public HttpAdapterConfigController(HttpAdapterInfoDAO httpAdapterInfoDao) {
        this.httpAdapterInfoDao = httpAdapterInfoDao;
    }

    /**
     * Return a list of all configured http adapters.
     *
     * @return List of all {@link HttpAdapterInfo} objects.
     */
    @GetMapping
    @Secured("HTTP_ADAPTER_CONFIG_GET")
    @Operation(summary = "Get a list of the configurations for all http adapters",
        description = "permission:HTTP_ADAPTER_CONFIG_GET<br><br>"
            + "Returns a list of configurations for all http adapters.",
        tags = DOCUMENTATION_TAG_HTTP_ADAPTER_CONFIG)
    public ResponseEntity<List<HttpAdapterInfo>> getAllHttpAdapters() {
        return ResponseEntity.ok(httpAdapterInfoDao.getAllHttpAdapters());
    }

    /**
     * Return a specific http adapter configuration.
     *
     * @param adapterId id of the http adapter.
     * @return response containing the {@link HttpAdapterInfo} object with the given {@code adapterId}.
     */
    @GetMapping("/{adapterId}")
    @Secured("HTTP_ADAPTER_CONFIG_GET")
    @Operation(summary = "Get a http adapter configuration",
        description = "permission:HTTP_ADAPTER_CONFIG_GET<br><br>"
            + "Returns the configuration of a http adapter.",
        tags = DOCUMENTATION_TAG_HTTP_ADAPTER_CONFIG)
    public ResponseEntity<HttpAdapterInfo> getHttpAdapter(@PathVariable String adapterId) {
        // Whatever the DAO returns is sent with status 200. Unlike delete, this method does no
        // existence check of its own.
        return ResponseEntity.ok(httpAdapterInfoDao.getHttpAdapter(adapterId));
    }

    /**
     * Creates a new http adapter configuration, or updates an existing one.
     *
     * @param httpAdapterInfo The complete configuration for a http adapter that should be saved. The given {@code
     *                        HttpAdapterInfo} overwrites the existing {@link HttpAdapterInfo} with the same {@code
     *                        adapterId}.
     * @return Empty response in HTTP no content with status 204 (responses without content)
     */
    @PutMapping
    @Secured("HTTP_ADAPTER_CONFIG_PUT")
    @Operation(summary = "Save a new or updated http adapter",
        description = "permission:HTTP_ADAPTER_CONFIG_PUT<br><br>"
            + "Create a new http adapter or change the configuration of an existing http adapter",
        tags = DOCUMENTATION_TAG_HTTP_ADAPTER_CONFIG)
    public ResponseEntity<Void> saveHttpAdapter(@Valid @RequestBody HttpAdapterInfo httpAdapterInfo,
            Principal principal) {
        // The DAO returns true when the adapter id was not stored before. Only the log message
        // depends on it, and the response is 204 in both cases. The authenticated user's name goes
        // to the DAO as the acting user.
        boolean isNewHttpAdapter = httpAdapterInfoDao.storeHttpAdapter(httpAdapterInfo, principal.getName());
        if (isNewHttpAdapter) {
            log.info("Created new Http Adapter with id {}", httpAdapterInfo.getAdapterId());
        } else {
            log.info("Updated Http Adapter with id {}", httpAdapterInfo.getAdapterId());
        }
        return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
    }

    /**
     * Deletes a http adapter.
     *
     * @param adapterId The id of a http adapter whose configuration should be deleted.
     * @return Empty response in HTTP no content with status 204 (responses without content)
     */
    @DeleteMapping("/{adapterId}")
    @Secured("HTTP_ADAPTER_CONFIG_DELETE")
    @Operation(summary = "Delete an existing http adapter",
            description = "permission:HTTP_ADAPTER_CONFIG_DELETE<br><br>"
                    + "Delete an existing http adapter or return http not found error when there is no http adapter "
                    + "with the given id",
            tags = DOCUMENTATION_TAG_HTTP_ADAPTER_CONFIG)
    public ResponseEntity<Void> deleteHttpAdapter(@PathVariable String adapterId, Principal principal) {
        // Existence is checked first so that an unknown id gives ResourceNotFoundException instead
        // of a 204. The check and the delete are two separate DAO calls.
        if (httpAdapterInfoDao.httpAdapterExists(adapterId)) {
            httpAdapterInfoDao.deleteHttpAdapter(adapterId);
            return ResponseEntity.status(HttpStatus.NO_CONTENT).build();
        } else {
            // The id from the path appears in the message exactly as it was received.
            throw new ResourceNotFoundException(String.format("Http adapter with adapter id %s not found", adapterId));
        }
    }

}
