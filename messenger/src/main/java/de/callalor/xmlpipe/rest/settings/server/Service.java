/*
 * Services a connector can serve; ConnectorDto holds a set of them.
 */
package de.callalor.xmlpipe.rest.settings.server;

public enum Service {
    GUI, LISTENERS, ADAPTER_SERVICE, REST, HTTP_ADAPTER
}
