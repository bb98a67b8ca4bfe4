/*
 * Maps each compression setting to its display name, with a static reverse lookup so an incoming
 * name string can be resolved back to the constant.
 */
package de.callalor.xmlpipe.rest.cpa.processing.data;

import java.util.HashMap;
import java.util.Map;

public enum CompressionAlgorithm {
    ZLIB("Zlib"),
    DEFLATE("Deflate"),
    GZIP("GZIP"),
    ZIP("ZIP"),
    ZIP_WITH_ATTACHMENTS("ZIPwithAttachments");

    private final String name;
    private static final Map<String, CompressionAlgorithm> nameLookup;

    CompressionAlgorithm(String name) {
        this.name = name;
    }

    static {
        nameLookup = new HashMap<>();
        for (CompressionAlgorithm compressionAlgorithm : CompressionAlgorithm.values()) {
            // Keys are the exact, case-sensitive names, so an unmatched or null name makes of
            // return null rather than throwing.
            nameLookup.put(compressionAlgorithm.getName(), compressionAlgorithm);
        }
    }

    public static CompressionAlgorithm of(String name) {
        return nameLookup.get(name);
    }

    public String getName() {
        return name;
    }
}
