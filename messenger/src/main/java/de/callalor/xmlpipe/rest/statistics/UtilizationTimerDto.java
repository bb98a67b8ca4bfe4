/*
 * Carries the maximum, minimum and average of a utilization timer as one value object; each setter
 * returns the same instance, so all three values can be set in one chained expression.
 */
package de.callalor.xmlpipe.rest.statistics;

public class UtilizationTimerDto {

    private long maxValue;
    private long minValue;
    /**
     * Unlike the long extremes, the average is a double, so it can hold a fractional mean.
     */
    private double averageValue;

    public long getMaxValue() {
        return maxValue;
    }

    public UtilizationTimerDto setMaxValue(long maxValue) {
        this.maxValue = maxValue;
        return this;
    }

    public long getMinValue() {
        return minValue;
    }

    public UtilizationTimerDto setMinValue(long minValue) {
        this.minValue = minValue;
        return this;
    }

    public double getAverageValue() {
        return averageValue;
    }

    public UtilizationTimerDto setAverageValue(double averageValue) {
        this.averageValue = averageValue;
        return this;
    }
}
