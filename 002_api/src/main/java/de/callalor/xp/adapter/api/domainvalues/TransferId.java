package de.callalor.xp.adapter.api.domainvalues;

/**
 * Typed string identifier, kept distinct from MessageId and the other ids.
 */
public class TransferId extends StringValue {

    @SuppressWarnings("WeakerAccess")
    public TransferId(String value) {
        super(value);
    }

}
