/*
 * Maps each line-ending choice to its exact XML text, such as "CR LF" for CR_LF, and back.
 */
package de.seldadex.xmlpipe.config.privatepartneragreement;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "LineEndingType")
@XmlEnum
public enum LineEndingType {

    @XmlEnumValue("NO CHANGE")
    NO_CHANGE("NO CHANGE"),
    /**
     * LF and CR have no XmlEnumValue, so JAXB uses the constant name, which equals their text.
     */
    LF("LF"), 
    @XmlEnumValue("CR LF")
    CR_LF("CR LF"),
    CR("CR");
    private final String value;

    private LineEndingType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static LineEndingType fromValue(String v) {
        for (LineEndingType c: LineEndingType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        // Matching is exact and case-sensitive; null or unknown text ends here.
        throw new IllegalArgumentException(v);
    }

}
