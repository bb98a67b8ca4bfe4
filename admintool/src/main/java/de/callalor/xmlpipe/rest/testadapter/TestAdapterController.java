/*
 * Exposes the test adapter over REST. The adapter is started once at startup. A POST copies the
 * uploaded file to a temporary file, hands it to the adapter by URL together with the sender and
 * receiver IDs and the test flag, and deletes it afterwards. GET /ping sends a ping between two
 * local IDs. Both calls use the result's HTTP code as the response status and return the result
 * itself as the body.
 */
package de.callalor.xmlpipe.rest.testadapter;

import de.seldadex.xmlpipe.adapter.AdapterException;
import de.seldadex.xmlpipe.adapter.MessageResult;
import de.seldadex.xmlpipe.adapter.test.TestAdapter;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.annotation.PostConstruct;
import javax.xml.bind.JAXBException;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@RestController
@RequestMapping("/testadapter")
public class TestAdapterController {
    private final TestAdapter testAdapter;

    public TestAdapterController(final TestAdapter testAdapter) {
        this.testAdapter = testAdapter;
    }

    /**
     * Runs once after injection, so sendMessage and ping always find the adapter started; an
     * exception here fails creation of the controller bean.
     */
    @PostConstruct
    public void postConstruct() throws AdapterException, JAXBException, IOException {
        testAdapter.start();
    }

    @PostMapping
    public ResponseEntity<MessageResult> sendMessage(@RequestParam final String senderLocalID,
                                                     @RequestParam final String receiverLocalID,
                                                     @RequestParam final MultipartFile content,
                                                     @RequestParam(defaultValue = "false") final boolean test)
        throws AdapterException, IOException {
        // The upload's original filename becomes the temp-file prefix, and the null suffix gives
        // the default ".tmp".
        final Path file = Files.createTempFile(content.getOriginalFilename(), null);
        try {
            content.transferTo(file);
            // The adapter reads the content through a file URL, so it must be done reading before
            // this call returns, because the finally block deletes the file.
            final MessageResult messageResult = testAdapter.sendMessage(file.toUri().toURL(), content.getOriginalFilename(),
                senderLocalID, receiverLocalID, test);
            // The status mirrors the adapter result: a result with code 500 gives an HTTP 500 that
            // still carries the full result in its body.
            return ResponseEntity.status(messageResult.getHttpCode()).body(messageResult);
        } finally {
            // Runs on success and on failure alike, including when transferTo or the adapter
            // throws.
            Files.deleteIfExists(file);
        }
    }

    @GetMapping("/ping")
    public ResponseEntity<MessageResult> ping(@RequestParam final String senderLocalID,
                                              @RequestParam final String receiverLocalID) throws AdapterException {
        final MessageResult messageResult = testAdapter.sendPing(senderLocalID, receiverLocalID);
        return ResponseEntity.status(messageResult.getHttpCode()).body(messageResult);
    }
}
