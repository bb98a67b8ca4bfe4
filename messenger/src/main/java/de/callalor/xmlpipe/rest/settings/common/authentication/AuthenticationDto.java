/*
 * Carries login credentials as a mutable bean: chained setters fill it, bean validation checks the
 * limits, and equality and hashing cover both fields.
 */
package de.callalor.xmlpipe.rest.settings.common.authentication;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Size;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * Username and password for a server the messenger logs in to. The password is passed on as
 * given and left out of toString.
 */
@Validated
@Schema(description = "Holds the authentication information (username and password).")
public class AuthenticationDto {

    /**
     * Must contain a non-whitespace character and be at most 1024 characters long; null, empty and
     * all-blank values fail.
     */
    @NotBlank
    @Size(max = 1024)
    @Schema(description = "The username.")
    @TrimmedField
    private String username;

    @NotNull
    @Size(max = 1024)
    @Schema(description = "The password.")
    private String password;

    public String getUsername() {
        return username;
    }

    /**
     * Setters return this so calls chain, as in new
     * AuthenticationDto().setUsername("u").setPassword("p").
     */
    public AuthenticationDto setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public AuthenticationDto setPassword(String password) {
        this.password = password;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof AuthenticationDto that)) return false;
        // Two objects with the same username but different passwords are unequal even though their
        // toString output is identical.
        return Objects.equals(username, that.username) && Objects.equals(password, that.password);
    }

    @Override
    public int hashCode() {
        return Objects.hash(username, password);
    }

    @Override
    public String toString() {
        return "AuthenticationDto{" +
                "username='" + username + '\'' +
                '}';
    }
}
