/*
 * Which URL a ping used; declaration order puts PRIMARY before FALLBACK when results are sorted.
 */
package de.callalor.xmlpipe.rest.pingall;

public enum UrlType {
    PRIMARY,
    FALLBACK
}
