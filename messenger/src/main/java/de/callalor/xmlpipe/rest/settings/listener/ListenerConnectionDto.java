/*
 * Describes one connection from the Messenger to a Listener: whether it is used, the host, the
 * port, the SSL flag and how many data connections may receive messages at the same time. Bean
 * Validation annotations bound the host and both numeric fields, and setters return the instance
 * so that a connection can be built in one chained expression.
 */
package de.callalor.xmlpipe.rest.settings.listener;

import de.callalor.xmlpipe.rest.jackson.TrimmedField;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotNull;

import org.springframework.validation.annotation.Validated;

/**
 * No equals or hashCode is defined, so two instances with equal fields still compare unequal.
 */
@Validated
@Schema(
    description =
        "To connect the Messenger to the Listener, the hostname or IP address and the Listener communication port has to be entered. The connection is established from the Messenger to the Listener. If there is a firewall between Messenger and Listener, it has to allow creating a TCP connection from the Messenger to the Listener communication port. The default portnumber is '9000'. The Listener will only accept connections from known Messenger instances which are listed in the ListenerConfiguration\\config\\authorization.txt File in the Listener Installation. The Messenger Instance ID is logged in the ListenerInstallation\\logs\\listener.log when the Messenger is trying to connect to the Listener.")
public class ListenerConnectionDto {

  @Schema(
      description =
          "Set to true to connect the messenger to the specified listener, set to false to disable using the listener.")
  private boolean enabled;

  @NotNull
  @NotBlank
  @Schema(description = "The host name or IP of the listener.")
  @TrimmedField
  private String host;

  @Min(1)
  @Max(65535)
  @Schema(description = "The port of the listener.")
  private int port;

  @Schema(
      description =
          "Set to true if the listener uses SSL for the messenger connection, otherwise set it to false.")
  private boolean useSsl;

  /**
   * As with port, the default 0 fails validation, so a value from 1 to 100 must be set explicitly.
   */
  @Min(1)
  @Max(100)
  @Schema(
      description =
          "The number of data connections for incoming messages, which can be received at the same time.")
  private int numberOfDataConnections;

  public boolean isEnabled() {
    return enabled;
  }

  public ListenerConnectionDto setEnabled(boolean enabled) {
    this.enabled = enabled;
    return this;
  }

  public String getHost() {
    return host;
  }

  public ListenerConnectionDto setHost(String host) {
    this.host = host;
    return this;
  }

  public int getPort() {
    return port;
  }

  public ListenerConnectionDto setPort(int port) {
    this.port = port;
    return this;
  }

  public boolean isUseSsl() {
    return useSsl;
  }

  public ListenerConnectionDto setUseSsl(boolean useSsl) {
    this.useSsl = useSsl;
    return this;
  }

  public int getNumberOfDataConnections() {
    return numberOfDataConnections;
  }

  public ListenerConnectionDto setNumberOfDataConnections(int numberOfDataConnections) {
    this.numberOfDataConnections = numberOfDataConnections;
    return this;
  }
}
