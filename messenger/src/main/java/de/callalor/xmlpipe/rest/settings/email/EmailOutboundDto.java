/*
 * Holds the settings for sending mail over SMTP: sender address, protocol, server and optional
 * credentials. Unlike the inbound part, protocol is typed with the backend enum
 * XpEmailOutboundProtocol directly. authentication may be null when the server needs no login. The
 * setters return this for chained building in MessengerConfigurationEmailFactory, which copies
 * each field to and from the backend outbound object.
 */
package de.callalor.xmlpipe.rest.settings.email;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailOutboundProtocol;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotNull;

import java.net.URI;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the email outbound configuration of the messenger for sending emails.")
public class EmailOutboundDto {
    @NotNull
    @Email
    @Schema(description = "This is your sender setting for outgoing emails. An outgoing email could be an XML message, an email notification, or a certificate request.")
    @TrimmedField
    private String from;

    /**
     * This is already the backend enum type, so the factory's round trip by name through valueOf
     * lands on the same constant.
     */
    @NotNull
    @Schema(description = "These settings configure your email server for outgoing XML messages (via SMTP). SMTP and SMTPS servers are both supported. It is also possible to use SMTP+STARTTLS.")
    private XpEmailOutboundProtocol protocol;

    @NotNull
    @Schema(description = "Your SMTP server for outgoing emails.")
    private URI host;

    @Valid()
    @Schema(description = "If your SMTP server requires authentication, please configure your authentication information here. If not, omit these information.")
    private AuthenticationDto authentication;

    public String getFrom() {
        return from;
    }

    public EmailOutboundDto setFrom(String from) {
        this.from = from;
        return this;
    }

    public XpEmailOutboundProtocol getProtocol() {
        return protocol;
    }

    public EmailOutboundDto setProtocol(XpEmailOutboundProtocol protocol) {
        this.protocol = protocol;
        return this;
    }

    public URI getHost() {
        return host;
    }

    public EmailOutboundDto setHost(URI host) {
        this.host = host;
        return this;
    }

    public AuthenticationDto getAuthentication() {
        return authentication;
    }

    public EmailOutboundDto setAuthentication(AuthenticationDto authentication) {
        this.authentication = authentication;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EmailOutboundDto that)) return false;
        // The protocol enum is compared by identity. All four fields count for both equals and
        // hashCode.
        return Objects.equals(from, that.from) && protocol == that.protocol && Objects.equals(host, that.host) && Objects.equals(authentication, that.authentication);
    }

    @Override
    public int hashCode() {
        return Objects.hash(from, protocol, host, authentication);
    }

    @Override
    public String toString() {
        return "EmailOutboundDto{" +
                "from='" + from + '\'' +
                ", protocol=" + protocol +
                ", host=" + host +
                ", authentication=" + authentication +
                '}';
    }
}
