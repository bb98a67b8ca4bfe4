/*
 * Lists the two receive formats, held in XML as lower-case text.
 */
package de.seldadex.xmlpipe.config.hotfolder;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "ReceiveFormat")
@XmlEnum
public enum ReceiveFormat {

    /**
     * The lower-case XML text differs from the upper-case constant names, so the annotations carry
     * the mapping.
     */
    @XmlEnumValue("xml")
    XML("xml"),
    @XmlEnumValue("csv")
    CSV("csv");
    private final String value;

    ReceiveFormat(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Only "xml" or "csv" match, so "XML" throws IllegalArgumentException.
     */
    public static ReceiveFormat fromValue(String v) {
        for (ReceiveFormat c: ReceiveFormat.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
