/*
 * Declares five constants, GUI to HTTP_ADAPTER, with no behaviour.
 */
package de.seldadex.xmlpipe.server;

public enum Services {
  GUI, LISTENERS, ADAPTER_SERVICE, REST, HTTP_ADAPTER
}
