/*
 * Mutable bean pairing a property name with its value for AS4 agreements, with validation and
 * OpenAPI schema metadata; each setter returns the same instance so calls can be chained.
 */
package de.callalor.xmlpipe.rest.cpa.packaging.as4.data;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotBlank;

/**
 * One AS4 message or part property: a name and its value.
 */
@Schema(name = "Agreement.AS4.MessageProperty")
public class MessageProperty {

    /**
     * Required: Bean Validation rejects a null, empty or whitespace-only name.
     */
    @NotBlank
    @Schema(description = "The name of the property")
    @TrimmedField
    private String name;

    /**
     * Unlike name, the value has no constraint, so null or blank values pass validation.
     */
    @Schema(description = "The value of the property")
    @TrimmedField
    private String value;

    public String getName() {
        return name;
    }

    public MessageProperty setName(String name) {
        this.name = name;
        return this;
    }

    public String getValue() {
        return value;
    }

    public MessageProperty setValue(String value) {
        this.value = value;
        return this;
    }
}
