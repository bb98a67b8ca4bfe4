/*
 * Describes one node of the messenger cluster for a status REST response, filled through chained
 * setters that each return the same instance. Jackson serializes it and leaves out every field
 * that is null, while the Schema annotations document each field for the OpenAPI description.
 */
package de.callalor.xmlpipe.rest.status;

import com.fasterxml.jackson.annotation.JsonFormat;
import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import java.time.OffsetDateTime;

/**
 * NON_NULL drops only null fields; messengerId is a primitive int, so it is always written, as 0
 * if it was never set.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(name = "Status.Cluster.Info", description = "Information about current node in messenger cluster")
public class ClusterInfoDto
{
    @TrimmedField
    @Schema( description= "The instance ID of cluster node")
    private String id;

    @TrimmedField
    @Schema( description= "ID of the current MessengerCluster")
    private String clusterId;

    @TrimmedField
    @Schema( description= "The instance alias of cluster node")
    private String alias;

    @Schema( description= "The Messenger ID of cluster node")
    private int messengerId;

    @TrimmedField
    @Schema( description= "The current IP address of cluster node")
    private String ipAddress;

    /**
     * Serialized as a string with millisecond precision and an ISO offset; XXX writes a zero
     * offset as Z and any other as +hh:mm, so 14:05:09.007 in zone +02:00 ends in
     * 14:05:09.007+02:00.
     */
    @Schema( description= "Last startup time of cluster node")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    private OffsetDateTime lastStartup;

    /**
     * Uses the same string pattern as lastStartup, so clients can parse both timestamps the same
     * way.
     */
    @Schema( description= "Last heart beat time of cluster node")
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX")
    private OffsetDateTime lastHeartBeat;

    @TrimmedField
    @Schema( description= "The current IP address of cluster node")
    private String status;

    /**
     * A Boolean wrapper rather than a boolean, so leaving it unset keeps it null and NON_NULL
     * omits it from the JSON.
     */
    @TrimmedField
    @Schema( description= "This flag indicates if this Messenger is currently handling the global tasks")
    private Boolean handlingGlobalTasks;

    /**
     * Also a wrapper, so while it is null it is left out of the JSON rather than sent as false.
     */
    @TrimmedField
    @Schema( description= "This flag indicates if this is the node that answered the REST request")
    private Boolean thisNode;

    public String getId() {
        return id;
    }

    public ClusterInfoDto setId(final String id) {
        this.id = id;
        return this;
    }

    public String getClusterId() {
        return clusterId;
    }

    public ClusterInfoDto setClusterId(final String clusterId) {
        this.clusterId = clusterId;
        return this;
    }

    public String getAlias() {
        return alias;
    }

    public ClusterInfoDto setAlias(final String alias) {
        this.alias = alias;
        return this;
    }

    public int getMessengerId() {
        return messengerId;
    }

    public ClusterInfoDto setMessengerId(final int messengerId) {
        this.messengerId = messengerId;
        return this;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public ClusterInfoDto setIpAddress(final String ipAddress) {
        this.ipAddress = ipAddress;
        return this;
    }

    public OffsetDateTime getLastStartup() {
        return lastStartup;
    }

    public ClusterInfoDto setLastStartup(final OffsetDateTime lastStartup) {
        this.lastStartup = lastStartup;
        return this;
    }

    public OffsetDateTime getLastHeartBeat() {
        return lastHeartBeat;
    }

    public ClusterInfoDto setLastHeartBeat(final OffsetDateTime lastHeartBeat) {
        this.lastHeartBeat = lastHeartBeat;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public ClusterInfoDto setStatus(final String status) {
        this.status = status;
        return this;
    }

    /**
     * Returns the wrapper as it is, so callers must handle null before unboxing it to boolean.
     */
    public Boolean isHandlingGlobalTasks() {
        return handlingGlobalTasks;
    }

    public ClusterInfoDto setHandlingGlobalTasks(final Boolean globalTasks) {
        this.handlingGlobalTasks = globalTasks;
        return this;
    }

    /**
     * May return null, like isHandlingGlobalTasks; unboxing the result directly would then throw a
     * NullPointerException.
     */
    public Boolean isThisNode() {
        return thisNode;
    }

    public ClusterInfoDto setThisNode(final Boolean thisNode) {
        this.thisNode = thisNode;
        return this;
    }
}
