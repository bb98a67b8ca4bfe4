/*
 * Records marks and one timed interval through MetricsService, then checks the same numbers twice.
 * First it reads them back through the service's own meter and timer objects. Then it reads them
 * from the text that a Prometheus scrape of the shared registry produces, under the registry's
 * naming with the suffix and the _total or _seconds_count endings.
 */
package de.callalor.xmlpipe.metrics;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.micrometer.prometheusmetrics.PrometheusConfig;
import io.micrometer.prometheusmetrics.PrometheusMeterRegistry;

import org.junit.jupiter.api.Test;

class MetricsServiceTest {

    @Test
    void metersAndTimersRecordIntoThePrometheusRegistry() throws Exception {
        // A real Prometheus registry is used, so the scrape at the end shows what an exporter
        // would publish.
        PrometheusMeterRegistry registry = new PrometheusMeterRegistry(PrometheusConfig.DEFAULT);
        MetricsService metricsService = new MetricsService(registry);

        metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_RETRIES).mark();
        metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_RETRIES).mark();
        // The suffixed meter counts on its own: its one mark does not add to the count of 2
        // checked below, and it gets a separate line in the scrape.
        metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_RETRIES, "a1").mark();
        XPTimer timer = metricsService.getTimer(XPMetrics.MESSAGES_OUTBOUND_TIME);
        try (XPTimer.Context ignored = timer.time()) {
            Thread.sleep(5);
        }

        // Asking again for the same metric returns the same timer object, not a new one.
        assertSame(timer, metricsService.getTimer(XPMetrics.MESSAGES_OUTBOUND_TIME));
        assertEquals(2, metricsService.getMeter(XPMetrics.MESSAGES_OUTBOUND_RETRIES).getCount());
        // Snapshot values are in nanoseconds, so a sleep of 5 ms must give at least 5,000,000.
        assertTrue(timer.getSnapshot().getMin() >= 5_000_000L);
        // Only one interval was recorded, so the maximum and the median are the same sample.
        assertEquals(timer.getSnapshot().getMax(), (long) timer.getSnapshot().getMedian());

        String scrape = registry.scrape();
        assertTrue(scrape.contains("messages_outbound_retries_total 2.0"), scrape);
        assertTrue(scrape.contains("messages_outbound_retries_a1_total 1.0"), scrape);
        assertTrue(scrape.contains("messages_outbound_time_seconds_count 1"), scrape);
    }
}
