// Stand-in for the external secure listener's configuration
// (de.callalor.securelistener.config.ListenerProperties); only the members the messenger uses.
package de.callalor.securelistener.config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TreeSet;

/**
 * The listener configuration (listener.properties): proxy, HTTP, HTTPS and FTP services and the
 * passwords of the server certificates' private keys. Values the configuration does not set keep
 * the defaults below. The text form is java.util.Properties syntax (ISO 8859-1 with \\u escapes),
 * one entry a line, sorted, so equal configurations give equal bytes.
 */
public class ListenerProperties {

    /**
     * Alias of a server certificate on the listener and the password of its private key.
     */
    public record PrivateKeyInfo(String alias, String password) {
    }

    private static final String PROXY_ENABLED = "proxy.enabled";
    private static final String PROXY_ADDRESS = "proxy.address";
    private static final String PROXY_PORT = "proxy.port";
    private static final String HTTP_ENABLED = "http.enabled";
    private static final String HTTP_ADDRESS = "http.address";
    private static final String HTTP_PORT = "http.port";
    private static final String HTTPS_ENABLED = "https.enabled";
    private static final String HTTPS_ADDRESS = "https.address";
    private static final String HTTPS_PORT = "https.port";
    private static final String HTTPS_SNI_ENABLED = "https.sni.enabled";
    private static final String HTTPS_SENDER_CERTIFICATE_CHECK = "https.sender_certificate.check";
    private static final String HTTPS_SENDER_CERTIFICATE_AUTH = "https.sender_certificate.auth";
    private static final String HTTPS_SYNCHRONIZE_PARTNER_CERTIFICATES = "https.synchronize_partner_certificates";
    private static final String FORWARD_MAX_DATASIZE = "forward.max_datasize";
    private static final String FTP_ENABLED = "ftp.enabled";
    private static final String FTP_ADDRESS = "ftp.address";
    private static final String FTP_PORT = "ftp.port";
    private static final String FTP_DATA_ADDRESS = "ftp.data.address";
    private static final String FTP_DATA_PORTS = "ftp.data.ports";
    private static final String PRIVATE_KEY_PREFIX = "privatekey.password.";

    private final Properties properties = new Properties();

    /**
     * The defaults: every service off, listening on all addresses on the standard ports.
     */
    public ListenerProperties() {
        properties.setProperty(PROXY_ENABLED, "false");
        properties.setProperty(PROXY_ADDRESS, "");
        properties.setProperty(PROXY_PORT, "8080");
        properties.setProperty(HTTP_ENABLED, "false");
        properties.setProperty(HTTP_ADDRESS, "");
        properties.setProperty(HTTP_PORT, "80");
        properties.setProperty(HTTPS_ENABLED, "false");
        properties.setProperty(HTTPS_ADDRESS, "");
        properties.setProperty(HTTPS_PORT, "443");
        properties.setProperty(HTTPS_SNI_ENABLED, "false");
        properties.setProperty(HTTPS_SENDER_CERTIFICATE_CHECK, "false");
        properties.setProperty(HTTPS_SENDER_CERTIFICATE_AUTH, "false");
        properties.setProperty(HTTPS_SYNCHRONIZE_PARTNER_CERTIFICATES, "false");
        properties.setProperty(FORWARD_MAX_DATASIZE, String.valueOf(100L * 1024 * 1024));
        properties.setProperty(FTP_ENABLED, "false");
        properties.setProperty(FTP_ADDRESS, "");
        properties.setProperty(FTP_PORT, "21");
        properties.setProperty(FTP_DATA_ADDRESS, "");
        properties.setProperty(FTP_DATA_PORTS, "50000-50100");
    }

    /**
     * The defaults overlaid with the given configuration text (as createConfig writes it).
     */
    public ListenerProperties(final byte[] config) {
        this();
        try {
            load(new ByteArrayInputStream(config));
        } catch (final IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Overlays the current values with the configuration file, then with the custom file that
     * holds local changes. A missing file is skipped.
     */
    public void readConfig(final File configFile, final File customConfigFile) throws IOException {
        for (final File file : new File[]{configFile, customConfigFile}) {
            if (file != null && file.isFile()) {
                try (InputStream in = new FileInputStream(file)) {
                    load(in);
                }
            }
        }
    }

    private void load(final InputStream in) throws IOException {
        final Properties loaded = new Properties();
        loaded.load(in);
        updateConfig(loaded);
    }

    /**
     * Lays the given values over the current ones; keys not given keep their value.
     */
    public void updateConfig(final Properties config) {
        config.stringPropertyNames().forEach(key -> properties.setProperty(key, config.getProperty(key)));
    }

    /**
     * The configuration text: one escaped "key=value" line per entry, sorted by key.
     */
    public StringBuilder createConfig() {
        final StringBuilder config = new StringBuilder();
        for (final String key : new TreeSet<>(properties.stringPropertyNames())) {
            final Properties entry = new Properties();
            entry.setProperty(key, properties.getProperty(key));
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                entry.store(out, null);
            } catch (final IOException e) {
                throw new UncheckedIOException(e);
            }
            // store writes a date comment first; only the entry line is kept.
            for (final String line : out.toString(StandardCharsets.ISO_8859_1).split("\r?\n")) {
                if (!line.startsWith("#") && !line.isEmpty()) {
                    config.append(line).append('\n');
                }
            }
        }
        return config;
    }

    /**
     * The private key passwords, sorted by alias; a copy, changes go through add and remove.
     */
    public List<PrivateKeyInfo> getPrivateKeyInfos() {
        final List<PrivateKeyInfo> infos = new ArrayList<>();
        for (final String key : new TreeSet<>(properties.stringPropertyNames())) {
            if (key.startsWith(PRIVATE_KEY_PREFIX)) {
                infos.add(new PrivateKeyInfo(key.substring(PRIVATE_KEY_PREFIX.length()), properties.getProperty(key)));
            }
        }
        return infos;
    }

    /**
     * Replaces the password of an alias already known.
     */
    public void addPrivateKeyInfo(final PrivateKeyInfo privateKeyInfo) {
        properties.setProperty(PRIVATE_KEY_PREFIX + privateKeyInfo.alias(), privateKeyInfo.password());
    }

    public void removePrivateKeyInfo(final PrivateKeyInfo privateKeyInfo) {
        properties.remove(PRIVATE_KEY_PREFIX + privateKeyInfo.alias());
    }

    private boolean getBoolean(final String key) {
        return Boolean.parseBoolean(properties.getProperty(key));
    }

    private void setBoolean(final String key, final boolean value) {
        properties.setProperty(key, String.valueOf(value));
    }

    private int getInt(final String key) {
        return Integer.parseInt(properties.getProperty(key).trim());
    }

    private void set(final String key, final Object value) {
        properties.setProperty(key, value == null ? "" : String.valueOf(value));
    }

    public boolean isProxyEnabled() {
        return getBoolean(PROXY_ENABLED);
    }

    public void setProxyEnabled(final boolean enabled) {
        setBoolean(PROXY_ENABLED, enabled);
    }

    public String getProxyAddress() {
        return properties.getProperty(PROXY_ADDRESS);
    }

    public void setProxyAddress(final String address) {
        set(PROXY_ADDRESS, address);
    }

    public int getProxyPort() {
        return getInt(PROXY_PORT);
    }

    public void setProxyPort(final int port) {
        set(PROXY_PORT, port);
    }

    public boolean isSecureListenerHttpEnabled() {
        return getBoolean(HTTP_ENABLED);
    }

    public void setSecureListenerHttpEnabled(final boolean enabled) {
        setBoolean(HTTP_ENABLED, enabled);
    }

    public String getSecureListenerHttpAddress() {
        return properties.getProperty(HTTP_ADDRESS);
    }

    public void setSecureListenerHttpAddress(final String address) {
        set(HTTP_ADDRESS, address);
    }

    public int getSecureListenerHttpPort() {
        return getInt(HTTP_PORT);
    }

    public void setSecureListenerHttpPort(final int port) {
        set(HTTP_PORT, port);
    }

    public boolean isSecureListenerHttpsEnabled() {
        return getBoolean(HTTPS_ENABLED);
    }

    public void setSecureListenerHttpsEnabled(final boolean enabled) {
        setBoolean(HTTPS_ENABLED, enabled);
    }

    public String getSecureListenerHttpsAddress() {
        return properties.getProperty(HTTPS_ADDRESS);
    }

    public void setSecureListenerHttpsAddress(final String address) {
        set(HTTPS_ADDRESS, address);
    }

    public int getSecureListenerHttpsPort() {
        return getInt(HTTPS_PORT);
    }

    public void setSecureListenerHttpsPort(final int port) {
        set(HTTPS_PORT, port);
    }

    public boolean isSecureListenerSniEnabled() {
        return getBoolean(HTTPS_SNI_ENABLED);
    }

    public void setSecureListenerSniEnabled(final boolean enabled) {
        setBoolean(HTTPS_SNI_ENABLED, enabled);
    }

    public boolean isSenderCertificateCheck() {
        return getBoolean(HTTPS_SENDER_CERTIFICATE_CHECK);
    }

    public void setSenderCertificateCheck(final boolean check) {
        setBoolean(HTTPS_SENDER_CERTIFICATE_CHECK, check);
    }

    public boolean isSenderCertificateAuth() {
        return getBoolean(HTTPS_SENDER_CERTIFICATE_AUTH);
    }

    public void setSenderCertificateAuth(final boolean auth) {
        setBoolean(HTTPS_SENDER_CERTIFICATE_AUTH, auth);
    }

    public boolean getSynchronizePartnerCertificates() {
        return getBoolean(HTTPS_SYNCHRONIZE_PARTNER_CERTIFICATES);
    }

    public void setSynchronizePartnerCertificates(final boolean synchronize) {
        setBoolean(HTTPS_SYNCHRONIZE_PARTNER_CERTIFICATES, synchronize);
    }

    /**
     * Largest message the listener forwards, in bytes.
     */
    public long getForwardMaxDatasize() {
        return Long.parseLong(properties.getProperty(FORWARD_MAX_DATASIZE).trim());
    }

    public void setForwardMaxDatasize(final long maxDatasize) {
        set(FORWARD_MAX_DATASIZE, maxDatasize);
    }

    public boolean isFtpListenerEnabled() {
        return getBoolean(FTP_ENABLED);
    }

    public void setFtpListenerEnabled(final boolean enabled) {
        setBoolean(FTP_ENABLED, enabled);
    }

    public String getFtpListenerAddress() {
        return properties.getProperty(FTP_ADDRESS);
    }

    public void setFtpListenerAddress(final String address) {
        set(FTP_ADDRESS, address);
    }

    public int getFtpListenerPort() {
        return getInt(FTP_PORT);
    }

    public void setFtpListenerPort(final int port) {
        set(FTP_PORT, port);
    }

    public String getFtpDataConnectionAddress() {
        return properties.getProperty(FTP_DATA_ADDRESS);
    }

    public void setFtpDataConnectionAddress(final String address) {
        set(FTP_DATA_ADDRESS, address);
    }

    /**
     * The passive data port range, "from-to" or a single port.
     */
    public String getFtpDataConnectionPorts() {
        return properties.getProperty(FTP_DATA_PORTS);
    }

    public void setFtpDataConnectionPorts(final String ports) {
        set(FTP_DATA_PORTS, ports);
    }

    /**
     * First port of the range; null when none is set.
     */
    public Integer getFtpDataConnectionFromPort() {
        return dataPort(0);
    }

    /**
     * Last port of the range; null for a single port.
     */
    public Integer getFtpDataConnectionToPort() {
        return dataPort(1);
    }

    private Integer dataPort(final int index) {
        final String[] ports = getFtpDataConnectionPorts().split("-");
        if (ports.length <= index) {
            return null;
        }
        try {
            return Integer.valueOf(ports[index].trim());
        } catch (final NumberFormatException e) {
            return null;
        }
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof ListenerProperties that && properties.equals(that.properties);
    }

    @Override
    public int hashCode() {
        return properties.hashCode();
    }
}
