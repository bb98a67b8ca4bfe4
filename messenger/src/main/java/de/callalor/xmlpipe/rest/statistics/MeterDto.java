/*
 * Carries one meter reading, its count since start and its fifteen-minute rate, with setters that
 * return this for chaining; both fields are primitives and default to 0.
 */
package de.callalor.xmlpipe.rest.statistics;

public class MeterDto{

    private long countSinceStart;
    private double fifteenMinuteRate;

    public long getCountSinceStart() {
        return countSinceStart;
    }

    public MeterDto setCountSinceStart(long countSinceStart) {
        this.countSinceStart = countSinceStart;
        return this;
    }

    public double getFifteenMinuteRate() {
        return fifteenMinuteRate;
    }

    public MeterDto setFifteenMinuteRate(double fifteenMinuteRate) {
        this.fifteenMinuteRate = fifteenMinuteRate;
        return this;
    }

}
