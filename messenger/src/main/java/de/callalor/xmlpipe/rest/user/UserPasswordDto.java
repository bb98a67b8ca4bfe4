/*
 * Holds the current and new password of a password change as a bean whose setters return this for
 * chaining.
 */
package de.callalor.xmlpipe.rest.user;

import de.callalor.xmlpipe.rest.validation.PasswordStrengthConstraint;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

/**
 * Password change of the logged-in user; PasswordChangeValidator checks the current password.
 */
@Schema(description = "The current and the new password")
public class UserPasswordDto {

    @NotBlank
    @Schema(description = "The current password")
    private String currentPassword;

    /**
     * Both fields must be non-blank, but only the new password must also pass the strength rule,
     * so a weak current password is still accepted.
     */
    @NotBlank
    @PasswordStrengthConstraint
    @Schema(description = "The new password")
    private String newPassword;

    public String getCurrentPassword() {
        return currentPassword;
    }

    public UserPasswordDto setCurrentPassword(String currentPassword) {
        this.currentPassword = currentPassword;
        return this;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public UserPasswordDto setNewPassword(String newPassword) {
        this.newPassword = newPassword;
        return this;
    }
}
