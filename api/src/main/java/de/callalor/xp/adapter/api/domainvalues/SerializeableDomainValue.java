package de.callalor.xp.adapter.api.domainvalues;

/**
 * <p>All domain value objects that get sent between adapter component and {@link de.callalor.xp.adapter.element.api.MessageExchangeElement}
 * must implement this interface to allow for serializing of the objects when sending over the wire.</p>
 */

public interface SerializeableDomainValue {

    /**
     * Returns the objects string value
     * @return The string representation of the object as String
     */
    String getStringValue();

}
