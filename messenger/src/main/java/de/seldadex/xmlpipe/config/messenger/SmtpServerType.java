package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for SmtpServerType.
 * 
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <p>
 * <pre>
 * &lt;simpleType name="SmtpServerType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="smtp"/>
 *     &lt;enumeration value="smtp+starttls"/>
 *     &lt;enumeration value="smtps"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "SmtpServerType")
@XmlEnum
public enum SmtpServerType {

    @XmlEnumValue("smtp")
    SMTP("smtp"),
    @XmlEnumValue("smtp+starttls")
    SMTP_STARTTLS("smtp+starttls"),
    @XmlEnumValue("smtps")
    SMTPS("smtps");
    /**
     * XML spellings are lowercase and may contain '+', so value() differs from name(). For
     * example, SMTP_STARTTLS gives "smtp+starttls".
     */
    private final String value;

    SmtpServerType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * Exact, case-sensitive match on the XML spelling. "SMTPS", "STARTTLS" or null throw
     * IllegalArgumentException.
     */
    public static SmtpServerType fromValue(String v) {
        for (SmtpServerType c: SmtpServerType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
