package de.callalor.xp.adapter.api.domainvalues;

/**
 * Base of the typed Integer values; the wire form is the decimal number.
 */
public abstract class IntegerValue implements SerializeableDomainValue {

    private final Integer value;

    protected IntegerValue(final Integer value) {
        this.value = value;
    }

    public Integer getValue() {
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
