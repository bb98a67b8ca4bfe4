/*
 * Builds the challenge-response protocol message, a ProtocolMessage of type
 * ChallengeResponseMessage that carries the adapter's API version, ID and version, four capability
 * flags and an optional processing timeout as string properties. Callers get a builder from
 * createBuilder, chain its setters and call build, which hands every field to the private
 * constructor. The constructor then writes each value through the superclass's setProperty, keyed
 * by the string form of an AdapterPropertiesEnum constant. The builder checks nothing: strings
 * that were never set stay null, and a timeout that was never set stays 0.
 */
package de.callalor.xp.adapter.api.internal.messages;

import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;

public class ProtocolChallengeResponseMessage extends ProtocolMessage {

    /**
     * Each call returns a fresh builder, so values set on one builder never reach a message built
     * from another.
     */
    public static ProtocolChallengeResponseMessageBuilder createBuilder() {
        return new ProtocolChallengeResponseMessageBuilder();
    }

    /**
     * Defaults are status updates and inbound messages supported, error notification and
     * archiving not supported, and timeout 0, which sends no timeout property at all.
     */
    public static class ProtocolChallengeResponseMessageBuilder {
        private String adapterApiVersion;
        private String adapterId;
        private String adapterVersion;
        /**
         * Negative values act like the default 0, because the constructor writes the timeout only
         * when it is above zero. For example, 30 is sent as "30", while 0 or -5 sends no timeout
         * property.
         */
        private int adapterProcessingTimeout;
        private boolean supportErrorNotification = false;
        private boolean supportStatusUpdate = true;
        private boolean supportInboundMessage = true;
        private boolean supportArchiving = false;


        public ProtocolChallengeResponseMessageBuilder setAdapterApiVersion(String adapterApiVersion) {
            this.adapterApiVersion = adapterApiVersion;
            return this;
        }

        public ProtocolChallengeResponseMessageBuilder setAdapterId(String adapterId) {
            this.adapterId = adapterId;
            return this;
        }

        public ProtocolChallengeResponseMessageBuilder setAdapterVersion(String adapterVersion) {
            this.adapterVersion = adapterVersion;
            return this;
        }

        public ProtocolChallengeResponseMessageBuilder setAdapterProcessingTimeout(int adapterProcessingTimeout) {
            this.adapterProcessingTimeout = adapterProcessingTimeout;
            return this;
        }

        /**
         * Only the error-notification and status-update flags have getters; the other fields can
         * be set but not read back from the builder.
         */
        public boolean isSupportErrorNotification() {
            return supportErrorNotification;
        }

        public ProtocolChallengeResponseMessageBuilder setSupportErrorNotification(boolean supportErrorNotification) {
            this.supportErrorNotification = supportErrorNotification;
            return this;
        }

        public boolean isSupportStatusUpdate() {
            return supportStatusUpdate;
        }

        public ProtocolChallengeResponseMessageBuilder setSupportStatusUpdate(boolean supportStatusUpdate) {
            this.supportStatusUpdate = supportStatusUpdate;
            return this;
        }

        public ProtocolChallengeResponseMessageBuilder setSupportInboundMessage(boolean supportInboundMessage) {
            this.supportInboundMessage = supportInboundMessage;
            return this;
        }

        public ProtocolChallengeResponseMessageBuilder setSupportArchiving(boolean supportArchiving) {
            this.supportArchiving = supportArchiving;
            return this;
        }

        /**
         * Each call makes a new message from the builder's current values, so the builder can be
         * reused and changed between builds.
         */
        public ProtocolChallengeResponseMessage build() {
            // The constructor takes status-update support before error-notification support. Both
            // are booleans, so swapping the two arguments would still compile.
            return new ProtocolChallengeResponseMessage(adapterApiVersion, adapterId, adapterVersion, adapterProcessingTimeout, supportStatusUpdate, supportErrorNotification, supportInboundMessage, supportArchiving);
        }
    }


    /**
     * A null API version, adapter ID or adapter version is left out of the message. The four
     * support flags are always written, as "true" or "false".
     */
    private ProtocolChallengeResponseMessage(final String adapterApiVersion,
                                             final String adapterId,
                                             final String adapterVersion,
                                             final int adapterProcessingTimeout,
                                             final boolean adapterSupportsStatusUpdate,
                                             final boolean adapterSupportsErrorNotification,
                                             final boolean adapterSupportsInboundMessage,
                                             final boolean adapterSupportsArchive) {
        // The message type is passed to the superclass first, so it is fixed before any property
        // is written.
        super(ProtocolMessageTypeEnum.ChallengeResponseMessage);
        setProperty(AdapterPropertiesEnum.API_VERSION.toString(), adapterApiVersion);
        setProperty(AdapterPropertiesEnum.ADAPTER_ID.toString(), adapterId);
        setProperty(AdapterPropertiesEnum.ADAPTER_VERSION.toString(), adapterVersion);

        setProperty(AdapterPropertiesEnum.ADAPTER_SUPPORTS_STATUS_UPDATE.toString(), String.valueOf(adapterSupportsStatusUpdate));
        setProperty(AdapterPropertiesEnum.ADAPTER_SUPPORTS_ERROR_NOTIFICATION.toString(), String.valueOf(adapterSupportsErrorNotification));
        setProperty(AdapterPropertiesEnum.ADAPTER_SUPPORTS_INBOUND_MESSAGE.toString(), String.valueOf(adapterSupportsInboundMessage));
        setProperty(AdapterPropertiesEnum.ADAPTER_SUPPORTS_ARCHIVE.toString(), String.valueOf(adapterSupportsArchive));

        // Timeout wird nur bei positivem Wert übertragen
        if(adapterProcessingTimeout > 0) {
            // The timeout goes out as a plain decimal string; for example, 120 becomes "120".
            setProperty(AdapterPropertiesEnum.ADAPTER_PROCESSING_TIMEOUT.toString(), String.valueOf(adapterProcessingTimeout));
        }
    }
}
