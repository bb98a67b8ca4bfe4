/*
 * Describes one installed add-on by name and version as a plain bean with chained setters.
 */
package de.callalor.xmlpipe.rest.status;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * No equals or hashCode is defined, so instances compare by identity, and both fields stay null
 * until set.
 */
@Schema(description = "An installed add-on")
public class AddOnDto {

    @Schema(description = "The name of the add-on")
    private String name;

    @Schema(description = "The version of the add-on")
    private String version;

    public String getName() {
        return name;
    }

    public AddOnDto setName(String name) {
        this.name = name;
        return this;
    }

    public String getVersion() {
        return version;
    }

    public AddOnDto setVersion(String version) {
        this.version = version;
        return this;
    }
}
