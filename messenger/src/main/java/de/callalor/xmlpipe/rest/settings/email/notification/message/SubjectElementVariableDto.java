/*
 * Holds one variable of an email notification subject, set through a chained setter and compared
 * by its value.
 */
package de.callalor.xmlpipe.rest.settings.email.notification.message;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.NotNull;

import java.util.Objects;

/**
 * Subject element "Variable" (see ISubjectElement): the variable whose value goes into the subject.
 */
@Schema(name = "SubjectElementVariable")
public class SubjectElementVariableDto implements ISubjectElement {

    @NotNull
    @Schema(description = "The value of the subject element: the variable")
    private Variable value;

    public Variable getValue() {
        return value;
    }

    public SubjectElementVariableDto setValue(Variable value) {
        this.value = value;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof SubjectElementVariableDto that)) return false;
        // Equality and hashing delegate to the equals and hashCode of Variable, so two elements
        // match exactly when their variables do.
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "SubjectElementVariableDto{value=" + value + '}';
    }
}
