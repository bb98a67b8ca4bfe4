/*
 * Builds one XpMessengerConfigurationDto as a snapshot of the messenger's settings. Most values
 * come from MessengerConfig, some from the server configuration bean and the database
 * configuration, and one from the maintenance manager. getConfigurationDto calls one builder per
 * section in turn. Each builder creates fresh DTOs, copies flags and values, and turns stored
 * forms such as integer type codes, epoch milliseconds, XML calendar times and string names into
 * typed values. Optional sections are left null or empty when their switching setting is off or
 * their host is blank. The builders only read the final fields, so the public ones can be called
 * singly and in any order.
 */
package de.seldadex.xmlpipe.config;

import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.config.model.common.authentication.XpAuthenticationDto;
import de.seldadex.xmlpipe.config.model.messenger.XpMessengerConfigurationDto;
import de.seldadex.xmlpipe.config.model.messenger.adapterapi.XpAdapterApiDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiveDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpCleanupDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpMessagePart;
import de.seldadex.xmlpipe.config.model.messenger.authtoken.XpAuthenticationTokenDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpCommunicationDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpFtpProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpHttpProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpLdapProxyConfigDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpPingAllDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpRetransmissionDto;
import de.seldadex.xmlpipe.config.model.messenger.database.XpDatabaseDto;
import de.seldadex.xmlpipe.config.model.messenger.display.XpDisplayDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailInboundDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailInboundProtocol;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailOutboundDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailOutboundProtocol;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.XpCronExpressionDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.XpEmailNotificationDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.IXpSubjectElement;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpMessageEventReceiverDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementTextDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementVariableDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpSubjectElementXPathDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.message.XpVariable;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.system.XpSystemEventReceiverDto;
import de.seldadex.xmlpipe.config.model.messenger.listener.XpListenerConnectionDto;
import de.seldadex.xmlpipe.config.model.messenger.logging.XpLogLevel;
import de.seldadex.xmlpipe.config.model.messenger.logging.XpLoggingDto;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenanceDto;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenancePeriodDto;
import de.seldadex.xmlpipe.config.model.messenger.messagequeue.XpMessageQueueDto;
import de.seldadex.xmlpipe.config.model.messenger.partnerregistry.XpPartnerRegistryDto;
import de.seldadex.xmlpipe.config.model.messenger.partnerregistry.XpPartnerRegistryUpdateDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpConnectorDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpServerDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpServerProtocol;
import de.seldadex.xmlpipe.config.model.messenger.server.XpService;
import de.seldadex.xmlpipe.config.model.messenger.timeserver.XpTimeServerDto;
import de.seldadex.xmlpipe.messenger.MaintenanceManager;

import jakarta.xml.bind.JAXBException;

import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.time.Instant;
import java.time.LocalTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.xml.datatype.XMLGregorianCalendar;

/**
 * This abstraction loads the configuration from the messenger and server configuration.
 */
public class MessengerConfigLoader {

    /**
     * Source of nearly every section: archive, time server, tokens, display text, partner
     * registry, queues, maintenance periods, notifications, e-mail, cleanup and communication
     * settings.
     */
    private final MessengerConfig messengerConfig;
    /**
     * Supplies the adapter interface settings, the server connectors and both log level names.
     */
    private final IServerConfigBean serverConfig;
    /**
     * Only asked whether the configuration is in error, which switches the display section to a
     * fixed maintenance label.
     */
    private final MaintenanceManager maintenanceManager;
    /**
     * Supplies only the database user name and password; the database cleanup settings come from
     * messengerConfig.
     */
    private final DatabaseConfig databaseConfig;

    /**
     * The collaborators are stored as given without null checks; each getter reads them
     * anew, so every call reflects the current configuration.
     */
    public MessengerConfigLoader(MessengerConfig messengerConfig, IServerConfigBean serverConfig, MaintenanceManager maintenanceManager,
                                 DatabaseConfig databaseConfig) {
        this.messengerConfig = messengerConfig;
        this.serverConfig = serverConfig;
        this.maintenanceManager = maintenanceManager;
        this.databaseConfig = databaseConfig;
    }

    /**
     * Sections are built in the order of the setter chain below, from archive to display. The
     * first builder that throws aborts the whole call, so no partial configuration is returned.
     * URISyntaxException comes from the e-mail hosts, and MalformedURLException comes from the
     * registry URL.
     */
    public XpMessengerConfigurationDto getConfigurationDto() throws URISyntaxException, JAXBException, MalformedURLException {
        return new XpMessengerConfigurationDto()
                .setArchive(getXpArchiveDto())
                .setCommunication(getXpCommunicationDto())
                .setDatabase(getXpDatabaseDto())
                .setEmail(getXpEmailDto())
                .setEmailNotification(getXpEmailNotificationDto())
                .setLogging(getXpLoggingDto())
                .setMaintenance(getXpMaintenanceDto())
                .setMessageQueue(getXpMessageQueueDto())
                .setPartnerRegistry(getXpPartnerRegistryDto())
                .setServer(getXpServerDto())
                .setTimeServer(getXpTimeServerDto())
                .setListenerConnection(getListenerConnections())
                .setAdapterApi(getAdapterApiDto())
                .setAuthenticationToken(getXpAuthenticationTokenDto())
                .setDisplay(getDisplayDto());
    }

    private List<XpListenerConnectionDto> getListenerConnections() {

        // Produces one DTO per configured listener, in the listener list's order. Stream.toList
        // returns an unmodifiable list, so callers cannot add to it. An empty listener list yields
        // an empty list, not null.
        return messengerConfig.getXpListeners().stream().map(e -> {
            XpListenerConnectionDto dto = new XpListenerConnectionDto();
            dto.setEnabled(e.isEnabled());
            dto.setHost(e.getHost());
            dto.setPort(e.getPort());
            dto.setUseSsl(e.isSsl());
            dto.setNumberOfDataConnections(e.getDataConnectionCount());
            return dto;
        }).toList();

    }

    /**
     * Copies the four adapter interface values straight from the server bean, with no checks or
     * defaults.
     */
    private XpAdapterApiDto getAdapterApiDto() {
        return new XpAdapterApiDto()
                .setAdapterApiEnabled(serverConfig.isAdapterInterfaceEnabled())
                .setAdapterApiAddress(serverConfig.getAdapterInterfaceAddress())
                .setAdapterApiPort(serverConfig.getAdapterInterfacePort())
                .setAdapterApiTimeout(serverConfig.getAdapterInterfaceTimeout());
    }

    public XpArchiveDto getXpArchiveDto() throws JAXBException {

        // Cleanup is present only when archive deletion is switched on. Otherwise the DTO carries
        // null, and the max age, cleanup time and runtime settings are ignored even if they are
        // set.
        XpCleanupDto archiveCleanup = messengerConfig.isDeleteArchive()
                ? new XpCleanupDto()
                .setMaxAge(Integer.valueOf(messengerConfig.getArchiveMaxAge()))
                .setCleanupTime(convert(messengerConfig.getArchiveCleanupTime()))
                .setCleanupMaxRuntime(Integer.valueOf(messengerConfig.getArchiveCleanupMaxRuntime()))
                : null;

        // Each archive flag adds one message part on its own, so any combination, including none,
        // is possible. With all flags off, the set stays empty rather than null.
        EnumSet<XpMessagePart> archiveParts = EnumSet.noneOf(XpMessagePart.class);

        if (messengerConfig.isArchivePayload()) {
            archiveParts.add(XpMessagePart.PAYLOAD);
        }
        if (messengerConfig.isArchiveAttachments()) {
            archiveParts.add(XpMessagePart.ATTACHMENT);
        }
        if (messengerConfig.isArchiveSignature()) {
            archiveParts.add(XpMessagePart.SIGNATURE);
        }
        // The ebXML archive flag maps to the generic packaging envelope part.
        if (messengerConfig.isArchiveEbXml()) {
            archiveParts.add(XpMessagePart.PACKAGING_ENVELOPE);
        }
        if (messengerConfig.isArchiveBackendEnvelope()) {
            archiveParts.add(XpMessagePart.BACKEND_ENVELOPE);
        }
        if (messengerConfig.isArchiveCertificate()) {
            archiveParts.add(XpMessagePart.CERTIFICATE);
        }

        return new XpArchiveDto()
                .setArchiveFolder(messengerConfig.getArchiveFolder())
                .setArchiveFailedFolder(messengerConfig.getArchiveFailedFolder())
                .setUseZipCompression(messengerConfig.isArchiveCompression())
                .setMessageParts(archiveParts)
                .setArchiveCleanup(archiveCleanup)
                .setArchiverType(messengerConfig.getArchiverType())
                .setAdapterId(messengerConfig.getArchiveAdapterId());
    }


    public XpTimeServerDto getXpTimeServerDto() throws JAXBException {

        // Each configured server becomes "host" or "host:port" text through ntpServerToString, in
        // the configured order.
        List<String> ntpServerList = messengerConfig.getNtpServers()
                .stream()
                .map(this::ntpServerToString)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

        return new XpTimeServerDto()
                .setEnabled(messengerConfig.isNtpEnabled())
                .setSyncInterval(messengerConfig.getNtpServerSynchronizeIntervalHours())
                .setNtpServers(ntpServerList);
    }

    /**
     * All three token settings are copied unchanged; no defaults are applied here.
     */
    public XpAuthenticationTokenDto getXpAuthenticationTokenDto() {
        return new XpAuthenticationTokenDto()
                .setExpiration(messengerConfig.getJwtExpiration())
                .setRandomSecretAtRestart(messengerConfig.isRandomSecret())
                .setIgnoreIpAddress(messengerConfig.isJwtIgnoreIpAddress());
    }

    public XpDisplayDto getDisplayDto() {

        XpDisplayDto dto = new XpDisplayDto();

        // While the configuration is in error, the display shows a fixed maintenance label with
        // colour adjustment 150 instead of the configured name and colour. The environment is
        // copied in both cases.
        if (maintenanceManager.isConfigError()) {
            dto.setMessengerName("MAINTENANCE MODE (ConfigError)")
                    .setColorAdjustment(150)
                    .setEnvironment(messengerConfig.getEnvironment());
        } else {
            dto.setMessengerName(messengerConfig.getMessengerName())
                    .setColorAdjustment(messengerConfig.getColorAdjustment())
                    .setEnvironment(messengerConfig.getEnvironment());
        }

        return dto;

    }

    private String ntpServerToString(final NtpServer ntpServer) {
        StringBuilder stringBuilder = new StringBuilder(ntpServer.getHostname());
        // The port is appended only when it is positive and not 123, the standard NTP port. A host
        // with port 0 or 123 yields just the host name, and port 1230 yields "host:1230".
        if (ntpServer.getPort() > 0 && ntpServer.getPort() != 123) {
            stringBuilder.append(":");
            stringBuilder.append(ntpServer.getPort());
        }
        return stringBuilder.toString();
    }

    public XpServerDto getXpServerDto() {

        // Builds one connector per map value. The map keys are not used, and the order follows the
        // map's value iteration.
        List<XpConnectorDto> connectors = serverConfig.getConnectors().values()
                .stream()
                .map(serverSettings -> {

                    XpConnectorDto connectorDto = new XpConnectorDto()
                            .setPort(serverSettings.getPort());

                    // The SSL flag alone selects HTTPS or HTTP; the port is copied unchanged.
                    if (serverSettings.isSsl()) {
                        connectorDto.setProtocol(XpServerProtocol.HTTPS);
                    } else {
                        connectorDto.setProtocol(XpServerProtocol.HTTP);
                    }

                    // Each service name must equal an XpService constant exactly, since
                    // Enum.valueOf throws IllegalArgumentException otherwise. Duplicate names
                    // collapse into one entry in the EnumSet.
                    connectorDto.setServices(serverSettings.getServices().stream()
                            .map(XpService::valueOf)
                            .collect(Collectors.toCollection(() -> EnumSet.noneOf(XpService.class))));

                    return connectorDto;
                })
                .collect(Collectors.toList());

        return new XpServerDto().setConnectors(connectors);
    }

    public XpPartnerRegistryDto getXpPartnerRegistryDto() throws MalformedURLException, JAXBException {
        // Certificate defaults are applied after the registry part, so they appear even on the
        // empty DTO returned when no registry is configured.
        return addCertificateSettings(getXpPartnerRegistryDtoWithoutCertificateSettings());
    }

    /**
     * The defaults for automatically requested partner certificates, whether or not a registry is
     * configured.
     */
    private XpPartnerRegistryDto addCertificateSettings(final XpPartnerRegistryDto partnerRegistryDto) throws JAXBException {
        return partnerRegistryDto
                .setOrganizationName(messengerConfig.getCertificateDefaultOrganization())
                .setKeyPairAlgorithm(messengerConfig.getCertificateDefaultKeyPairAlgorithm())
                .setRenewCertificateDaysBeforeExpiry(messengerConfig.getCertificateRenewDaysBeforeExpiry())
                .setEnableAutomaticRenew(messengerConfig.getEnableAutomaticRenew())
                .setCertificatePassword(messengerConfig.getCertificateDefaultPassword())
                .setAutomaticCertificateRequest(messengerConfig.getCertificateAutomaticRequest());
    }

    private XpPartnerRegistryDto getXpPartnerRegistryDtoWithoutCertificateSettings() throws MalformedURLException, JAXBException {

        // Without a configured registry, an empty DTO is returned with no URL, credentials or
        // update settings.
        if (messengerConfig.isRegistryConfigured()) {

            XpAuthenticationDto authenticationDto = new XpAuthenticationDto()
                    .setUsername(messengerConfig.getRegistryUsername())
                    .setPassword(messengerConfig.getRegistryPassword());

            XpPartnerRegistryUpdateDto partnerRegistryUpdateDto = null;
            // The update block, and with it the registry credentials, is attached only when
            // downloads are enabled. Otherwise only the URL is set and the update stays null.
            if (messengerConfig.isRegistryDownloadEnabled()) {
                partnerRegistryUpdateDto = new XpPartnerRegistryUpdateDto()
                        .setAuthentication(authenticationDto)
                        .setAutomaticPartnerCleanup(messengerConfig.isRegistryCleanUpEnabled())
                        .setAutomaticPartnerCreation(messengerConfig.isRegistryPartnerCreationEnabled())
                        .setAutomaticAgreementUpdates(messengerConfig.isAutomaticAgreementUpdateEnabled())
                        .setDownloadInterval(messengerConfig.getRegistryDownloadInterval());
            }

            // new URL throws MalformedURLException for an unparsable registry URL, which aborts
            // the whole partner registry section.
            return new XpPartnerRegistryDto()
                    .setRegistryUrl(new URL(messengerConfig.getRegistryURL()))
                    .setPartnerRegistryUpdate(partnerRegistryUpdateDto);
        }

        return new XpPartnerRegistryDto();

    }

    public XpMessageQueueDto getXpMessageQueueDto() {

        // Both inbound timeouts are first cast to int and then integer-divided by 1000, so a
        // stored 2500 becomes 2. The two scan times are only cast and passed through unscaled.
        XpMessageQueueDto messageQueueDto = new XpMessageQueueDto()
                .setInboundQueueDeliveryTimeout((int) messengerConfig.getInboundQueueDeliveryTimeout() / 1000)
                .setInboundQueueRetryDelay((int) messengerConfig.getInboundQueueRetryDelay() / 1000)
                .setInboundQueueScanInterval((int) messengerConfig.getInboundQueueScanTime())
                .setOutboundQueueScanInterval((int) messengerConfig.getOutboundQueueScanTime());

        return messageQueueDto;
    }

    public XpMaintenanceDto getXpMaintenanceDto() {

        List<XpMaintenancePeriodDto> periodDtos = messengerConfig.getMaintenanceServices()
                .stream()
                .map(maintenanceService -> {

                    // The stored start and end are epoch milliseconds, turned into date-times at
                    // UTC. A value of 0 becomes the epoch at offset Z.
                    OffsetDateTime startTime = OffsetDateTime.ofInstant(Instant.ofEpochMilli(maintenanceService.getStartTime()), ZoneOffset.UTC);
                    OffsetDateTime endTime = OffsetDateTime.ofInstant(Instant.ofEpochMilli(maintenanceService.getEndTime()), ZoneOffset.UTC);

                    return new XpMaintenancePeriodDto()
                            .setStartDate(startTime)
                            .setStartDate(startTime)
                            .setEndDate(endTime)
                            .setRejectIncomingMessages(maintenanceService.isRejectInboundMSGs())
                            .setRejectOutgoingMessages(maintenanceService.isRejectOutboundMSGs())
                            .setStopDeliveryToAdapters(maintenanceService.isTurnOffToAdapters())
                            .setStopDeliveryToPartners(maintenanceService.isTurnOffToPartners());

                }).collect(Collectors.toList());

        // An empty list of maintenance services yields an empty period list, not null.
        return new XpMaintenanceDto().setMaintenancePeriod(periodDtos);
    }

    public XpLoggingDto getXpLoggingDto() throws JAXBException {

        // The JDBC and messenger level names come from the server bean and are looked up by name
        // with XpLogLevel.valueOf. The error-only flag and event age come from messengerConfig
        // instead.
        return new XpLoggingDto()
                .setJdbcLogLevel(XpLogLevel.valueOf(serverConfig.getJDBCLogLevel()))
                .setMessengerLogLevel(XpLogLevel.valueOf(serverConfig.getMessengerLogLevel()))
                .setLogOnlyErrorsInDb(messengerConfig.isDetailLogOnlyErrors())
                .setOkEventAge(messengerConfig.getOkEventAge());
    }

    public XpEmailNotificationDto getXpEmailNotificationDto() throws JAXBException {

        // System event receivers keep their events as numeric codes from SystemEvent.getCode, in
        // each receiver's event order.
        List<XpSystemEventReceiverDto> systemEventReceiverDtoList = messengerConfig.getSystemEventReceivers()
                .stream()
                .map(r -> new XpSystemEventReceiverDto()
                        .setEmail(r.getEmail())
                        .setSubject(r.getSubject())
                        .setMessageEventIds(r.getEvents().stream()
                                .map(SystemEvent::getCode)
                                .collect(Collectors.toList())))
                .collect(Collectors.toList());

        List<XpMessageEventReceiverDto> messageEventReceiverDtoList = messengerConfig.getNotificationReceivers()
                .stream()
                .map(notificationReceiver -> {

                    // Subject elements keep their order. An unknown element type makes
                    // mapToXpSubjectElement throw, which aborts the whole notification section.
                    List<IXpSubjectElement> subjectElementList = notificationReceiver.getSubjectElements()
                            .stream()
                            .map(this::mapToXpSubjectElement)
                            .collect(Collectors.toList());

                    // The receiver's events are a primitive int array, boxed here into an Integer
                    // list.
                    List<Integer> eventIdList = Arrays.stream(notificationReceiver.getEvents())
                            .boxed()
                            .collect(Collectors.toList());

                    return new XpMessageEventReceiverDto()
                            .setEmail(notificationReceiver.getEmail())
                            .setWithHtmlAttachment(notificationReceiver.isWithAttachement())
                            .setSubjectElements(subjectElementList)
                            .setMessageEventIds(eventIdList);

                }).collect(Collectors.toList());

        // Each send setting pairs a cron expression with its maximum notification count per mail.
        List<XpCronExpressionDto> cronExpressionDtoList = messengerConfig.getEMailSendSettings()
                .stream()
                .map(eMailSendSetting -> new XpCronExpressionDto()
                        .setCronExpression(eMailSendSetting.getCronExpression())
                        .setMaxNotificationPerMail(eMailSendSetting.getEmailMaxCount())
                ).collect(Collectors.toList());

        return new XpEmailNotificationDto()
                .setCronExpressions(cronExpressionDtoList)
                .setMessageEventReceivers(messageEventReceiverDtoList)
                .setSystemEventReceivers(systemEventReceiverDtoList);
    }

    private IXpSubjectElement mapToXpSubjectElement(SubjectElement subjectElement) {

        // Only codes 1 to 3 are accepted, and each reads a different field of the element. Any
        // other code throws IllegalArgumentException rather than being skipped.
        switch (subjectElement.getType()) {
            case 1: // variable
                // Variables are resolved through XpVariable.valueOfXmlName, that is, by their XML
                // name.
                return new XpSubjectElementVariableDto().setValue(XpVariable.valueOfXmlName(subjectElement.getVariable()));
            case 2: // xpath
                return new XpSubjectElementXPathDto().setValue(subjectElement.getXpath());
            case 3: // text
                return new XpSubjectElementTextDto().setValue(subjectElement.getText());
            default:
                throw new IllegalArgumentException("unknown subject element type");
        }
    }

    public XpEmailDto getXpEmailDto() throws URISyntaxException, JAXBException {

        XpEmailDto emailDto = new XpEmailDto();

        // Inbound polling is set up only when a host is given and the poll interval is positive,
        // so a blank host or an interval of 0 leaves inbound unset. When present, inbound always
        // carries an authentication object, whatever the user and password hold.
        if (StringUtils.isNotBlank(messengerConfig.getMailServerHost()) && messengerConfig.getMailPollInterval() > 0) {

            XpAuthenticationDto auth = new XpAuthenticationDto()
                    .setUsername(messengerConfig.getMailServerUser())
                    .setPassword(messengerConfig.getMailServerPassword());

            // new URI throws URISyntaxException if the host text is not a valid URI, which aborts
            // the whole e-mail section.
            XpEmailInboundDto emailInboundDto = new XpEmailInboundDto()
                    .setAuthentication(auth)
                    .setInterval(messengerConfig.getMailPollInterval())
                    .setInboxFolderName(messengerConfig.getMailInboxFolder())
                    .setProtocol(XpEmailInboundProtocol.valueOfXmlName(messengerConfig.getMailServerProtocolName()))
                    .setHost(new URI(messengerConfig.getMailServerHost()));

            emailDto.setInbound(emailInboundDto);

        }

        // Outbound mail depends only on a non-blank SMTP host, independent of the inbound check
        // above.
        if (StringUtils.isNotBlank(messengerConfig.getSmtpServerHost())) {

            XpEmailOutboundDto emailOutboundDto = new XpEmailOutboundDto();

            // Authentication is attached only when an SMTP user is set, so a password without a
            // user is dropped.
            if (StringUtils.isNotBlank(messengerConfig.getSmtpUser())) {
                emailOutboundDto.setAuthentication(new XpAuthenticationDto()
                        .setUsername(messengerConfig.getSmtpUser())
                        .setPassword(messengerConfig.getSmtpPassword())
                );
            }

            emailOutboundDto.setProtocol(XpEmailOutboundProtocol.valueOfXmlName(messengerConfig.getSmtpServerProtocolName()));
            emailOutboundDto.setHost(new URI(messengerConfig.getSmtpServerHost()));
            emailOutboundDto.setFrom(messengerConfig.getSmtpFromAddress());

            emailDto.setOutbound(emailOutboundDto);

        }

        return emailDto;
    }

    public XpDatabaseDto getXpDatabaseDto() throws JAXBException {

        // Follows the same rule as the archive: cleanup settings are exported only when database
        // deletion is enabled, and are null otherwise.
        XpCleanupDto databaseCleanup = messengerConfig.isDeleteDatabase()
                ? new XpCleanupDto()
                .setMaxAge(Integer.valueOf(messengerConfig.getDatabaseMaxAge()))
                .setCleanupTime(convert(messengerConfig.getDatabaseCleanupTime()))
                .setCleanupMaxRuntime(Integer.valueOf(messengerConfig.getDatabaseCleanupMaxRuntime()))
                : null;

        // The connection credentials come from the database configuration the messenger runs with.
        return new XpDatabaseDto()
                .setDatabaseCleanup(databaseCleanup)
                .setAuthenticationDto(new XpAuthenticationDto()
                        .setUsername(databaseConfig.getUsername())
                        .setPassword(databaseConfig.getPassword()));
    }

    public XpCommunicationDto getXpCommunicationDto() throws JAXBException {

        // Retransmission and ping-all settings are always present, whether or not pinging is
        // enabled.
        XpRetransmissionDto retransmissionDto = new XpRetransmissionDto()
                .setNumberOfRetries(messengerConfig.getDefaultRetransmissionRetries())
                .setRetryInterval(messengerConfig.getDefaultRetransmissionRetryInterval());

        XpPingAllDto pingAllDto = new XpPingAllDto()
                .setPingAll(messengerConfig.isPingAllEnabled())
                .setPingAllInterval(messengerConfig.getPingAllInterval());

        XpCommunicationDto communicationDto = new XpCommunicationDto()
                .setRetransmission(retransmissionDto)
                .setAllowLoopback(messengerConfig.isLoopback())
                .setMessageIdDomain(messengerConfig.getMessageIdDomain())
                .setRequeueFailedMessages(messengerConfig.isRequeueFailedMessagesEnabled())
                .setPartnerCertificateRevocationCheck(messengerConfig.isPartnerCertificateRevocationCheckEnabled())
                .setPartnerCertificateExpiredRetentionDays(messengerConfig.getPartnerCertificateExpiredRetentionDays())
                .setTls12Enabled(messengerConfig.isTls12Enabled())
                .setTls13Enabled(messengerConfig.isTls13Enabled())
                .setHttp20Enabled(messengerConfig.isHttp20Enabled())
                .setCheckSslServerCert(messengerConfig.isSSLCertificateCheck())
                .setPingAll(pingAllDto)
                .setDefaultAdapter(messengerConfig.getDefaultAdapterId());

        // Each proxy section is added only when its host is non-blank. With no host, that proxy
        // config stays unset even if a port or user is configured.
        if (StringUtils.isNotBlank(messengerConfig.getLdapProxyHost())) {
            XpLdapProxyConfigDto ldapProxyConfigDto = new XpLdapProxyConfigDto()
                    .setHost(messengerConfig.getLdapProxyHost())
                    .setPort(messengerConfig.getLdapProxyPort());

            communicationDto.setLdapProxyConfig(ldapProxyConfigDto);
        }

        if (StringUtils.isNotBlank(messengerConfig.getFtpProxyHost())) {
            XpFtpProxyConfigDto ftpProxyConfigDto = new XpFtpProxyConfigDto()
                    .setHost(messengerConfig.getFtpProxyHost())
                    .setPort(messengerConfig.getFtpProxyPort());

            // As for SMTP, credentials are attached only with a non-blank user name.
            if (StringUtils.isNotBlank(messengerConfig.getFtpProxyUser())) {
                ftpProxyConfigDto.setAuthentication(new XpAuthenticationDto()
                        .setUsername(messengerConfig.getFtpProxyUser())
                        .setPassword(messengerConfig.getFtpProxyPassword()));
            }
            communicationDto.setFtpProxyConfig(ftpProxyConfigDto);
        }
        if (StringUtils.isNotBlank(messengerConfig.getProxyHost())) {

            XpHttpProxyConfigDto httpProxyConfigDto = new XpHttpProxyConfigDto()
                    .setHost(messengerConfig.getProxyHost())
                    .setPort(messengerConfig.getProxyPort());

            if (StringUtils.isNotBlank(messengerConfig.getProxyUser())) {
                httpProxyConfigDto.setAuthentication(new XpAuthenticationDto()
                        .setUsername(messengerConfig.getProxyUser())
                        .setPassword(messengerConfig.getProxyPassword()));
            }

            // The NT domain and bypass list are copied as given, with no check for blank values.
            httpProxyConfigDto.setNtDomain(messengerConfig.getProxyDomain());
            httpProxyConfigDto.setBypassProxyFor(messengerConfig.getProxyBypassList());

            communicationDto.setHttpProxyConfig(httpProxyConfigDto);
        }

        return communicationDto;
    }

    private LocalTime convert(XMLGregorianCalendar xmlTime) {
        // Keeps only hour, minute and second, dropping date, timezone and fractional seconds, so
        // 02:30:15.750+01:00 becomes 02:30:15. A null calendar yields null. A calendar whose hour
        // is undefined returns FIELD_UNDEFINED, which LocalTime.of rejects with DateTimeException.
        return xmlTime == null ? null : LocalTime.of(xmlTime.getHour(), xmlTime.getMinute(), xmlTime.getSecond());
    }
}
