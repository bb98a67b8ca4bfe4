/*
 * REST endpoints under /testadapter send either an uploaded test message or a ping between two
 * local partners through TestAdapter, then return the resulting status update. The HTTP status is
 * chosen from the update's result. An uploaded file is staged in a temporary file for the adapter
 * and removed afterwards. IOException and IllegalStateException from either endpoint are turned
 * into a 500 response carrying an ExceptionDto.
 */
package de.callalor.xmlpipe.rest.testadapter;

import de.callalor.xmlpipe.rest.exception.ExceptionDto;
import de.callalor.xmlpipe.rest.exception.ExceptionDtoFactory;
import de.callalor.xmlpipe.rest.validation.PartnerAccessConstraint;
import de.callalor.xp.adapter.api.messages.OutboundMessageStatusUpdate;
import de.seldadex.xmlpipe.adapter.test.TestAdapter;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.Parameter;

import jakarta.validation.constraints.NotBlank;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.web.bind.annotation.ExceptionHandler;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/testadapter")
public class TestAdapterController {
	public static final String DOCUMENTATION_TAG = "Test Adapter";
	/**
	 * The logger name is "Messenger." plus the class's simple name.
	 */
	private final Logger log = LogManager.getLogger("Messenger." + getClass().getSimpleName());
	private final TestAdapter testAdapter;
	private final ExceptionDtoFactory exceptionDtoFactory;

	public TestAdapterController(final TestAdapter testAdapter, final ExceptionDtoFactory exceptionDtoFactory) {
		this.testAdapter = testAdapter;
		this.exceptionDtoFactory = exceptionDtoFactory;
	}

	@Operation(summary = "Send a test message", description = "permission:TEST_ADAPTER_POST<br><br>Send a test message with content defined in passed parameter from a sender to a receiver," + " both specified by the passed id's. Returns the API2 status update from the messenger", tags = {
			DOCUMENTATION_TAG
	})
	@PostMapping(consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
	@Secured("TEST_ADAPTER_POST")
	public ResponseEntity<OutboundMessageStatusUpdate> sendMessage(@RequestParam @Parameter(description = "The local id of the sender") @NotBlank @PartnerAccessConstraint final String senderLocalID, @RequestParam @Parameter(description = "The local id of the receiver") @NotBlank final String receiverLocalID, @RequestPart
	@Parameter(description = "The content of the message") final MultipartFile file, @RequestParam(defaultValue = "false") @Parameter(description = "The test flag") final boolean test) throws IOException {
		// The client's original file name is used as the temp file's prefix; with a null suffix,
		// Files.createTempFile uses ".tmp".
		final Path path = Files.createTempFile(file.getOriginalFilename(), null);

		try {
			file.transferTo(path);
			// The adapter gets the temp file as a URL, plus the original name separately, so it
			// does not see the generated temp name.
			final var statusUpdate = testAdapter.sendMessage(path.toUri().toURL(), file.getOriginalFilename(), senderLocalID, receiverLocalID, test);

			return createResponse(statusUpdate);
		} finally {
			// The temp file is deleted whether the send succeeds or throws, so the adapter must be
			// finished with it by the time sendMessage returns.
			Files.deleteIfExists(path);
		}
	}

	@Operation(summary = "Send a ping message", description = "permission:TEST_ADAPTER_PING_GET<br><br>Send a ping message from a sender to a receiver," + " both specified by the passed id's. Returns the API2 status update from the messenger", tags = {
			DOCUMENTATION_TAG
	})
	@GetMapping("/ping")
	@Secured("TEST_ADAPTER_PING_GET")
	public ResponseEntity<OutboundMessageStatusUpdate> ping(@RequestParam @Parameter(description = "The local id of the sender") @NotBlank @PartnerAccessConstraint final String senderLocalID, @RequestParam @Parameter(description = "The local id of receiver") @NotBlank final String receiverLocalID)
			throws IOException {
		// Needs no upload and no temp file; the result goes through the same status mapping as
		// sendMessage.
		return createResponse(testAdapter.sendPing(senderLocalID, receiverLocalID));
	}

	/**
	 * Covers both endpoints of this controller only; other exception types are left to whatever
	 * handling applies outside it.
	 */
	@ExceptionHandler({
			IOException.class, IllegalStateException.class
	})
	@ResponseStatus(HttpStatus.INTERNAL_SERVER_ERROR)
	public ResponseEntity<ExceptionDto> handleInternalServerError(final Exception e) {
		// Logs the message and the full stack trace before the exception is turned into a DTO for
		// the client.
		log.error(String.format("Unexpected error when accessing test adapter. Error: %s", e.getMessage()), e);

		return new ResponseEntity<>(exceptionDtoFactory.create(e), HttpStatus.INTERNAL_SERVER_ERROR);
	}

	private ResponseEntity<OutboundMessageStatusUpdate> createResponse(final OutboundMessageStatusUpdate statusUpdate) {
		// The switch lists every result constant with no default, so adding a constant to the
		// result enum stops compilation until it is mapped here.
		final var httpStatus = switch (statusUpdate.getResult()) {
			case SUCCESS, PROCESSED_AND_QUEUED, INFO -> HttpStatus.OK;
			case FAILED, CONFIG_ERROR, TRANSMISSION_ERROR, CONTENT_ERROR -> HttpStatus.INTERNAL_SERVER_ERROR;
		};

		// The status update is returned in full even on failure, so the client can read result and
		// detailText alongside the 500.
		return ResponseEntity.status(httpStatus).body(statusUpdate);
	}
}
