/**
 * Exports the API, domain value and message packages and leaves the internal packages unexported.
 */
module de.callalor.xp.adapterapi {
	requires java.net.http;
	requires java.logging;
	exports de.callalor.xp.adapter.api;
	exports de.callalor.xp.adapter.api.domainvalues;
	exports de.callalor.xp.adapter.api.messages;
}
