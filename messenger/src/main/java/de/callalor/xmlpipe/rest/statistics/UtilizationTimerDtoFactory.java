/*
 * Turns an XPTimer snapshot into a UtilizationTimerDto with the max, min and median durations,
 * read from the snapshot as nanoseconds and converted to whole milliseconds.
 */
package de.callalor.xmlpipe.rest.statistics;

import de.callalor.xmlpipe.metrics.XPTimer;
import de.callalor.xmlpipe.rest.IDtoCreateFactory;

import java.util.concurrent.TimeUnit;

import org.springframework.stereotype.Component;

@Component
public class UtilizationTimerDtoFactory implements IDtoCreateFactory<UtilizationTimerDto, XPTimer> {
    @Override
    public UtilizationTimerDto create(final XPTimer valueObject) {
        // The snapshot is taken once so that max, min and median all come from the same set of
        // samples.
        XPTimer.Snapshot timerSnapshot = valueObject.getSnapshot();
        return new UtilizationTimerDto()
                .setMaxValue(convertNanoseconds(timerSnapshot.getMax()))
                .setMinValue(convertNanoseconds(timerSnapshot.getMin()))
                .setAverageValue(convertNanoseconds((long) timerSnapshot.getMedian()));
    }

    /**
     * TimeUnit.toMillis truncates rather than rounds, so 1,999,999 ns becomes 1 ms and anything
     * under 1,000,000 ns becomes 0.
     */
    private long convertNanoseconds(long nanoseconds) {
        return TimeUnit.NANOSECONDS.toMillis(nanoseconds);
    }
}
