/*
 * Keeps a listener's configuration (certificates of four types, its properties and its FTP
 * exchange users) in step with the database. For each kind of data the database is the source,
 * except while it holds none of that kind and no database-authoritative marker exists; in that
 * case the listener's data is copied into the database instead. A sync runs through init, which is
 * triggered by ListenerConnected and ReloadConfiguration events or by a database change watcher;
 * these triggers are coalesced onto an executor by scheduleInit and runScheduledInit. Admin
 * methods write the database, set the marker and then reconnect and resync on the calling thread.
 * Certificate reads wait briefly for the first sync after a connect, add partner client
 * certificates and show SERVER entries as plain X.509. Every sync step that changes the listener
 * sets the shared restartNeeded flag, so a whole sync ends in at most one service restart.
 */
package de.seldadex.xmlpipe.config;

import de.callalor.securelistener.administration.certs.Certificate;
import de.callalor.securelistener.administration.certs.ServerCertificate;
import de.callalor.securelistener.config.ListenerProperties;
import de.callalor.securelistener.ftp.FtpExchangeUser;
import de.callalor.securelistener.ftp.FtpExchangeUserProperties;
import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.xmlpipe.config.listener.ListCertAliases;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.config.model.listener.XpListenerConfigurationDto;
import de.seldadex.xmlpipe.events.ListenerConnected;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.listener.ListenerCertificateGulagService;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificateId;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerFTPUser;
import de.seldadex.xmlpipe.messenger.database.hibernate.PartnerCertificateData;
import de.seldadex.xmlpipe.messenger.database.tables.ListenerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerConfigDAO;
import de.seldadex.xmlpipe.messenger.database.tables.PartnerProfileDAO;
import de.seldadex.xmlpipe.security.CertificateUtility;

import jakarta.xml.bind.JAXBException;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEvent;
import org.springframework.context.ApplicationListener;

/**
 * Receives every application event but acts only on ListenerConnected and on ReloadConfiguration
 * events whose messenger configuration changed; see onApplicationEvent.
 */
public class ListenerConfigService implements ApplicationListener<ApplicationEvent> {
    private static final Logger log = LogManager.getLogger("Listener.ListenerConfigService");

    /**
     * Combined with a certificate type name, for example CLIENT gives listener-cert-auth-CLIENT.
     * Only whether a record exists under that key is checked; its content is never read.
     */
    private static final String CERTIFICATE_DB_AUTHORITATIVE_PREFIX = "listener-cert-auth-";
    /**
     * Key of the FTP-user marker record; like the certificate markers, only its presence counts.
     */
    private static final String FTP_USERS_DB_AUTHORITATIVE = "listener-ftp-auth";
    /**
     * One-byte payload stored under each marker key, only so that the record exists.
     */
    private static final byte[] CERTIFICATE_DB_AUTHORITATIVE_MARKER = new byte[]{1};
    private static final byte[] DB_AUTHORITATIVE_MARKER = new byte[]{1};

    private final MessengerConfig messengerConfig;
    private final MessengerConfigDAO messengerConfigDAO;
    private final ListenerConfigDAO listenerConfigDAO;
    private final ListenerConfig listenerConfig;
    private final PartnerProfileDAO partnerProfileDAO;
    private final CertificateUtility certificateUtility;
    private final ExecutorService applicationEventExecutorService;
    private final ListenerCertificateGulagService listenerCertificateGulagService;
    /**
     * Cleared when a sync passes the enabled and connected checks; set again only when every step
     * finished without an exception.
     */
    private final AtomicBoolean initDone = new AtomicBoolean(false);
    /**
     * Reset at the start of each sync and set by any step that changed the listener. It is checked
     * once at the end, so several changes lead to a single restartServices call.
     */
    private final AtomicBoolean restartNeeded = new AtomicBoolean(false);
    /**
     * True while a runScheduledInit task is queued or running, so at most one such task exists at
     * a time.
     */
    private final AtomicBoolean initScheduled = new AtomicBoolean(false);
    /**
     * Set by every scheduleInit call. runScheduledInit keeps looping while it is set, so requests
     * that arrive during a sync lead to another pass instead of being lost.
     */
    private final AtomicBoolean initRequested = new AtomicBoolean(false);
    /**
     * Set on ListenerConnected and cleared in the finally block of init, whatever the outcome.
     * awaitInitialSyncSinceConnect polls it.
     */
    private final AtomicBoolean syncPendingSinceConnect = new AtomicBoolean(false);

    /**
     * Without a change watcher, database changes made elsewhere reach the listener only through
     * events or explicit calls.
     */
    public ListenerConfigService(MessengerConfig messengerConfig, MessengerConfigDAO messengerConfigDAO,
                                 ListenerConfigDAO listenerConfigDAO, ListenerConfig listenerConfig,
                                 PartnerProfileDAO partnerProfileDAO, CertificateUtility certificateUtility,
                                 ExecutorService applicationEventExecutorService,
                                 ListenerCertificateGulagService listenerCertificateGulagService) {
        this.messengerConfig = messengerConfig;
        this.messengerConfigDAO = messengerConfigDAO;
        this.listenerConfigDAO = listenerConfigDAO;
        this.listenerConfig = listenerConfig;
        this.partnerProfileDAO = partnerProfileDAO;
        this.certificateUtility = certificateUtility;
        this.applicationEventExecutorService = applicationEventExecutorService;
        this.listenerCertificateGulagService = listenerCertificateGulagService;
    }

    public ListenerConfigService(MessengerConfig messengerConfig, MessengerConfigDAO messengerConfigDAO,
                                 ListenerConfigDAO listenerConfigDAO, ListenerConfig listenerConfig,
                                 PartnerProfileDAO partnerProfileDAO, CertificateUtility certificateUtility,
                                 ExecutorService applicationEventExecutorService,
                                 ListenerCertificateGulagService listenerCertificateGulagService,
                                 DBConfigChangeWatcher listenerConfigChangeWatcher) {
        this(messengerConfig, messengerConfigDAO, listenerConfigDAO, listenerConfig,
                partnerProfileDAO, certificateUtility, applicationEventExecutorService,
                listenerCertificateGulagService);
        // Each time the watched database timestamp changes, an asynchronous sync is queued;
        // repeated changes are coalesced by scheduleInit.
        listenerConfigChangeWatcher.addFileChangeListener(
                () -> scheduleInit("ListenerConfig DB timestamp changed"));
    }

    /**
     * Full sync including partner client certificates; this is what scheduled, watcher and
     * reconnect syncs run.
     */
    public void init() {
        init(true);
    }

    /**
     * Synchronized so that scheduled syncs and syncs started by requestListenerReconnect never
     * interleave on the shared flags. The early returns for a disabled or disconnected listener
     * leave initDone and restartNeeded untouched, but the finally block still releases readers
     * waiting on syncPendingSinceConnect.
     */
    synchronized void init(final boolean includePartnerCertificates) {
        try {
            log.info("Start initialize ListenerConfigService");
            if (!isListenerEnabled()) {
                log.info("Listener connection is disabled");
                return;
            }
            if (!listenerConfig.isConnected()) {
                log.info("Listener is not connected");
                return;
            }
            initDone.set(false);
            restartNeeded.set(false);
            // Each certificate type is synced on its own and catches its own errors, so a failing
            // type does not stop the others. Only CLIENT receives partner certificates.
            synchronizeDBCertsToListener(ListenerCertificate.Type.SERVER_CA);
            synchronizeDBCertsToListener(ListenerCertificate.Type.SERVER);
            synchronizeDBCertsToListener(ListenerCertificate.Type.CLIENT_CA);
            synchronizeDBCertsToListener(ListenerCertificate.Type.CLIENT, includePartnerCertificates);
            // Unlike the certificate steps, properties and FTP-user sync can throw. That skips the
            // remaining steps and the restart and leaves initDone false.
            synchronizeProperties();
            synchronizeFtpUsers();
            // Certificates returned by importGulagFile are handed to importCertificate one at a
            // time after the listener was updated, so they reach the listener no earlier than the
            // next sync.
            listenerCertificateGulagService.importGulagFile().forEach(listenerConfigDAO::importCertificate);
            // One restart covers every install, delete and configuration update made by the steps
            // above.
            if (restartNeeded.get()) {
                listenerConfig.restartServices();
            }
            initDone.set(true);
            log.info("Finished initialize ListenerConfigService");
        } catch (Exception e) {
            // The exception is logged, not rethrown, so event and executor callers never see a
            // failed sync. The stack trace is attached only when debug logging is on.
            log.error("Can't synchronize Listener configuration due to {}", e.toString(), log.isDebugEnabled() ? e : null);
        } finally {
            // Runs on every path, including the early returns, so readers blocked in
            // awaitInitialSyncSinceConnect stop waiting even when the sync failed or was skipped.
            syncPendingSinceConnect.set(false);
        }
    }

    /**
     * Certificate state may lag behind the async {@code ListenerConnected} event. If a read happens
     * before the initial sync, block briefly so the DB is read after the sync is done.
     */
    private static final long INITIAL_SYNC_TIMEOUT_MS = 10_000;
    /**
     * With the 10 s timeout, a waiting reader polls at most about 200 times.
     */
    private static final long INITIAL_SYNC_POLL_INTERVAL_MS = 50;

    /**
     * Returns as soon as the pending flag is cleared, the listener disconnects or the deadline
     * passes. It never throws; on interruption it restores the interrupt flag and returns at once.
     * The caller then reads the database in whatever state it is.
     */
    private void awaitInitialSyncSinceConnect() {
        long deadline = System.currentTimeMillis() + INITIAL_SYNC_TIMEOUT_MS;
        while (syncPendingSinceConnect.get()
                && listenerConfig.isConnected()
                && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(INITIAL_SYNC_POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /**
     * The reason is used only for logging. initRequested is set before the compare-and-set, so a
     * run that is already in progress sees the request even when no new task is submitted.
     */
    private void scheduleInit(final String reason) {
        initRequested.set(true);
        // Only the caller that flips the flag from false to true submits a task; concurrent
        // callers just leave their request in initRequested.
        if (initScheduled.compareAndSet(false, true)) {
            log.debug("{} => schedule init", reason);
            applicationEventExecutorService.submit((Runnable) this::runScheduledInit);
        }
    }

    /**
     * Each pass clears the request before calling init, so a request made during init causes one
     * more pass. Example: event A starts the task and event B arrives during init, so the loop
     * runs again. Event C arrives after the loop test but before initScheduled is reset; its
     * compare-and-set failed, so the finally block submits a new task for it.
     */
    private void runScheduledInit() {
        try {
            do {
                initRequested.set(false);
                init();
            } while (initRequested.get());
        } finally {
            initScheduled.set(false);
            if (initRequested.get()) {
                scheduleInit("Pending ListenerConfig sync request");
            }
        }
    }

    /**
     * A JAXBException while reading the messenger configuration is treated as "listener disabled",
     * which makes init return without syncing.
     */
    private boolean isListenerEnabled() {
        try {
            return messengerConfig.isListenerEnabled();
        } catch (JAXBException e) {
            return false;
        }
    }

    /**
     * Reads only the database, never the listener. Without a stored listener.properties record the
     * defaults are returned; FTP users carry name, encrypted password and partner id.
     */
    public XpListenerConfigurationDto getListenerConfiguration() throws ListenerConfigException {
        de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig listenerConfigRecord =
                messengerConfigDAO.loadMessengerConfig("listener.properties");
        ListenerProperties listenerProperties = Objects.isNull(listenerConfigRecord)
                ? defaultListenerProperties()
                : new ListenerProperties(listenerConfigRecord.getData());
        List<FtpExchangeUser> ftpExchangeUsers = listenerConfigDAO.loadFtpUsers()
                .stream()
                .map(ftp -> {
                    FtpExchangeUser ftpUser = new FtpExchangeUser();
                    ftpUser.setUserName(ftp.getName());
                    ftpUser.setEncryptedPassword(ftp.getPassword());
                    ftpUser.setPartnerLocalId(ftp.getPartnerLocalId());
                    return ftpUser;
                }).toList();

        return new XpListenerConfigurationDto()
                .setListenerProperties(listenerProperties)
                .setFtpExchangeUserProperties(new FtpExchangeUserProperties(ftpExchangeUsers));
    }

    public List<String> getIpAddresses() throws ListenerConfigException {
        ListenerProperties listenerProperties = getListenerConfiguration().getListenerProperties();
        return List.of(listenerProperties.getSecureListenerHttpAddress(),
                        listenerProperties.getSecureListenerHttpsAddress(),
                        listenerProperties.getFtpListenerAddress(),
                        listenerProperties.getFtpDataConnectionAddress())
                .stream()
                .filter(StringUtils::isNotBlank)
                .distinct()
                .sorted(String::compareToIgnoreCase)
                .toList();
    }

    /**
     * Defaults come from letting ListenerProperties read a freshly created, empty temp file as
     * both readConfig arguments. The file is deleted afterwards; if creating it fails, a bare
     * ListenerProperties is returned.
     */
    private ListenerProperties defaultListenerProperties() {
        try {
            File tempFile = File.createTempFile("listener-defaults-", ".properties");
            try {
                ListenerProperties listenerProperties = new ListenerProperties();
                listenerProperties.readConfig(tempFile, tempFile);
                return listenerProperties;
            } finally {
                Files.deleteIfExists(tempFile.toPath());
            }
        } catch (IOException e) {
            log.error("Can't build default Listener configuration: {}", e.toString());
            return new ListenerProperties();
        }
    }

    /**
     * While connected, the configuration is first pushed to the listener. The database then stores
     * the submitted properties and the FTP-user list read back from the listener, not the
     * submitted list. While disconnected, both submitted values are stored and the next sync
     * pushes them. Both paths mark FTP users database-authoritative.
     */
    public void updateListenerConfiguration(XpListenerConfigurationDto configuration, String userName) throws ListenerConfigException {
        if (listenerConfig.isConnected()) {
            listenerConfig.updateListenerConfiguration(configuration, userName);
            saveConfigFromListener(configuration.getListenerProperties(), userName);
            saveFtpUsersFromListener(listenerConfig.getFtpExchangeUserProperties(true), userName);
        } else {
            saveConfigFromListener(configuration.getListenerProperties(), userName);
            saveFtpUsersFromListener(configuration.getFtpExchangeUserProperties(), userName);
        }
    }

    /**
     * Without a stored record, the listener's properties are saved to the database as SYSTEM and
     * the listener is left unchanged. Otherwise the stored properties are laid over the
     * listener's, sent back, and a restart is flagged on every sync, even when nothing differed.
     */
    void synchronizeProperties()
            throws ListenerConfigException, IOException {
        ListenerProperties listenerProperties = listenerConfig.getProperties(true);
        de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig listenerConfigRecord =
                messengerConfigDAO.loadMessengerConfig("listener.properties");
        if (Objects.isNull(listenerConfigRecord)) {
            saveConfigFromListener(listenerProperties, "SYSTEM");
        } else {
            Properties propsFromDB = new Properties();
            // Properties.load on an InputStream reads the stored bytes as ISO-8859-1.
            propsFromDB.load(new ByteArrayInputStream(listenerConfigRecord.getData()));
            listenerProperties.updateConfig(propsFromDB);
            listenerConfig.setProperties(listenerProperties);
            listenerConfig.updateConfiguration();
            restartNeeded.set(true);
            log.info("Sent updated ConfigProperties to listener");
        }
    }

    /**
     * On first import (database empty and no marker), the listener's users are copied without
     * setting the marker, so an empty database keeps importing from the listener until an admin
     * change sets it. Once marked, the database wins even when empty.
     */
    void synchronizeFtpUsers() throws ListenerConfigException {
        FtpExchangeUserProperties ftpUserFromListener = listenerConfig.getFtpExchangeUserProperties(true);
        List<ListenerFTPUser> ftpUsersFromDB = listenerConfigDAO.loadFtpUsers();
        // Example: no users in the database but the marker is present, so the else branch runs.
        // The empty list differs in size from two listener users, so the listener is replaced with
        // an empty user list.
        if (ftpUsersFromDB.isEmpty() && !isFtpUsersDatabaseAuthoritative()) {
            // database empty => take data from listener
            saveFtpUsersFromListener(ftpUserFromListener, "SYSTEM", false);
        } else {
            List<FtpExchangeUser> ftpExchangeUsersFromDB = ftpUsersFromDB
                    .stream()
                    .map(ftp -> {
                        FtpExchangeUser ftpUser = new FtpExchangeUser();
                        ftpUser.setUserName(ftp.getName());
                        ftpUser.setEncryptedPassword(ftp.getPassword());
                        ftpUser.setPartnerLocalId(ftp.getPartnerLocalId());
                        return ftpUser;
                    }).toList();
            // compare only user name, password and partner id
            if (!equals(ftpExchangeUsersFromDB, ftpUserFromListener.getFtpExchangeUsers())) {
                // DB differs from Listener => replace listener FTP users by DB FTP users
                FtpExchangeUserProperties ftpExchangeUserProperties = new FtpExchangeUserProperties(ftpExchangeUsersFromDB);
                // The whole user list is replaced on the listener rather than patched user by
                // user.
                listenerConfig.setFtpExchangeUserProperties(ftpExchangeUserProperties);
                listenerConfig.updateFtpUserProperties();
                restartNeeded.set(true);
                log.info("Updated {} FtpUsers on Listener", ftpExchangeUsersFromDB.size());
            } else {
                log.debug("FtpUsers didn't change => no update needed");
            }
        }
    }

    /**
     * The acting user's name is recorded with the marker.
     */
    private void markFtpUsersDatabaseAuthoritative(final String userName) {
        messengerConfigDAO.storeMessengerConfig(DB_AUTHORITATIVE_MARKER, FTP_USERS_DB_AUTHORITATIVE, userName);
    }

    private boolean isFtpUsersDatabaseAuthoritative() {
        return Objects.nonNull(messengerConfigDAO.loadMessengerConfig(FTP_USERS_DB_AUTHORITATIVE));
    }

    /**
     * Order-insensitive comparison: sizes must match, then each user of the first list is looked
     * up by name in the second and password and partner id are compared null-safely. Example:
     * alice/p1/X against alice/p1/Y returns false at the partner id check.
     */
    private boolean equals(List<FtpExchangeUser> ftpExchangeUsers, List<FtpExchangeUser> ftpExchangeUsers2) {
        if (ftpExchangeUsers.size() != ftpExchangeUsers2.size()) {
            return false;
        }
        for (FtpExchangeUser ftpExchangeUser : ftpExchangeUsers) {
            Optional<FtpExchangeUser> ftpExchangeUser2 = ftpExchangeUsers2.stream()
                    .filter(u -> StringUtils.equals(ftpExchangeUser.getUserName(), u.getUserName()))
                    .findFirst();
            if (ftpExchangeUser2.isEmpty()) {
                return false;
            }
            if (!StringUtils.equals(ftpExchangeUser.getEncryptedPassword(), ftpExchangeUser2.get().getEncryptedPassword())) {
                return false;
            }
            if (!StringUtils.equals(ftpExchangeUser.getPartnerLocalId(), ftpExchangeUser2.get().getPartnerLocalId())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Waits for a pending post-connect sync, then returns the database certificates of the type
     * without excluded statuses, followed by partner client certificates whose alias is not
     * excluded by a database certificate. Every entry passes through toReadableCertificate, so
     * SERVER entries come back as transient X.509 copies.
     */
    public List<ListenerCertificate> getCertificates(final ListenerCertificate.Type type) {
        awaitInitialSyncSinceConnect();
        List<ListenerCertificate> allCertsFromDB = listenerConfigDAO.loadListenerCertificatesByType(type);
        Set<String> excludedAliases = aliasesExcludingPartnerCertificates(allCertsFromDB);
        Stream<ListenerCertificate> certsFromDB = allCertsFromDB.stream()
                .filter(certificate -> !certificate.getStatus().isExcludedFromListener());
        Stream<ListenerCertificate> partnerCerts = partnerClientCertificatesFor(type).stream()
                .filter(certificate -> !excludedAliases.contains(certificate.getAlias()));
        return Stream.concat(certsFromDB, partnerCerts)
                .map(this::toReadableCertificate)
                .toList();
    }

    /**
     * The set is case-insensitive and stays empty while the partner certificate revocation check
     * is off; excluded database certificates then do not block partner certificates with the same
     * alias.
     */
    private Set<String> aliasesExcludingPartnerCertificates(final List<ListenerCertificate> certsFromDB) {
        Set<String> excludedAliases = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        if (messengerConfig.isPartnerCertificateRevocationCheckEnabled()) {
            certsFromDB.stream()
                    .filter(cert -> cert.getStatus().isExcludedFromListener())
                    .forEach(cert -> excludedAliases.add(cert.getAlias()));
        }
        return excludedAliases;
    }

    /**
     * Returns null both for an unknown alias and for a certificate whose status excludes it from
     * the listener.
     */
    public ListenerCertificate getCertificate(final ListenerCertificate.Type type, final String alias) {
        awaitInitialSyncSinceConnect();
        ListenerCertificate certificate = listenerConfigDAO.loadListenerCertificate(alias, type);
        if (certificate != null && !certificate.getStatus().isExcludedFromListener()) {
            return toReadableCertificate(certificate);
        }
        return null;
    }

    /** Partner client certificates are synced to the listener but never stored as listener certificates in the DB. */
    private List<ListenerCertificate> partnerClientCertificatesFor(final ListenerCertificate.Type type) {
        // Partner certificates exist only for CLIENT and only while the listener reports the
        // feature enabled; a failed check counts as disabled.
        return type == ListenerCertificate.Type.CLIENT && isSynchronizePartnerCertificatesEnabled()
                ? partnerClientCertificatesToSync() : List.of();
    }

    /** SERVER certificates are stored as PKCS#12 and are shown as plain X.509. */
    private ListenerCertificate toReadableCertificate(final ListenerCertificate certificate) {
        // Null and non-SERVER certificates are returned as loaded.
        if (Objects.isNull(certificate) || certificate.getType() != ListenerCertificate.Type.SERVER) {
            return certificate;
        }
        try {
            // The stored PKCS#12 is opened with the password stored in the database, or the fixed
            // default. The certificate part of the resulting ServerCertificate is Base64 DER,
            // decoded back to DER bytes. The copy is always TRUSTED and has no check timestamps,
            // whatever the stored status.
            ServerCertificate serverCertificate = createServerCert(
                    certificate, getServerCertPasswordFromDatabase(certificate.getAlias()));
            return toTransientListenerCertificate(certificate.getType(), certificate.getAlias(),
                    Base64.getDecoder().decode(serverCertificate.getCertificate()));
        } catch (ListenerConfigException | KeyStoreException | CertificateException | NoSuchAlgorithmException
                 | IOException | UnrecoverableKeyException | NoSuchProviderException e) {
            // Presentation must not crash and the certificate stays reconfigurable.
            log.warn("Can't read SERVER certificate '{}' from database, showing it as empty so it can be reconfigured: {}",
                    certificate.getAlias(), e.getMessage());
            // Any failure, including a wrong password, yields an entry with empty certificate
            // bytes instead of an exception.
            return toTransientListenerCertificate(certificate.getType(), certificate.getAlias(), new byte[0]);
        }
    }

    private ListenerCertificate toTransientListenerCertificate(
            final ListenerCertificate.Type type, final String alias, final byte[] certificateBytes) {
        // Built in memory only and never saved.
        ListenerCertificate certificate = new ListenerCertificate();
        certificate.setId(new ListenerCertificateId(alias, type));
        certificate.setCertificate(certificateBytes);
        certificate.setStatus(ListenerCertificate.Status.TRUSTED);
        return certificate;
    }

    /**
     * Deletes the certificate from the database, marks the type authoritative so the next sync
     * removes the alias from the listener instead of re-importing it, drops a stored SERVER
     * password and then resyncs. While disconnected, the listener keeps the alias until the sync
     * after the next connect.
     */
    public void deleteCertificate(final ListenerCertificate.Type type, final String alias) throws ListenerConfigException {
        listenerConfigDAO.deleteCertificate(alias, type);
        markCertificateDatabaseAuthoritative(type);
        if (type == ListenerCertificate.Type.SERVER) {
            forgetServerCertPassword(alias);
        }
        requestListenerReconnect();
    }

    /**
     * While the DB holds no certificates of a type and the type is not marked, {@link #init} takes the
     * listener's certificates into the DB. Once a certificate was deleted or installed, the type is
     * marked as DB-authoritative so that later syncs remove stale listener aliases.
     */
    private void markCertificateDatabaseAuthoritative(final ListenerCertificate.Type type) {
        // Stored as SYSTEM regardless of which user made the change.
        messengerConfigDAO.storeMessengerConfig(
                CERTIFICATE_DB_AUTHORITATIVE_MARKER,
                certificateDatabaseMarkerKey(type),
                "SYSTEM");
    }

    /**
     * Synchronous: init(true) runs on the calling thread before this returns. It does nothing at
     * all while disconnected; the DB change is then picked up by the sync after the next
     * ListenerConnected event.
     */
    public void requestListenerReconnect() throws ListenerConfigException {
        // Only reconnect and resync while the listener is connected.
        if (listenerConfig.isConnected()) {
            // init is synchronized, so this call waits for a scheduled sync that is already
            // running before its own pass.
            listenerConfig.reconnect();
            // Run the same sync as on initial start, including partner certificates.
            init(true);
        }
    }

    /**
     * Schedules an asynchronous resync of the listener configuration on the application event
     * executor after a partner certificate changed.
     */
    public void schedulePartnerCertificateResync() {
        // Returns immediately; the resync runs later on the executor and is coalesced with other
        // pending requests.
        scheduleInit("Partner certificate changed");
    }

    private boolean isCertificateDatabaseAuthoritative(final ListenerCertificate.Type type) {
        return Objects.nonNull(messengerConfigDAO.loadMessengerConfig(certificateDatabaseMarkerKey(type)));
    }

    /**
     * Example: SERVER_CA gives listener-cert-auth-SERVER_CA.
     */
    private String certificateDatabaseMarkerKey(final ListenerCertificate.Type type) {
        return CERTIFICATE_DB_AUTHORITATIVE_PREFIX + type.name();
    }

    /**
     * Same order as the other install methods: save to the database, mark the type authoritative,
     * then reconnect and resync so that the sync installs it on the listener.
     */
    public void installClientCertificate(final byte[] certificateBytes, final String alias) throws ListenerConfigException {
        saveCertificateToDB(ListenerCertificate.Type.CLIENT, alias, certificateBytes);
        markCertificateDatabaseAuthoritative(ListenerCertificate.Type.CLIENT);
        requestListenerReconnect();
    }

    public void installClientCaCertificate(final byte[] certificateBytes, final String alias) throws ListenerConfigException {
        saveCertificateToDB(ListenerCertificate.Type.CLIENT_CA, alias, certificateBytes);
        markCertificateDatabaseAuthoritative(ListenerCertificate.Type.CLIENT_CA);
        requestListenerReconnect();
    }

    public void installOrReplaceServerCaCertificate(final byte[] certificateBytes, final String alias) throws ListenerConfigException {
        saveCertificateToDB(ListenerCertificate.Type.SERVER_CA, alias, certificateBytes);
        markCertificateDatabaseAuthoritative(ListenerCertificate.Type.SERVER_CA);
        requestListenerReconnect();
    }

    /**
     * While connected, the listener exports the certificate with the caller's password. Otherwise
     * the stored bytes (Base64 PKCS#12) are returned as they are, but only after createServerCert
     * showed that the password opens them. Any failure there becomes error code 0, an unknown
     * alias error code -1.
     */
    public byte[] exportServerCertificate(final String alias, final String password) throws ListenerConfigException {
        if (listenerConfig.isConnected()) {
            return listenerConfig.exportServerCertificate(alias, password);
        }
        // Without a connection to the listener the certificate is taken from the database

        ListenerCertificate certificate = listenerConfigDAO.loadListenerCertificate(alias, ListenerCertificate.Type.SERVER);
        if (Objects.isNull(certificate)) {
            throw new ListenerConfigException(-1, "The certificate with id '" + alias + "' does not exist.");
        }

        try {
            createServerCert(certificate, password);
        } catch (Exception e) {
            throw new ListenerConfigException(0, e.getMessage());
        }
        return certificate.getCertificate();
    }

    /**
     * Builds a new TRUSTED record with both check timestamps set to now in UTC; saving it under an
     * existing alias and type reuses the same id.
     */
    public void saveCertificateToDB(final ListenerCertificate.Type type, final String alias, final byte[] certificateBytes) {
        ListenerCertificate certificate = new ListenerCertificate();
        certificate.setId(new ListenerCertificateId(alias, type));
        certificate.setCertificate(certificateBytes);
        certificate.setStatus(ListenerCertificate.Status.TRUSTED);
        certificate.setLastCheck(OffsetDateTime.now(ZoneOffset.UTC));
        certificate.setLastSuccessfulCheck(OffsetDateTime.now(ZoneOffset.UTC));
        listenerConfigDAO.saveListenerCertificate(certificate);
    }

    /**
     * Adds the alias and password to the stored listener.properties, starting from defaults when
     * none exist. Only the database is written; the listener receives it through
     * synchronizeProperties on the next sync.
     */
    public void rememberServerCertPassword(final String alias, final String password) {
        de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig listenerConfigRecord =
                messengerConfigDAO.loadMessengerConfig("listener.properties");
        ListenerProperties listenerProperties = Objects.isNull(listenerConfigRecord)
                ? defaultListenerProperties()
                : new ListenerProperties(listenerConfigRecord.getData());
        listenerProperties.addPrivateKeyInfo(new ListenerProperties.PrivateKeyInfo(alias, password));
        saveConfigFromListener(listenerProperties, "SYSTEM");
    }

    /**
     * Removes only the first entry whose alias matches exactly (case-sensitive). The record is
     * rewritten even when no entry matched.
     */
    private void forgetServerCertPassword(final String alias) {
        de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig listenerConfigRecord =
                messengerConfigDAO.loadMessengerConfig("listener.properties");
        if (Objects.isNull(listenerConfigRecord)) {
            return;
        }
        ListenerProperties listenerProperties = new ListenerProperties(listenerConfigRecord.getData());
        listenerProperties.getPrivateKeyInfos().stream()
                .filter(info -> info.alias().equals(alias))
                .findFirst()
                .ifPresent(listenerProperties::removePrivateKeyInfo);
        saveConfigFromListener(listenerProperties, "SYSTEM");
    }

    void synchronizeDBCertsToListener(final ListenerCertificate.Type type) {
        synchronizeDBCertsToListener(type, false);
    }

    /**
     * Makes the listener hold exactly the desired certificates of one type. If the database and
     * partner data are empty and the type is not marked, it instead imports the listener's
     * certificates into the database. Any exception ends the sync of this type only.
     */
    void synchronizeDBCertsToListener(final ListenerCertificate.Type type, final boolean includePartnerCertificates) {
        try {
            List<ListenerCertificate> certsFromDB = listenerConfigDAO.loadListenerCertificatesByType(type);
            List<ListenerCertificate> partnerCerts = includePartnerCertificates
                    ? partnerClientCertificatesFor(type) : List.of();
            // A failure to list aliases throws IllegalStateException, which the catch below logs,
            // skipping this type.
            ListCertAliases aliasesFromListenerCommand = getCertAliasesFromListener(type);
            Set<String> aliasesFromListener = aliasesFromListenerCommand.getAliases();

            // The marker is not set here, so the import repeats on later syncs while the database
            // stays empty. A failed download throws out of forEach and stops the remaining
            // downloads of this type.
            if (certsFromDB.isEmpty() && partnerCerts.isEmpty() && !isCertificateDatabaseAuthoritative(type)) {
                aliasesFromListener.forEach(alias -> downloadCertificateToDB(type, alias));
            } else {
                // DB certificates excluded from the listener are left out of the desired state.
                // Partner certificates are skipped when their alias is excluded in the DB or
                // already taken by a DB certificate. Missing certificates are installed on the
                // listener, aliases not in the desired state are deleted from it.
                Set<String> excludedAliases = aliasesExcludingPartnerCertificates(certsFromDB);
                // Database certificates are registered first, so a partner certificate whose alias
                // matches one case-insensitively (for example "ABC" against "abc") is skipped.
                Set<String> activeAliases = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                Map<String, ListenerCertificate> activeCertsByAlias = new LinkedHashMap<>();
                certsFromDB.stream()
                        .filter(cert -> !cert.getStatus().isExcludedFromListener())
                        .forEach(cert -> {
                            activeAliases.add(cert.getAlias());
                            activeCertsByAlias.put(cert.getAlias(), cert);
                        });
                // add returns false for an alias already taken, so this filter both drops
                // duplicates and registers new aliases. Excluded aliases are never registered.
                partnerCerts.stream()
                        .filter(cert -> !excludedAliases.contains(cert.getAlias())
                                && activeAliases.add(cert.getAlias()))
                        .forEach(cert -> activeCertsByAlias.put(cert.getAlias(), cert));
                Collection<ListenerCertificate> activeCertsFromDB = activeCertsByAlias.values();
                Set<String> aliasesFromDB = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                aliasesFromDB.addAll(activeCertsByAlias.keySet());
                // Only alias presence is compared, not content. A desired certificate is installed
                // when its alias is missing on at least one listener; an alias present on every
                // listener is left as it is.
                Set<String> aliasesOnEveryListener = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
                aliasesOnEveryListener.addAll(aliasesFromListenerCommand.getAliasesPresentOnEveryListener());

                activeCertsFromDB.stream()
                        .filter(cert -> !aliasesOnEveryListener.contains(cert.getAlias()))
                        .forEach(this::installCertOnListener);
                // Example with revocation check on: database A active, B excluded; partners B and
                // C; listener every {A}, any {A, D}. Desired is {A, C}, so C is installed and D
                // deleted. With the check off, partner B is desired too.
                aliasesFromListener.stream()
                        .filter(alias -> !aliasesFromDB.contains(alias))
                        .forEach(alias -> deleteCertFromListener(type, alias));
            }
        } catch (Exception e) {
            // The stack trace is attached only at debug level; the other types still sync.
            log.error("Can't synchronize {} certificates to listener: {}", type, e.toString(), log.isDebugEnabled() ? e : null);
        }
    }

    /**
     * Currently valid partner certificates, wrapped as virtual CLIENT certificates. Unless running
     * in loopback mode, certificates of local partners are left out.
     */
    private List<ListenerCertificate> partnerClientCertificatesToSync() {
        // Certificates of local partners are left out, except in loopback mode.
        Set<String> excludedPartnerIds = messengerConfig.isLoopback()
                ? Set.of() : partnerProfileDAO.getPartnerIdsOfAllLocalPartners();
        // Only certificates valid at the current UTC time are taken; ones whose alias can't be
        // derived are dropped by the null filter.
        return partnerProfileDAO.getAllValidPartnerCertificates(OffsetDateTime.now(ZoneOffset.UTC))
                .stream()
                .filter(certData -> !excludedPartnerIds.contains(certData.getPartnerId()))
                .map(this::toVirtualClientCertificate)
                .filter(Objects::nonNull)
                .toList();
    }

    /**
     * The alias is derived from the parsed X.509 certificate, while the stored bytes are the
     * partner data unchanged.
     */
    private ListenerCertificate toVirtualClientCertificate(final PartnerCertificateData certData) {
        try {
            X509Certificate x509Certificate;
            x509Certificate = certificateUtility.getX509Certificate(certData.getCertificate());
            String alias = certificateUtility.buildAliasForClient(x509Certificate);

            ListenerCertificate virtualCertificate = new ListenerCertificate();
            virtualCertificate.setAliasAndType(alias, ListenerCertificate.Type.CLIENT);
            virtualCertificate.setCertificate(certData.getCertificate());
            virtualCertificate.setStatus(ListenerCertificate.Status.TRUSTED);
            return virtualCertificate;
        } catch (Exception e) {
            log.error("Can't derive Listener client certificate alias for partner '{}': {}",
                    certData.getPartnerId(), e.toString());
            // Returning null lets one unreadable partner certificate be skipped without stopping
            // the rest.
            return null;
        }
    }

    /**
     * Whether partner client certificates should be synchronized to the Listener, as read via
     * {@link ListenerConfig}; false if it can't be determined.
     */
    private boolean isSynchronizePartnerCertificatesEnabled() {
        try {
            return listenerConfig.isSynchronizePartnerCertificatesEnabled();
        } catch (ListenerConfigException e) {
            log.error("Can't check whether partner certificate synchronization is enabled: {}", e.toString());
            return false;
        }
    }

    /**
     * Stores the downloaded certificate as TRUSTED with current check timestamps, like
     * saveCertificateToDB. A null result is only logged.
     */
    private void downloadCertificateToDB(final ListenerCertificate.Type type, final String alias) {
        Certificate certificate = getCertFromListener(type, alias);
        if (Objects.nonNull(certificate)) {
            ListenerCertificate listenerCertificate = new ListenerCertificate();
            listenerCertificate.setId(new ListenerCertificateId(alias, type));
            listenerCertificate.setCertificate(certificate.getCertificate());
            listenerCertificate.setStatus(ListenerCertificate.Status.TRUSTED);
            listenerCertificate.setLastCheck(OffsetDateTime.now(ZoneOffset.UTC));
            listenerCertificate.setLastSuccessfulCheck(OffsetDateTime.now(ZoneOffset.UTC));
            listenerConfigDAO.saveListenerCertificate(listenerCertificate);
            log.info("Saved {} certificate '{}' from listener in DB", type, alias);
        } else {
            log.error("Can't get {} certificate '{}' from listener", type, alias);
        }
    }

    /**
     * Converts the checked exception to an unchecked one so it ends the sync of this type in
     * synchronizeDBCertsToListener.
     */
    private ListCertAliases getCertAliasesFromListener(final ListenerCertificate.Type type) {
        try {
            return listenerConfig.listCertAliases(type);
        } catch (ListenerConfigException e) {
            log.error("Can't get {} certificate aliases from listener: {}", type, e.toString());
            throw new IllegalStateException(e);
        }
    }

    /**
     * Throws unchecked so that a failure can leave the forEach lambda that calls it and abort the
     * first-time import of the type.
     */
    private Certificate getCertFromListener(final ListenerCertificate.Type type, final String alias) {
        try {
            return switch (type) {
                case CLIENT -> listenerConfig.getClientCertificate(alias);
                // A SERVER certificate is exported with the password resolved by
                // getServerCertPassword.
                case SERVER ->
                        new Certificate(listenerConfig.exportServerCertificate(alias, getServerCertPassword(alias)));
                case CLIENT_CA -> listenerConfig.getClientCACertificate(alias);
                case SERVER_CA -> listenerConfig.getServerCACertificate(alias);
            };
        } catch (ListenerConfigException | IOException e) {
            log.error("Can't get {} certificate '{}' from listener: {}", type, alias, e.toString());
            throw new IllegalStateException(e);
        }
    }

    /**
     * A failed delete is only logged, so the other deletions go on; a restart is flagged only
     * after a successful delete.
     */
    private void deleteCertFromListener(ListenerCertificate.Type type, final String alias) {
        try {
            switch (type) {
                case CLIENT -> listenerConfig.deleteClientCertificate(alias);
                case SERVER -> listenerConfig.deleteServerCertificate(alias);
                case CLIENT_CA -> listenerConfig.deleteClientCACertificate(alias);
                case SERVER_CA -> listenerConfig.deleteServerCACertificate(alias);
            }
            restartNeeded.set(true);
            log.info("Deleted {} certificate '{}' from listener", type, alias);
        } catch (ListenerConfigException e) {
            log.error("Can't delete {} certificate '{}' from listener: {}", type, alias, e.toString());
        }
    }

    /**
     * SERVER entries are opened as PKCS#12 with the resolved password before installation. Every
     * failure is logged per certificate and a restart is flagged only on success.
     */
    private void installCertOnListener(ListenerCertificate certificate) {
        try {
            Certificate cert = new Certificate(certificate.getCertificate());
            switch (certificate.getType()) {
                case CLIENT -> listenerConfig.installClientCertificate(cert, false);
                case SERVER ->
                        listenerConfig.installServerCertificate(createServerCert(certificate, getServerCertPassword(certificate.getAlias())));
                case CLIENT_CA -> listenerConfig.installClientCACertificate(cert);
                case SERVER_CA -> listenerConfig.installServerCACertificate(cert, certificate.getAlias());
            }
            restartNeeded.set(true);
            log.info("Installed {} certificate '{}' on listener", certificate.getType(), certificate.getAlias());
        } catch (ListenerConfigException | IOException | UnrecoverableKeyException | CertificateException |
                 KeyStoreException | NoSuchAlgorithmException | NoSuchProviderException e) {
            log.error("Can't install {} certificate '{}' on listener: {}", certificate.getType(), certificate.getAlias(), e.toString());
        }
    }

    /**
     * Base64-decodes the stored bytes, loads them as a PKCS#12 keystore and reads key and
     * certificate under the record's own alias, so the keystore entry must use that alias. The
     * result holds Base64 DER of both plus the password.
     */
    ServerCertificate createServerCert(final ListenerCertificate certificate, final String password) throws ListenerConfigException, KeyStoreException, CertificateException, NoSuchAlgorithmException, IOException, UnrecoverableKeyException, NoSuchProviderException {
        String alias = certificate.getAlias();
        char[] pwChars = password.toCharArray();
        byte[] pkcs12Bytes = Base64.getDecoder().decode(certificate.getCertificate());

        // KeyStore.getInstance throws NoSuchProviderException when no security provider named BC
        // is registered.
        KeyStore keyStore = KeyStore.getInstance("PKCS12", "BC");
        try (InputStream inputStream = new ByteArrayInputStream(pkcs12Bytes)) {
            keyStore.load(inputStream, pwChars);
        }

        PrivateKey privateKey = (PrivateKey) keyStore.getKey(alias, pwChars);
        X509Certificate cert = (X509Certificate) keyStore.getCertificate(alias);
        return new ServerCertificate(
                Base64.getEncoder().encode(cert.getEncoded()),
                Base64.getEncoder().encode(privateKey.getEncoded()),
                password
        );
    }

    /**
     * Lookup order: listener properties via getProperties(false), then via getProperties(true),
     * then the stored database record, then a fixed default password. Aliases must match exactly
     * (case-sensitive).
     */
    private String getServerCertPassword(String alias) throws ListenerConfigException, IOException {
        ListenerProperties listenerProperties = listenerConfig.getProperties(false);
        for (ListenerProperties.PrivateKeyInfo privateKeyInfo : listenerProperties.getPrivateKeyInfos()) {
            if (privateKeyInfo.alias().equals(alias)) {
                return privateKeyInfo.password();
            }
        }
        listenerProperties = listenerConfig.getProperties(true);
        for (ListenerProperties.PrivateKeyInfo privateKeyInfo : listenerProperties.getPrivateKeyInfos()) {
            if (privateKeyInfo.alias().equals(alias)) {
                return privateKeyInfo.password();
            }
        }
        Optional<String> passwordFromDatabase = findServerCertPasswordInDatabase(alias);
        if (passwordFromDatabase.isPresent()) {
            return passwordFromDatabase.get();
        }
        log.warn("Can't get password for SERVER certificate '{}' from listener.properties. Use default password", alias);
        return "changeit";
    }

    /**
     * Database only, with the same fixed default; used where the listener may be unreachable.
     */
    private String getServerCertPasswordFromDatabase(final String alias) {
        return findServerCertPasswordInDatabase(alias).orElseGet(() -> {
            log.warn("Can't get password for SERVER certificate '{}' from listener.properties in database. Use default password", alias);
            return "changeit";
        });
    }

    /**
     * First exact-alias match in the stored listener.properties, or empty when there is no record
     * or no match.
     */
    private Optional<String> findServerCertPasswordInDatabase(final String alias) {
        de.seldadex.xmlpipe.messenger.database.hibernate.MessengerConfig listenerConfigRecord =
                messengerConfigDAO.loadMessengerConfig("listener.properties");
        if (Objects.isNull(listenerConfigRecord)) {
            return Optional.empty();
        }
        ListenerProperties listenerProperties = new ListenerProperties(listenerConfigRecord.getData());
        return listenerProperties.getPrivateKeyInfos().stream()
                .filter(info -> info.alias().equals(alias))
                .map(ListenerProperties.PrivateKeyInfo::password)
                .findFirst();
    }

    /**
     * Stores any ListenerProperties as the listener.properties record, whatever its source.
     * String.getBytes() encodes with the platform default charset.
     */
    private void saveConfigFromListener(final ListenerProperties listenerProperties, final String userName) {
        messengerConfigDAO.storeMessengerConfig(listenerProperties.createConfig().toString().getBytes(), "listener.properties", userName);
        log.info("Saved ListenerConfig properties in DB");
    }

    private void saveFtpUsersFromListener(final FtpExchangeUserProperties ftpExchangeUserProperties, final String userName) {
        saveFtpUsersFromListener(ftpExchangeUserProperties, userName, true);
    }

    /**
     * Upserts each listener user and then removes every database user whose name is not in the
     * list, so the database ends up with the same names as the listener. Only the admin paths set
     * the marker.
     */
    private void saveFtpUsersFromListener(final FtpExchangeUserProperties ftpExchangeUserProperties,
                                          final String userName, final boolean markDatabaseAuthoritative) {
        List<FtpExchangeUser> ftpExchangeUsers = ftpExchangeUserProperties.getFtpExchangeUsers();
        ftpExchangeUsers.forEach(ftpUser -> {
            listenerConfigDAO.saveFtpUser(ftpUser.getUserName(), ftpUser.getEncryptedPassword(), ftpUser.getPartnerLocalId(), userName);
            log.info("Saved FTPUser '{}' from Listener in DB", ftpUser.getUserName());
        });
        listenerConfigDAO.deleteFtpUsersExcept(ftpExchangeUsers.stream().map(FtpExchangeUser::getUserName).collect(Collectors.toSet()));
        if (markDatabaseAuthoritative) {
            markFtpUsersDatabaseAuthoritative(userName);
        }
    }

    @Override
    public void onApplicationEvent(ApplicationEvent event) {
        // A ReloadConfiguration whose guard fails matches no case and falls through to default, as
        // do all other events.
        switch (event) {
            case ReloadConfiguration reloadConfig when reloadConfig.isMessengerConfigChanged() ->
                    scheduleInit("Received ReloadConfiguration-Event");
            case ListenerConnected listenerConnected -> {
                // The flag is set before scheduling, so readers start waiting at once and init's
                // finally releases them after the sync.
                syncPendingSinceConnect.set(true);
                scheduleInit("Received ListenerConnected-Event");
            }
            default -> {
            }
        }
    }
}
