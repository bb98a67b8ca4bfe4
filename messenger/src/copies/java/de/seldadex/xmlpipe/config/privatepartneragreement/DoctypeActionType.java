/*
 * Enum whose constants carry their exact XML text: value() returns that text, and fromValue maps
 * it back to the constant.
 */
package de.seldadex.xmlpipe.config.privatepartneragreement;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "DoctypeActionType")
@XmlEnum
public enum DoctypeActionType {

    /**
     * The XML text holds a space, which a constant name cannot, so JAXB needs this mapping.
     */
    @XmlEnumValue("NO CHANGE")
    NO_CHANGE("NO CHANGE"),
    @XmlEnumValue("ADD/UPDATE")
    ADD_UPDATE("ADD/UPDATE"),
    /**
     * Without an annotation, JAXB uses the constant name, which equals this text.
     */
    REMOVE("REMOVE");
    private final String value;

    private DoctypeActionType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the XML spelling, such as "ADD/UPDATE", not the constant name. An unknown or null
     * value throws IllegalArgumentException.
     */
    public static DoctypeActionType fromValue(String v) {
        for (DoctypeActionType c: DoctypeActionType.values()) {
            // The match is case-sensitive, so "remove" throws.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
