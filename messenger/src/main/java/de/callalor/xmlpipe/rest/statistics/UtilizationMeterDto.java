/*
 * Carries three rates named for one-, five- and fifteen-minute windows, without a total count. The
 * controller uses it for the inbound and outbound queue add and remove rates, and each setter
 * returns this for chaining.
 */
package de.callalor.xmlpipe.rest.statistics;

public class UtilizationMeterDto {
    private double fifteenMinRate;
    private double fiveMinRate;
    private double oneMinRate;

    public double getFifteenMinRate() {
        return fifteenMinRate;
    }

    public UtilizationMeterDto setFifteenMinRate(double fifteenMinRate) {
        this.fifteenMinRate = fifteenMinRate;
        return this;
    }

    public double getFiveMinRate() {
        return fiveMinRate;
    }

    public UtilizationMeterDto setFiveMinRate(double fiveMinRate) {
        this.fiveMinRate = fiveMinRate;
        return this;
    }

    public double getOneMinRate() {
        return oneMinRate;
    }

    public UtilizationMeterDto setOneMinRate(double oneMinRate) {
        this.oneMinRate = oneMinRate;
        return this;
    }
}
