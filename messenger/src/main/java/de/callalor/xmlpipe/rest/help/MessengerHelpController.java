/*
 * Serves GET /help/urls and returns seven help links in a HelpURLsDto. Each link comes from
 * MessengerConfig.getProperty, called with its own property key and a default value. Five of the
 * defaults are URL templates that buildUrl fills with the running product version. The support and
 * product page defaults are fixed strings.
 */
package de.callalor.xmlpipe.rest.help;

import de.seldadex.xmlpipe.Constants;
import de.seldadex.xmlpipe.config.MessengerConfig;

import io.swagger.v3.oas.annotations.Operation;

import org.springframework.http.ResponseEntity;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * Get product related URLs.
 */
@RestController
@RequestMapping( "/help" )
@Validated
public class MessengerHelpController
{
	public static final String DOCUMENTATION_TAG = "Help";

	/**
	 * Supplied through the constructor and read on every request, so changes visible through it
	 * show up in the next response.
	 */
	private final MessengerConfig messengerConfig;


	public MessengerHelpController( final MessengerConfig messengerConfig )
	{
		this.messengerConfig = messengerConfig;
	}


	/**
	 * Get product related URLs.
	 *
	 * @return the product related URLs
	 */
	@GetMapping( "/urls" )
	@Operation( summary = "Get product related URLs",
			tags = { DOCUMENTATION_TAG } )
	public ResponseEntity<HelpURLsDto> getHelpURLs()
	{
		// @formatter:off
		HelpURLsDto helpURL = new HelpURLsDto()
				.setMessengerDocumentation( this.messengerConfig.getProperty( "callalor.messenger.help.url.messenger_documentation",
								buildUrl( "https://www.vendor.example/downloads/xp/%s/documents/MessengerDocumentation%s.pdf" ) ) )
				.setReleaseNotes( this.messengerConfig.getProperty( "callalor.messenger.help.url.release_notes",
						buildUrl( "https://www.vendor.example/downloads/xp/%s/documents/ReleaseNotes%s.pdf" ) ) )
				.setSystemRequirements( this.messengerConfig.getProperty( "callalor.messenger.help.url.system_requirements",
						buildUrl( "https://www.vendor.example/downloads/xp/%s/documents/SystemRequirements%s.pdf" ) ) )
				.setBackendIntegrationGuide(
						this.messengerConfig.getProperty( "callalor.messenger.help.url.backend_integration_guide",
								buildUrl( "https://www.vendor.example/downloads/xp/%s/documents/BackendIntegrationGuide%s.pdf" ) ) )
				.setAdapterProgrammingGuide(
						this.messengerConfig.getProperty( "callalor.messenger.help.url.adapter_programming_guide",
								buildUrl( "https://www.vendor.example/downloads/xp/%s/documents/Adapter2ProgrammingGuide%s.pdf" ) ) )
				.setSupport( this.messengerConfig.getProperty( "callalor.messenger.help.url.support", "https://support.vendor.example/" ) )
				.setProductPage( this.messengerConfig.getProperty( "callalor.messenger.help.url.product_page",
						"https://www.vendor.example/products/xpmessenger/" ) );
		// @formatter:on
		return ResponseEntity.ok( helpURL );
	}


	/**
	 * Fills the plain version and its underscore form into the given URL template.
	 */
	private String buildUrl( final String url )
	{
		// Cleans the version constant in three passes. The first removes everything from the first
		// '(' to the last ')', the second removes everything from the first underscore onward, and
		// the third removes everything from the first hyphen onward. Surrounding spaces are then
		// trimmed. A value shaped like A.B-C (D) ends up as A.B. Java evaluates the default before
		// getProperty runs, so this code executes once per template on every request, even when
		// the property is configured.
		String xpVersion = Constants.getXP_VERSION().replaceAll( "\\(.*\\)", "" ).replaceAll( "_.*", "" )
				.replaceAll( "-.*", "" ).trim();
		// The first %s receives the dotted version and the second %s receives the same text with
		// dots turned into underscores. So A.B fills the path segment with A.B and the file-name
		// suffix with A_B.
		return url.formatted( xpVersion, xpVersion.replace( '.', '_' ) );
	}
}
