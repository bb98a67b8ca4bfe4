/*
 * Holds the timing settings for the inbound and outbound message queues: a scan interval for each,
 * plus a delivery timeout and a retry delay for the inbound side only. Setters return this for
 * chaining, and equals, hashCode and toString cover the same four values.
 */
package de.seldadex.xmlpipe.config.model.messenger.messagequeue;

import java.util.Objects;

/**
 * DTO for configuration of the inbound and outbound message queues
 */
public class XpMessageQueueDto {
    /**
     * All four are boxed Integers with no stated units, and they start as null; nothing here
     * checks for zero or negative values.
     */
    private Integer inboundQueueScanInterval;
    private Integer inboundQueueDeliveryTimeout;
    private Integer inboundQueueRetryDelay;
    private Integer outboundQueueScanInterval;

    public Integer getInboundQueueScanInterval() {
        return inboundQueueScanInterval;
    }

    public XpMessageQueueDto setInboundQueueScanInterval(Integer inboundQueueScanInterval) {
        this.inboundQueueScanInterval = inboundQueueScanInterval;
        return this;
    }

    public Integer getInboundQueueDeliveryTimeout() {
        return inboundQueueDeliveryTimeout;
    }

    public XpMessageQueueDto setInboundQueueDeliveryTimeout(Integer inboundQueueDeliveryTimeout) {
        this.inboundQueueDeliveryTimeout = inboundQueueDeliveryTimeout;
        return this;
    }

    public Integer getInboundQueueRetryDelay() {
        return inboundQueueRetryDelay;
    }

    public XpMessageQueueDto setInboundQueueRetryDelay(Integer inboundQueueRetryDelay) {
        this.inboundQueueRetryDelay = inboundQueueRetryDelay;
        return this;
    }

    public Integer getOutboundQueueScanInterval() {
        return outboundQueueScanInterval;
    }

    public XpMessageQueueDto setOutboundQueueScanInterval(Integer outboundQueueScanInterval) {
        this.outboundQueueScanInterval = outboundQueueScanInterval;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof XpMessageQueueDto)) return false;
        XpMessageQueueDto that = (XpMessageQueueDto) o;
        // Objects.equals treats two nulls as equal and compares set values by number, not by boxed
        // reference, so 1000 matches a separately created Integer 1000.
        return Objects.equals(inboundQueueScanInterval, that.inboundQueueScanInterval) &&
                Objects.equals(inboundQueueDeliveryTimeout, that.inboundQueueDeliveryTimeout) &&
                Objects.equals(inboundQueueRetryDelay, that.inboundQueueRetryDelay) &&
                Objects.equals(outboundQueueScanInterval, that.outboundQueueScanInterval);
    }

    @Override
    public int hashCode() {
        // Objects.hash starts at 1 and, for each value, multiplies by 31 and adds that value's
        // hash, counting null as 0. So four unset fields give 31^4 = 923521.
        return Objects.hash(inboundQueueScanInterval, inboundQueueDeliveryTimeout, inboundQueueRetryDelay, outboundQueueScanInterval);
    }

    @Override
    public String toString() {
        return "XpMessageQueueDto{" +
                "inboundQueueScanInterval=" + inboundQueueScanInterval +
                ", inboundQueueDeliveryTimeout=" + inboundQueueDeliveryTimeout +
                ", inboundQueueRetryDelay=" + inboundQueueRetryDelay +
                ", outboundQueueScanInterval=" + outboundQueueScanInterval +
                '}';
    }
}
