/*
 * Serves the messenger status endpoints under /status/messenger: restart, download of config and
 * log zips, upload of a config zip, a status snapshot and a forced NTP sync. Each handler is
 * guarded by @Secured with its own permission name, and the same name is repeated in the
 * @Operation description for the API docs. The work is done by MessengerStatusService or
 * ReferenceDateTask, and the controller only shapes the HTTP answer. Both downloads write into the
 * raw servlet response instead of returning a body, and the upload installs first and then
 * restarts.
 */
package de.callalor.xmlpipe.rest.status;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/status/messenger")
@Validated
public class MessengerStatusController {

    /**
     * The same tag as the other status controllers, so all of them appear under "Status" in the
     * API docs.
     */
    public static final String DOCUMENTATION_TAG = "Status";

    private final MessengerStatusService messengerStatusService;

    private final ReferenceDateTask referenceDateTask;

    /**
     * Both dependencies are injected by Spring, and the controller keeps no state of its own.
     */
    public MessengerStatusController(final MessengerStatusService messengerStatusService,
                                     final ReferenceDateTask referenceDateTask) {
        this.messengerStatusService = messengerStatusService;
        this.referenceDateTask = referenceDateTask;
    }


    @Operation(
            summary = "Restarts Messenger",
            description = "permission:STATUS_MESSENGER_RESTART_GET" + "<br><br>" +
                    "Restart the messenger server.",
            tags = {DOCUMENTATION_TAG})
    @GetMapping("/restart")
    @Secured("STATUS_MESSENGER_RESTART_GET")
    public ResponseEntity<Void> restartMessenger() {
        // Triggered by a GET request. The 200 answer is sent only after restartMessenger returns.
        messengerStatusService.restartMessenger();
        // The 200 answer has an empty body. If restartMessenger throws, no 200 is built and the
        // exception propagates instead.
        return ResponseEntity.ok().build();
    }

    @Operation(
            summary = "Download Config files",
            description = "permission:STATUS_MESSENGER_DOWNLOAD_CONFIG_FILES_GET" + "<br><br>" +
                    "Returns all messenger config files compressed in a zip file.",
            tags = {DOCUMENTATION_TAG})
    @GetMapping("/downloadConfigFiles")
    @Secured("STATUS_MESSENGER_DOWNLOAD_CONFIG_FILES_GET")
    public void downloadConfigFiles(
            final HttpServletRequest httpServletRequest,
            final HttpServletResponse httpServletResponse) throws IOException {

        // The service writes the zip directly to the servlet response.
        messengerStatusService.getMessengerConfigFiles(httpServletRequest, httpServletResponse);
        // Only takes effect if the response is not yet committed. Otherwise the status already
        // sent stays.
        httpServletResponse.setStatus(HttpServletResponse.SC_OK);
    }

    @Operation(
            summary = "Upload of an exported config file zip",
            description = "permission:STATUS_MESSENGER_UPLOAD_CONFIG_FILES_POST" + "<br><br>" +
                    "Installs uploaded config files, which has been exported before. Existing partners and agreements " +
                    "not included in uploaded file, will remain untouched",
            tags = {DOCUMENTATION_TAG})
    @PostMapping(path = "/uploadConfigFileZip", consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
    @Secured("STATUS_MESSENGER_UPLOAD_CONFIG_FILES_POST")
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> uploadConfigFileZip(@RequestParam MultipartFile configFileZip) throws IOException {
        // Install must come first, so that the restart picks up the new files. If installing
        // throws IOException, no restart happens and the error propagates.
        messengerStatusService.installConfigFileZip(configFileZip);
        // The restart runs only after installConfigFileZip has returned without an exception.
        messengerStatusService.restartMessenger();
        return ResponseEntity.noContent().build();
    }

    @Operation(
            summary = "Download Log files",
            description = "permission:STATUS_MESSENGER_DOWNLOAD_LOG_FILES_GET" + "<br><br>" +
                    "Returns all messenger log files compressed in a zip file.",
            tags = {DOCUMENTATION_TAG})
    @GetMapping("/downloadLogFiles")
    @Secured("STATUS_MESSENGER_DOWNLOAD_LOG_FILES_GET")
    public void downloadLogs(
            final HttpServletRequest httpServletRequest,
            final HttpServletResponse httpServletResponse) throws IOException {

        // The log zip is streamed directly into the response by the service.
        messengerStatusService.getMessengerLogs(httpServletRequest, httpServletResponse);
        // Only takes effect if the stream has not yet committed the response. Otherwise the status
        // already sent stays.
        httpServletResponse.setStatus(HttpServletResponse.SC_OK);
    }

    @GetMapping
    @Operation(
            summary = "Get the status of the messenger",
            description = "permission:STATUS_MESSENGER_GET",
            tags = {DOCUMENTATION_TAG})
    @Secured("STATUS_MESSENGER_GET")
    public ResponseEntity<MessengerStatusDto> getMessengerStatus() {
        // The DTO from the service is returned unchanged with status 200.
        return ResponseEntity.ok(messengerStatusService.getMessengerStatus());
    }

    @GetMapping("/synchronizeNTPTime")
    @Operation(
            summary = "Forces NTP Time Synchronization",
            description = "permission:STATUS_MESSENGER_SYNCHRONIZED_NTP_TIME_GET",
            tags = {DOCUMENTATION_TAG})
    @Secured("STATUS_MESSENGER_SYNCHRONIZED_NTP_TIME_GET")
    public ResponseEntity<Void> synchronizeNTPTime() {
        // Forces an immediate NTP update. The response is 200 once updateNow returns.
        referenceDateTask.updateNow();
        // An empty 200 answer is sent only after updateNow has finished. If it throws, no 200 is
        // built.
        return ResponseEntity.ok().build();
    }
}
