/*
 * Defines a sender that delivers one item of data and returns a SendingResult, which tells the
 * caller whether delivery finished, should be retried after a given time, or should be
 * rescheduled.
 */
package de.callalor.xmlpipe.queue;

public interface IOueueMessageSender<T> {

    /**
     * Send data to target system
     *
     * @param data System dependent data to send out
     * @return Information on how to proceed with this data
     */
    SendingResult send(T data);

    /**
     * retryTime and timeToLive are boxed Longs, so they stay null wherever a factory method does
     * not set them; only the retry results carry a retryTime.
     */
    record SendingResult(SendingResult.State state, Long retryTime, Long timeToLive) {

        public enum State {
            FINISHED,
            RETRY,
            RESCHEDULE,
            ;

            public boolean isFinished() {
                return this == FINISHED;
            }

            public boolean isRetry() {
                return this == RETRY;
            }

            public boolean isReschedule() {
                return this == RESCHEDULE;
            }
        }

        public static SendingResult finished() {
            return new SendingResult(State.FINISHED, null, null);
        }

        public static SendingResult retry(long retryTime) {
            return new SendingResult(State.RETRY, retryTime, null);
        }

        /**
         * Like retry(long) but with a timeToLive that may itself be null, so retry(5000, null)
         * equals retry(5000) under record equality.
         */
        public static SendingResult retry(long retryTime, Long timeToLive) {
            return new SendingResult(State.RETRY, retryTime, timeToLive);
        }

        public static SendingResult reschedule() {
            return new SendingResult(State.RESCHEDULE, null, null);
        }

        public boolean isFinished() {
            return state.isFinished();
        }

        public boolean isRetry() {
            return state.isRetry();
        }

        public boolean isRescheduled() {
            return state.isReschedule();
        }
    }
}
