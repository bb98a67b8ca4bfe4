/*
 * Serves the Prometheus registry over HTTP: each GET sets the status and content type, then writes
 * the registry's current meter values to the response stream.
 */
package de.callalor.xmlpipe.metrics;

import io.micrometer.prometheusmetrics.PrometheusMeterRegistry;
import io.prometheus.metrics.expositionformats.PrometheusTextFormatWriter;

import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.io.IOException;

/**
 * Answers GET with the registry's metrics in the Prometheus text format.
 */
public class PrometheusMetricsServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;

    /**
     * Transient, so the servlet's Java serialization leaves the registry out.
     */
    private final transient PrometheusMeterRegistry meterRegistry;

    public PrometheusMetricsServlet(final PrometheusMeterRegistry meterRegistry) {
        this.meterRegistry = meterRegistry;
    }

    @Override
    protected void doGet(final HttpServletRequest req, final HttpServletResponse resp) throws IOException {
        resp.setStatus(HttpServletResponse.SC_OK);
        // Headers must be set before the body is written, because changes after the response is
        // committed are ignored.
        resp.setContentType(PrometheusTextFormatWriter.CONTENT_TYPE);
        // Passing the same content type makes the scraped body's format match the header.
        meterRegistry.scrape(resp.getOutputStream(), PrometheusTextFormatWriter.CONTENT_TYPE);
    }
}
