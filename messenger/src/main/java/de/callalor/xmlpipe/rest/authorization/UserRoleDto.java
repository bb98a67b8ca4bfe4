/*
 * Carries a role id and its permission names. The id must be non-blank and carries TrimmedField,
 * and the permission list must not be null. The setters return the instance so that calls can be
 * chained.
 */
package de.callalor.xmlpipe.rest.authorization;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * A role: a named set of permissions (see Permissions). Mapped to the stored role by property
 * name.
 */
@Schema(description = "A user role with its permissions")
public class UserRoleDto {

    @NotBlank
    @Schema(description = "The id of the role")
    @TrimmedField
    private String id;

    /**
     * The list starts empty, so a new instance passes NotNull. Only an explicitly set null fails
     * validation.
     */
    @NotNull
    @Schema(description = "The permissions granted by the role")
    private List<String> permissions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public UserRoleDto setId(String id) {
        this.id = id;
        return this;
    }

    public List<String> getPermissions() {
        return permissions;
    }

    /**
     * Stores the given list itself, not a copy, so later changes by the caller show through
     * getPermissions.
     */
    public UserRoleDto setPermissions(List<String> permissions) {
        this.permissions = permissions;
        return this;
    }
}
