package de.callalor.xp.adapter.api.domainvalues;

/**
 * Name of the Messenger. e.g. SAP_PORTAL, XPRESSPARTNER, ...
 * This indicates to the server component which messenger the adapter is communicating with
 * and which version of the API it uses
 * The name is also used to match the correct component configuration to the adapter.
 */
public interface MessengerName extends SerializeableDomainValue {

}
