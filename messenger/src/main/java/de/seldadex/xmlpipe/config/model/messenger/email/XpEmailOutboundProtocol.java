/*
 * Lists the supported protocols for sending mail, each paired with its XML name.
 */
package de.seldadex.xmlpipe.config.model.messenger.email;

public enum XpEmailOutboundProtocol {
    SMTP("smtp"),
    SMTP_STARTTLS("smtp+starttls"),
    SMTPS("smtps");

    private final String xmlName;

    XpEmailOutboundProtocol(final String xmlName) {
        this.xmlName = xmlName;
    }

    public String getXmlName() {
        return this.xmlName;
    }

    /**
     * Uses a case-sensitive match over the three constants, so "smtps" gives SMTPS, and an unknown
     * label or null gives null.
     */
    public static XpEmailOutboundProtocol valueOfXmlName(final String label) {
        for (XpEmailOutboundProtocol e : values()) {
            if (e.xmlName.equals(label)) {
                return e;
            }
        }
        return null;
    }
}
