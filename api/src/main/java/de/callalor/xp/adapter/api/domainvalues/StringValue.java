package de.callalor.xp.adapter.api.domainvalues;

/**
 * Base of the typed string values; the string is sent over the wire as it is.
 */
public abstract class StringValue implements SerializeableDomainValue {

    private final String value;

    protected StringValue(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    @Override
    public String getStringValue() {
        return value;
    }

    @Override
    public String toString() {
        return value;
    }
}
