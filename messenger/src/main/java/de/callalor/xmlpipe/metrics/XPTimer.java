package de.callalor.xmlpipe.metrics;

import com.codahale.metrics.Timer;

import java.util.concurrent.TimeUnit;

/**
 * Times code blocks. Each duration goes to the Prometheus registry's timer and to a sample set
 * from which {@link #getSnapshot()} reads max, min and median in nanoseconds.
 */
public class XPTimer {

    private final io.micrometer.core.instrument.Timer timer;
    private final Timer samples = new Timer();

    XPTimer(final io.micrometer.core.instrument.Timer timer) {
        this.timer = timer;
    }

    /**
     * Starts timing; the duration is recorded when the returned context is closed.
     */
    public Context time() {
        return new Context(System.nanoTime());
    }

    public Snapshot getSnapshot() {
        com.codahale.metrics.Snapshot snapshot = samples.getSnapshot();
        return new Snapshot(snapshot.getMax(), snapshot.getMin(), snapshot.getMedian());
    }

    private void update(final long nanos) {
        timer.record(nanos, TimeUnit.NANOSECONDS);
        samples.update(nanos, TimeUnit.NANOSECONDS);
    }

    public final class Context implements AutoCloseable {

        private final long start;

        private Context(final long start) {
            this.start = start;
        }

        /**
         * Records the time since {@link #time()}.
         */
        @Override
        public void close() {
            update(System.nanoTime() - start);
        }
    }

    /**
     * Values of one sample set, in nanoseconds.
     */
    public static final class Snapshot {

        private final long max;
        private final long min;
        private final double median;

        Snapshot(final long max, final long min, final double median) {
            this.max = max;
            this.min = min;
            this.median = median;
        }

        public long getMax() {
            return max;
        }

        public long getMin() {
            return min;
        }

        public double getMedian() {
            return median;
        }
    }
}
