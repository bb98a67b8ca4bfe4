/*
 * JPA entity holding one HTTP adapter's settings in HTTP_ADAPTER_INFO, keyed by a string adapter
 * id of up to 50 characters. toProperties writes the settings into java.util.Properties under
 * httpadapter.* keys and derives the work, inbound, ack and outbound folder paths from the port.
 * readFromProperties fills this instance back from such a set. The two are not exact inverses:
 * folder keys, username and lastChange are not read back, and absent Boolean keys come back as
 * false.
 */
package de.seldadex.xmlpipe.messenger.database.hibernate;

import jakarta.persistence.Column;
import jakarta.persistence.Entity;
import jakarta.persistence.Id;
import jakarta.persistence.Table;

import java.io.Serializable;
import java.time.OffsetDateTime;
import java.util.Objects;
import java.util.Properties;

/**
 * Configuration of messenger HTTP adapters
 */
@Entity
@Table(name = "HTTP_ADAPTER_INFO")
public class HttpAdapterInfo implements Serializable {

    private static final long serialVersionUID = 7592909056289731380L;
    /**
     * Format with two %s slots, port first and folder name second, under an unexpanded
     * home-directory placeholder; port 8080 with "work" gives httpadapter_8080/work below that
     * placeholder.
     */
    private static final String FOLDER_PATTERN = "$PONTONXP_HOME/httpadapter_%s/%s";

    /**
     * Property keys shared by toProperties and readFromProperties, so changing a key here changes
     * both directions.
     */
    public static final String PROP_ID = "httpadapter.id";
    public static final String PROP_PORT = "httpadapter.port";
    public static final String PROP_USE_HTTPS = "httpadapter.use_https";
    public static final String PROP_PARALLEL_THREADS = "httpadapter.parallel_threads";
    public static final String PROP_PROCESSING_TIMEOUT = "httpadapter.processing_timeout";
    public static final String PROP_ACCEPTED_USER = "httpadapter.accepted_user";
    public static final String PROP_RECEIVE_ACK = "httpadapter.receive_ack";

    @Id
    @Column(name = "ADAPTER_ID", nullable = false, length = 50)
    private String adapterId;

    @Column(name = "PORT", nullable = false)
    private Integer port;

    @Column(name = "USE_HTTPS")
    private Boolean useHttps;

    @Column(name = "PARALLEL_THREADS")
    private Integer parallelThreads;

    @Column(name = "PROCESSING_TIMEOUT")
    private Integer processingTimeout;

    @Column(name = "ACCEPTED_USER", length = 30)
    private String acceptedUser;

    /**
     * Starts as true on a new instance, but readFromProperties overwrites it with false when its
     * key is missing.
     */
    @Column(name = "RECEIVE_ACK")
    private Boolean receiveAck = true;

    @Column(name = "USERNAME", length = 30)
    private String username;

    @Column(name = "LAST_CHANGE")
    private OffsetDateTime lastChange;

    /**
     * Table primary key, up to 50 chars
     *
     * @return String
     */
    public String getAdapterId() {
        return this.adapterId;
    }

    public HttpAdapterInfo setAdapterId(String adapterId) {
        this.adapterId = adapterId;
        return this;
    }

    /**
     * Port number of HTTP adapter
     *
     * @return Integer
     */
    public Integer getPort() {
        return this.port;
    }

    public HttpAdapterInfo setPort(Integer port) {
        this.port = port;
        return this;
    }

    /**
     * Use HTTPS protocol
     *
     * @return Boolean
     */
    public Boolean getUseHttps() {
        return useHttps;
    }

    public HttpAdapterInfo setUseHttps(Boolean useHttps) {
        this.useHttps = useHttps;
        return this;
    }

    /**
     * Number of allowed parallel threads for message reception
     *
     * @return Integer
     */
    public Integer getParallelThreads() {
        return parallelThreads;
    }

    public HttpAdapterInfo setParallelThreads(Integer parallelThreads) {
        this.parallelThreads = parallelThreads;
        return this;
    }

    /**
     * Maximum processing time allowed until the adapter times out
     *
     * @return Integer
     */
    public Integer getProcessingTimeout() {
        return processingTimeout;
    }

    public HttpAdapterInfo setProcessingTimeout(Integer processingTimeout) {
        this.processingTimeout = processingTimeout;
        return this;
    }

    /**
     * Accepted user for basic HTTP authorization
     *
     * @return String
     */
    public String getAcceptedUser() {
        return acceptedUser;
    }

    public HttpAdapterInfo setAcceptedUser(String acceptedUser) {
        this.acceptedUser = acceptedUser;
        return this;
    }

    /**
     * If receive acknowledgement is enabled
     *
     * @return Boolean
     */
    public Boolean getReceiveAck() {
        return receiveAck;
    }

    public HttpAdapterInfo setReceiveAck(Boolean receiveAck) {
        this.receiveAck = receiveAck;
        return this;
    }

    /**
     * User name linked to this registration
     *
     * @return String
     */
    public String getUsername() {
        return username;
    }

    public HttpAdapterInfo setUsername(String username) {
        this.username = username;
        return this;
    }

    /**
     * Timestamp of last update for this entry
     *
     * @return OffsetDateTime
     */
    public OffsetDateTime getLastChange() {
        return lastChange;
    }

    public HttpAdapterInfo setLastChange(OffsetDateTime lastChange) {
        this.lastChange = lastChange;
        return this;
    }

    /**
     * Id and port are always written. The other five settings are written only when non-null, so
     * unset values are absent rather than the text "null".
     */
    public Properties toProperties() {
        final Properties props = new Properties();
        // Properties rejects null values, so this throws NullPointerException when no adapter id
        // is set.
        props.setProperty(PROP_ID, getAdapterId());
        // A null port is written as the text "null", here and in every folder path below.
        props.setProperty(PROP_PORT, String.valueOf(getPort()));
        // Folder paths depend on the port alone, not the adapter id, and these four keys are not
        // read back by readFromProperties.
        props.setProperty("httpadapter.work_folder", FOLDER_PATTERN.formatted(getPort(), "work"));
        props.setProperty("httpadapter.inbound_folder", FOLDER_PATTERN.formatted(getPort(), "inbound"));
        props.setProperty("httpadapter.ack_folder", FOLDER_PATTERN.formatted(getPort(), "ack"));
        props.setProperty("httpadapter.outbound_folder", FOLDER_PATTERN.formatted(getPort(), "outbound"));
        if (getUseHttps() != null) {
            props.setProperty(PROP_USE_HTTPS, String.valueOf(getUseHttps()));
        }
        if (getParallelThreads() != null) {
            props.setProperty(PROP_PARALLEL_THREADS, String.valueOf(getParallelThreads()));
        }
        if (getProcessingTimeout() != null) {
            props.setProperty(PROP_PROCESSING_TIMEOUT, String.valueOf(getProcessingTimeout()));
        }
        if (getAcceptedUser() != null) {
            props.setProperty(PROP_ACCEPTED_USER, getAcceptedUser());
        }
        if (getReceiveAck() != null) {
            props.setProperty(PROP_RECEIVE_ACK, String.valueOf(getReceiveAck()));
        }
        return props;
    }

    /**
     * Missing numeric keys leave port, parallel threads and processing timeout unchanged. Id and
     * accepted user are set even when their keys are absent, and then become null.
     */
    public HttpAdapterInfo readFromProperties(final Properties properties) {
        setAdapterId(properties.getProperty(PROP_ID));
        final String portValue = properties.getProperty(PROP_PORT);
        if (Objects.nonNull(portValue)) {
            // Integer.valueOf throws NumberFormatException for non-numeric text such as "80a",
            // leaving the instance partly updated, since the id is already set.
            setPort(Integer.valueOf(portValue));
        }
        // Boolean.valueOf gives true only for "true" in any letter case, so a missing or other
        // value yields false.
        setUseHttps(Boolean.valueOf(properties.getProperty(PROP_USE_HTTPS)));
        final String parallelThreadsValue = properties.getProperty(PROP_PARALLEL_THREADS);
        if (Objects.nonNull(parallelThreadsValue)) {
            setParallelThreads(Integer.valueOf(parallelThreadsValue));
        }
        final String processingTimeoutValue = properties.getProperty(PROP_PROCESSING_TIMEOUT);
        if (Objects.nonNull(processingTimeoutValue)) {
            setProcessingTimeout(Integer.valueOf(processingTimeoutValue));
        }
        setAcceptedUser(properties.getProperty(PROP_ACCEPTED_USER));
        // Same rule as for HTTPS: a missing key gives false, replacing the field default of true.
        setReceiveAck(Boolean.valueOf(properties.getProperty(PROP_RECEIVE_ACK)));
        return this;
    }
}
