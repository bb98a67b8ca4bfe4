/*
 * Type for the messenger version; it adds nothing beyond SerializeableDomainValue's string
 * accessor.
 */
package de.callalor.xp.adapter.api.domainvalues;

public interface MessengerVersion extends SerializeableDomainValue {

}
