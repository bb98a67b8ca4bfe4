/*
 * Carries a user between the REST API and its clients as a mutable bean whose setters each return
 * this, so calls can be chained, e.g. new UserDto().setUsername("a").setRoles(ids). Bean
 * Validation and Swagger read the field annotations. The project's own annotations from its
 * jackson and validation packages add handling whose rules live in their own classes.
 */
package de.callalor.xmlpipe.rest.user;

import de.callalor.xmlpipe.rest.jackson.ObfuscatedField;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.PasswordStrengthConstraint;
import de.callalor.xmlpipe.rest.validation.ValidationGroup;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.LinkedHashSet;
import java.util.Set;

import org.springframework.validation.annotation.Validated;

/**
 * A user of the REST API. The password is required on creation only; on update null or "***"
 * keeps the stored one.
 */
@Validated
@Schema(description = "A user with its roles")
public class UserDto {

    /**
     * No group is given, so this applies whenever the Default group is validated.
     */
    @NotBlank
    @Schema(description = "The username")
    @TrimmedField
    private String username;

    /**
     * Blankness is checked only when the Create group is requested. The strength constraint names
     * no group, so it applies in the Default group.
     */
    @NotBlank(groups = ValidationGroup.Create.class)
    @PasswordStrengthConstraint
    @Schema(description = "The password")
    @ObfuscatedField
    private String password;

    @Schema(description = "The language of the user interface")
    @TrimmedField
    private String language;

    @Schema(description = "The Base64 encoded client certificate used to log in without password")
    @TrimmedField
    private String certificate;

    @NotNull
    @Schema(description = "The ids of the roles of the user")
    private Set<String> roles = new LinkedHashSet<>();

    public String getUsername() {
        return username;
    }

    public UserDto setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public UserDto setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getLanguage() {
        return language;
    }

    public UserDto setLanguage(String language) {
        this.language = language;
        return this;
    }

    public String getCertificate() {
        return certificate;
    }

    public UserDto setCertificate(String certificate) {
        this.certificate = certificate;
        return this;
    }

    public Set<String> getRoles() {
        return roles;
    }

    public UserDto setRoles(Set<String> roles) {
        this.roles = roles;
        return this;
    }
}
