package de.callalor.xmlpipe.rest.settings;

import io.swagger.v3.oas.annotations.media.Schema;

import java.util.Objects;

/**
 * A party id type of the distribution. Equality is by name only, so a name that is both a default
 * and a further type is listed once.
 */
@Schema(description = "A party id type")
public class PartyIdTypeDto {

    @Schema(description = "The name of the party id type")
    private final String name;

    @Schema(description = "This flag indicates a default party id type of the distribution")
    private boolean defaultPartyIdType;

    public PartyIdTypeDto(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isDefaultPartyIdType() {
        return defaultPartyIdType;
    }

    public PartyIdTypeDto setDefaultPartyIdType(boolean defaultPartyIdType) {
        this.defaultPartyIdType = defaultPartyIdType;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PartyIdTypeDto that)) return false;
        return Objects.equals(name, that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(name);
    }
}
