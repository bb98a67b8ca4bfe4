/*
 * Names three content formats, each tied to its XML text; JAXB binds them by that text, and
 * fromValue looks it up by hand.
 */
package de.seldadex.xmlpipe.config.schemaset;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "contentFormatEnum")
@XmlEnum
public enum ContentFormatEnum {

    XML("XML"),
    /**
     * Needed because the text BASE64 differs from the constant name.
     */
    @XmlEnumValue("BASE64")
    BASE_64("BASE64"),
    ENCRYPTED("ENCRYPTED");
    private final String value;

    ContentFormatEnum(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    public static ContentFormatEnum fromValue(String v) {
        for (ContentFormatEnum c : ContentFormatEnum.values()) {
            // Exact, case-sensitive match, so null or unknown text ends in
            // IllegalArgumentException.
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
