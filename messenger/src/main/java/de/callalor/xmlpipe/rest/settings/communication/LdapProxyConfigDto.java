/*
 * Carries the host and port of an LDAP proxy as a chainable bean, with the same bounds as the FTP
 * variant but no authentication. When Bean Validation runs, host must be non-blank and at most
 * 1024 characters, and port must be in 1 to 65535; the setters themselves accept any value,
 * including null.
 */
package de.callalor.xmlpipe.rest.settings.communication;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = """
        Holds the information about LDAP proxy configuration for the communication configuration of the messenger.""")
public class LdapProxyConfigDto {

	@NotBlank
	@Size(max = 1024)
	@Schema(description = """
        The IP address or hostname of your LDAP proxy server.""")
	@TrimmedField
	private String host;

	/**
	 * Boxed, so an absent port stays null and is reported by NotNull. The range 1 to 65535 covers
	 * every valid TCP port, so 0 and 65536 are rejected.
	 */
	@NotNull
	@Min(1)
	@Max(65535)
	@Schema(description = """
        The port of your LDAP proxy server.""")
	private Integer port;

	public String getHost() {
		return host;
	}

	public LdapProxyConfigDto setHost(final String host) {
		this.host = host;
		return this;
	}

	public Integer getPort() {
		return port;
	}

	public LdapProxyConfigDto setPort(final Integer port) {
		this.port = port;
		return this;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof LdapProxyConfigDto that) {
			return Objects.equals(host, that.host)
					&& Objects.equals(port, that.port);
		}
		return false;
	}

	@Override
	public int hashCode() {
		return Objects.hash(host, port);
	}

	@Override
	public String toString() {
		return "LdapProxyConfigDto{" +
				"host='" + host + '\'' +
				", port=" + port +
				'}';
	}
}
