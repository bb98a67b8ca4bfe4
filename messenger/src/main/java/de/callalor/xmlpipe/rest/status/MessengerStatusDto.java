/*
 * Carries a snapshot of the messenger's runtime figures for a status response: uptime, memory,
 * database connection counts and the sizes of the inbound, outbound and archive queues. Every
 * setter returns the same instance, so callers can fill the object in one chained expression. All
 * fields are primitives, so the NON_NULL rule never drops one. An unset field is serialized as 0
 * or false.
 */
package de.callalor.xmlpipe.rest.status;

import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.v3.oas.annotations.media.Schema;

/**
 * A Data Transfer Object containing information about the current status of the Messenger.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "Status information of the messenger", name = "Status.Messenger")
public class MessengerStatusDto {

    /**
     * Whole seconds as a long, so a long uptime cannot overflow the way an int could.
     */
    @Schema(description = "Uptime of the Messenger, measured in seconds")
    private long uptime;

    /**
     * Kilobytes, not bytes; whoever fills this field must convert before calling the setter.
     */
    @Schema(description = "Used memory of the Messenger, measured in kB")
    private long usedMemory;

    /**
     * False here means an error, and false is also the default. A DTO whose setter was never
     * called therefore reports a failed database connection.
     */
    @Schema(description = "Status of the database connection. True for ok; False for error.")
    private boolean databaseConnectionStatus;

    /**
     * The four connection counts are stored independently; nothing here checks that idle plus busy
     * plus orphaned adds up to this total.
     */
    @Schema(description = "Number of all connections to the database")
    private int databaseConnectionCount;

    @Schema(description = "Number of idle connections to the database")
    private int databaseIdleConnections;

    @Schema(description = "Number of busy connections to the database")
    private int databaseBusyConnections;

    @Schema(description = "Number of orphaned connections to the database")
    private int databaseOrphanedConnections;

    /**
     * Counts messages being processed right now, as opposed to inboundMessageCount, which counts
     * messages still waiting in the queue.
     */
    @Schema(description = "Number of inbound messages that are currently being processed")
    private int inboundThreadCount;

    @Schema(description = "Number of inbound messages that are currently queued")
    private int inboundMessageCount;

    @Schema(description = "Number of outbound messages that are currently being processed")
    private int outboundThreadCount;

    @Schema(description = "Number of outbound messages that are currently queued")
    private int outboundMessageCount;

    @Schema(description = "Number of archive messages that are currently queued")
    private int archiveMessageCount;

    public long getUptime() {
        return uptime;
    }

    /**
     * Returns this rather than void, so calls can be chained, for example new
     * MessengerStatusDto().setUptime(3600).setUsedMemory(2048).
     */
    public MessengerStatusDto setUptime(long uptime) {
        this.uptime = uptime;
        return this;
    }

    public long getUsedMemory() {
        return usedMemory;
    }

    public MessengerStatusDto setUsedMemory(long usedMemory) {
        this.usedMemory = usedMemory;
        return this;
    }

    /**
     * The "is" prefix on a boolean getter makes Jackson expose the property as
     * databaseConnectionStatus.
     */
    public boolean isDatabaseConnectionStatus() {
        return databaseConnectionStatus;
    }

    public MessengerStatusDto setDatabaseConnectionStatus(boolean databaseConnectionStatus) {
        this.databaseConnectionStatus = databaseConnectionStatus;
        return this;
    }

    public int getDatabaseConnectionCount() {
        return databaseConnectionCount;
    }

    public MessengerStatusDto setDatabaseConnectionCount(int databaseConnectionCount) {
        this.databaseConnectionCount = databaseConnectionCount;
        return this;
    }

    public int getDatabaseIdleConnections() {
        return databaseIdleConnections;
    }

    public MessengerStatusDto setDatabaseIdleConnections(int databaseIdleConnections) {
        this.databaseIdleConnections = databaseIdleConnections;
        return this;
    }

    public int getDatabaseBusyConnections() {
        return databaseBusyConnections;
    }

    public MessengerStatusDto setDatabaseBusyConnections(int databaseBusyConnections) {
        this.databaseBusyConnections = databaseBusyConnections;
        return this;
    }

    public int getDatabaseOrphanedConnections() {
        return databaseOrphanedConnections;
    }

    public MessengerStatusDto setDatabaseOrphanedConnections(int databaseOrphanedConnections) {
        this.databaseOrphanedConnections = databaseOrphanedConnections;
        return this;
    }

    public int getInboundThreadCount() {
        return inboundThreadCount;
    }

    public MessengerStatusDto setInboundThreadCount(int inboundThreadCount) {
        this.inboundThreadCount = inboundThreadCount;
        return this;
    }

    public int getInboundMessageCount() {
        return inboundMessageCount;
    }

    public MessengerStatusDto setInboundMessageCount(int inboundMessageCount) {
        this.inboundMessageCount = inboundMessageCount;
        return this;
    }

    public int getOutboundThreadCount() {
        return outboundThreadCount;
    }

    public MessengerStatusDto setOutboundThreadCount(int outboundThreadCount) {
        this.outboundThreadCount = outboundThreadCount;
        return this;
    }

    public int getOutboundMessageCount() {
        return outboundMessageCount;
    }

    public MessengerStatusDto setOutboundMessageCount(int outboundMessageCount) {
        this.outboundMessageCount = outboundMessageCount;
        return this;
    }

    public int getArchiveMessageCount() {
        return archiveMessageCount;
    }

    public MessengerStatusDto setArchiveMessageCount(int archiveMessageCount) {
        this.archiveMessageCount = archiveMessageCount;
        return this;
    }
}
