package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.EnumType;
import jakarta.persistence.Enumerated;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.beans.Transient;
import java.io.Serializable;
import java.security.cert.CRLReason;
import java.time.OffsetDateTime;

/**
 * An entry in the KnownServerCertificate table in the database.
 */
@Entity
@Table(name = "KNOWN_SERVER_CERTIFICATE")
public class KnownServerCertificate implements Serializable {
    /** When the certificate status is this, the certificate is trusted. */
    public static final int STATUS_TRUSTED = 1;

    /** When the certificate status is this, the certificate is temporarily disabled. */
    public static final int STATUS_TEMPORARILY_DISABLED = 2;

    /** When the certificate status is this, the certificate is revoked and must not be used. */
    public static final int STATUS_REVOKED = 99;

    /** Serial version UID of this class */
    private static final long serialVersionUID = -7001599129062171856L;

    /** The certificate ID */
    @Id
    @Column(name = "ID", length = 255, nullable = false)
    private String  id;
    /** STATUS_TRUSTED or STATUS_REVOKED etc. */
    @Column(name = "STATUS", nullable = false)
    private int     status;
    /** The actual Certificate encoded in Base64 */
    @Column(name = "CERTIFICATE", length = 16384)
    private String  certificate;
    /** Code of the special reason, if the certificate is revoked */
    @Column(name = "CRL_REASON", length = 64)
    @Enumerated(EnumType.STRING)
    private CRLReason crlReason;
    /** Date of the last check to the CRLs, where this certificate is not found */
    @Column(name = "LAST_SUCCESSFUL_CHECK")
    private OffsetDateTime lastSuccessfulCheck;
    /** Date of the last check against the CRLs */
    @Column(name = "LAST_CHECK")
    private OffsetDateTime lastCheck;

    public String getId() {
        return id;
    }

    /**
     * Setters return this, so a new entry can be built in one chained expression.
     */
    public KnownServerCertificate setId(final String id) {
        this.id = id;
        return this;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Any int is accepted. Values other than the STATUS_ constants make isTrusted, isRevoked and
     * isDisabled all false, and a newly constructed entry has status 0, which matches none of
     * them.
     */
    public KnownServerCertificate setStatus(final int status) {
        this.status = status;
        return this;
    }

    public OffsetDateTime getLastSuccessfulCheck() {
        return lastSuccessfulCheck;
    }

    public KnownServerCertificate setLastSuccessfulCheck(final OffsetDateTime lastSuccessfulCheck) {
        this.lastSuccessfulCheck = lastSuccessfulCheck;
        return this;
    }

    public CRLReason getCrlReason() {
        return crlReason;
    }

    public KnownServerCertificate setCrlReason(final CRLReason crlReason) {
        this.crlReason = crlReason;
        return this;
    }

    public OffsetDateTime getLastCheck() {
        return lastCheck;
    }

    public KnownServerCertificate setLastCheck(final OffsetDateTime lastCheck) {
        this.lastCheck = lastCheck;
        return this;
    }

    public String getCertificate() {
        return certificate;
    }

    /**
     * Expects the Base64 text of the certificate; it is neither decoded nor checked here.
     */
    public KnownServerCertificate setCertificate(final String certificate) {
        this.certificate = certificate;
        return this;
    }

    /**
     * This is java.beans.Transient, which hides the getter from bean introspection; it is not the
     * JPA annotation. The result is derived from status only.
     */
    @Transient
    public boolean isTrusted() { return status == STATUS_TRUSTED; }

    @Transient
    public boolean isRevoked() { return status == STATUS_REVOKED; }

    @Transient
    public boolean isDisabled() { return status == STATUS_TEMPORARILY_DISABLED; }
}
