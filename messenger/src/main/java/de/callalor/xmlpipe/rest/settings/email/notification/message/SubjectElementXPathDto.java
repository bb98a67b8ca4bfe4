/*
 * Holds one XPath expression for an email notification subject, set through a chained setter and
 * compared by its value.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * Subject element "XPath" (see ISubjectElement): the XPath expression whose value goes into the subject.
 */
@Schema(name = "SubjectElementXPath")
public class SubjectElementXPathDto implements ISubjectElement {

    @NotNull
    @Schema(description = "The value of the subject element: the XPath expression")
    private String value;

    public String getValue() {
        return value;
    }

    public SubjectElementXPathDto setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubjectElementXPathDto that)) return false;
        // Equal only when the expression strings match exactly, so a difference in whitespace
        // alone makes two elements unequal.
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "SubjectElementXPathDto{value=" + value + '}';
    }
}
