/**
 * Module exporting the API packages; needs java.net.http and java.logging.
 */
module de.callalor.xp.adapterapi {

  requires java.net.http;
  requires java.logging;

  exports de.callalor.xp.adapter.api;
  exports de.callalor.xp.adapter.api.domainvalues;
  exports de.callalor.xp.adapter.api.messages;
}
