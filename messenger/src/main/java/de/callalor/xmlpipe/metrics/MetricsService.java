package de.callalor.xmlpipe.metrics;

import io.micrometer.prometheusmetrics.PrometheusMeterRegistry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Meters and timers are looked up by name and registered in the Prometheus registry. A name
 * already seen returns the existing instance, so repeated calls share one metric.
 */
public class MetricsService {

    private final PrometheusMeterRegistry meterRegistry;
    private final Map<String, XPMeter> meters = new ConcurrentHashMap<>();
    private final Map<String, XPTimer> timers = new ConcurrentHashMap<>();

    public MetricsService(final PrometheusMeterRegistry meterRegistry) {
        this.meterRegistry = meterRegistry;
    }

    public XPMeter getMeter(XPMetrics metrics) {
        return meter(metrics.getMetricsName());
    }

    public XPMeter getMeter(XPMetrics metrics, final String localId) {
        // The parts are joined with dots. For example, "messages.outbound.retries" and "a1" give
        // "messages.outbound.retries.a1".
        return meter(metrics.getMetricsName() + "." + localId);
    }

    public XPTimer getTimer(XPMetrics metrics) {
        return timer(metrics.getMetricsName());
    }

    public XPTimer getTimer(XPMetrics metrics, final String localId) {
        return timer(metrics.getMetricsName() + "." + localId);
    }

    private XPMeter meter(final String name) {
        return meters.computeIfAbsent(name, n -> new XPMeter(meterRegistry.counter(n)));
    }

    private XPTimer timer(final String name) {
        return timers.computeIfAbsent(name, n -> new XPTimer(meterRegistry.timer(n)));
    }
}
