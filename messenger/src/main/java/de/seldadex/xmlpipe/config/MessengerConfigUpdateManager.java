/*
 * Copies each section of a messenger configuration DTO into the stored messenger and server
 * configuration, and reacts to change notifications from the configuration change watcher.
 * updateConfiguration hands each DTO section to its own private update method. Most single-value
 * writes go through small setters that read the current stored value and write only when the new
 * value differs. None of these methods persists anything, so callers follow with save, which
 * writes both stores and then asks the watcher to check the config timestamp. The constructor
 * registers triggerOnConfigChangeActions with that watcher. That method reloads the configuration
 * and uses three stored list hashes to restart only the parts whose lists changed.
 */
package de.seldadex.xmlpipe.config;

import static de.seldadex.xmlpipe.util.ThrowingSupplier.unchecked;

import de.callalor.xmlpipe.websocket.WebsocketClient;
import de.seldadex.common.file.DBConfigChangeWatcher;
import de.seldadex.xmlpipe.config.messenger.Messenger;
import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;
import de.seldadex.xmlpipe.config.model.messenger.XpMessengerConfigurationDto;
import de.seldadex.xmlpipe.config.model.messenger.adapterapi.XpAdapterApiDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiveDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiverType;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpCleanupDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpMessagePart;
import de.seldadex.xmlpipe.config.model.messenger.authtoken.XpAuthenticationTokenDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpCommunicationDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpFtpProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpHttpProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpLdapProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.database.XpDatabaseDto;
import de.seldadex.xmlpipe.config.model.messenger.display.XpDisplayDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailInboundProtocol;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailOutboundProtocol;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.XpEmailNotificationDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.IXpSubjectElement;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementTextDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementVariableDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementXPathDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.system.XpSystemEventReceiverDto;
import de.seldadex.xmlpipe.config.model.messenger.listener.XpListenerConnectionDto;
import de.seldadex.xmlpipe.config.model.messenger.logging.XpLoggingDto;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenanceDto;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenancePeriodDto;
import de.seldadex.xmlpipe.config.model.messenger.messagequeue.XpMessageQueueDto;
import de.seldadex.xmlpipe.config.model.messenger.partnerregistry.XpPartnerRegistryDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpConnectorDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpServerDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpServerProtocol;
import de.seldadex.xmlpipe.config.model.messenger.server.XpService;
import de.seldadex.xmlpipe.config.model.messenger.timeserver.XpTimeServerDto;
import de.seldadex.xmlpipe.events.ReloadConfiguration;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;
import de.seldadex.xmlpipe.messenger.MaintenanceService;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerLog;
import de.seldadex.xmlpipe.security.ldap.LdapConnectionPool;
import de.seldadex.xmlpipe.server.ILoggingSystem;

import jakarta.xml.bind.JAXBException;

import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEventPublisher;

/**
 * Applies messenger configuration DTOs to the stored configuration and triggers the actions
 * needed after a configuration change.
 */
public class MessengerConfigUpdateManager {

    /**
     * The logger name is the class name prefixed with "Messenger.", so log4j applies whatever
     * logger configuration matches that prefixed name.
     */
    private static final Logger LOG = LogManager.getLogger("Messenger." + MessengerConfigUpdateManager.class.getName());

    /**
     * The messenger-side store. Nearly every update method writes here, and
     * triggerOnConfigChangeActions reloads it into memory before reading the NTP, maintenance and
     * listener lists from it.
     */
    private final MessengerConfig messengerConfig;
    /**
     * The server-side store, holding the adapter interface settings, the two log levels and the
     * connector list built by updateServerConfiguration.
     */
    private final IServerConfigBean serverConfig;
    private final ReferenceDateTask referenceDateTask;
    private final ILoggingSystem loggingSystem;
    private final MaintenanceManager maintenanceManager;
    private final MessengerLog messengerLog;
    /**
     * Its reconnect is called only when the listener list hash changes in
     * triggerOnConfigChangeActions.
     */
    private final WebsocketClient listenerConnector;
    /**
     * The connections in this pool are reset on every communication update, so the LDAP proxy
     * settings written just before apply to new connections.
     */
    private final LdapConnectionPool ldapConnectionPool;

    private final ApplicationEventPublisher applicationEventPublisher;
    /**
     * Receives triggerOnConfigChangeActions as a listener in the constructor. save asks it to
     * check the config timestamp after both stores are written.
     */
    private final DBConfigChangeWatcher messengerConfigChangeWatcher;

    /**
     * Hash of the listener list as last acted on. The start value -1 makes the first notification
     * after construction reconnect, unless the computed hash happens to equal -1.
     */
    private final AtomicInteger lastListenerListHashCode = new AtomicInteger(-1);
    /**
     * The same scheme for the NTP server list. A differing hash triggers
     * referenceDateTask.updateNow.
     */
    private final AtomicInteger ntpServerListHashCode = new AtomicInteger(-1);
    /**
     * The same scheme for the maintenance period list. A differing hash restarts the maintenance
     * manager.
     */
    private final AtomicInteger maintenanceServiceListHashCode = new AtomicInteger(-1);


    public MessengerConfigUpdateManager(MessengerConfig messengerConfig, ReferenceDateTask referenceDateTask,
                                        IServerConfigBean serverConfigBean, ILoggingSystem loggingSystem,
                                        MaintenanceManager maintenanceManager,
                                        MessengerLog messengerLog, WebsocketClient listenerConnector,
                                        LdapConnectionPool ldapConnectionPool,
                                        DBConfigChangeWatcher messengerConfigChangeWatcher,
                                        ApplicationEventPublisher applicationEventPublisher) {
        this.messengerConfig = messengerConfig;
        this.referenceDateTask = referenceDateTask;
        this.serverConfig = serverConfigBean;
        this.loggingSystem = loggingSystem;
        this.maintenanceManager = maintenanceManager;
        this.messengerLog = messengerLog;
        this.listenerConnector = listenerConnector;
        this.ldapConnectionPool = ldapConnectionPool;
        this.applicationEventPublisher = applicationEventPublisher;
        this.messengerConfigChangeWatcher = messengerConfigChangeWatcher;

        // Registration is the last step, after every field the trigger reads has been assigned.
        messengerConfigChangeWatcher.addFileChangeListener(this::triggerOnConfigChangeActions);
    }

    /**
     * Sections are applied in this fixed order, archive first and display last. Only the
     * authentication token and display sections accept null. Every other section is dereferenced
     * directly, so a missing one ends the run with a NullPointerException after the earlier
     * sections were already written. Nothing is persisted here.
     */
    public void updateConfiguration(final XpMessengerConfigurationDto configurationDto) throws JAXBException {
        updateArchiveConfiguration(configurationDto.getArchive());
        updateCommunicationConfiguration(configurationDto.getCommunication());
        updateDatabaseConfiguration(configurationDto.getDatabase());
        updateEmailConfiguration(configurationDto.getEmail());
        updateLoggingConfiguration(configurationDto.getLogging());
        updateMaintenanceConfiguration(configurationDto.getMaintenance());
        updateEmailNotificationConfiguration(configurationDto.getEmailNotification());
        updateMessageQueueConfiguration(configurationDto.getMessageQueue());
        updateServerConfiguration(configurationDto.getServer());
        updateTimeServerConfiguration(configurationDto.getTimeServer());
        updatePartnerRegistryConfiguration(configurationDto.getPartnerRegistry());
        updateListenerConnectionConfiguration(configurationDto.getListenerConnection());
        updateAdapterApiConfiguration(configurationDto.getAdapterApi());
        updateAuthenticationTokenConfiguration(configurationDto.getAuthenticationToken());
        updateDisplayConfiguration(configurationDto.getDisplay());
    }

    /**
     * A null section leaves all three token settings unchanged. Otherwise they are written without
     * comparing them to the stored values.
     */
    private void updateAuthenticationTokenConfiguration(final XpAuthenticationTokenDto authenticationTokenDto) {
        if (authenticationTokenDto != null) {
            messengerConfig.setRandomSecret(authenticationTokenDto.isRandomSecretAtRestart());
            messengerConfig.setJwtExpiration(authenticationTokenDto.getExpiration());
            messengerConfig.setJwtIgnoreIpAddress(authenticationTokenDto.isIgnoreIpAddress());
        }
    }

    private void updateDisplayConfiguration(final XpDisplayDto displayDto) {
        // Display values are skipped both for a null section and while the maintenance manager
        // reports a configuration error.
        if (displayDto != null && !maintenanceManager.isConfigError()) {
            messengerConfig.setMessengerName(displayDto.getMessengerName());
            messengerConfig.setColorAdjustment(displayDto.getColorAdjustment());
            messengerConfig.setEnvironment(displayDto.getEnvironment());
        }
    }

    private void updateListenerConnectionConfiguration(final List<XpListenerConnectionDto> listenerConnection) {
        // Builds a fresh listener list and replaces the stored one, so an empty DTO list stores an
        // empty list. The five fields copied are the same five that getListenerListHashCode
        // hashes, so a change to any of them leads to a reconnect once the change notification
        // arrives.
        final List<Messenger.XpListener> list = listenerConnection.stream().map(e -> {
            final Messenger.XpListener xpListener = new Messenger.XpListener();
            xpListener.setPort(e.getPort());
            xpListener.setSsl(e.isUseSsl());
            xpListener.setEnabled(e.isEnabled());
            xpListener.setDataConnectionCount(e.getNumberOfDataConnections());
            xpListener.setHost(e.getHost());
            return xpListener;
        }).toList();
        messengerConfig.setXpListeners(list);
    }

    private void updateAdapterApiConfiguration(final XpAdapterApiDto adapterApiDto) {
        // Each of the four values goes through its own compare-then-write setter on the server
        // configuration.
        setAdapterApiEnabled(adapterApiDto.isAdapterApiEnabled());
        setAdapterApiAddress(adapterApiDto.getAdapterApiAddress());
        setAdapterApiPort(adapterApiDto.getAdapterApiPort());
        setAdapterApiTimeout(adapterApiDto.getAdapterApiTimeout());
    }

    void setAdapterApiEnabled(final boolean enabled) {
        // unchecked lets the getter be used as a plain supplier. The write happens only when the
        // requested flag differs from the stored one.
        boolean currentValue = unchecked(serverConfig::isAdapterInterfaceEnabled).get();
        if (enabled != currentValue) {
            serverConfig.setAdapterInterfaceEnabled(enabled);
        }
    }

    public void setAdapterApiAddress(final String address) {
        String currentValue = unchecked(serverConfig::getAdapterInterfaceAddress).get();
        // equals is called on the new address, so a null address throws NullPointerException
        // before any write. A null stored value counts as different and is overwritten.
        if (!address.equals(currentValue)) {
            serverConfig.setAdapterInterfaceAddress(address);
        }
    }

    public void setAdapterApiPort(final int port) {
        int currentValue = unchecked(serverConfig::getAdapterInterfacePort).get();
        // Primitive comparison: the port is written only on a real difference, for example 8080
        // against a stored 8443.
        if (port != currentValue) {
            serverConfig.setAdapterInterfacePort(port);
        }
    }

    public void setAdapterApiTimeout(final int timeout) {
        int currentValue = unchecked(serverConfig::getAdapterInterfaceTimeout).get();
        if (timeout != currentValue) {
            serverConfig.setAdapterInterfaceTimeout(timeout);
        }
    }

    private void updatePartnerRegistryConfiguration(final XpPartnerRegistryDto valueObject) {
        // A JAXBException from any config access in this method is rethrown as a RuntimeException,
        // which stops updateConfiguration at this section.
        try {
            //Partner registry download configuration
            final boolean enableRegistryDownload = valueObject.getPartnerRegistryUpdate() != null;
            // Download counts as enabled when the update subsection is present. When it is absent,
            // only this flag is written, and the automatic flags, interval and credentials keep
            // their stored values.
            messengerConfig.setRegistryDownloadEnabled(enableRegistryDownload);
            if (enableRegistryDownload) {
                messengerConfig.setAutomaticAgreementUpdateEnabled(valueObject.getPartnerRegistryUpdate()
                                                                           .isAutomaticAgreementUpdates());
                messengerConfig.setRegistryCleanUpEnabled(valueObject.getPartnerRegistryUpdate()
                                                                  .isAutomaticPartnerCleanup());
                messengerConfig.setRegistryPartnerCreationEnabled(valueObject.getPartnerRegistryUpdate()
                                                                          .isAutomaticPartnerCreation());
                // intValue narrows the DTO number to an int before it is stored.
                messengerConfig.setRegistryDownloadInterval(valueObject.getPartnerRegistryUpdate().getDownloadInterval()
                                                                    .intValue());

                // With no authentication block, the stored registry username and password are both
                // cleared to empty strings.
                if (valueObject.getPartnerRegistryUpdate().getAuthentication() != null) {
                    messengerConfig.setRegistryUsername(valueObject.getPartnerRegistryUpdate().getAuthentication()
                                                                .getUsername());
                    // Unlike the mail and proxy passwords, the placeholder "***" is also stored
                    // when the current registry password is blank, not only when it is null. For
                    // example, a stored "" with an incoming "***" gets "***" written.
                    String password = valueObject.getPartnerRegistryUpdate().getAuthentication().getPassword();
                    // Only replace password if it has changed. The password is omitted on the UI if it hasn't
                    if (!"***".equals(password) || messengerConfig.getRegistryPassword() == null ||
                        messengerConfig.getRegistryPassword().isBlank()) {
                        messengerConfig.setRegistryPassword(password);
                    }
                } else {
                    messengerConfig.setRegistryUsername("");
                    messengerConfig.setRegistryPassword("");
                }
            }
            // The URL counts as unchanged in two cases: the DTO URL is null while
            // isRegistryConfigured is false, or both URLs are present with equal string forms.
            // Example: a null DTO URL while isRegistryConfigured is true counts as changed, so
            // null is written and the URL is cleared.
            final boolean registryUrlUnchanged = (valueObject.getRegistryUrl() == null &&
                                            !messengerConfig.isRegistryConfigured()) ||
                    (valueObject.getRegistryUrl() != null && messengerConfig.getRegistryURL() != null &&
                     valueObject.getRegistryUrl().toString().equals(messengerConfig.getRegistryURL()));
            //Registry url
            if (!registryUrlUnchanged) {
                messengerConfig.setRegistryURL(valueObject.getRegistryUrl() != null ?
                                                       valueObject.getRegistryUrl().toString() :
                                                       null);
            }
            // Defaults for automatically requested partner certificates
            messengerConfig.setCertificateDefaultOrganization(valueObject.getOrganizationName());
            // These certificate defaults are written as given, nulls included, with no comparison
            // to stored values.
            messengerConfig.setCertificateDefaultKeyPairAlgorithm(valueObject.getKeyPairAlgorithm());
            messengerConfig.setCertificateRenewDaysBeforeExpiry(valueObject.getRenewCertificateDaysBeforeExpiry());
            messengerConfig.setEnableAutomaticRenew(valueObject.getEnableAutomaticRenew());
            messengerConfig.setCertificateAutomaticRequest(valueObject.getAutomaticCertificateRequest());
            // Only replace password if it has changed. The password is omitted on the UI if it hasn't
            if (!"***".equals(valueObject.getCertificatePassword())) {
                // The placeholder "***" never replaces the certificate password, whatever is
                // stored. A stored null therefore stays null when the placeholder arrives.
                messengerConfig.setCertificateDefaultPassword(valueObject.getCertificatePassword());
            }
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }
    }

    private void updateTimeServerConfiguration(final XpTimeServerDto timeServerDto) {
        // Enabled flag, interval and server list each go through compare-then-write setters. Each
        // host string becomes an NtpServer through its single-argument constructor, in DTO order.
        setNtpEnabled(timeServerDto.isEnabled());
        setNtpServerSynchronizeIntervalHours(timeServerDto.getSyncInterval());
        final List<String> ntpServers = timeServerDto.getNtpServers();
        final List<NtpServer> newServerList = ntpServers.stream().map(NtpServer::new).collect(Collectors.toList());
        setNtpServers(newServerList);
    }

    private void updateServerConfiguration(final XpServerDto serverDto) {
        // Rebuilds the whole connector list from the DTO and replaces it in the server
        // configuration. Address "*", thread limits, low-resource values and idle times are fixed
        // here, not taken from the DTO.
        final List<XpConnectorDto> connectorDtos = serverDto.getConnectors();
        List<ServerSettings> serverSettings = new ArrayList<>(connectorDtos.size());
        for (XpConnectorDto connector : connectorDtos) {
            ServerSettings settings = new ServerSettings();
            // indexOf returns the first element equal to the connector, so ids are one-based
            // positions, for example "1", "2", "3" for three connectors, as long as no two entries
            // compare equal. Equal entries share the id of the first one.
            settings.setId(String.valueOf(connectorDtos.indexOf(connector) + 1));
            settings.setAddress("*");
            settings.setPort(connector.getPort());
            settings.setMinThreads(3);
            settings.setMaxThreads(30);
            settings.setLowResources(20);
            settings.setLowResourcePersistTimeMs(60000);
            settings.setMaxIdleTimeMs(60000);

            for (XpService service : connector.getServices()) {
                // Each service enum is stored by its constant name.
                settings.addService(service.name());
            }


            // Keystore path and password come from the first SSL connector in the current server
            // config. setConnectors runs only after the loop, so every iteration reads the same
            // pre-update values and HTTPS settings carry over from the previous connector list.
            String sslPassword = getSslKeyPassword();
            String sslKeystore = getSslKeyStore();
            if (XpServerProtocol.HTTPS == connector.getProtocol()) {
                // For HTTPS, one keystore serves as both key store and trust store, and one
                // password fills all three password slots. Client certificates are neither
                // required nor requested.
                settings.setSsl(true);

                settings.setNeedClientCert(false);
                settings.setWantClientCert(false);

                settings.setSslKeystore(sslKeystore);

                settings.setTrustKeystore(sslKeystore);

                settings.setTrustPassword(sslPassword);
                settings.setSslPassword(sslPassword);

                settings.setSslKeyPassword(sslPassword);
            } else {
                // Plain connectors get no keystore or password settings at all.
                settings.setSsl(false);
            }
            serverSettings.add(settings);
        }
        serverConfig.setConnectors(serverSettings);
    }

    private String getSslKeyPassword() {
        // Only connectors with SSL enabled are considered. The first one found supplies the key
        // password, and "changeit" is returned when none exists.
        Optional<ServerSettings> s =
                serverConfig.getConnectors().values().stream().filter(ServerSettings::isSsl).findFirst();
        if (s.isPresent()) {
            return s.get().getSslKeyPassword();
        }
        return "changeit";
    }

    private String getSslKeyStore() {
        // Falls back to a path that begins with the literal text $XP_CONFIG_FOLDER when no SSL
        // connector exists. This method does not expand that placeholder.
        Optional<ServerSettings> s =
                serverConfig.getConnectors().values().stream().filter(ServerSettings::isSsl).findFirst();
        if (s.isPresent()) {
            return s.get().getSslKeystore();
        }
        return "$XP_CONFIG_FOLDER/keystore-ssl";
    }

    private void updateMessageQueueConfiguration(final XpMessageQueueDto valueObject) {
        // Timeout and retry delay are multiplied by 1000L in long arithmetic, so a DTO value of 30
        // becomes 30000 and no int input can overflow. Both scan intervals are passed on unscaled.
        messengerConfig.setInboundQueueDeliveryTimeout(valueObject.getInboundQueueDeliveryTimeout().intValue() * 1000L);
        messengerConfig.setInboundQueueRetryDelay(valueObject.getInboundQueueRetryDelay().intValue() * 1000L);
        messengerConfig.setInboundQueueScanTime(valueObject.getInboundQueueScanInterval().intValue());
        messengerConfig.setOutboundQueueScanTime(valueObject.getOutboundQueueScanInterval().intValue());
    }

    private void updateEmailNotificationConfiguration(final XpEmailNotificationDto emailNotificationDto) {

        // Each cron entry becomes one send setting holding its cron expression and its per-mail
        // notification limit. The whole list replaces the stored one.
        final List<EMailSendSetting> emailSettings = emailNotificationDto.getCronExpressions().stream()
                .map(cron -> new EMailSendSetting(cron.getCronExpression(), cron.getMaxNotificationPerMail())).collect(
                        Collectors.toList());


        messengerConfig.setEMailSendSettings(emailSettings);

        final List<XpSystemEventReceiverDto> systemEventReceiverDtos = emailNotificationDto.getSystemEventReceivers();
        final List<SystemEventReceiver> systemEventReceivers = new ArrayList<>();
        for (XpSystemEventReceiverDto systemEventReceiver : systemEventReceiverDtos) {
            // Event ids are resolved one by one through SystemEvent.getSystemEvent, keeping the
            // DTO order.
            List<SystemEvent> events = systemEventReceiver.getMessageEventIds().stream().map(SystemEvent::getSystemEvent)
                    .collect(Collectors.toList());
            systemEventReceivers.add(new SystemEventReceiver(systemEventReceiver.getEmail(),
                                                             systemEventReceiver.getSubject(),
                                                             events));
        }
        messengerConfig.setSystemEventReceivers(systemEventReceivers);
        //We remove all NotificationReceivers before we load all the new before
        try {
            // Every stored notification receiver is removed by email address before the DTO
            // receivers are written, so receivers missing from the DTO disappear. A JAXBException
            // here is rethrown unchecked.
            messengerConfig.getNotificationReceivers().stream().map(NotificationReceiver::getEmail)
                    .forEach(messengerConfig::removeNotificationReceiver);
        } catch (JAXBException e) {
            throw new RuntimeException(e);
        }

        // Each message event receiver is written with its event ids, HTML attachment flag and
        // subject elements mapped through mapToSubjectElement.
        emailNotificationDto.getMessageEventReceivers().forEach(email -> {
            final List<SubjectElement> subjects = email.getSubjectElements().stream().map(this::mapToSubjectElement)
                    .collect(Collectors.toList());

            NotificationReceiver oldReceiver = messengerConfig.getNotificationReceiverForEmail(email.getEmail());
            if (oldReceiver != null && oldReceiver.getSubjectElements().size() == subjects.size() &&
                    !oldReceiver.getSubjectElements().containsAll(subjects)) {
            }

            messengerConfig.setNotificationCodesForReceiver(email.getEmail(), email.getMessageEventIds(),
                                                            email.isWithHtmlAttachment(), subjects);
        });

    }

    private SubjectElement mapToSubjectElement(final IXpSubjectElement element) {
        // Variable elements are stored by their XML name, while text and XPath elements keep their
        // raw value. Any other implementation throws IllegalArgumentException naming its class. A
        // null element fails every instanceof check and then throws NullPointerException at
        // getClass.
        if (element instanceof XpSubjectElementTextDto) {
            return new SubjectElement(3, ((XpSubjectElementTextDto) element).getValue());
        } else if (element instanceof XpSubjectElementVariableDto) {
            return new SubjectElement(1,
                                      ((XpSubjectElementVariableDto) element).getValue().getXmlName());
        } else if (element instanceof XpSubjectElementXPathDto) {
            return new SubjectElement(2, ((XpSubjectElementXPathDto) element).getValue());
        }
        throw new IllegalArgumentException(element.getClass().getName());
    }

    private void updateMaintenanceConfiguration(final XpMaintenanceDto maintenanceDto) {
        // Each period becomes one MaintenanceService. The list is handed to
        // setMaintenanceServices, which writes only on a size or content difference.
        final List<MaintenanceService> maintenanceServices = new ArrayList<>();
        for (XpMaintenancePeriodDto maintenancePeriodDto : maintenanceDto.getMaintenancePeriod()) {
            // Epoch seconds times 1000 drops sub-second parts, so an instant 10.750 s after the
            // epoch becomes 10000.
            long start = maintenancePeriodDto.getStartDate().toInstant().getEpochSecond() * 1000l;
            long end = maintenancePeriodDto.getEndDate().toInstant().getEpochSecond() * 1000l;
            MaintenanceService maintenanceService =
                    new MaintenanceService(start, end, maintenancePeriodDto.isStopDeliveryToAdapters(),
                                           maintenancePeriodDto.isStopDeliveryToPartners(),
                                           maintenancePeriodDto.isRejectIncomingMessages(),
                                           maintenancePeriodDto.isRejectOutgoingMessages());
            maintenanceServices.add(maintenanceService);
        }

        setMaintenanceServices(maintenanceServices);
    }

    private void updateLoggingConfiguration(final XpLoggingDto valueObject) {
        // Log levels are passed as the DTO values' toString and compared as strings by the
        // setters. The two detail-log settings below are written unconditionally.
        setJDBCLogLevel(valueObject.getJdbcLogLevel().toString());
        setMessengerLogLevel(valueObject.getMessengerLogLevel().toString());
        //detail log
        messengerConfig.setDetailLogOnlyErrors(valueObject.isLogOnlyErrorsInDb());
        //ok event age
        messengerConfig.setOkEventAge(valueObject.getOkEventAge());
    }

    /**
     * Inbound and outbound servers are handled separately. A missing side is reset to empty values
     * and default protocols rather than keeping the old settings.
     */
    private void updateEmailConfiguration(final XpEmailDto valueObject) throws JAXBException {
        //Inbound:
        if (valueObject.getInbound() != null) {
            final XpAuthenticationDto authenticationDto = valueObject.getInbound().getAuthentication();
            if (authenticationDto != null) {
                // Without inbound authentication, removeMailAuthentication drops the stored
                // credentials.
                messengerConfig.setMailServerUser(authenticationDto.getUsername());
                // Only replace password if it has changed. The password is omitted on the UI if it hasn't
                if (!"***".equals(authenticationDto.getPassword()) || messengerConfig.getMailServerPassword() == null) {
                    // The placeholder "***" is accepted as the new mail password only when no mail
                    // password is stored yet.
                    messengerConfig.setMailServerPassword(authenticationDto.getPassword());
                }
            } else {
                messengerConfig.removeMailAuthentication();
            }
            // The host is stored through toString, so a null host inside a present inbound section
            // throws NullPointerException.
            messengerConfig.setMailServerHost(valueObject.getInbound().getHost().toString());
            messengerConfig.setMailPollInterval(valueObject.getInbound().getInterval());
            messengerConfig.setMailServerProtocol(valueObject.getInbound().getProtocol().getXmlName());
            messengerConfig.setMailInboxFolder(valueObject.getInbound().getInboxFolderName());
        } else {
            // With no inbound section: empty user, password and host, poll interval 0, IMAPS
            // protocol and the INBOX folder.
            messengerConfig.setMailServerUser("");
            messengerConfig.setMailServerPassword("");
            messengerConfig.setMailServerHost("");
            messengerConfig.setMailPollInterval(0);
            messengerConfig.setMailServerProtocol(XpEmailInboundProtocol.IMAPS.getXmlName());
            messengerConfig.setMailInboxFolder("INBOX");
        }

        //Outbound:
        if (valueObject.getOutbound() != null) {
            // As with inbound, the host goes through toString and the protocol is stored by its
            // XML name.
            messengerConfig.setSmtpServerHost(valueObject.getOutbound().getHost().toString());
            messengerConfig.setSmtpServerProtocol(valueObject.getOutbound().getProtocol().getXmlName());
            messengerConfig.setSmtpFromAddress(valueObject.getOutbound().getFrom());
            if (valueObject.getOutbound().getAuthentication() != null) {
                messengerConfig.setSmtpUser(valueObject.getOutbound().getAuthentication().getUsername());
                String password = valueObject.getOutbound().getAuthentication().getPassword();
                // Only replace password if it has changed. The password is omitted on the UI if it hasn't
                if (!"***".equals(password) || messengerConfig.getSmtpPassword() == null) {
                    // The same placeholder rule as for the mail password, checked against the
                    // stored SMTP password.
                    messengerConfig.setSmtpPassword(password);
                }
            } else {
                messengerConfig.removeSmtpAuthentication();
            }
        } else {
            // With no outbound section: empty host and sender, SMTPS protocol, and the SMTP
            // credentials removed.
            messengerConfig.setSmtpServerHost("");
            messengerConfig.setSmtpServerProtocol(XpEmailOutboundProtocol.SMTPS.getXmlName());
            messengerConfig.setSmtpFromAddress("");
            messengerConfig.removeSmtpAuthentication();

        }
    }


    private void updateDatabaseConfiguration(final XpDatabaseDto valueObject) {
        // A null cleanup section disables database cleanup.
        setDatabaseCleanup(valueObject.getDatabaseCleanup());
    }

    private void updateCommunicationConfiguration(final XpCommunicationDto communicationDto) throws JAXBException {
        //LDAP
        final XpLdapProxyConfigDto ldapProxyConfigDto = communicationDto.getLdapProxyConfig();
        if (ldapProxyConfigDto != null) {
            // Without an LDAP proxy section, removeLdapProxyConfig drops the stored proxy
            // settings.
            messengerConfig.setLdapProxyHost(ldapProxyConfigDto.getHost());
            messengerConfig.setLdapProxyPort(ldapProxyConfigDto.getPort());
        } else {
            messengerConfig.removeLdapProxyConfig();
        }
        // The pool is reset on every call, whether or not the LDAP proxy changed.
        ldapConnectionPool.resetConnections();


        //FTP
        final XpFtpProxyConfigDto ftpProxyConfigDto = communicationDto.getFtpProxyConfig();
        if (ftpProxyConfigDto != null) {
            messengerConfig.setFtpProxyHost(ftpProxyConfigDto.getHost());
            messengerConfig.setFtpProxyPort(ftpProxyConfigDto.getPort());
            // Without FTP authentication, only the credentials are removed and host and port stay
            // as written above.
            XpAuthenticationDto authenticationDto = ftpProxyConfigDto.getAuthentication();
            if (authenticationDto != null) {
                // Only replace password if it has changed. The password is omitted on the UI if it hasn't
                if (!"***".equals(authenticationDto.getPassword()) || messengerConfig.getFtpProxyPassword() == null) {
                    // The placeholder "***" replaces the FTP proxy password only when none is
                    // stored yet.
                    messengerConfig.setFtpProxyPassword(authenticationDto.getPassword());
                }
                messengerConfig.setFtpProxyUser(authenticationDto.getUsername());
            } else {
                messengerConfig.removeFtpProxyAuthentication();
            }
        } else {
            // Without an FTP section, the whole FTP proxy configuration is removed.
            messengerConfig.removeFtpProxyConfig();
        }

        //HTTP
        final XpHttpProxyConfigDto httpProxyConfigDto = communicationDto.getHttpProxyConfig();
        if (httpProxyConfigDto != null) {
            messengerConfig.setProxyHost(httpProxyConfigDto.getHost());
            messengerConfig.setProxyDomain(httpProxyConfigDto.getNtDomain());
            messengerConfig.setProxyPort(httpProxyConfigDto.getPort());
            XpAuthenticationDto authenticationDto = httpProxyConfigDto.getAuthentication();
            if (authenticationDto != null) {
                messengerConfig.setProxyUser(authenticationDto.getUsername());
                // Only replace password if it has changed. The password is omitted on the UI if it hasn't
                if (!"***".equals(authenticationDto.getPassword()) || messengerConfig.getProxyPassword() == null) {
                    // The placeholder "***" replaces the HTTP proxy password only when none is
                    // stored yet.
                    messengerConfig.setProxyPassword(authenticationDto.getPassword());
                }
            } else {
                messengerConfig.removeHttpProxyAuthentication();
            }
            // The bypass list is written whenever an HTTP proxy section exists, with or without
            // authentication.
            messengerConfig.setProxyBypassList(httpProxyConfigDto.getBypassProxyFor());
        } else {
            // Without an HTTP proxy section, only host and port are cleared to "" and 0. Domain,
            // credentials and bypass list are not touched here.
            messengerConfig.setProxyHost("");
            messengerConfig.setProxyPort(0);
        }

        messengerConfig.setMessageIdDomain(communicationDto.getMessageIdDomain());

        messengerConfig.setDefaultAdapterId(communicationDto.getDefaultAdapter());

        // The retransmission and ping-all subsections are dereferenced without null checks, so a
        // missing one throws NullPointerException.
        messengerConfig.setDefaultRetransmissionRetryInterval(communicationDto.getRetransmission().getRetryInterval());
        messengerConfig.setDefaultRetransmissionRetries(communicationDto.getRetransmission().getNumberOfRetries());

        messengerConfig.setSSLCertificateCheck(communicationDto.isCheckSslServerCert());
        messengerConfig.setRequeueFailedMessages(communicationDto.isRequeueFailedMessages());
        messengerConfig.setPartnerCertificateRevocationCheck(communicationDto.isPartnerCertificateRevocationCheck());
        messengerConfig.setPartnerCertificateExpiredRetentionDays(communicationDto.getPartnerCertificateExpiredRetentionDays());
        messengerConfig.setTls12Enabled(communicationDto.isTls12Enabled());
        messengerConfig.setTls13Enabled(communicationDto.isTls13Enabled());
        messengerConfig.setHttp20Enabled(communicationDto.isHttp20Enabled());

        // Loopback and the two ping-all values go through compare-then-write setters. The flags
        // above are written unconditionally.
        setLoopbackEnabled(communicationDto.isAllowLoopback());

        setPingAllEnabled(communicationDto.getPingAll().isPingAll());
        setPingAllInterval(communicationDto.getPingAll().getPingAllInterval());

    }


    private void updateArchiveConfiguration(final XpArchiveDto archiveDto) {
        // A null folder leaves the stored folder unchanged (see setArchiveFolder).
        setArchiveFolder(archiveDto.getArchiveFolder());
        setArchiveFailedFolder(archiveDto.getArchiveFailedFolder());

        //message parts
        setArchivePayload(archiveDto.getMessageParts().contains(XpMessagePart.PAYLOAD));
        // Each part flag is true when the DTO's part collection contains that enum value. An empty
        // collection turns all six off.
        setArchiveSignature(archiveDto.getMessageParts().contains(XpMessagePart.SIGNATURE));
        setArchiveAttachments(archiveDto.getMessageParts().contains(XpMessagePart.ATTACHMENT));
        setArchiveCertificate(archiveDto.getMessageParts().contains(XpMessagePart.CERTIFICATE));
        setArchiveBackendEnvelope(archiveDto.getMessageParts().contains(XpMessagePart.BACKEND_ENVELOPE));
        setArchivePackagingEnvelope(archiveDto.getMessageParts().contains(XpMessagePart.PACKAGING_ENVELOPE));

        setArchiverType(archiveDto.getArchiverType());

        setArchiverAdapterId(archiveDto.getAdapterId());

        setArchiveCompression(archiveDto.isUseZipCompression());
        // A null cleanup section disables archive cleanup and resets time, runtime and age.
        setArchiveCleanup(archiveDto.getArchiveCleanup());
    }

    public void setArchiverType(final XpArchiverType archiverType) {
        // Objects.equals treats null as an ordinary value, so a null archiver type replaces a
        // stored one.
        XpArchiverType currentValue = unchecked(messengerConfig::getArchiverType).get();
        if (!Objects.equals(archiverType, currentValue)) {
            messengerConfig.setArchiverType(archiverType);
        }
    }

    public void setArchiverAdapterId(String adapterId) {
        // As with the archiver type, a null adapter id is written when a non-null one is stored.
        String currentValue = unchecked(messengerConfig::getArchiveAdapterId).get();
        if (!Objects.equals(adapterId, currentValue)) {
            messengerConfig.setArchiveAdapterId(adapterId);
        }
    }

    public void setArchiveFolder(String archiveFolder) {
        String currentValue = unchecked(messengerConfig::getArchiveFolder).get();
        // A null folder is ignored, unlike the archiver type and adapter id, where null is
        // written.
        if (archiveFolder != null && !archiveFolder.equals(currentValue)) {
            messengerConfig.setArchiveFolder(archiveFolder);
        }
    }

    public void setArchiveFailedFolder(String archiveFailedFolder) {
        String currentValue = unchecked(messengerConfig::getArchiveFailedFolder).get();
        // The same null rule as setArchiveFolder: null leaves the stored failed folder in place.
        if (archiveFailedFolder != null && !archiveFailedFolder.equals(currentValue)) {
            messengerConfig.setArchiveFailedFolder(archiveFailedFolder);
        }
    }

    public void setArchiveBackendEnvelope(boolean archiveBackendEnvelope) {
        boolean currentValue = unchecked(messengerConfig::isArchiveBackendEnvelope).get();
        if (archiveBackendEnvelope != currentValue) {
            messengerConfig.setArchiveBackendEnvelope(archiveBackendEnvelope);
        }
    }

    public void setArchiveCompression(boolean archiveCompression) {
        boolean currentValue = unchecked(messengerConfig::isArchiveCompression).get();
        if (archiveCompression != currentValue) {
            messengerConfig.setArchiveCompression(archiveCompression);
        }
    }

    public void setArchiveCertificate(boolean archiveCertificate) {
        boolean currentValue = unchecked(messengerConfig::isArchiveCertificate).get();
        if (archiveCertificate != currentValue) {
            messengerConfig.setArchiveCertificate(archiveCertificate);
        }
    }

    public void setArchivePackagingEnvelope(boolean archivePackagingEnvelope) {
        // The packaging envelope flag maps onto the EbXml getter and setter of the stored config.
        boolean currentValue = unchecked(messengerConfig::isArchiveEbXml).get();
        if (archivePackagingEnvelope != currentValue) {
            messengerConfig.setArchiveEbXml(archivePackagingEnvelope);
        }
    }

    public void setArchivePayload(boolean archivePayload) {
        boolean currentValue = unchecked(messengerConfig::isArchivePayload).get();
        if (archivePayload != currentValue) {
            messengerConfig.setArchivePayload(archivePayload);
        }
    }

    public void setArchiveSignature(boolean archiveSignature) {
        boolean currentValue = unchecked(messengerConfig::isArchiveSignature).get();
        if (archiveSignature != currentValue) {
            messengerConfig.setArchiveSignature(archiveSignature);
        }
    }

    public void setArchiveAttachments(boolean archiveAttachments) {
        boolean currentValue = unchecked(messengerConfig::isArchiveAttachments).get();
        if (archiveAttachments != currentValue) {
            messengerConfig.setArchiveAttachments(archiveAttachments);
        }
    }

    /**
     * @param cleanupDto If null then we will disable the feature
     */
    void setArchiveCleanup(XpCleanupDto cleanupDto) {
        // Cleanup is on when a DTO is given. The flag is also written when equal, as long as
        // isArchiveCleanupConfigured reports false, so an explicit value gets stored.
        boolean deleteArchive = cleanupDto != null;
        boolean currentValue = unchecked(messengerConfig::isDeleteArchive).get();
        boolean archiveCleanupConfigured = unchecked(messengerConfig::isArchiveCleanupConfigured).get();
        if (deleteArchive != currentValue || !archiveCleanupConfigured) {
            messengerConfig.setDeleteArchive(deleteArchive);
        }

        // The time is an "HH:mm:ss" string or null. Objects.equals lets a null time clear a stored
        // one.
        String archiveCleanUpTime = getCleanupTime(cleanupDto);
        String currentCleanUpTime = unchecked(messengerConfig::getArchiveCleanupTimeAsString).get();
        if (!Objects.equals(archiveCleanUpTime, currentCleanUpTime)) {
            messengerConfig.setArchiveCleanUpTime(archiveCleanUpTime);
        }

        // A missing DTO or runtime yields 0.
        int archiveCleanUpMaxRuntime =
                cleanupDto != null && cleanupDto.getCleanupMaxRuntime() != null ? cleanupDto.getCleanupMaxRuntime()
                        .intValue() : 0;
        int currentCleanUpMaxRuntime = unchecked(messengerConfig::getArchiveCleanupMaxRuntime).get();
        if (archiveCleanUpMaxRuntime != currentCleanUpMaxRuntime) {
            messengerConfig.setArchiveCleanupMaxRuntime(archiveCleanUpMaxRuntime);
        }

        // Max age also defaults to 0. Example: with cleanupDto null, the flag becomes false, the
        // time null, the runtime 0 and the age 0, each written only where it differs.
        int archiveMaxAge = cleanupDto != null && cleanupDto.getMaxAge() != null ? cleanupDto.getMaxAge().intValue() : 0;
        int currentMaxAge = unchecked(messengerConfig::getArchiveMaxAge).get();
        if (archiveMaxAge != currentMaxAge) {
            messengerConfig.setArchiveMaxAge(archiveMaxAge);
        }
    }


    /**
     * @param cleanupDto If null then we will disable the feature
     */
    void setDatabaseCleanup(XpCleanupDto cleanupDto) {
        // Mirrors setArchiveCleanup for the database settings. A null DTO disables cleanup, the
        // flag is forced out while not yet configured, and runtime and age default to 0.
        boolean deleteDB = cleanupDto != null;
        boolean currentValue = unchecked(messengerConfig::isDeleteDatabase).get();
        boolean isDeleteDConfigured = unchecked(messengerConfig::isDeleteDatabaseConfigured).get();
        if (deleteDB != currentValue || !isDeleteDConfigured) {
            messengerConfig.setDeleteDatabase(deleteDB);
        }

        // The same "HH:mm:ss" string or null as for the archive, compared with Objects.equals.
        String dbCleanUpTime = getCleanupTime(cleanupDto);
        String currentCleanUpTime = unchecked(messengerConfig::getDatabaseCleanupTimeAsString).get();
        if (!Objects.equals(dbCleanUpTime, currentCleanUpTime)) {
            messengerConfig.setDatabaseCleanUpTime(dbCleanUpTime);
        }

        int dbCleanUpMaxRuntime =
                cleanupDto != null && cleanupDto.getCleanupMaxRuntime() != null ? cleanupDto.getCleanupMaxRuntime()
                        .intValue() : 0;
        int currentCleanUpMaxRuntime = unchecked(messengerConfig::getDatabaseCleanupMaxRuntime).get();
        if (dbCleanUpMaxRuntime != currentCleanUpMaxRuntime) {
            messengerConfig.setDatabaseCleanupMaxRuntime(dbCleanUpMaxRuntime);
        }

        int dbMaxAge = cleanupDto != null && cleanupDto.getMaxAge() != null ? cleanupDto.getMaxAge().intValue() : 0;
        int currentMaxAge = unchecked(messengerConfig::getDatabaseMaxAge).get();
        if (dbMaxAge != currentMaxAge) {
            messengerConfig.setDatabaseMaxAge(dbMaxAge);
        }
    }

    private String getCleanupTime(XpCleanupDto cleanupDto) {
        // For example, a cleanup time of 2:05 becomes "02:05:00". Null is returned when the DTO or
        // its time is null.
        return cleanupDto != null && cleanupDto.getCleanupTime() != null ?
                cleanupDto.getCleanupTime().format(DateTimeFormatter.ofPattern("HH:mm:ss")) : null;
    }

    public void setNtpServerSynchronizeIntervalHours(int intervalHours) {
        // Written only on a differing interval value.
        int currentValue = unchecked(messengerConfig::getNtpServerSynchronizeIntervalHours).get();
        if (intervalHours != currentValue) {
            messengerConfig.setNtpServerSynchronizeIntervalHours(intervalHours);
        }
    }

    public void setNtpServers(List<NtpServer> ntpServerList) {
        List<NtpServer> currentValue = unchecked(messengerConfig::getNtpServers).get();
        // Size plus containsAll ignores order, so stored [a, b] against new [b, a] gives sizes 2
        // and 2 and containsAll true, and nothing is written. The result depends on NtpServer
        // equality.
        if (currentValue.size() != ntpServerList.size() || !currentValue.containsAll(ntpServerList)) {
            messengerConfig.setNtpServers(ntpServerList);
        }
    }

    public void setNtpEnabled(boolean enabled) {
        // Written only when the flag differs from the stored one.
        boolean currentValue = unchecked(messengerConfig::isNtpEnabled).get();
        if (enabled != currentValue) {
            messengerConfig.setNtpEnabled(enabled);
        }
    }

    public void setMessengerLogLevel(String logLevel) {
        String currentValue = unchecked(serverConfig::getMessengerLogLevel).get();
        // String comparison on the new level, so a null level would throw before any write.
        if (!logLevel.equals(currentValue)) {
            serverConfig.setMessengerLogLevel(logLevel);
        }
    }

    public void setJDBCLogLevel(String logLevel) {
        String currentValue = unchecked(serverConfig::getJDBCLogLevel).get();
        if (!logLevel.equals(currentValue)) {
            serverConfig.setJDBCLogLevel(logLevel);
        }
    }

    public void setMaintenanceServices(List<MaintenanceService> maintenanceServices) {
        List<MaintenanceService> currentValue = unchecked(messengerConfig::getMaintenanceServices).get();
        // The same size and containsAll check as setNtpServers, relying on MaintenanceService
        // equality.
        if (maintenanceServices.size() != currentValue.size() || !currentValue.containsAll(maintenanceServices)) {
            messengerConfig.setMaintenanceServices(maintenanceServices);
        }
    }

    public void setPingAllInterval(int pingAllInterval) {
        // Written only on a differing interval.
        int currentValue = unchecked(messengerConfig::getPingAllInterval).get();
        if (pingAllInterval != currentValue) {
            messengerConfig.setPingAllInterval(pingAllInterval);
        }
    }

    public void setPingAllEnabled(boolean enabled) {
        boolean currentValue = unchecked(messengerConfig::isPingAllEnabled).get();
        if (enabled != currentValue) {
            messengerConfig.setPingAllEnabled(enabled);
        }
    }

    public void setLoopbackEnabled(boolean enabled) {
        boolean currentValue = unchecked(messengerConfig::isLoopback).get();
        if (enabled != currentValue) {
            messengerConfig.setLoopback(enabled);
        }
    }

    public synchronized void save() throws JAXBException {
        // Uses "SYSTEM" as the user name. This overload is synchronized on the instance, the same
        // lock as triggerOnConfigChangeActions.
        save("SYSTEM");
    }

    public void save(final String username) throws JAXBException {
        // The messenger config is updated under the given user name, then the server config is
        // saved. If the first step throws JAXBException, the server save and timestamp check are
        // skipped.
        messengerConfig.update(username);
        serverConfig.save();
        // The timestamp check comes after both stores are written, so a notification it produces
        // finds the new values when they are reloaded.
        messengerConfigChangeWatcher.checkConfigTimestampChanged();
    }

    /**
     * Synchronized so notifications run one at a time and each hash field is read and set without
     * interleaving.
     */
    synchronized void triggerOnConfigChangeActions() {
        LOG.debug("Triggering onConfigChangeActions");
        try {
            // Reloading comes first so later getters see the stored values. A failure is only
            // logged, and the run goes on with what is already in memory.
            messengerConfig.loadConfigToMemory();
        } catch (JAXBException e) {
            LOG.error("Failed to load messenger config", e);
        }

        try {
            // The new hash is stored before updateNow runs, and only the hostname and port of each
            // server count.
            int ntpServerHash = getNtpServerListHashCode(messengerConfig.getNtpServers());
            if (ntpServerListHashCode.get() != ntpServerHash) {
                ntpServerListHashCode.set(ntpServerHash);
                LOG.debug("NtpServerConfig changed => start updateNow on ReferenceDateTask");
                referenceDateTask.updateNow();
            }

        } catch (JAXBException e) {
            LOG.error("Error while updating ntp server list", e);
        }

        // Log configuration and log channels are refreshed on every notification, changed or not.
        loggingSystem.updateLogConfig();

        messengerLog.reinitLogChannels();

        // Period times and all four delivery flags feed this hash, so any of them changing
        // restarts the maintenance manager.
        int maintenanceHash = getMaintenanceServiceListHashCode(messengerConfig.getMaintenanceServices());
        if (maintenanceServiceListHashCode.get() != maintenanceHash) {
            maintenanceServiceListHashCode.set(maintenanceHash);
            LOG.debug("MaintenanceModeConfig changed => restart MaintenanceManager");
            maintenanceManager.restart();
        }

        int listenersHash = getListenerListHashCode(messengerConfig.getXpListeners());
        if (lastListenerListHashCode.get() != listenersHash) {
            lastListenerListHashCode.set(listenersHash);
            LOG.debug("ListenerConfig changed => reconnect listener(s)");
            try {
                // Each future is awaited for up to 5000 ms in turn, so three futures can hold this
                // synchronized method for up to 15 s. A timeout or failure is logged per future
                // and the loop continues.
                List<Future<Boolean>> reconnect = listenerConnector.reconnect();
                for (Future<Boolean> future : reconnect) {
                    try {
                        future.get(5000L, TimeUnit.MILLISECONDS);
                    } catch (Exception e) {
                        LOG.warn("Error while waiting for listener connection establishment: {}", e.toString());
                    }
                }
            } catch (JAXBException e) {
                LOG.error("Can't reconnect to listener(s): {}", e.toString());
            }
        }

        // Published at the end of every notification, whether or not any hash changed.
        applicationEventPublisher.publishEvent(new ReloadConfiguration(this, true));

    }

    private int getListenerListHashCode(final List<Messenger.XpListener> listeners) {
        // Combines per-listener Objects.hash values the way List.hashCode does: start at 1, then
        // 31 times the running value plus the element hash. An empty list gives 1, one listener
        // with hash h gives 31 + h, and two give 961 + 31·h1 + h2, so order matters. Overflow
        // wraps silently.
        int hashCode = 1;
        for (Messenger.XpListener listener : listeners) {
            int listenerHash =
                    Objects.hash(listener.getHost(), listener.getPort(), listener.isEnabled(), listener.isSsl(),
                                 listener.getDataConnectionCount());
            hashCode = 31 * hashCode + listenerHash;
        }
        return hashCode;
    }


    private int getNtpServerListHashCode(final List<NtpServer> ntpServers) {
        // The same combination, but only hostname and port count, so other NtpServer fields do not
        // trigger updateNow.
        int hashCode = 1;
        for (NtpServer ntpServer : ntpServers) {
            int listenerHash = Objects.hash(ntpServer.getHostname(), ntpServer.getPort());
            hashCode = 31 * hashCode + listenerHash;
        }
        return hashCode;
    }

    private int getMaintenanceServiceListHashCode(final List<MaintenanceService> maintenanceServices) {
        // The same combination over start, end and all four maintenance flags of each period, in
        // list order.
        int hashCode = 1;
        for (MaintenanceService maintenanceService : maintenanceServices) {
            int listenerHash =
                    Objects.hash(maintenanceService.getStartTime(), maintenanceService.getEndTime(),
                                 maintenanceService.isTurnOffToAdapters(), maintenanceService.isTurnOffToPartners(),
                                 maintenanceService.isRejectInboundMSGs(), maintenanceService.isRejectOutboundMSGs());
            hashCode = 31 * hashCode + listenerHash;
        }
        return hashCode;
    }
}
