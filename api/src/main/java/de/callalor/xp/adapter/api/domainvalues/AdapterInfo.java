/*
 * Describes an adapter by its id, version, processing timeout and five capability flags. Values
 * are collected in the mutable AdapterInfoBuilder returned by newBuilder() and copied into final
 * fields by build(). A built AdapterInfo therefore never changes, and setter calls made on the
 * same builder afterwards only affect later builds. The getters return the stored values as they
 * are; nothing is validated, and the only defaults are the builder's initial values.
 */
package de.callalor.xp.adapter.api.domainvalues;

/**
 * Immutable adapter description; the private constructor leaves AdapterInfoBuilder, via
 * newBuilder, as the only way to create one.
 */
public class AdapterInfo {

    private final String version;
    private final String id;
    private final int processingTimeout;
    private final boolean supportStatusUpdate;
    private final boolean supportErrorNotification;
    private final boolean supportInboundMessage;
    private final boolean supportArchiving;
    private final boolean supportInboundMessagePolling;

    /**
     * Each setter overwrites one field and returns the same builder. One builder can produce
     * several AdapterInfo objects, and each reflects the builder's values at the moment build()
     * was called.
     */
    @SuppressWarnings("WeakerAccess")
    public static class AdapterInfoBuilder {

        /**
         * version and id start as null and build() passes them on unchanged, so an unset one makes
         * getVersion() or getId() return null.
         */
        private String version;
        private String id;
        /**
         * Stays 0 if setProcessingTimeout is never called; the value is stored exactly as given.
         */
        private int processingTimeout;
        /**
         * Unless overridden, status updates and inbound messages are on, and error notification,
         * archiving and inbound message polling are off.
         */
        private boolean supportStatusUpdate = true;
        private boolean supportErrorNotification = false;
        private boolean supportInboundMessage = true;
        private boolean supportArchiving = false;
        private boolean supportInboundMessagePolling = false;

        @SuppressWarnings("WeakerAccess")
        public AdapterInfo build() {
            // The constructor takes id before version, the reverse of the field order. Keep the
            // arguments aligned when editing.
            return new AdapterInfo(id, version, processingTimeout, supportStatusUpdate, supportErrorNotification, supportInboundMessage, supportArchiving, supportInboundMessagePolling);
        }

        /**
         * The setter names carry an Adapter prefix that the getters lack: setAdapterVersion feeds
         * getVersion and setAdapterId feeds getId.
         */
        @SuppressWarnings("WeakerAccess")
        public AdapterInfoBuilder setAdapterVersion(final String version) {
            this.version = version;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
        public AdapterInfoBuilder setAdapterId(final String id) {
            this.id = id;
            return this;
        }

        @SuppressWarnings("WeakerAccess")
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

        public AdapterInfoBuilder setSupportInboundMessage(boolean supportInboundMessage) {
            this.supportInboundMessage = supportInboundMessage;
            return this;
        }

        public AdapterInfoBuilder setSupportArchiving(boolean supportArchiving) {
            this.supportArchiving = supportArchiving;
            return this;
        }

        public AdapterInfoBuilder setSupportInboundMessagePolling(boolean supportInboundMessagePolling) {
            this.supportInboundMessagePolling = supportInboundMessagePolling;
            return this;
        }

    }

    /**
     * Each call gives a fresh builder with the default flags, a null id and version, and a timeout
     * of 0.
     */
    @SuppressWarnings("WeakerAccess")
    public static AdapterInfoBuilder newBuilder() {
        return new AdapterInfoBuilder();
    }

    /**
     * Every argument is assigned straight to its field. The int and the booleans are primitives
     * and the strings are immutable, so nothing reachable from an AdapterInfo can change after
     * construction.
     */
    private AdapterInfo(final String id, final String version, final int processingTimeout, final boolean supportStatusUpdate, final boolean supportErrorNotification, final boolean supportInboundMessage, final boolean supportArchiving, final boolean supportInboundMessagePolling) {

        this.id = id;
        this.version = version;
        this.processingTimeout = processingTimeout;
        this.supportStatusUpdate = supportStatusUpdate;
        this.supportErrorNotification = supportErrorNotification;
        this.supportInboundMessage = supportInboundMessage;
        this.supportArchiving = supportArchiving;
        this.supportInboundMessagePolling = supportInboundMessagePolling;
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

    /**
     * False unless setSupportErrorNotification(true) was called on the builder, unlike
     * isSupportStatusUpdate, which defaults to true.
     */
    public boolean isSupportErrorNotification() {
        return supportErrorNotification;
    }

    public boolean isSupportInboundMessage() {
        return supportInboundMessage;
    }

    public boolean isSupportArchiving() {
        return supportArchiving;
    }

    public boolean isSupportInboundMessagePolling() {
        return supportInboundMessagePolling;
    }
}
