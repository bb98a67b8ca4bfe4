/*
 * Lists the supported protocols for receiving mail, each paired with the name used for it in XML,
 * and turns such a name back into its constant.
 */
package de.seldadex.xmlpipe.config.model.messenger.email;

public enum XpEmailInboundProtocol {
    IMAP("imap"),
    IMAP_STARTTLS("imap+starttls"),
    IMAPS("imaps"),
    POP3("pop3"),
    POP3_STARTTLS("pop3+starttls"),
    POP3S("pop3s");

    private final String xmlName;

    XpEmailInboundProtocol(final String xmlName) {
        this.xmlName = xmlName;
    }

    public String getXmlName() {
        return this.xmlName;
    }

    /**
     * Scans all six constants with a case-sensitive match, so "imaps" gives IMAPS, while "IMAPS",
     * an unknown label or null gives null.
     */
    public static XpEmailInboundProtocol valueOfXmlName(final String label) {
        for (XpEmailInboundProtocol e : values()) {
            if (e.xmlName.equals(label)) {
                return e;
            }
        }
        return null;
    }
}
