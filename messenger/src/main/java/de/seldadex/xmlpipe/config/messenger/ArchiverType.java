/*
 * Lists the archiver kinds as a JAXB enum, where each constant's XML value is exactly its constant
 * name.
 */
package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Archivertypen
 *
 */
@XmlType(name = "ArchiverType")
@XmlEnum
public enum ArchiverType {

    NONE,
    FILE_SYSTEM,
    DATABASE,
    WEB_SOCKET;

    public String value() {
        return name();
    }

    /**
     * This is a case-sensitive lookup, so any unknown string or null throws.
     */
    public static ArchiverType fromValue(String v) {
        return valueOf(v);
    }

}
