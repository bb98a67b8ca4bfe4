/*
 * Carries the login body. Username and password must be non-blank, username and totp carry
 * TrimmedField, and newPassword is subject to PasswordStrengthConstraint. The setters return the
 * instance so that calls can be chained.
 */
package de.callalor.xmlpipe.rest.authentication;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.PasswordStrengthConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

/**
 * Login request body. totp is needed when the user has TOTP enabled; newPassword replaces an
 * expired password in the same call.
 */
@Schema(description = "The login data")
public class JwtRequest {

    @NotBlank
    @Schema(description = "The username")
    @TrimmedField
    private String username;

    /**
     * This field has no TrimmedField, unlike username and totp, so any leading or trailing spaces
     * stay part of the password.
     */
    @NotBlank
    @Schema(description = "The password")
    private String password;

    /**
     * This field has no NotBlank, so a request without a one-time password still passes validation
     * here.
     */
    @Schema(description = "The time-based one-time password, if two factor authentication is enabled")
    @TrimmedField
    private String totp;

    /**
     * There is no NotBlank here, so whether an absent newPassword is accepted depends only on
     * PasswordStrengthConstraint.
     */
    @PasswordStrengthConstraint
    @Schema(description = "A new password replacing the expired one")
    private String newPassword;

    public String getUsername() {
        return username;
    }

    public JwtRequest setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public JwtRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getTotp() {
        return totp;
    }

    public JwtRequest setTotp(String totp) {
        this.totp = totp;
        return this;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public JwtRequest setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }
}
