package de.callalor.xp.adapter.api.domainvalues;

import java.time.Instant;

/**
 * Base of the typed Instant values. The wire form is the epoch milliseconds in decimal, which the
 * readers turn back with Instant.ofEpochMilli(Long.parseLong(..)).
 */
public abstract class TimeValue implements SerializeableDomainValue {

    private final Instant value;

    protected TimeValue(final Instant value) {
        this.value = value;
    }

    public Instant getValue() {
        return value;
    }

    @Override
    public String getStringValue() {
        return value == null ? null : String.valueOf(value.toEpochMilli());
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
