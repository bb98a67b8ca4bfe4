/*
 * Carries the host, port and optional login of an FTP proxy as a mutable bean whose setters return
 * the instance, so calls can be chained. Bean Validation annotations bound each field: host must
 * be non-blank and at most 1024 characters, and port must lie in 1 to 65535. The nested
 * authentication object is validated in turn when one is present. equals, hashCode and toString
 * all cover the same three fields, so two instances with matching values compare equal.
 */
package de.callalor.xmlpipe.rest.settings.communication;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = """
        Holds the information about FTP proxy configuration for the communication configuration of the messenger.""")
public class FtpProxyConfigDto {

	@NotBlank
	@Size(max = 1024)
	@Schema(description = """
        The IP address or hostname of your FTP proxy server.""")
	@TrimmedField
	private String host;

	@NotNull
	@Min(1)
	@Max(65535)
	@Schema(description = """
        The port of your FTP proxy server.""")
	private Integer port;

	@Valid
	@Schema(description = """
         The authentication information of your FTP proxy server if required.""")
	private AuthenticationDto authentication;

	public String getHost() {
		return host;
	}

	public FtpProxyConfigDto setHost(final String host) {
		this.host = host;
		return this;
	}

	public Integer getPort() {
		return port;
	}

	public FtpProxyConfigDto setPort(final Integer port) {
		this.port = port;
		return this;
	}

	public AuthenticationDto getAuthentication() {
		return authentication;
	}

	public FtpProxyConfigDto setAuthentication(final AuthenticationDto authentication) {
		this.authentication = authentication;
		return this;
	}

	@Override
	public boolean equals(final Object o) {
		if (this == o) {
			return true;
		}
		if (o instanceof FtpProxyConfigDto that) {
			return Objects.equals(host, that.host)
					&& Objects.equals(port, that.port)
					&& Objects.equals(authentication, that.authentication);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Objects.hash tolerates null fields, which matches the null-safe comparisons in equals.
		return Objects.hash(host, port, authentication);
	}

	@Override
	public String toString() {
		return "FtpProxyConfigDto{" +
				"host='" + host + '\'' +
				", port=" + port +
				", authentication=" + authentication +
				'}';
	}
}
