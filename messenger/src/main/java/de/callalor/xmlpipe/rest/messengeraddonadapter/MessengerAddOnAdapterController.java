/*
 * Serves REST endpoints under /messengerAddOnAdapter that list, download, upload and delete stored
 * add-on adapter files. Each endpoint requires its own Spring Security role. The actual work is
 * handed to the injected service, and this class only shapes the HTTP side. A listing returns JSON
 * DTOs, a download streams raw bytes into the servlet response, and an upload passes the multipart
 * stream and its client-supplied name on. The filename is the key for download, upload and delete
 * alike.
 */
package de.callalor.xmlpipe.rest.messengeraddonadapter;

import io.swagger.v3.oas.annotations.Operation;

import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.annotation.Secured;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseStatus;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/messengerAddOnAdapter")
@Validated
public class MessengerAddOnAdapterController {
	/**
	 * Public so that every operation in this class is grouped under one shared tag name in the
	 * OpenAPI docs.
	 */
	public static final String DOCUMENTATION_TAG = "Messenger Add-On Adapters";

	private static final String CONTENT_DISPOSITION = "Content-Disposition";
	private static final String CONTENT_TYPE = "Content-Type";
	private static final String CONTENT_TYPE_APP_BINARY = "application/binary";

	private final MessengerAddOnAdapterService messengerAddOnAdapterService;

	public MessengerAddOnAdapterController(MessengerAddOnAdapterService messengerAddOnAdapterService) {
		this.messengerAddOnAdapterService = messengerAddOnAdapterService;
	}

	@Operation(summary = "List Messenger Add-On Adapters",
		description = "permission:MESSENGER_ADD_ON_ADAPTER_GET" +
			"<br><br>" +
			"List stored Messenger Add-On Adapters",
		tags = {DOCUMENTATION_TAG})
	@GetMapping
	@Secured("MESSENGER_ADD_ON_ADAPTER_GET")
	public ResponseEntity<List<MessengerAddOnAdapterDto>> getAllAdapters() {
		// The service has already dropped records with null data, so only adapters with content
		// appear in this list.
		var adapters = messengerAddOnAdapterService.getAllMessengerAddOnAdapters();

		return ResponseEntity.ok(adapters);
	}

	@Operation(summary = "Download a Messenger Add-On Adapter",
		description = "permission:MESSENGER_ADD_ON_ADAPTER_GET" +
			"<br><br>" +
			"Download a messenger add-on adapter, the original filename of the file is the id",
		tags = {DOCUMENTATION_TAG})
	@GetMapping("/{filename}")
	@Secured("MESSENGER_ADD_ON_ADAPTER_GET")
	public void getMessengerAddOnAdapter(final HttpServletResponse response, @PathVariable String filename) throws IOException {

		// Headers are set before the service writes any body bytes, because once output is written
		// the response may be committed and later header changes would not reach the client.
		// Exposing Content-Disposition lets cross-origin browser scripts read the suggested
		// filename.
		response.setHeader("Access-Control-Expose-Headers", CONTENT_DISPOSITION);
		response.setHeader(CONTENT_TYPE, CONTENT_TYPE_APP_BINARY);
		// The path variable goes into the quotes as it stands, so a request for report.jar yields
		// attachment; filename="report.jar".
		response.setHeader(CONTENT_DISPOSITION, String.format("attachment; filename=\"%s\"", filename));

		// If the record is missing or holds no data, the service throws IOException before writing
		// anything, so no empty file body is produced.
		this.messengerAddOnAdapterService.readMessengerAddOnAdapter(filename, response.getOutputStream());
	}


	@Operation(summary = "Upload a Messenger Add-On Adapter",
		description = "permission:MESSENGER_ADD_ON_ADAPTER_POST" +
			"<br><br>" +
			"Uploads a new messenger add-on adapter, if the filename already exists on DB, it will be overwritten",
		tags = {DOCUMENTATION_TAG})
	@PostMapping(consumes = MediaType.MULTIPART_FORM_DATA_VALUE)
	@Secured("MESSENGER_ADD_ON_ADAPTER_POST")
	@ResponseStatus(HttpStatus.NO_CONTENT)
	public ResponseEntity<Void> uploadMessengerAddOnAdapter(@RequestPart MultipartFile file) throws IOException {
		// The try-with-resources block closes the upload stream after the service has read it
		// fully, even when storing throws.
		try (InputStream inputStream = file.getInputStream()) {
			// The stored record is keyed by whatever name the client sent with the multipart part.
			this.messengerAddOnAdapterService.storeMessengerAddOnAdapter(file.getOriginalFilename(), inputStream);
		}
		return ResponseEntity.status(HttpStatus.CREATED).build();
	}

	@Operation(summary = "Delete a Messenger Add-On Adapter",
		description = "permission:MESSENGER_ADD_ON_ADAPTER_DELETE" +
			"<br><br>" +
			"Deletes an existing Messenger Add-On Adapter",
		tags = {DOCUMENTATION_TAG})
	@DeleteMapping("/{filename}")
	@Secured("MESSENGER_ADD_ON_ADAPTER_DELETE")
	public void deleteMessengerAddOnAdapter(@PathVariable String filename) throws IOException {
		// Only the name is passed on here; the service adds the reference timestamp for the DAO.
		this.messengerAddOnAdapterService.deleteMessengerAddOnAdapter(filename);
	}
}
