/*
 * Names the kinds of artifact that a message detail can list as available.
 */
package de.callalor.xmlpipe.rest.message;

public enum MessageArtifact {
    HTML_RENDERED_PAYLOAD
    ,
    RAW_PAYLOAD,
    PACKAGING_ENVELOPE,
    BACKEND_ENVELOPE;
}
