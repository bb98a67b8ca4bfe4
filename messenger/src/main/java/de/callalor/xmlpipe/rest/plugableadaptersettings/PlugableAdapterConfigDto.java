/*
 * Carries one plugin adapter config entry to REST clients as its file name and the time it was
 * stored.
 */
package de.callalor.xmlpipe.rest.plugableadaptersettings;

import java.time.OffsetDateTime;

public class PlugableAdapterConfigDto {
    private String         filename;
    private OffsetDateTime timestamp;

    public String getFilename() {
        return filename;
    }

    /**
     * Setters return this so calls can be chained, as the factory does.
     */
    public PlugableAdapterConfigDto setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    public OffsetDateTime getTimestamp() {
        return timestamp;
    }

    public PlugableAdapterConfigDto setTimestamp(OffsetDateTime timestamp) {
        this.timestamp = timestamp;
        return this;
    }

}
