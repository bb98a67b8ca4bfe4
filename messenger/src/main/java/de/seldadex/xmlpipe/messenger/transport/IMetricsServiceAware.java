/*
 * Declares a setter contract through which an implementing class is handed a MetricsService.
 */
package de.seldadex.xmlpipe.messenger.transport;

import de.callalor.xmlpipe.metrics.MetricsService;

public interface IMetricsServiceAware {

    void setMetricsService(final MetricsService metricsService);

}
