package de.seldadex.xmlpipe.config.privatepartneragreement;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "XmlEncodingType")
@XmlEnum
public enum XmlEncodingType {

    @XmlEnumValue("NO CHANGE")
    NO_CHANGE("NO CHANGE"),
    @XmlEnumValue("UTF-8")
    UTF_8("UTF-8"),
    @XmlEnumValue("UTF-16")
    UTF_16("UTF-16"),
    @XmlEnumValue("ISO-8859-1")
    ISO_8859_1("ISO-8859-1");
    private final String value;

    private XmlEncodingType(String v) {
        value = v;
    }

    /**
     * The XML spelling, which for every constant but NO_CHANGE is a Java charset name.
     */
    public String value() {
        return value;
    }

    /**
     * Matches the XML spelling, such as "UTF-8", not the constant name. An unknown or null value
     * throws IllegalArgumentException.
     */
    public static XmlEncodingType fromValue(String v) {
        for (XmlEncodingType c: XmlEncodingType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
