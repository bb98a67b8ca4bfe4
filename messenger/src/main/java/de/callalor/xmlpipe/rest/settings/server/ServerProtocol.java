/*
 * Protocols a connector can be reached on: plain HTTP or HTTPS.
 */
package de.callalor.xmlpipe.rest.settings.server;

public enum ServerProtocol {
    HTTP, HTTPS
}
