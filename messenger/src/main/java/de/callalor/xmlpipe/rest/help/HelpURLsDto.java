/*
 * Carries the seven help and product links that the help endpoint returns as JSON. Each setter
 * stores its value and returns the same instance, so MessengerHelpController builds the whole
 * object in one chained expression. Jackson reads the getters when it writes the response.
 */
package de.callalor.xmlpipe.rest.help;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * Product related URLs.
 */
@JsonInclude( JsonInclude.Include.NON_NULL )
@Schema( description = "Product related URLs", name = "Help.URLs" )
public class HelpURLsDto
{

	/**
	 * Because of the class-level NON_NULL inclusion, a field left null is omitted from the JSON
	 * rather than written as null. This includes a field whose setter was never called.
	 */
	@Schema( description = "Messenger documentation URL" )
	@TrimmedField
	private String messengerDocumentation;

	@Schema( description = "Release Notes URL" )
	@TrimmedField
	private String releaseNotes;

	@Schema( description = "System Requirements URL" )
	@TrimmedField
	private String systemRequirements;

	@Schema( description = "Backend Integration Guide URL" )
	@TrimmedField
	private String backendIntegrationGuide;

	@Schema( description = "Adapter Programming Guide URL" )
	@TrimmedField
	private String adapterProgrammingGuide;

	@Schema( description = "Support URL" )
	@TrimmedField
	private String support;

	@Schema( description = "Product Page URL" )
	@TrimmedField
	private String productPage;


	/**
	 * All fields start as null until a setter assigns them.
	 */
	public HelpURLsDto()
	{
	}


	public String getAdapterProgrammingGuide()
	{
		return this.adapterProgrammingGuide;
	}


	/**
	 * Returns this instead of void so that calls can be chained; every setter in this class
	 * follows the same pattern.
	 */
	public HelpURLsDto setAdapterProgrammingGuide( String adapterProgrammingGuide )
	{
		this.adapterProgrammingGuide = adapterProgrammingGuide;

		return this;
	}


	public String getBackendIntegrationGuide()
	{
		return this.backendIntegrationGuide;
	}


	public HelpURLsDto setBackendIntegrationGuide( String backendIntegrationGuide )
	{
		this.backendIntegrationGuide = backendIntegrationGuide;

		return this;
	}


	public String getMessengerDocumentation()
	{
		return this.messengerDocumentation;
	}


	public HelpURLsDto setMessengerDocumentation( String messengerDocumentation )
	{
		this.messengerDocumentation = messengerDocumentation;

		return this;
	}


	public String getProductPage()
	{
		return this.productPage;
	}


	public HelpURLsDto setProductPage( String productPage )
	{
		this.productPage = productPage;

		return this;
	}


	public String getReleaseNotes()
	{
		return this.releaseNotes;
	}


	public HelpURLsDto setReleaseNotes( String releaseNotes )
	{
		this.releaseNotes = releaseNotes;

		return this;
	}


	public String getSupport()
	{
		return this.support;
	}


	public HelpURLsDto setSupport( String support )
	{
		this.support = support;

		return this;
	}


	public String getSystemRequirements()
	{
		return this.systemRequirements;
	}


	public HelpURLsDto setSystemRequirements( String systemRequirements )
	{
		this.systemRequirements = systemRequirements;

		return this;
	}
}
