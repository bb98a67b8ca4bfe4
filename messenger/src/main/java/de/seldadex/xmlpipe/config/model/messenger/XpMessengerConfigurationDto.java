/*
 * Gathers the messenger's configuration into one mutable object, with one nested settings object
 * per area such as database, logging, message queue, email, server, archive, adapter API and
 * display, plus a list of listener connections. Every field except the list starts as null and
 * stays null until its setter is called. Each setter stores the given reference and returns this,
 * so a configuration can be built in one chained expression. The fields used by equals, hashCode
 * and toString are not all the same, so changes to some fields affect some of these methods and
 * not others.
 */
package de.seldadex.xmlpipe.config.model.messenger;

import de.seldadex.xmlpipe.config.model.messenger.adapterapi.XpAdapterApiDto;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiveDto;
import de.seldadex.xmlpipe.config.model.messenger.authtoken.XpAuthenticationTokenDto;
import de.seldadex.xmlpipe.config.model.messenger.communication.XpCommunicationDto;
import de.seldadex.xmlpipe.config.model.messenger.database.XpDatabaseDto;
import de.seldadex.xmlpipe.config.model.messenger.display.XpDisplayDto;
import de.seldadex.xmlpipe.config.model.messenger.email.XpEmailDto;
import de.seldadex.xmlpipe.config.model.messenger.email.notification.XpEmailNotificationDto;
import de.seldadex.xmlpipe.config.model.messenger.listener.XpListenerConnectionDto;
import de.seldadex.xmlpipe.config.model.messenger.logging.XpLoggingDto;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenanceDto;
import de.seldadex.xmlpipe.config.model.messenger.messagequeue.XpMessageQueueDto;
import de.seldadex.xmlpipe.config.model.messenger.partnerregistry.XpPartnerRegistryDto;
import de.seldadex.xmlpipe.config.model.messenger.server.XpServerDto;
import de.seldadex.xmlpipe.config.model.messenger.timeserver.XpTimeServerDto;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class XpMessengerConfigurationDto {

    /**
     * Along with the other single-object fields, starts as null, so callers of the matching getter
     * must handle an unset section.
     */
    private XpAuthenticationTokenDto authenticationToken;
    private XpDatabaseDto database;
    private XpLoggingDto logging;
    private XpMessageQueueDto messageQueue;
    private XpPartnerRegistryDto partnerRegistry;
    private XpEmailDto email;
    private XpEmailNotificationDto emailNotification;
    private XpCommunicationDto communication;
    private XpTimeServerDto timeServer;
    private XpServerDto server;
    private XpArchiveDto archive;
    private XpMaintenanceDto maintenance;

    /**
     * Starts as an empty ArrayList, so getListenerConnection returns a non-null, modifiable list
     * until a setter replaces it.
     */
    private List<XpListenerConnectionDto> listenerConnection = new ArrayList<>();
    private XpAdapterApiDto adapterApi;
    /**
     * display takes no part in equals, hashCode or toString, so two configurations that differ
     * only here compare equal and print the same.
     */
    private XpDisplayDto display;


    /**
     * The getters return the stored references directly, so changes made to a returned nested
     * object also change this configuration.
     */
    public XpDatabaseDto getDatabase() {
        return database;
    }

    /**
     * Like every setter here, it keeps the passed reference rather than a copy and returns this
     * for chaining.
     */
    public XpMessengerConfigurationDto setDatabase(XpDatabaseDto database) {
        this.database = database;
        return this;
    }

    public XpLoggingDto getLogging() {
        return logging;
    }

    public XpMessengerConfigurationDto setLogging(XpLoggingDto logging) {
        this.logging = logging;
        return this;
    }

    public XpMessageQueueDto getMessageQueue() {
        return messageQueue;
    }

    public XpMessengerConfigurationDto setMessageQueue(XpMessageQueueDto messageQueue) {
        this.messageQueue = messageQueue;
        return this;
    }

    public XpPartnerRegistryDto getPartnerRegistry() {
        return partnerRegistry;
    }

    public XpMessengerConfigurationDto setPartnerRegistry(XpPartnerRegistryDto partnerRegistry) {
        this.partnerRegistry = partnerRegistry;
        return this;
    }

    public XpEmailDto getEmail() {
        return email;
    }

    public XpMessengerConfigurationDto setEmail(XpEmailDto email) {
        this.email = email;
        return this;
    }

    public XpEmailNotificationDto getEmailNotification() {
        return emailNotification;
    }

    public XpMessengerConfigurationDto setEmailNotification(XpEmailNotificationDto emailNotification) {
        this.emailNotification = emailNotification;
        return this;
    }

    public XpCommunicationDto getCommunication() {
        return communication;
    }

    public XpMessengerConfigurationDto setCommunication(XpCommunicationDto communication) {
        this.communication = communication;
        return this;
    }

    public XpTimeServerDto getTimeServer() {
        return timeServer;
    }

    public XpMessengerConfigurationDto setTimeServer(XpTimeServerDto timeServer) {
        this.timeServer = timeServer;
        return this;
    }

    public XpServerDto getServer() {
        return server;
    }

    public XpMessengerConfigurationDto setServer(XpServerDto server) {
        this.server = server;
        return this;
    }

    public XpArchiveDto getArchive() {
        return archive;
    }

    public XpMessengerConfigurationDto setArchive(XpArchiveDto archive) {
        this.archive = archive;
        return this;
    }

    public XpMaintenanceDto getMaintenance() {
        return maintenance;
    }

    public XpMessengerConfigurationDto setMaintenance(XpMaintenanceDto maintenance) {
        this.maintenance = maintenance;
        return this;
    }

    /**
     * Returns the stored list itself, so adding or removing connections through it changes this
     * configuration directly.
     */
    public List<XpListenerConnectionDto> getListenerConnection() {
        return listenerConnection;
    }

    /**
     * Replaces the whole list with the given reference; passing null discards the empty default,
     * after which the getter returns null.
     */
    public XpMessengerConfigurationDto setListenerConnection(List<XpListenerConnectionDto> listenerConnection) {
        this.listenerConnection = listenerConnection;
        return this;
    }

    public XpAdapterApiDto getAdapterApi() {
        return adapterApi;
    }

    public XpMessengerConfigurationDto setAdapterApi(XpAdapterApiDto adapterApi) {
        this.adapterApi = adapterApi;
        return this;
    }

    public XpAuthenticationTokenDto getAuthenticationToken() {
        return authenticationToken;
    }

    public XpMessengerConfigurationDto setAuthenticationToken(XpAuthenticationTokenDto authenticationToken) {
        this.authenticationToken = authenticationToken;
        return this;
    }

    public XpDisplayDto getDisplay() {
        return display;
    }

    public XpMessengerConfigurationDto setDisplay(XpDisplayDto display) {
        this.display = display;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpMessengerConfigurationDto that)) return false;
        // Compares fourteen fields. listenerConnection is compared with List.equals, which is
        // element by element in order, so the same connections in a different order do not make
        // two configurations equal.
        return Objects.equals(database, that.database) && Objects.equals(logging, that.logging) && Objects.equals(messageQueue, that.messageQueue) && Objects.equals(partnerRegistry, that.partnerRegistry) && Objects.equals(email, that.email) && Objects.equals(emailNotification, that.emailNotification) && Objects.equals(communication, that.communication) && Objects.equals(timeServer, that.timeServer) && Objects.equals(server, that.server) && Objects.equals(archive, that.archive) && Objects.equals(maintenance, that.maintenance) && Objects.equals(listenerConnection, that.listenerConnection) && Objects.equals(adapterApi, that.adapterApi) && Objects.equals(authenticationToken, that.authenticationToken);
    }

    @Override
    public int hashCode() {
        // Hashes thirteen fields, leaving out authenticationToken, which equals does compare.
        // Because the hashed fields are a subset of the compared ones, equal objects still produce
        // equal hashes; configurations that differ only in their token simply share a hash code.
        return Objects.hash(database, logging, messageQueue, partnerRegistry, email, emailNotification, communication, timeServer, server, archive, maintenance, listenerConnection, adapterApi);
    }

    @Override
    public String toString() {
        // Builds the text from each nested object's own toString, and a null section prints as
        // "null". It includes authenticationToken but leaves out display.
        return "XpMessengerConfigurationDto{" +
                "database=" + database +
                ", logging=" + logging +
                ", messageQueue=" + messageQueue +
                ", partnerRegistry=" + partnerRegistry +
                ", email=" + email +
                ", emailNotification=" + emailNotification +
                ", communication=" + communication +
                ", timeServer=" + timeServer +
                ", server=" + server +
                ", archive=" + archive +
                ", maintenance=" + maintenance +
                ", listenerConnection=" + listenerConnection +
                ", adapterApi=" + adapterApi +
                ", authenticationToken=" + authenticationToken +
                '}';
    }
}
