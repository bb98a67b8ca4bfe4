package de.seldadex.xmlpipe.message.errornotification;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for CodeType.
 * <p>
 * The following schema fragment specifies the expected content contained within
 * this class.
 * <p>
 * 
 * <pre>
 * &lt;simpleType name="CodeType">
 *   &lt;restriction base="{http://www.w3.org/2001/XMLSchema}string">
 *     &lt;enumeration value="PACKAGING_ERROR"/>
 *     &lt;enumeration value="CONTENT_VALIDATION_ERROR"/>
 *     &lt;enumeration value="SIGNATURE_ERROR"/>
 *     &lt;enumeration value="DECRYPTION_ERROR"/>
 *     &lt;enumeration value="DECOMPRESSION_ERROR"/>
 *     &lt;enumeration value="OTHER_ERROR"/>
 *   &lt;/restriction>
 * &lt;/simpleType>
 * </pre>
 * 
 */
@XmlType(name = "CodeType")
@XmlEnum
public enum CodeType {

	/**
	 * These names are also the XML text, as no XmlEnumValue is given, so renaming a constant
	 * changes what documents must contain.
	 */
	PACKAGING_ERROR, CONTENT_VALIDATION_ERROR, SIGNATURE_ERROR, DECRYPTION_ERROR, DECOMPRESSION_ERROR, OTHER_ERROR;

	public String value() {
		return name();
	}

	/**
	 * Text that matches no constant exactly, case included, throws IllegalArgumentException; null
	 * throws NullPointerException.
	 */
	public static CodeType fromValue(String v) {
		return valueOf(v);
	}

}
