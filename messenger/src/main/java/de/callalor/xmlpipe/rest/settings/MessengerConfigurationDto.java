/*
 * Carries the messenger configuration as one nested DTO per section, documented for OpenAPI and
 * checked by Bean Validation. Every section except the authentication token and display settings
 * is marked @NotNull. @Valid on every field makes validation descend into each nested DTO that is
 * present. Setters return the instance, so a whole configuration can be built in one chained
 * expression. equals, hashCode and toString each cover all fifteen sections, so two instances are
 * equal only when every section is equal.
 */
package de.callalor.xmlpipe.rest.settings;

import de.callalor.xmlpipe.rest.settings.adapterapi.AdapterApiDto;
import de.callalor.xmlpipe.rest.settings.archive.ArchiveDto;
import de.callalor.xmlpipe.rest.settings.authtoken.AuthenticationTokenDto;
import de.callalor.xmlpipe.rest.settings.communication.CommunicationDto;
import de.callalor.xmlpipe.rest.settings.database.DatabaseDto;
import de.callalor.xmlpipe.rest.settings.display.DisplayDto;
import de.callalor.xmlpipe.rest.settings.email.EmailDto;
import de.callalor.xmlpipe.rest.settings.email.notification.EmailNotificationDto;
import de.callalor.xmlpipe.rest.settings.listener.ListenerDto;
import de.callalor.xmlpipe.rest.settings.logging.LoggingDto;
import de.callalor.xmlpipe.rest.settings.maintenance.MaintenanceDto;
import de.callalor.xmlpipe.rest.settings.messagequeue.MessageQueueDto;
import de.callalor.xmlpipe.rest.settings.partnerregistry.PartnerRegistryDto;
import de.callalor.xmlpipe.rest.settings.server.ServerDto;
import de.callalor.xmlpipe.rest.settings.timeserver.TimeServerDto;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

@Validated
@Schema(description = "Holds the configuration of the messenger.")
public class MessengerConfigurationDto {

  @NotNull
  @Valid
  @Schema(description = "The database configuration of the messenger.")
  private DatabaseDto database;

  @NotNull
  @Valid
  @Schema(description = "The logging configuration of the messenger.")
  private LoggingDto logging;

  @NotNull
  @Valid
  @Schema(description = "The message queue configuration of the messenger.")
  private MessageQueueDto messageQueue;

  @NotNull
  @Valid
  @Schema(description = "The partner registry configuration of the messenger.")
  private PartnerRegistryDto partnerRegistry;

  @NotNull
  @Valid
  @Schema(description = "The e-mail configuration of the messenger.")
  private EmailDto email;

  @NotNull
  @Valid
  @Schema(description = "The e-mail notification configuration of the messenger.")
  private EmailNotificationDto emailNotification;

  @NotNull
  @Valid
  @Schema(description = "The communication configuration of the messenger.")
  private CommunicationDto communication;

  @NotNull
  @Valid
  @Schema(description = "The time server configuration of the messenger.")
  private TimeServerDto timeServer;

  @NotNull
  @Valid
  @Schema(description = "The server configuration of the messenger.")
  private ServerDto server;

  @NotNull
  @Valid
  @Schema(description = "The archive configuration of the messenger.")
  private ArchiveDto archive;

  @NotNull
  @Valid
  @Schema(description = "The maintenance configuration of the messenger.")
  private MaintenanceDto maintenance;

  @NotNull
  @Valid
  @Schema(description = "The listener connection configuration of the messenger.")
  private ListenerDto listener = new ListenerDto();

  @NotNull
  @Valid
  @Schema(description = "The adapter api connection configuration of the messenger.")
  private AdapterApiDto adapterApi;

  @Valid
  @Schema(description = "The messenger authentication token settings.")
  private AuthenticationTokenDto authenticationToken;

  /**
   * Like the authentication token, the display section is optional: null passes, and only a
   * present object is validated.
   */
  @Valid
  @Schema(description = "GUI display settings.")
  private DisplayDto display;

  public DatabaseDto getDatabase() {
    return database;
  }

  /**
   * Each setter stores the reference as given and returns this, for example new
   * MessengerConfigurationDto().setDatabase(db).setLogging(log). No setter checks for null; that
   * is left to validation.
   */
  public MessengerConfigurationDto setDatabase(DatabaseDto database) {
    this.database = database;
    return this;
  }

  public LoggingDto getLogging() {
    return logging;
  }

  public MessengerConfigurationDto setLogging(LoggingDto logging) {
    this.logging = logging;
    return this;
  }

  public MessageQueueDto getMessageQueue() {
    return messageQueue;
  }

  public MessengerConfigurationDto setMessageQueue(MessageQueueDto messageQueue) {
    this.messageQueue = messageQueue;
    return this;
  }

  public PartnerRegistryDto getPartnerRegistry() {
    return partnerRegistry;
  }

  public MessengerConfigurationDto setPartnerRegistry(PartnerRegistryDto partnerRegistry) {
    this.partnerRegistry = partnerRegistry;
    return this;
  }

  public EmailDto getEmail() {
    return email;
  }

  public MessengerConfigurationDto setEmail(EmailDto email) {
    this.email = email;
    return this;
  }

  public EmailNotificationDto getEmailNotification() {
    return emailNotification;
  }

  public MessengerConfigurationDto setEmailNotification(EmailNotificationDto emailNotification) {
    this.emailNotification = emailNotification;
    return this;
  }

  public CommunicationDto getCommunication() {
    return communication;
  }

  public MessengerConfigurationDto setCommunication(CommunicationDto communication) {
    this.communication = communication;
    return this;
  }

  public TimeServerDto getTimeServer() {
    return timeServer;
  }

  public MessengerConfigurationDto setTimeServer(TimeServerDto timeServer) {
    this.timeServer = timeServer;
    return this;
  }

  public ServerDto getServer() {
    return server;
  }

  public MessengerConfigurationDto setServer(ServerDto server) {
    this.server = server;
    return this;
  }

  public ArchiveDto getArchive() {
    return archive;
  }

  public MessengerConfigurationDto setArchive(ArchiveDto archive) {
    this.archive = archive;
    return this;
  }

  public MaintenanceDto getMaintenance() {
    return maintenance;
  }

  public MessengerConfigurationDto setMaintenance(MaintenanceDto maintenance) {
    this.maintenance = maintenance;
    return this;
  }

  public ListenerDto getListener() {
    return listener;
  }

  /**
   * The parameter name differs from the field, but it assigns the same listener field that the
   * getter returns. Passing null replaces the default ListenerDto.
   */
  public MessengerConfigurationDto setListener(ListenerDto listenerConnection) {
    this.listener = listenerConnection;
    return this;
  }

  public AdapterApiDto getAdapterApi() {
    return adapterApi;
  }

  public MessengerConfigurationDto setAdapterApi(AdapterApiDto adapterApi) {
    this.adapterApi = adapterApi;
    return this;
  }

  public AuthenticationTokenDto getAuthenticationToken() {
    return authenticationToken;
  }

  public MessengerConfigurationDto setAuthenticationToken(AuthenticationTokenDto authenticationToken) {
    this.authenticationToken = authenticationToken;
    return this;
  }

  public DisplayDto getDisplay() {
    return display;
  }

  public MessengerConfigurationDto setDisplay(DisplayDto display) {
    this.display = display;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    // Identity short-circuits the fifteen field comparisons.
    if (this == o) {
      return true;
    }
    // The pattern match also rejects null, because instanceof is false for null. A subclass
    // instance matches as well and is compared on these fields only.
    if (o instanceof MessengerConfigurationDto that) {
      // Objects.equals treats two null sections as equal. Because of this, two configurations
      // missing the same optional sections can still compare equal. Each comparison delegates to
      // the section DTO's own equals.
      return Objects.equals(database, that.database)
          && Objects.equals(logging, that.logging)
          && Objects.equals(messageQueue, that.messageQueue)
          && Objects.equals(partnerRegistry, that.partnerRegistry)
          && Objects.equals(email, that.email)
          && Objects.equals(emailNotification, that.emailNotification)
          && Objects.equals(communication, that.communication)
          && Objects.equals(timeServer, that.timeServer)
          && Objects.equals(server, that.server)
          && Objects.equals(archive, that.archive)
          && Objects.equals(maintenance, that.maintenance)
          && Objects.equals(adapterApi, that.adapterApi)
          && Objects.equals(authenticationToken, that.authenticationToken)
          && Objects.equals(listener, that.listener)
          && Objects.equals(display, that.display);
    }
    // Any other type, or null, is never equal.
    return false;
  }

  @Override
  public int hashCode() {
    // The field order differs from equals, but it uses the same fifteen fields. Equal instances
    // therefore still get equal hashes. Null sections contribute zero through Objects.hash instead
    // of throwing.
    return Objects.hash(
        database,
        logging,
        messageQueue,
        partnerRegistry,
        email,
        emailNotification,
        communication,
        timeServer,
        server,
        archive,
        maintenance,
        adapterApi,
        authenticationToken,
        display,
        listener);
  }

  @Override
  public String toString() {
    // The output is built from each section's own toString, and absent sections print as "null".
    // Everything a section DTO puts in its string representation ends up in this one.
    return "MessengerConfigurationDto{"
        + "database="
        + database
        + ", logging="
        + logging
        + ", messageQueue="
        + messageQueue
        + ", partnerRegistry="
        + partnerRegistry
        + ", email="
        + email
        + ", emailNotification="
        + emailNotification
        + ", communication="
        + communication
        + ", timeServer="
        + timeServer
        + ", server="
        + server
        + ", archive="
        + archive
        + ", maintenance="
        + maintenance
        + ", listener="
        + listener
        + ", adapterApi="
        + adapterApi
        + ", authenticationToken="
        + authenticationToken
        + ", display="
        + display
        + '}';
  }
}
