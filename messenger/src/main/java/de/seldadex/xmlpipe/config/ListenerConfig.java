/*
 * Administers a remote listener over a websocket. Every operation builds a command object, hands
 * it to an AdminConnection that wraps the same websocket client, and then reads any result back
 * from that command object. Listener properties and FTP exchange user properties are cached in
 * fields. The load and update commands are given this object itself rather than the values, and
 * the getters return whatever the fields hold after those commands run. Configuration and
 * certificate changes publish Spring application events, but only after the command returns
 * without throwing.
 */
package de.seldadex.xmlpipe.config;

import de.callalor.securelistener.administration.certs.Certificate;
import de.callalor.securelistener.administration.certs.ServerCertificate;
import de.callalor.securelistener.config.ListenerProperties;
import de.callalor.securelistener.ftp.FtpExchangeUserProperties;
import de.callalor.xmlpipe.websocket.AbstractEndpoint;
import de.callalor.xmlpipe.websocket.ConfigEndpoint;
import de.callalor.xmlpipe.websocket.WebsocketClient;
import de.seldadex.xmlpipe.config.listener.AdminConnection;
import de.seldadex.xmlpipe.config.listener.DeleteCertificate;
import de.seldadex.xmlpipe.config.listener.ExportServerCertificate;
import de.seldadex.xmlpipe.config.listener.GetAlias;
import de.seldadex.xmlpipe.config.listener.GetCertificate;
import de.seldadex.xmlpipe.config.listener.GetIpAdresses;
import de.seldadex.xmlpipe.config.listener.GetStatus;
import de.seldadex.xmlpipe.config.listener.InstallCertificate;
import de.seldadex.xmlpipe.config.listener.InstallServerCertificate;
import de.seldadex.xmlpipe.config.listener.ListCertAliases;
import de.seldadex.xmlpipe.config.listener.ListenerConfigException;
import de.seldadex.xmlpipe.config.listener.LoadConfiguration;
import de.seldadex.xmlpipe.config.listener.LoadFtpExchangeUserConfiguration;
import de.seldadex.xmlpipe.config.listener.RestartServices;
import de.seldadex.xmlpipe.config.listener.UpdateConfiguration;
import de.seldadex.xmlpipe.config.listener.UpdateFtpExchangeUserProperties;
import de.seldadex.xmlpipe.config.model.listener.XpListenerConfigurationDto;
import de.seldadex.xmlpipe.events.ListenerCertificatesChanged;
import de.seldadex.xmlpipe.events.ListenerConfigChanged;
import de.seldadex.xmlpipe.messenger.database.hibernate.ListenerCertificate;

import jakarta.xml.bind.JAXBException;

import java.time.Instant;
import java.util.List;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.springframework.context.ApplicationEventPublisher;

public class ListenerConfig  {
    private static final Logger log = LogManager.getLogger("Messenger.ListenerConfig");

    /** Maximum time to wait for the websocket client to reconnect before returning anyway. */
    private static final long RECONNECT_TIMEOUT_MS = 10_000L;

    /** Poll interval used while waiting for the websocket client to reconnect. */
    private static final long RECONNECT_POLL_INTERVAL_MS = 50L;

    /**
     * Cached listener properties. The field is null until a load command runs or a setter or
     * updateListenerConfiguration assigns it, and getProperties(false) triggers a load only while
     * it is still null.
     */
    private ListenerProperties properties;

    /**
     * Point in time at which the properties were last set. If the properties have
     * been set within the last 5 minutes, they will be retrieved from the cache.
     */
    private Instant propertiesTimestamp;

    /**
     * Only stored and returned here. It starts at the epoch until a caller sets it.
     */
    private Instant propertiesFileTimestamp;

    /**
     * Built in the constructor from the same websocket client that isConnected and reconnect use,
     * so commands and connection state refer to one connection.
     */
    private final AdminConnection connection;
    private final ApplicationEventPublisher applicationEventPublisher;
    private final WebsocketClient websocketClient;
    /**
     * Cached FTP exchange user properties. The field is null until loaded or set, and replaced
     * wholesale by updateListenerConfiguration.
     */
    private FtpExchangeUserProperties ftpExchangeUsersProperties;

    public ListenerConfig(final WebsocketClient websocketClient, ApplicationEventPublisher applicationEventPublisher) {
        this.websocketClient = websocketClient;
        this.connection = new AdminConnection(websocketClient);
        this.applicationEventPublisher = applicationEventPublisher;
        // Starting at the epoch makes the properties count as older than five minutes, so the
        // first synchronization check always reloads.
        this.propertiesTimestamp = Instant.ofEpochMilli(0);
        this.propertiesFileTimestamp = Instant.ofEpochMilli(0);
    }

    public List<ConfigEndpoint> getConfigEndpoints() {
        return websocketClient.getConfigEndpoints();
    }

    /**
     * Returns the listener properties, loading them if they aren't loaded yet.
     *
     * @param load
     *            True if configuration shall be loaded, also if it is loaded
     *            already.
     */
    public ListenerProperties getProperties(final boolean load) throws ListenerConfigException {
        // The listener is queried only when a reload is forced or nothing is cached yet. Otherwise
        // the cached object is returned with no round trip.
        try {
            if (load || properties == null) {
                this.loadConfiguration();
            }
        } catch (final Exception le) {
            log.error("error while loading listener configuration: {}", le.getMessage());
            // loadConfiguration declares Exception, so any failure is normalised. A
            // ListenerConfigException is rethrown unchanged, and anything else, for example a
            // runtime error with message "timeout", becomes a ListenerConfigException with code
            // 47_000 and the same message.
            throw (le instanceof ListenerConfigException) ? ((ListenerConfigException) le)
                    : new ListenerConfigException(47_000, le.getMessage());
        }
        return this.properties;

    }

    public void setProperties(final ListenerProperties properties) {
        this.properties = properties;
        // The timestamp set here drives the five-minute cache in
        // isSynchronizePartnerCertificatesEnabled. Assigning the field directly, as
        // updateListenerConfiguration does, leaves the timestamp unchanged.
        propertiesTimestamp = Instant.now();
    }

    public Instant getPropertiesFileTimestamp() {
        return this.propertiesFileTimestamp;
    }

    public void setPropertiesFileTimestamp(final Instant timestamp) {
        this.propertiesFileTimestamp = timestamp;
    }

    public FtpExchangeUserProperties getFtpExchangeUserProperties(final boolean load) throws ListenerConfigException {
        // Unlike getProperties, only ListenerConfigException is caught and logged here. Unchecked
        // exceptions from the load pass through unwrapped and unlogged.
        try {
            if (load || this.ftpExchangeUsersProperties == null) {
                this.loadFtpUsersConfiguration();
            }
        } catch (final ListenerConfigException le) {
            log.error("error while loading listener ftp user configuration: {}", le.getMessage());
            throw le;
        }
        return this.ftpExchangeUsersProperties;
    }

    public void setFtpExchangeUserProperties(final FtpExchangeUserProperties properties) {
        this.ftpExchangeUsersProperties = properties;
    }

    public void updateFtpUserProperties() throws ListenerConfigException {
        if (log.isTraceEnabled()) {
            log.trace("Updating Listener ftp users configuration.");
        }
        // The command receives this object, so it sends whatever FTP user properties are cached at
        // the moment it runs.
        this.connection.executeCommand(new UpdateFtpExchangeUserProperties(this));
    }

    /*
     * This method reloads the listener configuration from the listener.
     */
    public XpListenerConfigurationDto getListenerConfiguration() throws ListenerConfigException {
        // Both loads are forced, which means two round trips. If the listener properties fail to
        // load, the FTP user properties are not requested.
        return new XpListenerConfigurationDto().setListenerProperties(getProperties(true))
                .setFtpExchangeUserProperties(getFtpExchangeUserProperties(true));
    }

    /**
     * This method updates the listener configuration to the state given by the the
     * passed parameter and restarts the services.
     */
    public void updateListenerConfiguration(XpListenerConfigurationDto configuration, String userName) throws ListenerConfigException {
        // Both caches are replaced before anything is sent, because the update commands read from
        // this object. If a later step throws, the caches keep the new values even though the
        // listener may not have received them.
        this.properties = configuration.getListenerProperties();
        this.ftpExchangeUsersProperties = configuration.getFtpExchangeUserProperties();
        // Order matters: both configurations are pushed before the restart. An exception in any
        // step skips the remaining steps and the ListenerConfigChanged event.
        this.updateConfiguration();
        this.updateFtpUserProperties();
        this.restartServices();
        applicationEventPublisher.publishEvent(new ListenerConfigChanged(userName));
    }

    /**
     * Sends the configuration held by this class to the listener.
     */
    public void updateConfiguration() throws ListenerConfigException {
        if (log.isTraceEnabled()) {
            log.trace("Updating Listener configuration");
        }
        this.connection.executeCommand(new UpdateConfiguration(this));
    }

    public GetStatus getStatus(ConfigEndpoint configEndpoint) throws ListenerConfigException {
        if (log.isTraceEnabled()) {
            log.trace("getting Listener status");
        }
        final GetStatus result = new GetStatus();
        // Sent to the given endpoint only, through executeCommandSingle, rather than through
        // executeCommand like the other operations. The filled-in command is then returned as the
        // status result.
        this.connection.executeCommandSingle(result, configEndpoint);
        return result;
    }

    public void restartServices() throws ListenerConfigException {
        final RestartServices restartServices = new RestartServices("restart");
        this.connection.executeCommand(restartServices);
    }

    /**
     * Reconnects the websocket. Blocks until the new connection is up,
     * {@link #RECONNECT_TIMEOUT_MS} elapses or the thread is interrupted.
     */
    public void reconnect() throws ListenerConfigException {
        try {
            // Only the JAXBException from starting the reconnect is wrapped, with code 47_000.
            // Timing out while waiting for the connection raises nothing.
            websocketClient.reconnect();
        } catch (final JAXBException e) {
            throw new ListenerConfigException(47_000, e.getMessage());
        }

        // The method returns silently when the deadline passes, so callers that need a live
        // connection must check isConnected afterwards.
        final long deadline = System.currentTimeMillis() + RECONNECT_TIMEOUT_MS;
        while (!isConnected() && System.currentTimeMillis() < deadline) {
            try {
                Thread.sleep(RECONNECT_POLL_INTERVAL_MS);
            } catch (final InterruptedException e) {
                // Restores the interrupt flag so the caller can still see the interruption, then
                // stops waiting without an error.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    // Client certificates
    public void installClientCertificate(final Certificate cer, boolean checkCertificate) throws ListenerConfigException {
        // The caller's checkCertificate flag is passed through. Client CA installs always send
        // false, and server CA installs always send true.
        final InstallCertificate instCer = new InstallCertificate("addClientCertificate", cer.getCertificate(), checkCertificate);
        this.connection.executeCommand(instCer);

        // Published only after executeCommand returns normally, so a failed install produces no
        // CLIENT certificate-change event.
        applicationEventPublisher.publishEvent(new ListenerCertificatesChanged(ListenerCertificate.Type.CLIENT));
    }

    public Certificate getClientCertificate(final String alias) throws ListenerConfigException {
        final GetCertificate getCert = new GetCertificate("getClientCertificate", alias);
        this.connection.executeCommand(getCert);
        // Wraps whatever content the command received from the listener in a new Certificate.
        return new Certificate(getCert.getContent());
    }

    public String getAliasForClientCertificate(final Certificate cert) throws ListenerConfigException {
        final GetAlias getAlias = new GetAlias("getClientCertificateAlias", cert);
        this.connection.executeCommand(getAlias);
        return getAlias.getAlias();
    }

    public void deleteClientCertificate(final String alias) throws ListenerConfigException {
        final DeleteCertificate delCert = new DeleteCertificate("deleteClientCertificate", alias);
        this.connection.executeCommand(delCert);

        applicationEventPublisher.publishEvent(new ListenerCertificatesChanged(ListenerCertificate.Type.CLIENT));
    }

    public Set<String> listClientCertificates() throws ListenerConfigException {
        // Lists only the alias set. listCertAliases returns the full command object for callers
        // that need more.
        return listCertAliases(ListenerCertificate.Type.CLIENT).getAliases();
    }

    // Client CA certificates
    public void installClientCACertificate(final Certificate cer) throws ListenerConfigException {
        // The check flag is fixed to false for client CA certificates.
        final InstallCertificate instCer = new InstallCertificate("addClientCaCertificate", cer.getCertificate(), false);
        this.connection.executeCommand(instCer);

        applicationEventPublisher.publishEvent(new ListenerCertificatesChanged(ListenerCertificate.Type.CLIENT_CA));
    }

    public Certificate getClientCACertificate(final String alias) throws ListenerConfigException {
        final GetCertificate getCert = new GetCertificate("getClientCaCertificate", alias);
        this.connection.executeCommand(getCert);
        return new Certificate(getCert.getContent());
    }

    public String getAliasForClientCACertificate(final Certificate cert) throws ListenerConfigException {
        final GetAlias getAlias = new GetAlias("getClientCACertificateAlias", cert);
        this.connection.executeCommand(getAlias);
        return getAlias.getAlias();
    }

    public void deleteClientCACertificate(final String alias) throws ListenerConfigException {
        final DeleteCertificate delCert = new DeleteCertificate("deleteClientCACertificate", alias);
        this.connection.executeCommand(delCert);

        applicationEventPublisher.publishEvent(new ListenerCertificatesChanged(ListenerCertificate.Type.CLIENT_CA));
    }

    public Set<String> listClientCACertificates() throws ListenerConfigException {
        return listCertAliases(ListenerCertificate.Type.CLIENT_CA).getAliases();
    }

    // Server CA certificates
    public void installServerCACertificate(final Certificate cer, String alias) throws ListenerConfigException {
        // The check flag is fixed to true for server CA certificates.
        final InstallCertificate instCer = new InstallCertificate("addServerCaCertificate", cer.getCertificate(), true);

        // A null, empty or whitespace-only alias sends no alias header, so the install request
        // then carries only the certificate.
        if(alias != null && !alias.isEmpty() && !alias.isBlank()) {
            instCer.getHeaders().put("X-Callalor-SecureListener-CertAlias", alias);
        }

        this.connection.executeCommand(instCer);

        applicationEventPublisher.publishEvent(new ListenerCertificatesChanged(ListenerCertificate.Type.SERVER_CA));
    }

    public void installServerCACertificate(final Certificate cer) throws ListenerConfigException {
        // Same as installing with an alias, except the null alias means the alias header is never
        // added.
        installServerCACertificate(cer, null);
    }

    public Certificate getServerCACertificate(final String alias) throws ListenerConfigException {
        final GetCertificate getCert = new GetCertificate("getServerCACertificate", alias);
        this.connection.executeCommand(getCert);
        return new Certificate(getCert.getContent());
    }

    public String getAliasForServerCACertificate(final Certificate cert) throws ListenerConfigException {
        final GetAlias getAlias = new GetAlias("getServerCACertificateAlias", cert);
        this.connection.executeCommand(getAlias);
        return getAlias.getAlias();
    }

    public void deleteServerCACertificate(final String alias) throws ListenerConfigException {
        final DeleteCertificate delCert = new DeleteCertificate("deleteServerCACertificate", alias);
        this.connection.executeCommand(delCert);

        applicationEventPublisher.publishEvent(new ListenerCertificatesChanged(ListenerCertificate.Type.SERVER_CA));
    }

    public Set<String> listServerCACertificates() throws ListenerConfigException {
        return listCertAliases(ListenerCertificate.Type.SERVER_CA).getAliases();
    }


    // Server certificates
    public Certificate getServerCertificate(final String alias) throws ListenerConfigException {
        final GetCertificate getCert = new GetCertificate("getServerCertificate", alias);
        this.connection.executeCommand(getCert);
        return new Certificate(getCert.getContent());
    }

    public Set<String> listServerCertificates() throws ListenerConfigException {
        return listCertAliases(ListenerCertificate.Type.SERVER).getAliases();
    }

    public ListCertAliases listCertAliases(final ListenerCertificate.Type type) throws ListenerConfigException {
        // This is a switch expression over the enum with no default branch, so it must name every
        // ListenerCertificate.Type constant. Adding a constant stops this from compiling until a
        // command name is mapped for it.
        final String command = switch(type) {
            case CLIENT -> "listClientCertificates";
            case SERVER -> "listServerCertificate";
            case CLIENT_CA -> "listClientCACertificates";
            case SERVER_CA -> "listServerCACertificates";
        };

        final ListCertAliases listAliases = new ListCertAliases(command);
        this.connection.executeCommand(listAliases);
        return listAliases;
    }

    public void deleteServerCertificate(final String alias) throws ListenerConfigException {
        final DeleteCertificate delCert = new DeleteCertificate("deleteServerCertificate", alias);
        this.connection.executeCommand(delCert);

        applicationEventPublisher.publishEvent(new ListenerCertificatesChanged(ListenerCertificate.Type.SERVER));
    }

    public byte[] exportServerCertificate(final String id, final String password) throws ListenerConfigException {
        // Both arguments are validated before anything is sent. A missing id fails with code -1,
        // and a missing password fails with code 47_000.
        if(id == null || id.length() == 0) {
            throw new ListenerConfigException(-1, "The certificate id need to be supplied.");
        } else if(password == null || password.length() == 0) {
            throw new ListenerConfigException(47_000, "The private key password need to be supplied.");
        }
        final ExportServerCertificate export = new ExportServerCertificate(id, password);
        this.connection.executeCommand(export);
        // Returns the bytes the command received from the listener for the server certificate with
        // the given id, protected with the supplied password.
        return export.getPKCS12();
    }

    public String installServerCertificate(final ServerCertificate cer) throws ListenerConfigException {
        final InstallServerCertificate instCer = new InstallServerCertificate(cer);
        this.connection.executeCommand(instCer);

        applicationEventPublisher.publishEvent(new ListenerCertificatesChanged(ListenerCertificate.Type.SERVER));
        // The certificate id is read from the command only after the SERVER event has been
        // published.
        return instCer.getCertificateId();
    }

    /**
     * Returns the sorted ip addresses of the listener, or an empty list if it is
     * not connected.
     */
    public List<String> getIpAddresses() throws ListenerConfigException {
        // No command is sent while no endpoint is authenticated, so a disconnected listener yields
        // an empty, immutable list instead of an exception.
        if (!this.isConnected()) {
            return List.of();
        }
        final GetIpAdresses getIps = new GetIpAdresses();
        this.connection.executeCommand(getIps);
        List<String> list = getIps.getIpAddresses();
        // Sorts the list returned by the command in place, so that list must be mutable. Case is
        // ignored, which puts "fe80::A" and "fe80::b" in that order and treats "fe80::a" and
        // "fe80::A" as equal.
        list.sort(String::compareToIgnoreCase);
        return list;
    }

    public boolean isConnected() {
        // Connected means at least one config endpoint is authenticated. An empty endpoint list
        // gives false.
        return websocketClient.getConfigEndpoints().stream().anyMatch(AbstractEndpoint::isAuthenticated);
    }

    private void loadConfiguration() throws Exception {
        // The command receives this object. getProperties returns the properties field after this
        // call, not a value returned from here.
        this.connection.executeCommand(new LoadConfiguration(this));
    }

    private void loadFtpUsersConfiguration() throws ListenerConfigException {
        this.connection.executeCommand(new LoadFtpExchangeUserConfiguration(this));
    }

    /**
     * Checks if the SecureListener is able to automatically synchronize the
     * certificates of trading partners with the certificate store of the Messenger.
     *
     * @return Is the synchronization of trading partner certificates enabled?
     * @throws ListenerConfigException If an error occurs while loading the listener properties.
     */
    public boolean isSynchronizePartnerCertificatesEnabled() throws ListenerConfigException {
        // Use the cached properties unless they were set more than 5 minutes ago.
        final boolean reload = propertiesTimestamp.compareTo(Instant.now().minusSeconds(300)) <= 0;
        // Reload happens once the last setProperties call is at least 300 seconds old. For
        // example, if the properties were set at 12:00:00, a check at 12:04:59 uses the cache and
        // a check at 12:05:00 reloads. An empty cache is loaded regardless of the flag.
        final ListenerProperties listenerProperties = getProperties(reload);
        return listenerProperties.getSynchronizePartnerCertificates();
    }

    public boolean canSynchronizePartnerCertificates() throws ListenerConfigException {
        // The check short-circuits: when nothing is connected, no properties load is attempted and
        // the result is false without an exception.
        return this.isConnected() && this.isSynchronizePartnerCertificatesEnabled();
    }
}
