/*
 * Maps each of five XML action strings to a constant, so JAXB and fromValue can convert between
 * the XML text and the enum.
 */
package de.seldadex.xmlpipe.config.privatepartneragreement;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "DoctypeActionType")
@XmlEnum
public enum DoctypeActionType {

    @XmlEnumValue("NO CHANGE")
    NO_CHANGE("NO CHANGE"),
    @XmlEnumValue("ADD/UPDATE")
    ADD_UPDATE("ADD/UPDATE"),
    REMOVE("REMOVE"),
    REJECT("REJECT"),
    REJECT_AND_DISABLE_SENDER("REJECT_AND_DISABLE_SENDER");
    private final String value;

    DoctypeActionType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Compares the stored text exactly and case-sensitively, so "ADD/UPDATE" gives ADD_UPDATE,
     * while "ADD_UPDATE" or null match nothing and throw IllegalArgumentException.
     */
    public static DoctypeActionType fromValue(String v) {
        for (DoctypeActionType c: DoctypeActionType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
