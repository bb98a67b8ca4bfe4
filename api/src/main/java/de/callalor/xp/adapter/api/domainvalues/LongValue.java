package de.callalor.xp.adapter.api.domainvalues;

/**
 * Base of the typed Long values; the wire form is the decimal number.
 */
public abstract class LongValue implements SerializeableDomainValue {

    private final Long value;

    protected LongValue(final Long value) {
        this.value = value;
    }

    public Long getValue() {
        return value;
    }

    @Override
    public String getStringValue() {
        return value == null ? null : value.toString();
    }

    @Override
    public String toString() {
        return getStringValue();
    }
}
