/*
 * Converts the whole messenger configuration in both directions between the REST-side
 * MessengerConfigurationDto and the XpMessengerConfigurationDto config model. create and parse
 * each work through the same fifteen sections in the same order. Each section's sub-object goes to
 * its dedicated sub-factory, and the result is set on a freshly built target object through
 * chained setters. The listener section is the one exception: it is a list of connections wrapped
 * in a ListenerDto on the REST side. Here that list is converted element by element, while every
 * other section is passed through as one object. The class keeps no state beyond its injected
 * sub-factories, so create and parse can be called in any order and repeatedly.
 */
package de.callalor.xmlpipe.rest.settings;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.settings.adapterapi.AdapterApiFactory;
import de.callalor.xmlpipe.rest.settings.archive.MessengerConfigurationArchiveFactory;
import de.callalor.xmlpipe.rest.settings.authtoken.AuthenticationTokenFactory;
import de.callalor.xmlpipe.rest.settings.communication.CommunicationSettingsDtoFactory;
import de.callalor.xmlpipe.rest.settings.database.MessengerConfigurationDatabaseFactory;
import de.callalor.xmlpipe.rest.settings.display.MessengerConfigurationDisplayFactory;
import de.callalor.xmlpipe.rest.settings.email.MessengerConfigurationEmailFactory;
import de.callalor.xmlpipe.rest.settings.email.notification.MessengerConfigurationEmailNotificationFactory;
import de.callalor.xmlpipe.rest.settings.listener.ListenerConnectionFactory;
import de.callalor.xmlpipe.rest.settings.listener.ListenerDto;
import de.callalor.xmlpipe.rest.settings.logging.MessengerConfigurationLoggingFactory;
import de.callalor.xmlpipe.rest.settings.maintenance.MessengerConfigurationMaintenanceFactory;
import de.callalor.xmlpipe.rest.settings.messagequeue.MessengerConfigurationMessageQueueFactory;
import de.callalor.xmlpipe.rest.settings.partnerregistry.PartnerRegistryDtoFactory;
import de.callalor.xmlpipe.rest.settings.server.MessengerConfigurationServerFactory;
import de.callalor.xmlpipe.rest.settings.timeserver.MessengerConfigurationTimeServerFactory;
import de.seldadex.xmlpipe.config.model.messenger.XpMessengerConfigurationDto;

import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class MessengerConfigurationDtoFactory
    implements IDtoFactory<MessengerConfigurationDto, XpMessengerConfigurationDto> {

  /**
   * One sub-factory per configuration section; create uses its create method and parse uses its
   * parse method, so both directions of a section always go through the same factory instance.
   */
  private final MessengerConfigurationDatabaseFactory databaseFactory;
  private final MessengerConfigurationArchiveFactory archiveFactory;
  private final CommunicationSettingsDtoFactory communicationFactory;
  private final MessengerConfigurationEmailFactory emailFactory;
  private final MessengerConfigurationLoggingFactory loggingFactory;
  private final MessengerConfigurationEmailNotificationFactory emailNotificationFactory;
  private final MessengerConfigurationMaintenanceFactory maintenanceFactory;
  private final MessengerConfigurationMessageQueueFactory messageQueueFactory;
  private final PartnerRegistryDtoFactory partnerRegistryFactory;
  private final MessengerConfigurationServerFactory serverFactory;
  private final MessengerConfigurationTimeServerFactory timeServerFactory;
  /**
   * This factory converts a single listener connection, not the whole listener section, so the
   * list iteration and the ListenerDto wrapping are done in create and parse below.
   */
  private final ListenerConnectionFactory listenerConnectionFactory;
  private final AdapterApiFactory adapterApiFactory;
  private final AuthenticationTokenFactory authenticationTokenFactory;
  private final MessengerConfigurationDisplayFactory displayFactory;

  /**
   * The sub-factories are constructor-injected by Spring; each argument is null-checked below so a
   * missing dependency fails when the bean is built rather than on the first conversion.
   */
  public MessengerConfigurationDtoFactory(
      final MessengerConfigurationDatabaseFactory databaseFactory,
      final MessengerConfigurationArchiveFactory archiveFactory,
      final CommunicationSettingsDtoFactory communicationFactory,
      final MessengerConfigurationEmailFactory emailFactory,
      final MessengerConfigurationLoggingFactory loggingFactory,
      final MessengerConfigurationEmailNotificationFactory emailNotificationFactory,
      final MessengerConfigurationMaintenanceFactory maintenanceFactory,
      final MessengerConfigurationMessageQueueFactory messageQueueFactory,
      final PartnerRegistryDtoFactory partnerRegistryFactory,
      final MessengerConfigurationServerFactory serverFactory,
      final MessengerConfigurationTimeServerFactory timeServerFactory,
      ListenerConnectionFactory listenerConnectionFactory, AdapterApiFactory adapterApiFactory, AuthenticationTokenFactory authenticationTokenFactory, MessengerConfigurationDisplayFactory displayFactory) {
    // requireNonNull throws a NullPointerException carrying the given message, which names the
    // missing factory and so identifies which injection failed.
    this.databaseFactory =
        Objects.requireNonNull(
            databaseFactory, "MessengerConfigurationDtoFactory requires DatabaseFactory");
    this.archiveFactory =
        Objects.requireNonNull(
            archiveFactory,
            "MessengerConfigurationDtoFactory requires ArchiveFactory");
    this.communicationFactory =
        Objects.requireNonNull(
            communicationFactory,
            "MessengerConfigurationDtoFactory requires CommunicationFactory");
    this.emailFactory =
        Objects.requireNonNull(
            emailFactory, "MessengerConfigurationDtoFactory requires EmailFactory");
    this.loggingFactory =
        Objects.requireNonNull(
            loggingFactory, "MessengerConfigurationDtoFactory requires LoggingFactory");
    this.emailNotificationFactory =
        Objects.requireNonNull(
            emailNotificationFactory,
            "MessengerConfigurationDtoFactory requires EmailNotificationFactory");
    this.maintenanceFactory =
        Objects.requireNonNull(
            maintenanceFactory,
            "MessengerConfigurationDtoFactory requires MaintenanceFactory");
    this.messageQueueFactory =
        Objects.requireNonNull(
            messageQueueFactory,
            "MessengerConfigurationDtoFactory requires MessageQueueFactory");
    this.partnerRegistryFactory =
        Objects.requireNonNull(
            partnerRegistryFactory,
            "MessengerConfigurationDtoFactory requires PartnerRegistryFactory");
    this.serverFactory =
        Objects.requireNonNull(
            serverFactory,
            "MessengerConfigurationDtoFactory requires ServerFactory");
    this.timeServerFactory =
        Objects.requireNonNull(
            timeServerFactory,
            "MessengerConfigurationDtoFactory requires TimeServerFactory");
    this.listenerConnectionFactory =
        Objects.requireNonNull(
            listenerConnectionFactory,
            "MessengerConfigurationDtoFactory requires ListenerConnectionFactory");
    this.adapterApiFactory = Objects.requireNonNull(
            adapterApiFactory,
            "MessengerConfigurationDtoFactory requires AdapterApiFactory"
    );
    this.authenticationTokenFactory = Objects.requireNonNull(
        authenticationTokenFactory,
        "MessengerConfigurationDtoFactory requires AuthenticationTokenFactory"
    );
    this.displayFactory = Objects.requireNonNull(
        displayFactory,
        "MessengerConfigurationDtoFactory requires DisplayFactory"
    );
  }

  /**
   * Builds the REST view from the config model; valueObject must be non-null, as must its listener
   * connection list, because stream() is called on it directly. Example: a config with two
   * listener connections yields a ListenerDto holding two converted connections in the same order.
   * The list comes from Stream.toList(), so it is unmodifiable.
   */
  @Override
  public MessengerConfigurationDto create(XpMessengerConfigurationDto valueObject) {

    // The setters return the DTO itself, which lets the whole object be built in one expression.
    // Arguments are evaluated left to right, so if a sub-factory throws, conversion stops there
    // and no partially filled DTO is returned to the caller.
    return new MessengerConfigurationDto()
        .setDatabase(this.databaseFactory.create(valueObject.getDatabase()))
        .setArchive(this.archiveFactory.create(valueObject.getArchive()))
        .setCommunication(this.communicationFactory.create(valueObject.getCommunication()))
        .setEmail(this.emailFactory.create(valueObject.getEmail()))
        .setLogging(this.loggingFactory.create(valueObject.getLogging()))
        .setEmailNotification(this.emailNotificationFactory.create(valueObject.getEmailNotification()))
        .setMaintenance(this.maintenanceFactory.create(valueObject.getMaintenance()))
        .setMessageQueue(this.messageQueueFactory.create(valueObject.getMessageQueue()))
        .setPartnerRegistry(this.partnerRegistryFactory.create(valueObject.getPartnerRegistry()))
        .setServer(this.serverFactory.create(valueObject.getServer()))
        .setTimeServer(this.timeServerFactory.create(valueObject.getTimeServer()))
        .setAuthenticationToken(this.authenticationTokenFactory.create(valueObject.getAuthenticationToken()))
        .setListener(new ListenerDto(valueObject.getListenerConnection().stream().map(this.listenerConnectionFactory::create).toList()))
        .setAdapterApi(this.adapterApiFactory.create(valueObject.getAdapterApi()))
        .setDisplay(this.displayFactory.create(valueObject.getDisplay()))
        ;
  }

  /**
   * Reverses create; valueObject, its ListenerDto and that DTO's connection list must all be
   * non-null, since getListener().getConnections().stream() dereferences each in turn.
   */
  @Override
  public XpMessengerConfigurationDto parse(MessengerConfigurationDto valueObject) {

    // The listener section is unwrapped here: only the ListenerDto's connections are carried over,
    // each parsed individually with order preserved, into an unmodifiable list set as the listener
    // connections.
    return new XpMessengerConfigurationDto()
        .setDatabase(this.databaseFactory.parse(valueObject.getDatabase()))
        .setArchive(this.archiveFactory.parse(valueObject.getArchive()))
        .setCommunication(this.communicationFactory.parse(valueObject.getCommunication()))
        .setEmail(this.emailFactory.parse(valueObject.getEmail()))
        .setLogging(this.loggingFactory.parse(valueObject.getLogging()))
        .setEmailNotification(this.emailNotificationFactory.parse(valueObject.getEmailNotification()))
        .setMaintenance(this.maintenanceFactory.parse(valueObject.getMaintenance()))
        .setMessageQueue(this.messageQueueFactory.parse(valueObject.getMessageQueue()))
        .setPartnerRegistry(this.partnerRegistryFactory.parse(valueObject.getPartnerRegistry()))
        .setServer(this.serverFactory.parse(valueObject.getServer()))
        .setTimeServer(this.timeServerFactory.parse(valueObject.getTimeServer()))
        .setAuthenticationToken(this.authenticationTokenFactory.parse(valueObject.getAuthenticationToken()))
        .setListenerConnection(valueObject.getListener().getConnections().stream().map(this.listenerConnectionFactory::parse).toList())
        .setAdapterApi(this.adapterApiFactory.parse(valueObject.getAdapterApi()))
        .setDisplay(this.displayFactory.parse(valueObject.getDisplay()))
        ;
  }
}
