/*
 * Describes one server endpoint as a hostname and port, plus the number of parallel inbound,
 * outbound and archive connections to use. The static create overloads are the only entry points.
 * The shorter overloads fill in defaults, and all of them end in the five-argument constructor,
 * which validates every value and throws before an invalid instance can exist. Instances are
 * immutable.
 */
package de.callalor.xp.adapter.api.domainvalues;

import java.util.Objects;

/**
 * Defines an instance (= JVM = single process with dedicated ports) that serves the {@link de.callalor.xp.adapter.server.api.MessengerServer} interface.
 */
public class MessengerInstance {

    /**
     * Final fields, each set once by the validating constructor; the class has no setters.
     */
    private final String hostname;
    private final int port;
    private final int inboundParallelConnections;
    private final int outboundParallelConnections;
    private final int archiveParallelConnections;

    /**
     * Defaults to one inbound and one outbound connection; the four-argument constructor then adds
     * zero archive connections.
     */
    public static MessengerInstance create(String hostname, int port) {
        return new MessengerInstance(hostname, port, 1, 1);
    }

    public static MessengerInstance create(String hostname, int port, int inboundParallelConnections, int outboundParallelConnections) {
        return new MessengerInstance(hostname, port, inboundParallelConnections, outboundParallelConnections);
    }

    public static MessengerInstance create(String hostname, int port, int inboundParallelConnections, int outboundParallelConnections, int archiveParallelConnections) {
        return new MessengerInstance(hostname, port, inboundParallelConnections, outboundParallelConnections, archiveParallelConnections);
    }

    /**
     * Construct a MessengerInstance without archive connections.
     * @param hostname The hostname of the {@link de.callalor.xp.adapter.server.api.MessengerServer} component
     * @param port The port the {@link de.callalor.xp.adapter.server.api.MessengerServer} component is listening on
     */
    private MessengerInstance(String hostname, int port, int inboundParallelConnections, int outboundParallelConnections) {
        // Chains with an archive count of 0, which the five-argument constructor accepts because
        // archive is the only count allowed to be zero.
        this(hostname, port, inboundParallelConnections, outboundParallelConnections, 0);
    }

    /**
     * Construct a MessengerInstance.
     * @param hostname The hostname of the {@link de.callalor.xp.adapter.server.api.MessengerServer} component
     * @param port The port the {@link de.callalor.xp.adapter.server.api.MessengerServer} component is listening on
     */
    private MessengerInstance(String hostname, int port, int inboundParallelConnections, int outboundParallelConnections, int archiveParallelConnections) {
        // A null hostname fails first, with a NullPointerException carrying this message. The
        // content of the hostname is not checked.
        this.hostname = Objects.requireNonNull(hostname, "hostname must not be NULL");

        // Inbound and outbound counts must be at least 1, so a count of 0 or below throws
        // IllegalArgumentException.
        if (inboundParallelConnections <= 0)
            throw new IllegalArgumentException("inboundParallelConnections should be greater than zero");
        if (outboundParallelConnections <= 0)
            throw new IllegalArgumentException("outboundParallelConnections should be greater than zero");
        if (archiveParallelConnections < 0)
            throw new IllegalArgumentException("archiveParallelConnections should be equal or greater than zero");

        this.inboundParallelConnections = inboundParallelConnections;
        this.outboundParallelConnections = outboundParallelConnections;
        this.archiveParallelConnections = archiveParallelConnections;

        // The port is checked last, after the counts are stored; a throw here still leaves no
        // object behind. Valid ports run from 1 to 65535, so a port of 0 fails with "port number 0
        // is outside of accepted range 1 - 65535".
        if (port < 1 || port > 65535)
            throw new IllegalArgumentException(String.format("port number %d is outside of accepted range 1 - 65535", port));
        this.port = port;
    }

    public String getHostname() {
        return hostname;
    }

    public int getPort() {
        return port;
    }

    public int getInboundParallelConnections() {
        return inboundParallelConnections;
    }

    public int getOutboundParallelConnections() {
        return outboundParallelConnections;
    }

    public int getArchiveParallelConnections() {
        return archiveParallelConnections;
    }

    /**
     * Connection counts are printed inside single quotes as if they were strings, for example
     * inboundParallelConnections='1'.
     */
    @Override
    public String toString() {
        return "MessengerInstance{" +
                "hostname='" + hostname + '\'' +
                ", port=" + port +
                ", inboundParallelConnections='" + inboundParallelConnections + '\'' +
                ", outboundParallelConnections='" + outboundParallelConnections + '\'' +
                ", archiveParallelConnections='" + archiveParallelConnections + '\'' +
                '}';
    }

}
