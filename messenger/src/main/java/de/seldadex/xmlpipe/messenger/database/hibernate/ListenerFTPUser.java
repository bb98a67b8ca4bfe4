package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serial;
import java.io.Serializable;
import java.time.OffsetDateTime;

/**
 * Custom FTP user for logging in to the FTP-server (callalor.ftpserver.AuthenticationManager)
 * One FTP-user is associated to one partner
 */
@Entity
@Table(name = "LISTENER_FTP_USER")
public class ListenerFTPUser implements Serializable {
    /** Serial version UID of this class */
    @Serial
    private static final long serialVersionUID = -8306254514311545736L;

    /** Name of the FTP user. */
    @Id
    @Column(name = "NAME")
    private String name;
    /** Password of the FTP user. */
    @Column(name = "PASSWORD")
    private String password;
    /** Local id of the partner associated with the FTP user. */
    @Column(name = "PARTNER_LOCAL_ID")
    private String partnerLocalId;
    /** Some readable name for the FTP user. */
    @Column(name = "USERNAME")
    private String username;
    /** Timestamp of the last password change. */
    @Column(name = "LAST_CHANGE")
    private OffsetDateTime lastChange;

    public String getName() {
        return name;
    }

    /**
     * The name is the primary key of LISTENER_FTP_USER. Set it before persisting and do not change
     * it on a managed instance.
     */
    public ListenerFTPUser setName(final String name) {
        this.name = name;
        return this;
    }

    public String getPassword() {
        return password;
    }

    /**
     * Stored in PASSWORD exactly as given. lastChange is not updated here, so callers record the
     * change time themselves.
     */
    public ListenerFTPUser setPassword(final String password) {
        this.password = password;
        return this;
    }

    public String getPartnerLocalId() {
        return partnerLocalId;
    }

    /**
     * A plain column, not a mapped relation, so nothing checks here that the partner exists.
     */
    public ListenerFTPUser setPartnerLocalId(final String partnerLocalId) {
        this.partnerLocalId = partnerLocalId;
        return this;
    }

    public String getUsername() {
        return username;
    }

    /**
     * Only a readable label; the login and key is name.
     */
    public ListenerFTPUser setUsername(final String username) {
        this.username = username;
        return this;
    }

    public OffsetDateTime getLastChange() {
        return lastChange;
    }

    public ListenerFTPUser setLastChange(final OffsetDateTime lastChange) {
        this.lastChange = lastChange;
        return this;
    }
}
