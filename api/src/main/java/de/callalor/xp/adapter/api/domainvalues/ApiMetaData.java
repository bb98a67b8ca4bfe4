/*
 * Gives the messenger name, the messenger version and the adapter API version.
 */
package de.callalor.xp.adapter.api.domainvalues;

public interface ApiMetaData {

    MessengerVersion getMessengerVersion();

    AdapterApiVersion getAdapterApiVersion();

    MessengerName getMessengerName();
}
