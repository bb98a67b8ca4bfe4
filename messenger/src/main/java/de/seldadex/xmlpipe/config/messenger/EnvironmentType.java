/*
 * Defines the production or test environment flag as a JAXB enum, where each constant's XML value
 * is its exact name.
 */
package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

/**
 * Umgebung [Produktiv oder Test]
 *
 */
@XmlType(name = "EnvironmentType")
@XmlEnum
public enum EnvironmentType {

    PRODUCTION,
    TEST;

    public String value() {
        return name();
    }

    /**
     * This is an exact-case lookup, so any other string or null throws.
     */
    public static EnvironmentType fromValue(String v) {
        return valueOf(v);
    }

}
