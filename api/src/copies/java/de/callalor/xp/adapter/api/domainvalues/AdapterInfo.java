/*
 * Immutable description of the adapter: id, version, processing timeout and two feature flags. It
 * is built through AdapterInfoBuilder and given to MessengerConnection, which requires it to be
 * non-null. The builder does no validation, so any value left unset keeps its default.
 */
package de.callalor.xp.adapter.api.domainvalues;

public class AdapterInfo {

    private final String version;
    private final String id;
    private final int processingTimeout;
    private final boolean supportStatusUpdate;
    private final boolean supportErrorNotification;

    /**
     * Defaults: id and version null, processingTimeout 0, status updates on, error notifications
     * off. Setters may be called in any order and repeated; the last value wins.
     */
    public static class AdapterInfoBuilder {
        private String version;
        private String id;
        private int processingTimeout;
        /**
         * Status-update support is on unless it is turned off explicitly.
         */
        private boolean supportStatusUpdate = true;
        /**
         * Error-notification support is off unless it is turned on explicitly.
         */
        private boolean supportErrorNotification = false;

        /**
         * Can be called again; each call makes a new instance from the builder's current values.
         */
        public AdapterInfo build() {
            return new AdapterInfo(id, version, processingTimeout, supportStatusUpdate, supportErrorNotification);
        }

        public AdapterInfoBuilder setAdapterVersion(final String version) {
            this.version = version;
            return this;
        }

        public AdapterInfoBuilder setAdapterId(final String id) {
            this.id = id;
            return this;
        }

        public AdapterInfoBuilder setProcessingTimeout(int processingTimeout) {
            this.processingTimeout = processingTimeout;
            return this;
        }

        public AdapterInfoBuilder setSupportStatusUpdate(boolean supportStatusUpdate) {
            this.supportStatusUpdate = supportStatusUpdate;
            return this;
        }

        public AdapterInfoBuilder setSupportErrorNotification(boolean supportErrorNotification) {
            this.supportErrorNotification = supportErrorNotification;
            return this;
        }
    }

    public static AdapterInfoBuilder newBuilder() {
        return new AdapterInfoBuilder();
    }


    /**
     * The constructor takes id before version, the reverse of the field order. Both are Strings,
     * so swapping the arguments in build would compile and silently exchange them.
     */
    private AdapterInfo(final String id,
                        final String version,
                        final int processingTimeout,
                        final boolean supportStatusUpdate,
                        final boolean supportErrorNotification) {
        this.id = id;
        this.version = version;
        this.processingTimeout = processingTimeout;
        this.supportStatusUpdate = supportStatusUpdate;
        this.supportErrorNotification = supportErrorNotification;
    }

    public String getVersion() {
        return version;
    }

    public String getId() {
        return id;
    }

    public int getProcessingTimeout() {
        return processingTimeout;
    }

    public boolean isSupportStatusUpdate() {
        return supportStatusUpdate;
    }

    public boolean isSupportErrorNotification() {
        return supportErrorNotification;
    }
}
