package de.seldadex.xmlpipe.config.messenger;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.seldadex.xmlpipe.config.messenger package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.seldadex.xmlpipe.config.messenger
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link Messenger }
     * 
     */
    public Messenger createMessenger() {
        // Each method here returns a new instance on every call; nothing is cached, so two calls
        // never hand back the same object.
        return new Messenger();
    }

    /**
     * Create an instance of {@link Messenger.CallBackListener }
     * 
     */
    public Messenger.CallBackListener createMessengerCallBackListener() {
        // Nested classes are named through every enclosing class, so the method name joins them in
        // order: Messenger, then CallBackListener.
        return new Messenger.CallBackListener();
    }

    /**
     * Create an instance of {@link Messenger.Archiving }
     * 
     */
    public Messenger.Archiving createMessengerArchiving() {
        // Archiving has its own MaximumAge class. It is a different type from the MaximumAge under
        // LogSettings, and each has its own method below.
        return new Messenger.Archiving();
    }

    /**
     * Create an instance of {@link Messenger.MessageQueues }
     * 
     */
    public Messenger.MessageQueues createMessengerMessageQueues() {
        return new Messenger.MessageQueues();
    }

    /**
     * Create an instance of {@link Messenger.ProcessingPipelines }
     * 
     */
    public Messenger.ProcessingPipelines createMessengerProcessingPipelines() {
        return new Messenger.ProcessingPipelines();
    }

    /**
     * Create an instance of {@link Messenger.ProcessingPipelines.ProcessingPipeline }
     * 
     */
    public Messenger.ProcessingPipelines.ProcessingPipeline createMessengerProcessingPipelinesProcessingPipeline() {
        // Pipelines nest two levels deep: ProcessingPipeline is nested in ProcessingPipelines, and
        // its InboundPipe and OutboundPipe are built by their own methods further down.
        return new Messenger.ProcessingPipelines.ProcessingPipeline();
    }

    /**
     * Create an instance of {@link Messenger.ProxyConfig }
     * 
     */
    public Messenger.ProxyConfig createMessengerProxyConfig() {
        return new Messenger.ProxyConfig();
    }

    /**
     * Create an instance of {@link Messenger.CommunicationSettings }
     * 
     */
    public Messenger.CommunicationSettings createMessengerCommunicationSettings() {
        return new Messenger.CommunicationSettings();
    }

    /**
     * Create an instance of {@link Messenger.Database }
     * 
     */
    public Messenger.Database createMessengerDatabase() {
        return new Messenger.Database();
    }

    /**
     * Create an instance of {@link Messenger.LogSettings }
     * 
     */
    public Messenger.LogSettings createMessengerLogSettings() {
        // LogSettings nests EmailNotification, DetailLog and MaximumAge. EmailNotification in turn
        // nests Receiver, SystemEventReceiver and SendSetting, and each of these has its own
        // method.
        return new Messenger.LogSettings();
    }

    /**
     * Create an instance of {@link Messenger.LogSettings.EmailNotification }
     * 
     */
    public Messenger.LogSettings.EmailNotification createMessengerLogSettingsEmailNotification() {
        return new Messenger.LogSettings.EmailNotification();
    }

    /**
     * Create an instance of {@link Messenger.Folders }
     * 
     */
    public Messenger.Folders createMessengerFolders() {
        return new Messenger.Folders();
    }

    /**
     * Create an instance of {@link Messenger.FtpProxyConfig }
     * 
     */
    public Messenger.FtpProxyConfig createMessengerFtpProxyConfig() {
        return new Messenger.FtpProxyConfig();
    }

    /**
     * Create an instance of {@link Messenger.OutboundMailService }
     * 
     */
    public Messenger.OutboundMailService createMessengerOutboundMailService() {
        return new Messenger.OutboundMailService();
    }

    /**
     * Create an instance of {@link Messenger.InboundMailService }
     * 
     */
    public Messenger.InboundMailService createMessengerInboundMailService() {
        return new Messenger.InboundMailService();
    }

    /**
     * Create an instance of {@link Messenger.CallalorCA }
     * 
     */
    public Messenger.CallalorCA createMessengerCallalorCA() {
        return new Messenger.CallalorCA();
    }

    /**
     * Create an instance of {@link Messenger.CallalorRegistry }
     * 
     */
    public Messenger.CallalorRegistry createMessengerCallalorRegistry() {
        return new Messenger.CallalorRegistry();
    }

    /**
     * Create an instance of {@link Messenger.DefaultRetransmissionHandling }
     * 
     */
    public Messenger.DefaultRetransmissionHandling createMessengerDefaultRetransmissionHandling() {
        return new Messenger.DefaultRetransmissionHandling();
    }

    /**
     * Create an instance of {@link Messenger.XpListener }
     * 
     */
    public Messenger.XpListener createMessengerXpListener() {
        return new Messenger.XpListener();
    }

    /**
     * Create an instance of {@link Messenger.LdapProxyConfig }
     *
     */
    public Messenger.LdapProxyConfig createMessengerLdapProxyConfig() {
        return new Messenger.LdapProxyConfig();
    }

    /**
     * Create an instance of {@link Messenger.AuthenticationToken }
     *
     */
    public Messenger.AuthenticationToken createMessengerAuthenticationToken() {
        return new Messenger.AuthenticationToken();
    }

    /**
     * Create an instance of {@link Messenger.Display }
     *
     */
    public Messenger.Display createMessengerDisplay() {
        return new Messenger.Display();
    }

    /**
     * Create an instance of {@link Messenger.NtpServers }
     * 
     */
    public Messenger.NtpServers createMessengerNtpServers() {
        return new Messenger.NtpServers();
    }

    /**
     * Create an instance of {@link AuthenticationType }
     * 
     */
    public AuthenticationType createAuthenticationType() {
        // Top-level types of this package get factory names without the Messenger prefix, since
        // they are not nested in it.
        return new AuthenticationType();
    }

    /**
     * Create an instance of {@link MailServer }
     * 
     */
    public MailServer createMailServer() {
        return new MailServer();
    }

    /**
     * Create an instance of {@link SmtpServer }
     * 
     */
    public SmtpServer createSmtpServer() {
        // A new SmtpServer has no protocol set, yet getProtocol reports SMTP until another value
        // is set.
        return new SmtpServer();
    }

    /**
     * Create an instance of {@link ReceiverType }
     * 
     */
    public ReceiverType createReceiverType() {
        // A new ReceiverType has no list yet; the first getLogCode call creates an empty one.
        return new ReceiverType();
    }

    /**
     * Create an instance of {@link CallBackType }
     * 
     */
    public CallBackType createCallBackType() {
        return new CallBackType();
    }

    /**
     * Create an instance of {@link NtpServer }
     * 
     */
    public NtpServer createNtpServer() {
        return new NtpServer();
    }

    /**
     * Create an instance of {@link DownloadIntervalType }
     * 
     */
    public DownloadIntervalType createDownloadIntervalType() {
        return new DownloadIntervalType();
    }

    /**
     * Create an instance of {@link NotificationSubjectElementType }
     * 
     */
    public NotificationSubjectElementType createNotificationSubjectElementType() {
        return new NotificationSubjectElementType();
    }

    /**
     * Create an instance of {@link Messenger.CallBackListener.AdminConnection }
     * 
     */
    public Messenger.CallBackListener.AdminConnection createMessengerCallBackListenerAdminConnection() {
        return new Messenger.CallBackListener.AdminConnection();
    }

    /**
     * Create an instance of {@link Messenger.Archiving.MaximumAge }
     * 
     */
    public Messenger.Archiving.MaximumAge createMessengerArchivingMaximumAge() {
        // This has the same simple name as the LogSettings.MaximumAge made further down, but the
        // two are distinct types. Use the method whose name matches the enclosing class.
        return new Messenger.Archiving.MaximumAge();
    }

    /**
     * Create an instance of {@link Messenger.MessageQueues.Inbound }
     * 
     */
    public Messenger.MessageQueues.Inbound createMessengerMessageQueuesInbound() {
        return new Messenger.MessageQueues.Inbound();
    }

    /**
     * Create an instance of {@link Messenger.MessageQueues.Outbound }
     * 
     */
    public Messenger.MessageQueues.Outbound createMessengerMessageQueuesOutbound() {
        return new Messenger.MessageQueues.Outbound();
    }

    /**
     * Create an instance of {@link Messenger.ProcessingPipelines.ProcessingPipeline.InboundPipe }
     * 
     */
    public Messenger.ProcessingPipelines.ProcessingPipeline.InboundPipe createMessengerProcessingPipelinesProcessingPipelineInboundPipe() {
        // InboundPipe and OutboundPipe are separate classes nested in ProcessingPipeline, not one
        // shared pipe type.
        return new Messenger.ProcessingPipelines.ProcessingPipeline.InboundPipe();
    }

    /**
     * Create an instance of {@link Messenger.ProcessingPipelines.ProcessingPipeline.OutboundPipe }
     * 
     */
    public Messenger.ProcessingPipelines.ProcessingPipeline.OutboundPipe createMessengerProcessingPipelinesProcessingPipelineOutboundPipe() {
        return new Messenger.ProcessingPipelines.ProcessingPipeline.OutboundPipe();
    }

    /**
     * Create an instance of {@link Messenger.ProxyConfig.BypassList }
     * 
     */
    public Messenger.ProxyConfig.BypassList createMessengerProxyConfigBypassList() {
        return new Messenger.ProxyConfig.BypassList();
    }

    /**
     * Create an instance of {@link Messenger.CommunicationSettings.PingAll }
     * 
     */
    public Messenger.CommunicationSettings.PingAll createMessengerCommunicationSettingsPingAll() {
        // PingAll and MaintenancePeriod are both nested in CommunicationSettings.
        return new Messenger.CommunicationSettings.PingAll();
    }

    /**
     * Create an instance of {@link Messenger.CommunicationSettings.MaintenancePeriod }
     * 
     */
    public Messenger.CommunicationSettings.MaintenancePeriod createMessengerCommunicationSettingsMaintenancePeriod() {
        return new Messenger.CommunicationSettings.MaintenancePeriod();
    }

    /**
     * Create an instance of {@link Messenger.Database.ConnectionOptions }
     * 
     */
    public Messenger.Database.ConnectionOptions createMessengerDatabaseConnectionOptions() {
        return new Messenger.Database.ConnectionOptions();
    }

    /**
     * Create an instance of {@link Messenger.LogSettings.DetailLog }
     * 
     */
    public Messenger.LogSettings.DetailLog createMessengerLogSettingsDetailLog() {
        return new Messenger.LogSettings.DetailLog();
    }

    /**
     * Create an instance of {@link Messenger.LogSettings.MaximumAge }
     * 
     */
    public Messenger.LogSettings.MaximumAge createMessengerLogSettingsMaximumAge() {
        // Distinct from Archiving.MaximumAge; a value of one cannot be set where the other is
        // expected.
        return new Messenger.LogSettings.MaximumAge();
    }

    /**
     * Create an instance of {@link Messenger.LogSettings.EmailNotification.Receiver }
     * 
     */
    public Messenger.LogSettings.EmailNotification.Receiver createMessengerLogSettingsEmailNotificationReceiver() {
        return new Messenger.LogSettings.EmailNotification.Receiver();
    }

    /**
     * Create an instance of {@link Messenger.LogSettings.EmailNotification.SystemEventReceiver }
     * 
     */
    public Messenger.LogSettings.EmailNotification.SystemEventReceiver createMessengerLogSettingsEmailNotificationSystemEventReceiver() {
        // SystemEventReceiver is its own class alongside Receiver; both sit inside
        // EmailNotification.
        return new Messenger.LogSettings.EmailNotification.SystemEventReceiver();
    }

    /**
     * Create an instance of {@link Messenger.LogSettings.EmailNotification.SendSetting }
     * 
     */
    public Messenger.LogSettings.EmailNotification.SendSetting createMessengerLogSettingsEmailNotificationSendSetting() {
        return new Messenger.LogSettings.EmailNotification.SendSetting();
    }

}
