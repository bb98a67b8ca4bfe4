package de.callalor.xmlpipe.rest.cpa.processing.data;

import java.util.Arrays;

/**
 * Target character encodings of the XML modification. The names are the stored option values.
 */
public enum CharacterEncoding {
    UTF_8("UTF-8"),
    UTF_16("UTF-16"),
    ISO_8859_1("ISO-8859-1");

    private final String name;

    CharacterEncoding(String name) {
        this.name = name;
    }

    /**
     * Exact match on the name. Null, "NO CHANGE" and unknown names give null, which stands for no
     * change.
     */
    public static CharacterEncoding of(String name) {
        return Arrays.stream(values()).filter(encoding -> encoding.name.equals(name)).findFirst().orElse(null);
    }

    public String getName() {
        return name;
    }
}
