/*
 * Serves the message monitor's REST endpoints under /messagemonitor: search, resend of failed or
 * successful messages, status toggle, removal from the queue and delivery to another adapter. Each
 * endpoint requires its own permission through @Secured. Each one that changes state first writes
 * an audit line with the caller's name and then delegates to a single service. Boolean service
 * results become 200 or 204 versus 404. IllegalStateException, MessageResendException and
 * FileNotFoundException thrown from these endpoints are turned into ExceptionDto bodies by the
 * handlers at the end; other thrown exceptions leave this controller unhandled.
 */
package de.callalor.xmlpipe.rest.messagemonitor;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.messagemonitor.validation.ValidationGroupResend;
import de.callalor.xmlpipe.rest.validation.ValidationGroup;
import de.seldadex.xmlpipe.messenger.InboundQueueException;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.service.AdapterService;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.validation.Valid;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.Principal;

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
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/messagemonitor")
@Validated
public class MessageMonitorController {

    /**
     * The "Messenger." and "Audit." prefixes place these loggers in separate hierarchies, so
     * configuration can route operational errors and user actions independently.
     */
    private static final Logger LOG = LogManager.getLogger("Messenger." + MessageMonitorController.class.getName());
    private static final Logger AUDIT = LogManager.getLogger("Audit." + MessageMonitorController.class.getName());

    /**
     * Shared tag that groups all of these endpoints under one heading in the generated OpenAPI
     * documentation.
     */
    private static final String DOCUMENTATION_TAG_MESSAGE_MONITOR = "MessageMonitor";

    /**
     * All collaborators are final and set once in the constructor; the controller keeps no other
     * state between requests.
     */
    private final MessageMonitorService messageMonitorService;
    private final MessageResendService messageResendService;
    private final MessageQueueService messageQueueService;
    private final ExceptionDtoFactory exceptionDtoFactory;
    private final AdapterService adapterService;


    public MessageMonitorController(MessageMonitorService messageMonitorService,
                                    MessageResendService messageResendService,
                                    MessageQueueService messageQueueService,
                                    ExceptionDtoFactory exceptionDtoFactory,
                                    AdapterService adapterService) {
        this.messageMonitorService = messageMonitorService;
        this.adapterService = adapterService;
        this.messageResendService = messageResendService;
        this.messageQueueService = messageQueueService;
        this.exceptionDtoFactory = exceptionDtoFactory;
    }

    /**
     * A GET that changes state. It answers 200 with an empty body. A MessageResendException
     * becomes 400, and a FileNotFoundException, which is an IOException, becomes 500 through the
     * handlers below; the other declared exceptions are not handled here.
     */
    @GetMapping(value = "/resendFailedMessage/{id}")
    @Operation(summary = "resends a failed outbound message",
            description = "permission:MESSAGE_MONITOR_RESEND_FAILED_MESSAGE_GET<br><br>A new transmission attempt is started for a previously failed outbound message.",
            tags = DOCUMENTATION_TAG_MESSAGE_MONITOR)
    @Secured("MESSAGE_MONITOR_RESEND_FAILED_MESSAGE_GET")
    @Validated(ValidationGroup.Update.class)
    public ResponseEntity<Void> resendFailedMessage(@PathVariable Long id, Principal principal)
            throws IOException, ClassNotFoundException, DbException, MessageResendException {
        // Audited before the service call, so the attempt is recorded even if the resend throws.
        AUDIT.info("{} triggered resend of failed message {}", principal.getName(), id);
        // The service returns nothing that is checked, so success simply means no exception was
        // thrown.
        messageResendService.resendFailedMessage(id);
        return ResponseEntity.ok().build();
    }

    /**
     * The filter is checked with the ValidationGroupResend group rather than the default group
     * used by findMessages.
     */
    @PostMapping(value = "/resendFailedMessages")
    @Secured("MESSAGE_MONITOR_RESEND_FAILED_MESSAGE_POST")
    @Operation(summary = "resends all failed messages of one direction (inbound or outbound) which matches the given filter criteria",
            description = "permission:MESSAGE_MONITOR_RESEND_FAILED_MESSAGE_POST<br><br>A new transmission attempt is started for all " +
                    "previously failed messages of one direction (inbound or outbound) which matches the given filter criteria.",
            tags = DOCUMENTATION_TAG_MESSAGE_MONITOR)
    @Validated(ValidationGroupResend.class)
    public ResponseEntity<Void> resendFailedMessages(@RequestBody @Valid MessageFilterDto filter, Principal principal) {
        // The filter appears in the audit line through its toString output.
        AUDIT.info("{} triggered resending of failed messages with filter ({})", principal.getName(), filter);
        // The principal is passed on, so the service can act on behalf of the caller.
        messageResendService.resendFailedMessages(filter, principal);
        return ResponseEntity.ok().build();
    }

    /**
     * Same flow and exception mapping as resendFailedMessage, but it calls the service's
     * successful-message variant.
     */
    @GetMapping(value = "/resendSuccessfulMessage/{id}")
    @Secured("MESSAGE_MONITOR_RESEND_SUCCESSFUL_MESSAGE_GET")
    @Operation(summary = "resend a successful outbound message",
            description = "permission:MESSAGE_MONITOR_RESEND_SUCCESSFUL_MESSAGE_GET<br><br>Creates s copy of a successful message and starts a transmission. A new message-id will be automatically generated.",
            tags = DOCUMENTATION_TAG_MESSAGE_MONITOR)
    @Validated(ValidationGroup.Update.class)
    public ResponseEntity<Void> resendSuccessfulMessage(@PathVariable Long id, Principal principal)
            throws IOException, ClassNotFoundException, DbException, MessageResendException {
        AUDIT.info("{} triggered resend of successful message {}", principal.getName(), id);
        messageResendService.resendSuccessfulMessage(id);
        return ResponseEntity.ok().build();
    }

    /**
     * Unlike its neighbours, this endpoint declares no validation group. A DbException propagates,
     * because no handler here covers it.
     */
    @GetMapping(value = "/toggleMessageStatus/{id}")
    @Secured("MESSAGE_MONITOR_TOGGLE_MESSAGE_STATUS_GET")
    @Operation(summary = "toggle message status between FAILED and RESOLVED",
    description = "permission:MESSAGE_MONITOR_TOGGLE_MESSAGE_STATUS_GET<br><br>Toggle message status between FAILED and RESOLVED",
            tags = DOCUMENTATION_TAG_MESSAGE_MONITOR)
    public ResponseEntity<Void> toggleMessageStatus(@PathVariable Long id, Principal principal) throws DbException {
        AUDIT.info("{} triggered change status of FAILED/RESOLVED message {}", principal.getName(), id);
        // True means the service switched the status and yields 200; false yields 404 with no
        // body.
        if (messageResendService.toggleMessageStatus(id) == true) {
            return ResponseEntity.ok().build();
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    /**
     * Answers 204 when the message was removed and 404 otherwise; the method name is kept as it
     * stands.
     */
    @DeleteMapping(value = "/deleteMessageFromQueue/{id}")
    @Secured("MESSAGE_MONITOR_DELETE_MESSAGE_FROM_QUEUE_DELETE")
    @Operation(summary = "delete a message from the queue",
            description = "permission:MESSAGE_MONITOR_DELETE_MESSAGE_FROM_QUEUE_DELETE<br><br>Delete an existing message from the queue",
            tags = DOCUMENTATION_TAG_MESSAGE_MONITOR)
    @Validated(ValidationGroup.Update.class)
    public ResponseEntity<Void> deleteMessageFormQueue(@PathVariable Long id, Principal principal) {
        AUDIT.info("{} triggered deletion of message from queue {}", principal.getName(), id);
        // The service reports success as a plain boolean, and no exception is declared, so failure
        // shows only as false.
        boolean deleteFromQueueResult = messageQueueService.deleteMessageFromQueue(id);
        if (deleteFromQueueResult == true) {
            return ResponseEntity.noContent().build();
        } else {
            return ResponseEntity.notFound().build();
        }
    }

    /**
     * Read-only, so no audit line is written. The caller's principal still goes to the service
     * together with the validated filter.
     */
    @PostMapping(value = "/findmessages")
    @Operation(summary = "Search for messages",
            description = "permission:MESSAGE_MONITOR_FIND_MESSAGES_POST<br><br>Get a message search result containing the total count of found messages " +
                    "and the limited list of filtered messages", tags = DOCUMENTATION_TAG_MESSAGE_MONITOR)
    @Secured("MESSAGE_MONITOR_FIND_MESSAGES_POST")
    public ResponseEntity<MessageSearchResultDto> findMessages(@RequestBody @Valid MessageFilterDto filter, Principal principal) {
        // The service's search result becomes the 200 response body as it is.
        return ResponseEntity.ok(messageMonitorService.findMessages(filter, principal));
    }

    @PostMapping(value = "/delivertoaddapter")
    @Secured("MESSAGE_DELIVER_TO_ADAPTER_POST")
    @Operation(summary = "Deliver message to the given adapter",
            description = "permission:MESSAGE_DELIVER_TO_ADAPTER_POST<br><br>Send the message with the given id to the adapter with the given id. ",
            tags = DOCUMENTATION_TAG_MESSAGE_MONITOR)
    @ResponseStatus(HttpStatus.NO_CONTENT)
    public ResponseEntity<Void> deliverToAdapter(@RequestBody @Valid DeliverToAdapterRequestDto requestDto, Principal principal) throws InboundQueueException, IOException, ClassNotFoundException, DbException {
        // The caller's name is passed to the service together with the message and adapter ids.
        adapterService.changeAdapter(principal.getName(), requestDto.getMessageId(), requestDto.getAdapterId());

        // No body is returned; the service call either completes or throws one of the declared
        // exceptions.
        return ResponseEntity.noContent().build();
    }


    /**
     * These handlers apply only to exceptions thrown from this controller's endpoints. Any
     * IllegalStateException is mapped to 400, and only its message is logged, not the stack trace.
     */
    @ExceptionHandler(value = IllegalStateException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleBadRequest(IllegalStateException e) {
        // Only the exception message is logged at error level, not the stack trace.
        LOG.error("Could not message monitor request. Error: {}", e.getMessage());
        // The ExceptionDtoFactory builds the body, and the 400 set on the ResponseEntity matches
        // the annotation above.
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    /**
     * Resend failures are mapped to 400 with the exception converted by the factory.
     */
    @ExceptionHandler(value = MessageResendException.class)
    @ResponseStatus(value = HttpStatus.BAD_REQUEST)
    public ResponseEntity<ExceptionDto> handleProcessingError(MessageResendException e) {
        LOG.error("Could not resend message. Error: {}", e.getMessage());
        // The resend failure's message is logged, and the factory-built DTO goes to the client
        // unchanged.
        return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.BAD_REQUEST);
    }

    /**
     * FileNotFoundException is an IOException. This handler catches it specifically and answers
     * 500; other IOExceptions are not handled here.
     */
    @ExceptionHandler(value = FileNotFoundException.class)
    @ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR)
    public ResponseEntity<ExceptionDto> handleFileNotFoundException(FileNotFoundException e) {
        LOG.error("Could not resend message due to FileNotFoundException {}", e.getMessage());
        // The factory's DTO is built first, so its other fields stay as the factory set them and
        // only the message is overwritten next.
        ExceptionDto exceptionDto = exceptionDtoFactory.create(e);
        // Replaces the factory-built text with a fixed message, so the missing file's path is not
        // echoed to the client.
        exceptionDto.setErrorMessage("Could not resend message. Message has to be resend from backend.");
        // Answers 500, the same status as the annotation, with the fixed message set above.
        return new ResponseEntity<>(exceptionDto, HttpStatus.INTERNAL_SERVER_ERROR);
    }

}
