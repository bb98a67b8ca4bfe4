package de.callalor.xmlpipe.metrics;

import com.codahale.metrics.Meter;

import io.micrometer.core.instrument.Counter;

/**
 * Counts events. The count is published through the Prometheus registry's counter; the
 * one-, five- and fifteen-minute moving average rates (events per second) are kept beside it.
 */
public class XPMeter {

    private final Counter counter;
    private final Meter rates = new Meter();

    XPMeter(final Counter counter) {
        this.counter = counter;
    }

    public void mark() {
        counter.increment();
        rates.mark();
    }

    public long getCount() {
        return rates.getCount();
    }

    public double getOneMinuteRate() {
        return rates.getOneMinuteRate();
    }

    public double getFiveMinuteRate() {
        return rates.getFiveMinuteRate();
    }

    public double getFifteenMinuteRate() {
        return rates.getFifteenMinuteRate();
    }
}
