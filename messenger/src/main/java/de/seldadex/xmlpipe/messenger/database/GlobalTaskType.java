/*
 * Names thirteen global task kinds: pings, certificate and revocation checks, registry sync, mail
 * polling, archive and database cleanup, and queue timeout and expiry checks.
 */
package de.seldadex.xmlpipe.messenger.database;

public enum GlobalTaskType
{
    PING_ALL,
    TLS_CERTIFICATE_REVOCATION_CHECK,
    SUB_CA_UPDATE,
    PARTNER_REGISTRY_SYNC,
    MAIL_LISTENER_POLLING,
    ARCHIVE_CLEANUP,
    DATABASE_CLEANUP,
    REMOTE_PARTNER_CERT_CHECK,
    CERTIFICATE_EXPIRY_CHECK,
    INBOUND_QUEUE_TIMEOUT_CHECK,
    OUTBOUND_QUEUE_EXPIRY_CHECK,
    ARCHIVE_QUEUE_EXPIRY_CHECK,
    LISTENER_CERT_REVOCATION_CHECK

}
