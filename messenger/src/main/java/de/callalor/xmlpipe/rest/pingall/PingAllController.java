/*
 * Serves the PingAll feature under /pingAll. Reading results takes the current result map from
 * PingAllThread, resolves the internal sender and receiver ids to local partner ids through
 * Profiles, and returns them as a sorted set of PingResultDto. Triggering pings sends nothing
 * directly; it asks GlobalTaskManager to schedule a manual PING_ALL run. The pending count is read
 * straight from PingAllThread.
 */
package de.callalor.xmlpipe.rest.pingall;

import de.seldadex.xmlpipe.adapter.pingall.PingAllThread;
import de.seldadex.xmlpipe.cluster.GlobalTaskManager;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.messenger.database.GlobalTaskType;

import io.swagger.v3.oas.annotations.Operation;

import java.util.SortedSet;
import java.util.TreeSet;

import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/pingAll")
@Validated
public class PingAllController {

    private static final String DOCUMENTATION_TAG_PING_ALL = "PingAll";
    private final PingAllThread pingAllThread;
    private final Profiles profiles;
    private final GlobalTaskManager globalTaskManager;

    public PingAllController(final PingAllThread pingAllThread, final Profiles profiles, GlobalTaskManager globalTaskManager) {
        this.pingAllThread = pingAllThread;
        this.profiles = profiles;
        this.globalTaskManager = globalTaskManager;
    }

    @GetMapping("/result")
    @Operation(
            summary = "Get current PingAll result.",
            description =
                    """
                    permission:PING_ALL_RESULT_GET<br><br>Get current PingAll result as a list of single ping results.\
                    """,
            tags = DOCUMENTATION_TAG_PING_ALL
    )
    @Secured("PING_ALL_RESULT_GET")
    public ResponseEntity<SortedSet<PingResultDto>> getPingResults() {
        // The TreeSet orders results by PingResultDto.compareTo (own partner, communication
        // partner, URL type) and keeps only one entry for each such triple.
        SortedSet<PingResultDto> pingResultDtos = new TreeSet<>();

        // The map key is ignored; only the values are converted to DTOs.
        pingAllThread.getPingResults().forEach((key, pingResult) -> {
            try {
                // Both ids are looked up by internal id with the flag true, and the returned
                // profile's local id is used. URL type becomes FALLBACK only for the exact string
                // "fallback", so null or any other value gives PRIMARY; for example, "Fallback"
                // maps to PRIMARY.
                pingResultDtos.add(
                        new PingResultDto()
                                .setOwnPartnerId(
                                        profiles.getProfileForInternalId(pingResult.getSenderId(), true).getLocalId()
                                )
                                .setCommunicationPartnerId(
                                        profiles.getProfileForInternalId(pingResult.getReceiverId(), true).getLocalId())
                                .setUrlType(pingResult != null && "fallback".equals(pingResult.getUrlType()) ? UrlType.FALLBACK : UrlType.PRIMARY)
                                .setPingMessageId(pingResult.getPingMessageId())
                                .setReplyMessageId(pingResult.getReplyMessageId())
                                .setPingTime(pingResult.getPingTime())
                                .setReplyTime(pingResult.getReplyTime())
                                .setDuration(pingResult.getDuration())
                                .setError(pingResult.isError())
                                .setResultText(pingResult.getDescription())
                );
            } catch (ProfileException e) {
                // The forEach lambda cannot throw the checked ProfileException, so it is wrapped;
                // a single failed lookup aborts the whole request instead of skipping that entry.
                throw new RuntimeException(e);
            }
        });

        return ResponseEntity.ok(pingResultDtos);
    }

    @PostMapping("/sendPingsNow")
    @Secured("PING_ALL_SEND_PINGS_NOW_POST")
    @Operation(
            summary = "Send PINGs immediately.",
            description =
                    """
                    permission:PING_ALL_SEND_PINGS_NOW_POST<br><br>Send PINGs immediately and ignore the set PingAll interval.\
                    """,
            tags = DOCUMENTATION_TAG_PING_ALL
    )
    public ResponseEntity<Void> sendPingsNow() {
        // Only schedules the run and returns 204 without waiting for any ping to be sent.
        globalTaskManager.scheduleManualExecution(GlobalTaskType.PING_ALL);
        return ResponseEntity.noContent().build();
    }

    @GetMapping("/pendingPings")
    @Secured("PING_ALL_PENDING_PINGS_GET")
    @Operation(
            summary = "Get number of pending PINGs. ",
            description =
                    """
                    permission:PING_ALL_PENDING_PINGS_GET<br><br>Get number of pending PINGs.\
                    """,
            tags = DOCUMENTATION_TAG_PING_ALL
    )
    public ResponseEntity<Integer> getNumberOfPendingPings() {
        // The count is passed through from PingAllThread unchanged.
        return ResponseEntity.ok(pingAllThread.getPendingPings());
    }
}
