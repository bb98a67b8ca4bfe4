package de.seldadex.xmlpipe.cpp;

import java.time.OffsetDateTime;

/**
 * Revocation status of a partner certificate and when it was last checked successfully.
 */
public record CertificateRevocationStatus(boolean revoked, OffsetDateTime lastSuccessfulCheck) {
}
