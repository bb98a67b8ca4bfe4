/*
 * Serves a GET endpoint under /display that returns the display part of the messenger
 * configuration. Each request asks the configuration loader for the whole configuration, takes its
 * display section and lets the display factory turn that section into the response body.
 */
package de.callalor.xmlpipe.rest.settings;

import de.callalor.xmlpipe.rest.settings.display.DisplayDto;
import de.callalor.xmlpipe.rest.settings.display.MessengerConfigurationDisplayFactory;
import de.seldadex.xmlpipe.config.MessengerConfigLoader;
import de.seldadex.xmlpipe.config.model.messenger.XpMessengerConfigurationDto;

import io.swagger.v3.oas.annotations.Operation;
import io.swagger.v3.oas.annotations.security.SecurityRequirements;

import jakarta.xml.bind.JAXBException;

import java.net.MalformedURLException;
import java.net.URISyntaxException;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/display")
public class DisplayController {

    private static final String DOCUMENTATION_TAG = "Display";

    private final MessengerConfigLoader configLoader;
    private final MessengerConfigurationDisplayFactory displayFactory;

    public DisplayController(MessengerConfigLoader configLoader, MessengerConfigurationDisplayFactory displayFactory) {
        this.configLoader = configLoader;
        this.displayFactory = displayFactory;
    }

    /**
     * The tag groups this operation under "Display" in the generated API docs. The empty security
     * requirement list documents the endpoint as needing no authentication.
     */
    @Operation(summary = "Get public display settings", description = "", tags = { DOCUMENTATION_TAG })
    @SecurityRequirements

    @GetMapping
    public ResponseEntity<DisplayDto> getDisplay() throws MalformedURLException, JAXBException, URISyntaxException {
        // The loader is asked on every request. Its URL, URI and JAXB exceptions are not caught
        // here and pass out of the handler.
        XpMessengerConfigurationDto xpConfigurationDto = configLoader.getConfigurationDto();

        // Only the display section reaches the factory; the rest of the loaded configuration is
        // discarded.
        DisplayDto displayDto = displayFactory.create(xpConfigurationDto.getDisplay());
        return ResponseEntity.ok(displayDto);
    }
}
