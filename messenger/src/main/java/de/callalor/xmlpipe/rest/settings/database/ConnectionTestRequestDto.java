/*
 * Carries the JDBC URL, user name and password that DatabaseConnectionService.testConnection hands
 * to DriverManager in a background task.
 */
package de.callalor.xmlpipe.rest.settings.database;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

@Validated
public class ConnectionTestRequestDto {

	@NotBlank
	@TrimmedField
	private String url;

	@NotBlank
	@TrimmedField
	private String username;

	/**
	 * Only NotBlank applies here, without the TrimmedField marker used on url and username; a
	 * whitespace-only password is rejected.
	 */
	@NotBlank
	private String password;

	public String getUrl() {
		return url;
	}

	public ConnectionTestRequestDto setUrl(final String url) {
		this.url = url;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public ConnectionTestRequestDto setUsername(final String username) {
		this.username = username;
		return this;
	}

	public String getPassword() {
		return password;
	}

	public ConnectionTestRequestDto setPassword(final String password) {
		this.password = password;
		return this;
	}
}
