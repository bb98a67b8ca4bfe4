/*
 * Type for the adapter API version; it adds nothing beyond SerializeableDomainValue's string
 * accessor.
 */
package de.callalor.xp.adapter.api.domainvalues;

public interface AdapterApiVersion extends SerializeableDomainValue {

}
