package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for PasswordEncryptionType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="PasswordEncryptionType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="IpDependent"/>
 *     &lt;enumeration value="IpIndependent"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "PasswordEncryptionType")
@XmlEnum
public enum PasswordEncryptionType {

    @XmlEnumValue("IpDependent")
    IP_DEPENDENT("IpDependent"),
    @XmlEnumValue("IpIndependent")
    IP_INDEPENDENT("IpIndependent");
    /**
     * Holds the XML spelling, which differs from the constant name: IP_DEPENDENT maps to
     * "IpDependent".
     */
    private final String value;

    PasswordEncryptionType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Matches the XML spelling exactly and case-sensitively. Any other string throws
     * IllegalArgumentException, including a constant name or null.
     */
    public static PasswordEncryptionType fromValue(String v) {
        for (PasswordEncryptionType c: PasswordEncryptionType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
