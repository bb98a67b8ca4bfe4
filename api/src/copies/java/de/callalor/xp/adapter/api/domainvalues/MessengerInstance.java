/*
 * Immutable value for a messenger endpoint: both static factories go through one private
 * constructor that validates every field, so each instance has a non-null hostname, a port from 1
 * to 65535 and connection counts of at least one.
 */
package de.callalor.xp.adapter.api.domainvalues;

import java.util.Objects;

/**
 * Host and port of a messenger instance together with the number of parallel inbound and outbound connections.
 */
public class MessengerInstance {

  private final String hostname;
  private final int port;
  private final int inboundParallelConnections;
  private final int outboundParallelConnections;

  /**
   * Defaults both connection counts to one, so create("h", 8080) yields one inbound and one
   * outbound connection.
   */
  public static MessengerInstance create(String hostname, int port) {
    return new MessengerInstance(hostname, port, 1, 1);
  }

  public static MessengerInstance create(String hostname, int port, int inboundParallelConnections, int outboundParallelConnections) {
    return new MessengerInstance(hostname, port, inboundParallelConnections, outboundParallelConnections);
  }

  /**
   * Checks run in a fixed order (null hostname, then inbound, outbound, and port last), so a call
   * with inbound 0 and port 0 reports only the inbound error.
   */
  private MessengerInstance(final String hostname, final int port, int inboundParallelConnections, int outboundParallelConnections) {
    this.hostname = Objects.requireNonNull(hostname, "hostname must not be NULL");
    if (inboundParallelConnections <= 0) {
      throw new IllegalArgumentException("inboundParallelConnections should be greater than zero");
    }
    if (outboundParallelConnections <= 0) {
      throw new IllegalArgumentException("outboundParallelConnections should be greater than zero");
    }
    this.inboundParallelConnections = inboundParallelConnections;
    this.outboundParallelConnections = outboundParallelConnections;
    // Both bounds are inclusive: 1 and 65535 pass, while 0, negatives and 65536 throw.
    if (port >= 1 && port <= 65535) {
      this.port = port;
    } else {
      throw new IllegalArgumentException(String.format("port number %d is outside of accepted range 1 - 65535", port));
    }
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

  @Override
  public String toString() {
    return "MessengerInstance{" +
        "hostname='" + hostname + '\'' +
        ", port=" + port +
        ", inboundParallelConnections='" + inboundParallelConnections + '\'' +
        ", outboundParallelConnections='" + outboundParallelConnections + '\'' +
        '}';
  }
}
