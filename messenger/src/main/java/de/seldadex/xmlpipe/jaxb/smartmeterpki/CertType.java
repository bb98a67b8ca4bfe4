package de.seldadex.xmlpipe.jaxb.smartmeterpki;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for anonymous simple type.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="SMGW-W"/&gt;
 *     &lt;enumeration value="SMGW-G"/&gt;
 *     &lt;enumeration value="GWA"/&gt;
 *     &lt;enumeration value="GWH"/&gt;
 *     &lt;enumeration value="EMT"/&gt;
 *     &lt;enumeration value="Sub-CA"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 */
@XmlType(name = "")
@XmlEnum
public enum CertType {

    @XmlEnumValue("SMGW-W")
    SMGW_W("SMGW-W"),
    @XmlEnumValue("SMGW-G")
    SMGW_G("SMGW-G"),
    GWA("GWA"),
    GWH("GWH"),
    EMT("EMT"),
    @XmlEnumValue("Sub-CA")
    SUB_CA("Sub-CA");
    private final String value;

    CertType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive. For example, "SMGW-W" gives SMGW_W, but "SMGW_W" or
     * null throws IllegalArgumentException.
     */
    public static CertType fromValue(String v) {
        for (CertType c : CertType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
