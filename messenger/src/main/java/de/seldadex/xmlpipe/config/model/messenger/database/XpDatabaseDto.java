/*
 * Holds the database part of the messenger configuration: an optional cleanup setting and the
 * connection credentials, each set through chained setters that return this. Equality, hash code
 * and the string form are built only from databaseCleanup, so two instances with different
 * credentials compare equal and hash alike, and toString prints only the cleanup value.
 */
package de.seldadex.xmlpipe.config.model.messenger.database;

import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpCleanupDto;

import jakarta.annotation.Nullable;

import java.util.Objects;

public class XpDatabaseDto {
    /**
     * Null when no cleanup is configured; equals and hashCode handle null through Objects.
     */
    @Nullable
    private XpCleanupDto databaseCleanup;

    /**
     * The credentials of the current database connection; not part of equals and hashCode.
     */
    private XpAuthenticationDto authenticationDto;

    public XpCleanupDto getDatabaseCleanup() {
        return databaseCleanup;
    }

    public XpDatabaseDto setDatabaseCleanup(XpCleanupDto databaseCleanup) {
        this.databaseCleanup = databaseCleanup;
        return this;
    }

    public XpAuthenticationDto getAuthenticationDto() {
        return authenticationDto;
    }

    public XpDatabaseDto setAuthenticationDto(XpAuthenticationDto authenticationDto) {
        this.authenticationDto = authenticationDto;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof XpDatabaseDto that)) {
            return false;
        }
        // Equal cleanup values make two instances equal even when their credentials differ.
        return Objects.equals(databaseCleanup, that.databaseCleanup);
    }

    @Override
    public int hashCode() {
        // Uses the same single field as equals, which keeps equal instances hashing alike.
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
