/*
 * Wraps one XpVariable as a subject element; equals and hashCode delegate to that value, so two
 * elements holding the same variable are equal.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.message;

import java.util.Objects;

/**
 * Subject element "Variable" (see IXpSubjectElement): its value goes into the mail subject.
 */
public class XpSubjectElementVariableDto implements IXpSubjectElement {

    private XpVariable value;

    public XpVariable getValue() {
        return value;
    }

    public XpSubjectElementVariableDto setValue(XpVariable value) {
        this.value = value;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XpSubjectElementVariableDto that)) {
            return false;
        }
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode returns 0 when no variable is set, consistent with equals treating two
        // unset elements as equal.
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "XpSubjectElementVariableDto{value=" + value + '}';
    }
}
