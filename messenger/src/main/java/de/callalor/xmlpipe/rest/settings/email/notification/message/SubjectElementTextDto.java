/*
 * Holds one literal text piece of an email notification subject, set through a chained setter and
 * compared by its value.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * Subject element "Text" (see ISubjectElement): the text whose value goes into the subject.
 */
@Schema(name = "SubjectElementText")
public class SubjectElementTextDto implements ISubjectElement {

    @NotNull
    @Schema(description = "The value of the subject element: the text")
    private String value;

    public String getValue() {
        return value;
    }

    public SubjectElementTextDto setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Equality uses the value alone, and Variable or XPath elements never equal this one
        // because the instanceof check fails.
        if (!(o instanceof SubjectElementTextDto that)) return false;
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        // A null value prints as value=null.
        return "SubjectElementTextDto{value=" + value + '}';
    }
}
