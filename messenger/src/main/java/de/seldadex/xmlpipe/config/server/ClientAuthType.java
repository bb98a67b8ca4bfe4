/*
 * Maps the three XML values none, want and need to enum constants, keeping each lower-case XML
 * string beside its constant so lookup works in both directions.
 */
package de.seldadex.xmlpipe.config.server;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "ClientAuthType")
@XmlEnum
public enum ClientAuthType {

    @XmlEnumValue("none")
    NONE("none"),
    @XmlEnumValue("want")
    WANT("want"),
    @XmlEnumValue("need")
    NEED("need");
    private final String value;

    ClientAuthType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Scans the constants for an exact, case-sensitive match: "need" gives NEED, while "NEED" or
     * null matches nothing and throws IllegalArgumentException.
     */
    public static ClientAuthType fromValue(String v) {
        for (ClientAuthType c : ClientAuthType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
