/*
 * Lists the filename format choices, each stored in XML as a camel-case word rather than its
 * constant name.
 */
package de.seldadex.xmlpipe.config.hotfolder;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "FilenameFormatType")
@XmlEnum
public enum FilenameFormatType {

    @XmlEnumValue("DatabaseId")
    DATABASE_ID("DatabaseId"),
    @XmlEnumValue("MessageId")
    MESSAGE_ID("MessageId"),
    @XmlEnumValue("OriginalFilename")
    ORIGINAL_FILENAME("OriginalFilename"),
    @XmlEnumValue("CustomFilename")
    CUSTOM_FILENAME("CustomFilename");
    private final String value;

    FilenameFormatType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Case-sensitive: "MessageId" returns MESSAGE_ID, while "MESSAGE_ID" throws
     * IllegalArgumentException.
     */
    public static FilenameFormatType fromValue(String v) {
        for (FilenameFormatType c: FilenameFormatType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
