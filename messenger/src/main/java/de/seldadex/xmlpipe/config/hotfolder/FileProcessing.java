/*
 * Lists the file processing modes JAXB reads and writes as their text values.
 */
package de.seldadex.xmlpipe.config.hotfolder;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "FileProcessing")
@XmlEnum
public enum FileProcessing {

    AUTODETECT("AUTODETECT"),
    XML("XML"),
    EDI("EDI"),
    /**
     * X_12 is written and read as "X12", not as its constant name.
     */
    @XmlEnumValue("X12")
    X_12("X12"),
    BINARY("BINARY");
    private final String value;

    FileProcessing(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match, so "x12" or unknown text throws IllegalArgumentException.
     */
    public static FileProcessing fromValue(String v) {
        for (FileProcessing c: FileProcessing.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
