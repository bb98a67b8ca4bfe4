/*
 * Administers a remote listener through an AdminConnection built on the given websocket client:
 * each operation wraps its request in a command object, passes it to executeCommand, then reads
 * the answer back from that same command object. Listener properties and FTP exchange user
 * properties are cached in fields and fetched only when a caller asks for a reload or nothing is
 * cached yet, and the load and update commands receive this instance. Every configuration write is
 * followed by a service restart. Certificate management for client, client CA, server CA and
 * server certificates reuses a few command types, told apart by an operation name string.
 */
package de.seldadex.xmlpipe.config;

import de.callalor.securelistener.administration.certs.CertRequest;
import de.callalor.securelistener.administration.certs.Certificate;
import de.callalor.securelistener.administration.certs.ServerCertificate;
import de.callalor.securelistener.config.ListenerProperties;
import de.callalor.securelistener.ftp.FtpExchangeUserProperties;
import de.callalor.xmlpipe.websocket.WebsocketClient;
import de.seldadex.common.StringComperator;
import de.seldadex.xmlpipe.config.listener.AdminConnection;
import de.seldadex.xmlpipe.config.listener.DeleteCertificate;
import de.seldadex.xmlpipe.config.listener.ExportServerCertificate;
import de.seldadex.xmlpipe.config.listener.GenerateCertificateRequest;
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

import java.time.Instant;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class ListenerConfig
{
    /**
     * Static, so all instances log under the same fixed logger name.
     */
    private static Log _log = LogFactory.getFactory().getInstance("Listener.ListenerConfig");

    private ListenerProperties _properties;
    /**
     * Set by setProperties; it starts at epoch second 0, so the first
     * isSynchronizePartnerCertificatesEnabled call always treats the cache as stale and reloads.
     */
    private Instant propertiesTimestamp;
    /**
     * Created once in the constructor; every command in this class goes through it.
     */
    private final AdminConnection _connection;
    private FtpExchangeUserProperties _ftpExchangeUsersProperties;
    private final WebsocketClient websocketClient;

    public ListenerConfig(WebsocketClient websocketClient) {
        this.websocketClient = websocketClient;
        _connection = new AdminConnection(this.websocketClient);
        propertiesTimestamp = Instant.ofEpochSecond(0);
    }

    /**
     * The field is never assigned here, so the value returned after a load is whatever
     * setProperties stored while LoadConfiguration ran. With load false and a cached value, no
     * connection call is made at all.
     */
    public ListenerProperties getProperties(boolean load) throws ListenerConfigException
    {
        try
        {
            if (load || _properties == null)
                loadConfiguration();
        }
        catch (ListenerConfigException le)
        {
            _log.error("error while loading listener configuration: " + le.getMessage());
            throw le;
        }
        catch (Exception le)
        {
            _log.error("error while loading listener configuration: " + le.getMessage());
            throw new ListenerConfigException(47000, le.getMessage());
        }

        return _properties;
    }

    /**
     * Stamps the current time, which isSynchronizePartnerCertificatesEnabled uses to judge how old
     * the cached properties are.
     */
    public void setProperties(ListenerProperties properties)
    {
        _properties = properties;
        propertiesTimestamp = Instant.now();
    }

    /**
     * Uses the same caching rule as getProperties. Only ListenerConfigException is caught, because
     * loadFtpUsersConfiguration declares nothing broader, and no load timestamp is kept for these
     * properties.
     */
    public FtpExchangeUserProperties getFtpExchangeUserProperties(boolean load) throws ListenerConfigException
    {
        try {
            if (load || _ftpExchangeUsersProperties == null)
            loadFtpUsersConfiguration();
        }
        catch (ListenerConfigException le)
        {
            _log.error("error while loading listener configuration: " + le.getMessage());
            throw le;
        }

        return _ftpExchangeUsersProperties;
    }

    /**
     * Unlike setProperties, this records no timestamp.
     */
    public void setFtpExchangeUserProperties(FtpExchangeUserProperties properties)
    {
        _ftpExchangeUsersProperties = properties;
    }

    /**
     * Sends the FTP user properties via a command that receives this instance, then restarts
     * services so they take effect. If the update throws, the restart is never reached.
     */
    public void updateFtpUserProperties() throws ListenerConfigException
    {
        if (_log.isTraceEnabled())
            _log.trace("Updating Listener ftp users configuration.");

        _connection.executeCommand(new UpdateFtpExchangeUserProperties(this));

        restartServices();
    }

    /**
     * Same order as updateFtpUserProperties: push the configuration first, then restart. A failed
     * update skips the restart.
     */
    public void updateConfiguration() throws ListenerConfigException
    {
        if (_log.isTraceEnabled())
            _log.trace("Updating Listener configuration");

        _connection.executeCommand(new UpdateConfiguration(this));

        restartServices();
    }

    /**
     * The connection fills the GetStatus command in place, and the command itself is returned, so
     * callers read the status from its fields.
     */
    public GetStatus getStatus() throws ListenerConfigException
    {
        if (_log.isTraceEnabled())
            _log.trace("getting Listener status");

        GetStatus result = new GetStatus();
        _connection.executeCommand(result);
        return result;
    }

    /**
     * The certificate methods below share one pattern: the first constructor argument names the
     * remote operation, which selects the store (client, client CA or server CA), and results are
     * read back from the command after it executes.
     */
    public void installClientCertificate(Certificate cer) throws ListenerConfigException
    {
        InstallCertificate instCer = new InstallCertificate("addClientCertificate", cer.getCertificate());

        _connection.executeCommand(instCer);
    }

    /**
     * Called after both configuration updates, and also usable on its own.
     */
    public void restartServices() throws ListenerConfigException
    {
        RestartServices restartServices = new RestartServices("restart");

        _connection.executeCommand(restartServices);
    }

    public Certificate getClientCertificate(String alias) throws ListenerConfigException
    {
        GetCertificate getCert = new GetCertificate("getClientCertificate", alias);

        _connection.executeCommand(getCert);

        // Wraps the raw content the command received into a new Certificate, and does this for any
        // content the command holds.
        return new Certificate(getCert.getContent());
    }

    public String getAliasForClientCertificate(Certificate cert) throws ListenerConfigException
    {
        GetAlias getAlias = new GetAlias("getClientCertificateAlias", cert);

        _connection.executeCommand(getAlias);

        return getAlias.getAlias();
    }

    public void deleteClientCertificate(String alias) throws ListenerConfigException
    {
        DeleteCertificate delCert = new DeleteCertificate("deleteClientCertificate", alias);

        _connection.executeCommand(delCert);
    }

    public ArrayList<String> listClientCertificates() throws ListenerConfigException
    {
        // The returned list is the one held by the command object.
        ListCertAliases listAliases = new ListCertAliases("listClientCertificates");

        _connection.executeCommand(listAliases);

        return listAliases.getAliases();
    }

    public void installClientCACertificate(Certificate cer) throws ListenerConfigException
    {
        InstallCertificate instCer = new InstallCertificate("addClientCaCertificate", cer.getCertificate());

        _connection.executeCommand(instCer);
    }

    public Certificate getClientCACertificate(String alias) throws ListenerConfigException
    {
        GetCertificate getCert = new GetCertificate("getClientCaCertificate", alias);

        _connection.executeCommand(getCert);

        return new Certificate(getCert.getContent());
    }

    public String getAliasForClientCACertificate(Certificate cert) throws ListenerConfigException
    {
        GetAlias getAlias = new GetAlias("getClientCACertificateAlias", cert);

        _connection.executeCommand(getAlias);

        return getAlias.getAlias();
    }

    public void deleteClientCACertificate(String alias) throws ListenerConfigException
    {
        DeleteCertificate delCert = new DeleteCertificate("deleteClientCACertificate", alias);

        _connection.executeCommand(delCert);
    }

    public ArrayList<String> listClientCACertificates() throws ListenerConfigException
    {
        ListCertAliases listAliases = new ListCertAliases("listClientCACertificates");

        _connection.executeCommand(listAliases);

        return listAliases.getAliases();
    }

    public void installServerCACertificate(Certificate cer) throws ListenerConfigException
    {
        InstallCertificate instCer = new InstallCertificate("addServerCaCertificate", cer.getCertificate());

        _connection.executeCommand(instCer);
    }

    public Certificate getServerCACertificate(String alias) throws ListenerConfigException
    {
        GetCertificate getCert = new GetCertificate("getServerCACertificate", alias);

        _connection.executeCommand(getCert);

        return new Certificate(getCert.getContent());
    }

    public String getAliasForServerCACertificate(Certificate cert) throws ListenerConfigException
    {
        GetAlias getAlias = new GetAlias("getServerCACertificateAlias", cert);

        _connection.executeCommand(getAlias);

        return getAlias.getAlias();
    }

    public void deleteServerCACertificate(String alias) throws ListenerConfigException
    {
        DeleteCertificate delCert = new DeleteCertificate("deleteServerCACertificate", alias);

        _connection.executeCommand(delCert);
    }

    public ArrayList<String> listServerCACertificates() throws ListenerConfigException
    {
        ListCertAliases listAliases = new ListCertAliases("listServerCACertificates");

        _connection.executeCommand(listAliases);

        return listAliases.getAliases();
    }

    public CertRequest createCertRequest(CertRequest csr) throws ListenerConfigException
    {
        GenerateCertificateRequest genCsr = new GenerateCertificateRequest(csr);

        _connection.executeCommand(genCsr);

        return genCsr.getCertRequest();
    }

    public Certificate getServerCertificate()throws ListenerConfigException
    {
        // The server certificate is requested with a null alias, unlike the alias-based lookups
        // above.
        GetCertificate getCert = new GetCertificate("getServerCertificate", null);

        _connection.executeCommand(getCert);

        return new Certificate(getCert.getContent());
    }

    /**
     * Returns the PKCS#12 bytes produced by the export command.
     */
    public byte[] exportServerCertificate(String password) throws ListenerConfigException
    {
        // A null or empty password is rejected with code 47000 before anything is sent to the
        // listener.
        if (password == null || password.length() == 0)
            throw new ListenerConfigException(47000, "The private key password need to be supplied.");

        ExportServerCertificate export = new ExportServerCertificate(password);
        _connection.executeCommand(export);

        return export.getPKCS12();
    }

    public void installServerCertificate(ServerCertificate cer) throws ListenerConfigException
    {
        InstallServerCertificate instCer = new InstallServerCertificate(cer);

        _connection.executeCommand(instCer);
    }

    public List<String> getIpAddresses() throws ListenerConfigException
    {
        GetIpAdresses getIps = new GetIpAdresses();
        _connection.executeCommand(getIps);

        ArrayList<String> list = getIps.getIpAddresses();
        // Sorts in place the list taken from the command, so the command's own list is reordered
        // too, and returns that same list.
        Collections.sort(list, new StringComperator(true));

        return list;
    }

    public boolean isConnected()
    {
        // Reports the connection's own state.
        return _connection != null && _connection.isConnected();
    }

    /**
     * Declares a plain Exception; getProperties turns anything other than ListenerConfigException
     * into one with code 47000.
     */
    private void loadConfiguration() throws Exception
    {
        _connection.executeCommand(new LoadConfiguration(this));
    }

    private void loadFtpUsersConfiguration() throws ListenerConfigException
    {
        _connection.executeCommand(new LoadFtpExchangeUserConfiguration(this));
    }

    /**
     * Example: if setProperties ran at t=1000 s, a call at t=1299 s finds the timestamp newer than
     * the cutoff of 999 s and uses the cache. At t=1300 s the cutoff equals the timestamp,
     * compareTo returns 0, and the properties are reloaded. A reload failure propagates as
     * ListenerConfigException.
     */
    public boolean isSynchronizePartnerCertificatesEnabled() throws ListenerConfigException {
        // reload the properties when they are older than five minutes
        boolean reload = propertiesTimestamp.compareTo(Instant.now().minusSeconds(300)) <= 0;
        ListenerProperties listenerProperties = this.getProperties(reload);
        return listenerProperties.getSynchronizePartnerCertificates();
    }
}
