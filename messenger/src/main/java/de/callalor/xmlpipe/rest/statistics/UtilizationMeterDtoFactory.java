/*
 * Turns an XPMeter into a UtilizationMeterDto holding its one-, five- and fifteen-minute rates,
 * each copied over unchanged from the meter's own getters.
 */
package de.callalor.xmlpipe.rest.statistics;

import de.callalor.xmlpipe.metrics.XPMeter;
import de.callalor.xmlpipe.rest.IDtoCreateFactory;

import org.springframework.stereotype.Component;

@Component
public class UtilizationMeterDtoFactory implements IDtoCreateFactory<UtilizationMeterDto, XPMeter> {
    @Override
    public UtilizationMeterDto create(final XPMeter valueObject) {
        return new UtilizationMeterDto()
                .setFifteenMinRate(valueObject.getFifteenMinuteRate())
                .setFiveMinRate(valueObject.getFiveMinuteRate())
                .setOneMinRate(valueObject.getOneMinuteRate());
    }
}
