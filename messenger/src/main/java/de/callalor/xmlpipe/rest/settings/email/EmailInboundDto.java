/*
 * Holds the settings for fetching mail from a POP3 or IMAP server: protocol, host, polling
 * interval, credentials and folder name. The constraints below are checked when EmailDto's
 * cascading @Valid reaches this part. The fluent setters return this for chained construction in
 * MessengerConfigurationEmailFactory. That factory builds or reads this part only when the
 * interval is above zero, so an interval of 0 makes the whole inbound part become null on
 * conversion in either direction.
 */
package de.callalor.xmlpipe.rest.settings.email;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.settings.common.authentication.AuthenticationDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.net.URI;
import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the email inbound configuration of the messenger for receiving emails.")
public class EmailInboundDto {
    /**
     * One of EmailInboundProtocol's constants. The factory converts it by name to and from the
     * backend enum, so constant names must match on both sides or valueOf throws.
     */
    @NotNull
    @Schema(description = "These settings configure your email server for incoming messages (via SMTP). POP3 and IMAP servers are both supported.")
    private EmailInboundProtocol protocol;

    /**
     * Held as a URI, so the JSON value must parse as one. The factory copies it to and from the
     * backend unchanged.
     */
    @NotNull
    @Schema(description = "The hostname or IP address of your POP3/IMAP server.")
    private URI host;

    @NotNull
    @Min(0)
    @Max(86400)
    @Schema(description = "Enter a polling interval in seconds. This setting determines how often the Messenger should check for new messages. Polling can be disabled by setting '0' as value.")
    private Integer interval;

    /**
     * Required and validated in depth. The factory reads its username and password without a null
     * check whenever the interval is positive, so it has to be present then.
     */
    @NotNull
    @Valid()
    @Schema(description = "The authentication information for the POP3/IMAP server.")
    private AuthenticationDto authentication;

    /**
     * Must contain at least one non-whitespace character and be at most 128 characters long.
     */
    @NotBlank
    @Size(max = 128)
    @Schema(description = "You can define a non default folder within the mailbox. This is mainly used with IMAP servers. Leaving the default value (INBOX) will be correct in most cases.")
    @TrimmedField
    private String inboxFolderName;

    public EmailInboundProtocol getProtocol() {
        return protocol;
    }

    public EmailInboundDto setProtocol(EmailInboundProtocol protocol) {
        this.protocol = protocol;
        return this;
    }

    public URI getHost() {
        return host;
    }

    public EmailInboundDto setHost(URI host) {
        this.host = host;
        return this;
    }

    public Integer getInterval() {
        return interval;
    }

    public EmailInboundDto setInterval(Integer interval) {
        this.interval = interval;
        return this;
    }

    public AuthenticationDto getAuthentication() {
        return authentication;
    }

    public EmailInboundDto setAuthentication(AuthenticationDto authentication) {
        this.authentication = authentication;
        return this;
    }

    public String getInboxFolderName() {
        return inboxFolderName;
    }

    public EmailInboundDto setInboxFolderName(String inboxFolderName) {
        this.inboxFolderName = inboxFolderName;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof EmailInboundDto that)) return false;
        // The enum is compared with ==, which matches equals for enum constants. All five fields
        // take part in both equals and hashCode.
        return protocol == that.protocol && Objects.equals(host, that.host) && Objects.equals(interval, that.interval) && Objects.equals(authentication, that.authentication) && Objects.equals(inboxFolderName, that.inboxFolderName);
    }

    @Override
    public int hashCode() {
        return Objects.hash(protocol, host, interval, authentication, inboxFolderName);
    }

    @Override
    public String toString() {
        // authentication is printed through AuthenticationDto.toString, so what appears here for
        // the credentials depends on that method.
        return "EmailInboundDto{" +
                "protocol=" + protocol +
                ", host=" + host +
                ", interval=" + interval +
                ", authentication=" + authentication +
                ", inboxFolderName='" + inboxFolderName + '\'' +
                '}';
    }
}
