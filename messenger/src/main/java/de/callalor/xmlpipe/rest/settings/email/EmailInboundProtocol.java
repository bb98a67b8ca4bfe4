/*
 * Six inbound mail protocols: IMAP and POP3, each plain, with STARTTLS, or over TLS.
 */
package de.callalor.xmlpipe.rest.settings.email;

public enum EmailInboundProtocol {
    IMAP, IMAP_STARTTLS, IMAPS,
    POP3, POP3_STARTTLS, POP3S,
}
