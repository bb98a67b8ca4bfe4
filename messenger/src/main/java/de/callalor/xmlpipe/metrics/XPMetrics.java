/*
 * Supplies the dotted base names that MetricsService registers: getMeter and getTimer read
 * getMetricsName and, when given a local id, append a dot and that id. Whether a name becomes a
 * counter or a timer depends on which getter is called, not on the constant.
 */
package de.callalor.xmlpipe.metrics;

/**
 * Dotted names under which the messenger's meters and timers are registered. Reporters see the
 * string, not the constant name, so changing a string changes the published metric.
 */
public enum XPMetrics {

    MESSAGES_INBOUND_SUCCESSFUL("messages.inbound.successful"),
    MESSAGES_INBOUND_FAILED("messages.inbound.failed"),
    MESSAGES_INBOUND_RECEIVER_SUCCESSFUL("messages.inbound.receiver.successful"),
    MESSAGES_INBOUND_SENDER_SUCCESSFUL("messages.inbound.sender.successful"),
    MESSAGES_INBOUND_RECEIVER_FAILED("messages.inbound.receiver.failed"),
    MESSAGES_INBOUND_SENDER_FAILED("messages.inbound.sender.failed"),
    // Queue
    MESSAGES_INBOUND_QUEUE_ADD_RATE("messages.inbound.queue.add.rate"),
    MESSAGES_INBOUND_QUEUE_REMOVE_RATE("messages.inbound.queue.remove.rate"),

    MESSAGES_INBOUND_LISTENER_QUEUE_TIME("messages.inbound.messenger.processing.time"),
    MESSAGES_INBOUND_QUEUE_ADAPTER_TIME("messages.inbound.queue.adapter.time"),

    MESSAGES_OUTBOUND_SUCCESSFUL("messages.outbound.successful"),
    MESSAGES_OUTBOUND_FAILED("messages.outbound.failed"),
    MESSAGES_OUTBOUND_RECEIVER_SUCCESSFUL("messages.outbound.receiver.successful"),
    MESSAGES_OUTBOUND_SENDER_SUCCESSFUL("messages.outbound.sender.successful"),
    MESSAGES_OUTBOUND_RECEIVER_FAILED("messages.outbound.receiver.failed"),
    MESSAGES_OUTBOUND_SENDER_FAILED("messages.outbound.sender.failed"),
    MESSAGES_OUTBOUND_RETRIES("messages.outbound.retries"),
    MESSAGES_OUTBOUND_TIME("messages.outbound.time"),

    // Queue
    MESSAGES_OUTBOUND_QUEUE_ADD_RATE("messages.outbound.queue.add.rate"),
    MESSAGES_OUTBOUND_QUEUE_REMOVE_RATE("messages.outbound.queue.remove.rate"),
    MESSAGES_OUTBOUND_ADAPTER_QUEUE_TIME("messages.inbound.adapter.processing.time"),
    MESSAGES_OUTBOUND_QUEUE_PARTNER_TIME("messages.outbound.queue.partner.time"),

    // HTTP transport
    HTTP_OUTBOUND_REQUESTS("http.outbound.requests"),
    HTTP_OUTBOUND_TIME("http.outbound.time"),
    HTTP_OUTBOUND_FAILED("http.outbound.failed"),
    HTTP_OUTBOUND_RESPONSES_SUCCESSFUL("http.outbound.responses.successful"),
    HTTP_OUTBOUND_RESPONSES_CLIENT_ERROR("http.outbound.responses.client.error"),
    HTTP_OUTBOUND_RESPONSES_SERVER_ERROR("http.outbound.responses.server.error"),
    HTTP_OUTBOUND_RESPONSES_OTHER("http.outbound.responses.other"),

    // XML with a DOCTYPE declaration
    XML_DOCTYPE_INBOUND_REJECTIONS("xml.doctype.inbound.rejections"),
    XML_DOCTYPE_OUTBOUND_REJECTIONS("xml.doctype.outbound.rejections"),
    /**
     * The semicolon closes the constant list; the trailing comma before it lets a new constant be
     * added on its own line.
     */
    ;

    /**
     * Two constants with the same string would resolve to one shared registry metric.
     */
    private final String metricsName;

    /**
     * The string is kept as given, with no check for blanks or for repeats across constants.
     */
    XPMetrics(String metricName) {
        this.metricsName = metricName;
    }

    /**
     * With a local id this value becomes a prefix, for example "http.outbound.time" and "p7" give
     * "http.outbound.time.p7", a separate metric for each id.
     */
    public String getMetricsName() {
        return this.metricsName;
    }
}
