/*
 * Wraps one literal text value as a subject element; equals, hashCode and toString all depend on
 * that single string, so two elements with the same text are interchangeable.
 */
package de.seldadex.xmlpipe.config.model.messenger.email.notification.message;

import java.util.Objects;

/**
 * Subject element "Text" (see IXpSubjectElement): its value goes into the mail subject.
 */
public class XpSubjectElementTextDto implements IXpSubjectElement {

    private String value;

    public String getValue() {
        return value;
    }

    public XpSubjectElementTextDto setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XpSubjectElementTextDto that)) {
            return false;
        }
        return Objects.equals(value, that.value);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode yields 0 for a null value, matching equals, where two null values are
        // equal.
        return Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return "XpSubjectElementTextDto{value=" + value + '}';
    }
}
