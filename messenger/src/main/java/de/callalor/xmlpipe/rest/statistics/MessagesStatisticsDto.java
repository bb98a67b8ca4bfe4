/*
 * Carries the message statistics returned by the statistics endpoints: object-valued meters and
 * timers, plus a retry count and a transmission time. StatisticsController fills either the global
 * inbound and outbound totals or the partner-scoped sender and receiver meters, never both, and
 * the NON_NULL rule drops whatever was left unset from the JSON. Every setter returns this, so the
 * whole object is built in one chain.
 */
package de.callalor.xmlpipe.rest.statistics;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * Only null object fields are skipped; outboundRetries and outboundTransmissionTime are
 * primitives, so they are written even when they hold zero.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class MessagesStatisticsDto {

    /**
     * Global inbound totals, set only by the request without a partner id; in a partner response
     * they stay null and are absent from the JSON.
     */
    private MeterDto inboundSuccessful;
    private MeterDto inboundFailed;

    /**
     * Global outbound totals, filled together with the inbound pair in the request without a
     * partner id.
     */
    private MeterDto outboundSuccessful;
    private MeterDto outboundFailed;
    /**
     * The eight sender and receiver meters are set only by the partner endpoint, from metrics
     * looked up with that partner's id, so they appear only in that response.
     */
    private MeterDto inboundSenderSuccessful;
    private MeterDto inboundReceiverSuccessful;
    private MeterDto inboundSenderFailed;
    private MeterDto inboundReceiverFailed;
    private MeterDto outboundSenderSuccessful;
    private MeterDto outboundReceiverSuccessful;
    private MeterDto outboundSenderFailed;
    private MeterDto outboundReceiverFailed;
    /**
     * Queue add and remove rates carry three windowed rates instead of a total count; both
     * endpoints set all four of these rate fields.
     */
    private UtilizationMeterDto outboundQueueAddRate;
    private UtilizationMeterDto outboundQueueRemoveRate;
    /**
     * Built by the timer factory from MetricsService timers; both endpoints set all four timer
     * fields, scoped to the partner when an id is given.
     */
    private UtilizationTimerDto outboundAdapterToQueueTime;
    private UtilizationTimerDto outboundQueueToPartnerTime;
    private UtilizationMeterDto inboundQueueAddRate;
    private UtilizationMeterDto inboundQueueRemoveRate;
    private UtilizationTimerDto inboundListenerToQueueTime;
    private UtilizationTimerDto inboundQueueToAdapterTime;
    /**
     * Count since start of the retries meter, copied as a plain long from the meter.
     */
    private long outboundRetries;
    /**
     * Median of the outbound timer in whole seconds; the controller truncates before storing, so a
     * median of 2,750,000 microseconds is stored as 2.0.
     */
    private double outboundTransmissionTime;


    /**
     * Null unless the global endpoint set it.
     */
    public MeterDto getInboundSuccessful() {
        return inboundSuccessful;
    }

    /**
     * Like every setter here it assigns without checks and returns this; passing null leaves the
     * field out of the JSON.
     */
    public MessagesStatisticsDto setInboundSuccessful(final MeterDto inboundSuccessful) {
        this.inboundSuccessful = inboundSuccessful;
        return this;
    }

    public MeterDto getInboundFailed() {
        return inboundFailed;
    }

    public MessagesStatisticsDto setInboundFailed(final MeterDto inboundFailed) {
        this.inboundFailed = inboundFailed;
        return this;
    }

    public MeterDto getOutboundSuccessful() {
        return outboundSuccessful;
    }

    public MessagesStatisticsDto setOutboundSuccessful(final MeterDto outboundSuccessful) {
        this.outboundSuccessful = outboundSuccessful;
        return this;
    }

    public MeterDto getOutboundFailed() {
        return outboundFailed;
    }

    public MessagesStatisticsDto setOutboundFailed(final MeterDto outboundFailed) {
        this.outboundFailed = outboundFailed;
        return this;
    }

    /**
     * Null unless the partner endpoint set it.
     */
    public MeterDto getInboundSenderSuccessful() {
        return inboundSenderSuccessful;
    }

    public MessagesStatisticsDto setInboundSenderSuccessful(final MeterDto inboundSenderSuccessful) {
        this.inboundSenderSuccessful = inboundSenderSuccessful;
        return this;
    }

    public MeterDto getInboundReceiverSuccessful() {
        return inboundReceiverSuccessful;
    }

    public MessagesStatisticsDto setInboundReceiverSuccessful(final MeterDto inboundReceiverSuccessful) {
        this.inboundReceiverSuccessful = inboundReceiverSuccessful;
        return this;
    }

    public MeterDto getInboundSenderFailed() {
        return inboundSenderFailed;
    }

    public MessagesStatisticsDto setInboundSenderFailed(final MeterDto inboundSenderFailed) {
        this.inboundSenderFailed = inboundSenderFailed;
        return this;
    }

    public MeterDto getInboundReceiverFailed() {
        return inboundReceiverFailed;
    }

    public MessagesStatisticsDto setInboundReceiverFailed(final MeterDto inboundReceiverFailed) {
        this.inboundReceiverFailed = inboundReceiverFailed;
        return this;
    }

    public MeterDto getOutboundSenderSuccessful() {
        return outboundSenderSuccessful;
    }

    public MessagesStatisticsDto setOutboundSenderSuccessful(final MeterDto outboundSenderSuccessful) {
        this.outboundSenderSuccessful = outboundSenderSuccessful;
        return this;
    }

    public MeterDto getOutboundReceiverSuccessful() {
        return outboundReceiverSuccessful;
    }

    public MessagesStatisticsDto setOutboundReceiverSuccessful(final MeterDto outboundReceiverSuccessful) {
        this.outboundReceiverSuccessful = outboundReceiverSuccessful;
        return this;
    }

    public MeterDto getOutboundSenderFailed() {
        return outboundSenderFailed;
    }

    public MessagesStatisticsDto setOutboundSenderFailed(final MeterDto outboundSenderFailed) {
        this.outboundSenderFailed = outboundSenderFailed;
        return this;
    }

    public MeterDto getOutboundReceiverFailed() {
        return outboundReceiverFailed;
    }

    public MessagesStatisticsDto setOutboundReceiverFailed(final MeterDto outboundReceiverFailed) {
        this.outboundReceiverFailed = outboundReceiverFailed;
        return this;
    }

    /**
     * Set by both endpoints, so normally present in either response.
     */
    public UtilizationMeterDto getOutboundQueueAddRate() {
        return outboundQueueAddRate;
    }

    public MessagesStatisticsDto setOutboundQueueAddRate(final UtilizationMeterDto outboundQueueAddRate) {
        this.outboundQueueAddRate = outboundQueueAddRate;
        return this;
    }

    public UtilizationMeterDto getOutboundQueueRemoveRate() {
        return outboundQueueRemoveRate;
    }

    public MessagesStatisticsDto setOutboundQueueRemoveRate(final UtilizationMeterDto outboundQueueRemoveRate) {
        this.outboundQueueRemoveRate = outboundQueueRemoveRate;
        return this;
    }

    public UtilizationTimerDto getOutboundAdapterToQueueTime() {
        return outboundAdapterToQueueTime;
    }

    public MessagesStatisticsDto setOutboundAdapterToQueueTime(final UtilizationTimerDto outboundAdapterToQueueTime) {
        this.outboundAdapterToQueueTime = outboundAdapterToQueueTime;
        return this;
    }

    public UtilizationTimerDto getOutboundQueueToPartnerTime() {
        return outboundQueueToPartnerTime;
    }

    public MessagesStatisticsDto setOutboundQueueToPartnerTime(final UtilizationTimerDto outboundQueueToPartnerTime) {
        this.outboundQueueToPartnerTime = outboundQueueToPartnerTime;
        return this;
    }

    public UtilizationMeterDto getInboundQueueAddRate() {
        return inboundQueueAddRate;
    }

    public MessagesStatisticsDto setInboundQueueAddRate(final UtilizationMeterDto inboundQueueAddRate) {
        this.inboundQueueAddRate = inboundQueueAddRate;
        return this;
    }

    public UtilizationMeterDto getInboundQueueRemoveRate() {
        return inboundQueueRemoveRate;
    }

    public MessagesStatisticsDto setInboundQueueRemoveRate(final UtilizationMeterDto inboundQueueRemoveRate) {
        this.inboundQueueRemoveRate = inboundQueueRemoveRate;
        return this;
    }

    public UtilizationTimerDto getInboundListenerToQueueTime() {
        return inboundListenerToQueueTime;
    }

    public MessagesStatisticsDto setInboundListenerToQueueTime(final UtilizationTimerDto inboundListenerToQueueTime) {
        this.inboundListenerToQueueTime = inboundListenerToQueueTime;
        return this;
    }

    public UtilizationTimerDto getInboundQueueToAdapterTime() {
        return inboundQueueToAdapterTime;
    }

    public MessagesStatisticsDto setInboundQueueToAdapterTime(final UtilizationTimerDto inboundQueueToAdapterTime) {
        this.inboundQueueToAdapterTime = inboundQueueToAdapterTime;
        return this;
    }

    public long getOutboundRetries() {
        return outboundRetries;
    }

    /**
     * Takes a primitive, so the value can be zero but never omitted.
     */
    public MessagesStatisticsDto setOutboundRetries(long outboundRetries) {
        this.outboundRetries = outboundRetries;
        return this;
    }

    public double getOutboundTransmissionTime() {
        return outboundTransmissionTime;
    }

    /**
     * Receives a whole number of seconds from the controller even though the type is double.
     */
    public MessagesStatisticsDto setOutboundTransmissionTime(double outboundTransmissionTime) {
        this.outboundTransmissionTime = outboundTransmissionTime;
        return this;
    }

}
