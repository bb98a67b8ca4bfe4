package de.seldadex.xmlpipe.config.model.messenger.database;

import de.seldadex.xmlpipe.config.model.messenger.archive.XpCleanupDto;

import jakarta.annotation.Nullable;

import java.util.Objects;

/**
 * Equality and hash depend only on databaseCleanup, so two instances with no cleanup set are
 * equal.
 */
public class XpDatabaseDto {
    @Nullable
    private XpCleanupDto databaseCleanup;

    public XpCleanupDto getDatabaseCleanup() {
        return databaseCleanup;
    }

    public XpDatabaseDto setDatabaseCleanup(XpCleanupDto databaseCleanup) {
        this.databaseCleanup = databaseCleanup;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof pattern lets subclass instances compare equal when the cleanup matches.
        if (!(o instanceof XpDatabaseDto that)) {
            return false;
        }
        return Objects.equals(databaseCleanup, that.databaseCleanup);
    }

    @Override
    public int hashCode() {
        return Objects.hash(databaseCleanup);
    }

    @Override
    public String toString() {
        return
                "XpDatabaseDto{" +
                ", databaseCleanup=" + databaseCleanup +
                '}';
    }
}
