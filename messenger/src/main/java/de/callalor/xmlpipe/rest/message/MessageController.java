/*
 * Serves message endpoints under /messages: a detail lookup, a log info update, four artifact
 * downloads and a delete. Each handler hands its work to one injected service. The four download
 * handlers all call messageService.viewMessage with the response, an artifact kind, the remote
 * user and the id, and that service writes the body. Two local handlers turn service exceptions
 * into ExceptionDto bodies: ResourceNotFoundException becomes 404, and DbException or IOException
 * becomes 400. The constructor sets the final fields once; the controller keeps no other state.
 */
package de.callalor.xmlpipe.rest.message;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.messagemonitor.MessageDeleteService;
import de.seldadex.xmlpipe.messenger.database.DbException;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import jakarta.validation.Valid;
import jakarta.validation.constraints.Size;

import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.HttpStatusCode;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.security.core.userdetails.UserDetails;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;

/**
 * REST endpoints under /messages. Each method needs one permission, repeated in its operation
 * description.
 */
@RestController
@RequestMapping(value = "/messages")
@Validated
public class MessageController {

  public static final String DOCUMENTATION_TAG_MESSAGE = "Message";
  /**
   * The "Messenger." prefix places this logger under that logger hierarchy.
   */
  private static final Logger LOG = LogManager.getLogger("Messenger." + MessageController.class.getName());
  /**
   * Each service is given once through the constructor, and no method reassigns it.
   */
  private final MessageService messageService;
  private final MessageDetailService messageDetailService;
  private final MessageLogInfoService messageLogInfoService;
  private final MessageDeleteService messageDeleteService;
  private final ExceptionDtoFactory exceptionDtoFactory;

  /**
   * The parameter order differs from the field order, but each value is assigned to its field by
   * name, so the order does not matter.
   */
  public MessageController(
      MessageService messageService,
      MessageDeleteService messageDeleteService,
      MessageLogInfoService messageLogInfoService,
      ExceptionDtoFactory exceptionDtoFactory,
      final MessageDetailService messageDetailService
  ) {
    this.messageService = messageService;
    this.messageDeleteService = messageDeleteService;
    this.messageLogInfoService = messageLogInfoService;
    this.exceptionDtoFactory = exceptionDtoFactory;
    this.messageDetailService = messageDetailService;
  }


  @GetMapping("/{messageId}/detail")
  @Operation(
      summary = "Get message details",
      description = "permission:MESSAGES_DETAIL_GET<br><br>" +
          "Get message details of the message for the given technical id",
      tags = {DOCUMENTATION_TAG_MESSAGE}
  )
  @Secured({"MESSAGES_DETAIL_GET"})
  public ResponseEntity<MessageDetailDto> getMessageDetail(@PathVariable long messageId) {
    // The DTO holds the log entries (only head and tail when there are more than the configured
    // limit), the progress state derived from status and direction, and the archived artifact
    // list; ok wraps it in a 200 response.
    return ResponseEntity.ok(messageDetailService.buildMessageDetailDto(messageId));
  }

  @PutMapping("{messageId}/logInfo")
  @Operation(
      summary = "Update message log info", description = "permission:MESSAGES_LOG_INFO_PUT<br><br>" +
      "Updates message log info of the message for the given technical id",
      tags = {DOCUMENTATION_TAG_MESSAGE}
  )
  @Secured({"MESSAGES_LOG_INFO_PUT"})
  public ResponseEntity<Void> updateMessageLogInfo(
      @PathVariable long messageId,
      @Valid @RequestBody @Size(max = 128, message = "too long") String logInfo
  ) {
    // The whole request body is taken as the log text. Method validation from the class-level
    // @Validated checks the 128-character @Size limit before this call, so the service only
    // receives bodies within that length.
    messageLogInfoService.updateLogInfo(messageId, logInfo);
    // The 204 answer carries no body, so the client gets no copy of the stored text back.
    return ResponseEntity.noContent().build();
  }

  @Operation(
      summary = "Get a Message Raw Content",
      description = "permission:MESSAGES_RAW_GET<br><br>Returns a Message as Raw content",
      tags = {DOCUMENTATION_TAG_MESSAGE}
  )
  @GetMapping("/{messageId}/raw")
  @Secured({"MESSAGES_RAW_GET"})
  public void viewRawMessage(final HttpServletRequest request, HttpServletResponse httpServletResponse,
                          @PathVariable long messageId) throws IOException, DbException {
    // The service writes the artifact into the response. The status set afterwards only takes
    // effect while the response is not yet committed.
    this.messageService.viewMessage(httpServletResponse, MessageArtifact.RAW_PAYLOAD, request.getRemoteUser(), messageId);
    httpServletResponse.setStatus(HttpStatus.OK.value());
  }

  @Operation(
      summary = "Get a Message Transport Envelope",
      description = "permission:MESSAGES_ENVELOPE_GET<br><br>Returns a Message Transport Envelope",
      tags = {DOCUMENTATION_TAG_MESSAGE}
  )
  @GetMapping("/{messageId}/envelope")
  @Secured({"MESSAGES_ENVELOPE_GET"})
  public void viewMessageEnvelope(final HttpServletRequest request, HttpServletResponse httpServletResponse,
                               @PathVariable long messageId) throws IOException, DbException {
    // Follows the same flow as the raw endpoint but selects the packaging envelope. The remote
    // user is the name the servlet request reports for the authenticated caller, and it goes to
    // the service along with the id.
    this.messageService.viewMessage(httpServletResponse, MessageArtifact.PACKAGING_ENVELOPE, request.getRemoteUser(),
        messageId);
    httpServletResponse.setStatus(HttpStatus.OK.value());
  }

  @Operation(
      summary = "Get a Message XML",
      description = "permission:MESSAGES_HTML_GET<br><br>Returns a Message as XML",
      tags = {DOCUMENTATION_TAG_MESSAGE}
  )
  @GetMapping("/{messageId}/html")
  @Secured({"MESSAGES_HTML_GET"})
  public void viewMessageHTML(final HttpServletRequest request, HttpServletResponse httpServletResponse,
                            @PathVariable long messageId) throws IOException, DbException {
    // Selects the HTML-rendered payload artifact; otherwise the steps and status handling are the
    // same as the other download endpoints.
    this.messageService.viewMessage(httpServletResponse, MessageArtifact.HTML_RENDERED_PAYLOAD,
        request.getRemoteUser(), messageId);
    httpServletResponse.setStatus(HttpStatus.OK.value());
  }

  @Operation(
      summary = "Get a Message Backend XML",
      description = "permission:MESSAGES_BACKEND_XML_GET<br><br>Returns a Message as Backend XML",
      tags = {DOCUMENTATION_TAG_MESSAGE}
  )
  @GetMapping("/{messageId}/backendxml")
  @Secured({"MESSAGES_BACKEND_XML_GET"})
  public void viewMessageBackendXML(final HttpServletRequest request, HttpServletResponse httpServletResponse,
                              @PathVariable long messageId) throws IOException, DbException {
    // Selects the backend envelope artifact; a DbException or IOException thrown while writing is
    // answered 400 by handleException.
    this.messageService.viewMessage(httpServletResponse, MessageArtifact.BACKEND_ENVELOPE, request.getRemoteUser(),
        messageId);
    httpServletResponse.setStatus(HttpStatus.OK.value());
  }


  /**
   * Deletion also removes the messages assigned to this one. synchronized locks the controller
   * instance, so all delete requests run one after another.
   */
  @DeleteMapping("/{databaseId}")
  @Secured({"MESSAGES_DELETE"})
  @Operation(
      summary = "Delete a message",
      description = "permission:MESSAGES_DELETE<br><br>Deletes a message. In addition, all messages assigned to this message are deleted.",
      tags = {DOCUMENTATION_TAG_MESSAGE}
  )
  @ResponseStatus(HttpStatus.NO_CONTENT)
  public synchronized ResponseEntity<Void> deleteMessage(@PathVariable Long databaseId,
      @AuthenticationPrincipal UserDetails user) throws IOException, DbException, ResourceNotFoundException {
    // The id is bound from the path as a boxed Long, and the principal's username goes to the
    // delete service. A ResourceNotFoundException from that service is answered 404 by
    // handleNotFound.
    messageDeleteService.deleteMessage(databaseId, user.getUsername());
    // The returned ResponseEntity and the @ResponseStatus annotation both give 204, so the client
    // sees the same status whichever one applies.
    return ResponseEntity.status((HttpStatusCode) HttpStatus.NO_CONTENT).build();
  }

  /**
   * Only applies to exceptions from this controller's methods. This includes an unknown id in the
   * detail lookup, which answers 404.
   */
  @ExceptionHandler(ResourceNotFoundException.class)
  @ResponseStatus(HttpStatus.NOT_FOUND)
  public ResponseEntity<ExceptionDto> handleNotFound(Exception e) {
    // Only the exception message is logged here, without a stack trace.
    LOG.error("Message not found, {}", e.getMessage());
    // The factory builds the error body from the exception, and it is sent with status 404.
    return new ResponseEntity<>(exceptionDtoFactory.create(e), (HttpStatusCode) HttpStatus.NOT_FOUND);
  }

  /**
   * Database and I/O failures answer 400. The stack trace is logged only when debug is enabled;
   * the message is always logged at error level.
   */
  @ExceptionHandler({DbException.class, IOException.class})
  @ResponseStatus(HttpStatus.BAD_REQUEST)
  public ResponseEntity<ExceptionDto> handleException(Exception e) {
    // The throwable is passed to the logger only in the debug branch, so the stack trace appears
    // only when debug is on.
    if (LOG.isDebugEnabled()) {
      LOG.error(e.getClass().getSimpleName() + " occurred: " + e.getMessage(), e);
    } else {
      LOG.error(e.getClass().getSimpleName() + " occurred: " + e.getMessage());
    }
    // Exceptions of other types, such as validation failures from the log info update, are not
    // caught by this controller's handlers.
    return new ResponseEntity<>(exceptionDtoFactory.create(e), (HttpStatusCode) HttpStatus.BAD_REQUEST);
  }
}
