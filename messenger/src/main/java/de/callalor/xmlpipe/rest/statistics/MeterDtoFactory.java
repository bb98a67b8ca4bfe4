/*
 * Turns an XPMeter into a MeterDto that carries the meter's total count since start and its
 * fifteen-minute rate.
 */
package de.callalor.xmlpipe.rest.statistics;

import de.callalor.xmlpipe.metrics.XPMeter;
import de.callalor.xmlpipe.rest.IDtoCreateFactory;

import org.springframework.stereotype.Component;

@Component
public class MeterDtoFactory implements IDtoCreateFactory<MeterDto, XPMeter> {
  @Override
  public MeterDto create(final XPMeter valueObject) {
    return new MeterDto()
      .setCountSinceStart(valueObject.getCount())
      .setFifteenMinuteRate(valueObject.getFifteenMinuteRate());
  }
}
