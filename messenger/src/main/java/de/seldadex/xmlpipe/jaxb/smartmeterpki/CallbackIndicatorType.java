package de.seldadex.xmlpipe.jaxb.smartmeterpki;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlEnumValue;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>Java class for CallbackIndicatorType.
 *
 * <p>The following schema fragment specifies the expected content contained within this class.
 * <pre>
 * &lt;simpleType name="CallbackIndicatorType"&gt;
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string"&gt;
 *     &lt;enumeration value="callback_possible"/&gt;
 *     &lt;enumeration value="callback_not_possible"/&gt;
 *   &lt;/restriction&gt;
 * &lt;/simpleType&gt;
 * </pre>
 */
@XmlType(name = "CallbackIndicatorType")
@XmlEnum
public enum CallbackIndicatorType {
    @XmlEnumValue("callback_possible")
    CALLBACK_POSSIBLE("callback_possible"),
    @XmlEnumValue("callback_not_possible")
    CALLBACK_NOT_POSSIBLE("callback_not_possible");
    private final String value;

    CallbackIndicatorType(String v) {
        value = v;
    }

    public String value() {
        return value;
    }

    /**
     * The match is exact and case-sensitive. Any other text, including null, ends in
     * IllegalArgumentException.
     */
    public static CallbackIndicatorType fromValue(String v) {
        for (CallbackIndicatorType c : CallbackIndicatorType.values()) {
            if (c.value.equals(v)) {
                return c;
            }
        }
        throw new IllegalArgumentException(v);
    }

}
