/*
 * Binds the XML type LogLevel to the constants OFF through TRACE, each written as its exact name.
 */
package de.seldadex.xmlpipe.config.httpadapter;

import jakarta.xml.bind.annotation.XmlEnum;
import jakarta.xml.bind.annotation.XmlType;

@XmlType(name = "LogLevel")
@XmlEnum
public enum LogLevel {

    OFF,
    FATAL,
    ERROR,
    WARN,
    INFO,
    DEBUG,
    TRACE;

    public String value() {
        return name();
    }

    /**
     * Matching is case-sensitive, so "info" or any unknown text throws IllegalArgumentException.
     */
    public static LogLevel fromValue(String v) {
        return valueOf(v);
    }

}
