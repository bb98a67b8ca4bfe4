package de.callalor.xmlpipe.metrics;

import com.codahale.metrics.Meter;
import com.codahale.metrics.MetricRegistry;
import com.codahale.metrics.Timer;

/**
 * Meters and timers are looked up by name in the registry. MetricRegistry returns the existing
 * metric for a name it has already seen, so repeated calls share one instance.
 */
public class MetricsService {

    private final MetricRegistry metricRegistry;

    public MetricsService(final MetricRegistry metricRegistry) {
        this.metricRegistry = metricRegistry;
    }

    public Meter getMeter(XPMetrics metrics) {
        return metricRegistry.meter(MetricRegistry.name(metrics.getMetricsName()));
    }

    public Meter getMeter(XPMetrics metrics, final String localId) {
        // MetricRegistry.name joins the parts with dots. For example, "messages.outbound.retries"
        // and "a1" give "messages.outbound.retries.a1".
        return metricRegistry.meter(MetricRegistry.name(metrics.getMetricsName(), localId));
    }


    public Timer getTimer(XPMetrics metrics) {
        return metricRegistry.timer(MetricRegistry.name(metrics.getMetricsName()));
    }

    public Timer getTimer(XPMetrics metrics, final String localId) {
        return metricRegistry.timer(MetricRegistry.name(metrics.getMetricsName(), localId));
    }
}
