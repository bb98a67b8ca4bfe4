/*
 * Request body for the test-email endpoint. Only the recipient is required. Any other field may be
 * left null, and EmailTestService then uses the matching value from the messenger's SMTP
 * configuration. The stored password is filled in only when the effective server equals the
 * configured one. So a test against a different server with no password sends none. The setters
 * return this.
 */
package de.callalor.xmlpipe.rest.settings.email;

import de.callalor.xmlpipe.rest.jackson.ObfuscatedField;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import jakarta.validation.constraints.Email;
import jakarta.validation.constraints.NotBlank;

import org.springframework.validation.annotation.Validated;

@Validated
public class EmailTestRequestDto {
    @Email
    @TrimmedField
    private String from;

    @NotBlank
    @Email
    @TrimmedField
    private String to;

    @TrimmedField
    private String server;

    @TrimmedField
    private String protocol;

    @TrimmedField
    private String user;

    /**
     * Null means the stored SMTP password is used, but only under the server check in
     * EmailTestService.
     */
    @ObfuscatedField
    private String password;

    public String getFrom() {
        return from;
    }

    public EmailTestRequestDto setFrom(String from) {
        this.from = from;
        return this;
    }

    public String getTo() {
        return to;
    }

    public EmailTestRequestDto setTo(String to) {
        this.to = to;
        return this;
    }

    public String getServer() {
        return server;
    }

    public EmailTestRequestDto setServer(String server) {
        this.server = server;
        return this;
    }

    public String getProtocol() {
        return protocol;
    }

    public EmailTestRequestDto setProtocol(String protocol) {
        this.protocol = protocol;
        return this;
    }

    public String getUser() {
        return user;
    }

    public EmailTestRequestDto setUser(String user) {
        this.user = user;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public EmailTestRequestDto setPassword(String password) {
        this.password = password;
        return this;
    }
}
