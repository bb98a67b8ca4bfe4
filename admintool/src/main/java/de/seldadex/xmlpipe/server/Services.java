/*
 * Four services of the server: GUI, listeners, adapter service and REST.
 */
package de.seldadex.xmlpipe.server;

public enum Services {
    GUI, LISTENERS, ADAPTER_SERVICE, REST
}
