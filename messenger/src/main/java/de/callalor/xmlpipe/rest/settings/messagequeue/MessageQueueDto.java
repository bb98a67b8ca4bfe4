/*
 * Four queue timing settings of the messenger as exposed over REST. Each is required and
 * range-checked by Bean Validation, and MessengerConfigurationMessageQueueFactory copies them
 * field by field to and from the configuration model. Units differ by field: the two scan
 * intervals are in milliseconds, while the delivery timeout and retry delay are in seconds.
 * Setters return this for chaining and do no checking themselves.
 */
package de.callalor.xmlpipe.rest.settings.messagequeue;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.constraints.Max;
import jakarta.validation.constraints.Min;
import jakarta.validation.constraints.NotNull;

import java.util.Objects;

import org.springframework.validation.annotation.Validated;

/**
 * Maps to {@link XpMessageQueueDto}
 */
@Validated
@Schema(description = "Holds the message queue configuration of the messenger.")
public class MessageQueueDto {

  @NotNull
  @Min(500L)
  @Max(60000L)
  @Schema(description = "Specifies the interval in milliseconds to scan the inbound message queue. The default setting is 5000 ms. For higher throughput you can decrease this value.")
  private Integer inboundQueueScanInterval;

  @NotNull
  @Min(5L)
  @Max(3600L)
  @Schema(description = "Specifies the delivery timeout in seconds to the local adapter. The default setting is 300 seconds (5 minutes).")
  private Integer inboundQueueDeliveryTimeout;

  /**
   * Seconds from 10 up to 3600, that is one hour.
   */
  @NotNull
  @Min(10L)
  @Max(3600L)
  @Schema(description = "Specifies the delay time in seconds between the deliveries to the local adapter. The default setting is 60 seconds.")
  private Integer inboundQueueRetryDelay;

  /**
   * Same millisecond range as the inbound scan interval.
   */
  @NotNull
  @Min(500L)
  @Max(60000L)
  @Schema(description = "Specifies the interval in milliseconds to scan the outbound message queue. The default setting is 5000 ms. For higher throughput you can decrease this value.")
  private Integer outboundQueueScanInterval;

  public Integer getInboundQueueScanInterval() {
    return inboundQueueScanInterval;
  }

  public MessageQueueDto setInboundQueueScanInterval(final Integer inboundQueueScanInterval) {
    this.inboundQueueScanInterval = inboundQueueScanInterval;
    return this;
  }

  public Integer getInboundQueueDeliveryTimeout() {
    return inboundQueueDeliveryTimeout;
  }

  public MessageQueueDto setInboundQueueDeliveryTimeout(final Integer inboundQueueDeliveryTimeout) {
    this.inboundQueueDeliveryTimeout = inboundQueueDeliveryTimeout;
    return this;
  }

  public Integer getInboundQueueRetryDelay() {
    return inboundQueueRetryDelay;
  }

  public MessageQueueDto setInboundQueueRetryDelay(final Integer inboundQueueRetryDelay) {
    this.inboundQueueRetryDelay = inboundQueueRetryDelay;
    return this;
  }

  public Integer getOutboundQueueScanInterval() {
    return outboundQueueScanInterval;
  }

  public MessageQueueDto setOutboundQueueScanInterval(final Integer outboundQueueScanInterval) {
    this.outboundQueueScanInterval = outboundQueueScanInterval;
    return this;
  }

  @Override
  public boolean equals(final Object o) {
    if (this == o) {
      return true;
    }
    if (o instanceof MessageQueueDto that) {
      // Objects.equals keeps the comparison null-safe, since instances may be compared before any
      // validation has run.
      return Objects.equals(this.inboundQueueScanInterval, that.inboundQueueScanInterval)
        && Objects.equals(this.inboundQueueDeliveryTimeout, that.inboundQueueDeliveryTimeout)
        && Objects.equals(this.inboundQueueRetryDelay, that.inboundQueueRetryDelay)
        && Objects.equals(this.outboundQueueScanInterval, that.outboundQueueScanInterval);
    }
    return false;
  }

  @Override
  public int hashCode() {
    return Objects.hash(inboundQueueScanInterval, inboundQueueDeliveryTimeout, inboundQueueRetryDelay, outboundQueueScanInterval);
  }

  @Override
  public String toString() {
    return "MessageQueueDto{" +
      "inboundQueueScanInterval=" + inboundQueueScanInterval +
      ", inboundQueueDeliveryTimeout=" + inboundQueueDeliveryTimeout +
      ", inboundQueueRetryDelay=" + inboundQueueRetryDelay +
      ", outboundQueueScanInterval=" + outboundQueueScanInterval +
      '}';
  }

}
