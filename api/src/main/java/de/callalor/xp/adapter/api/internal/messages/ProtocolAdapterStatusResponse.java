/*
 * Builds the adapter status response, a protocol message typed OutboundMessageStatusUpdateResponse
 * that carries a result and a detail text. Callers set both on the builder, and build() hands them
 * to the constructor, which stores the result enum's name() under RESULT and the text under
 * RESULT_DETAIL_TEXT.
 */
package de.callalor.xp.adapter.api.internal.messages;

import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.StatusUpdateResponseEnum;

public class ProtocolAdapterStatusResponse extends ProtocolMessage {

    public static ProtocolAdapterStatusResponseBuilder createBuilder() {
        return new ProtocolAdapterStatusResponseBuilder();
    }

    public static class ProtocolAdapterStatusResponseBuilder {
        private StatusUpdateResponseEnum status;
        private String detailText;

        public ProtocolAdapterStatusResponseBuilder setResult(final StatusUpdateResponseEnum status) {
            this.status = status;
            return this;
        }
        public ProtocolAdapterStatusResponseBuilder setDetailText(final String detailText) {
            this.detailText = detailText;
            return this;
        }
        public ProtocolAdapterStatusResponse build() {
            return new ProtocolAdapterStatusResponse(status, detailText);
        }
    }

    public ProtocolAdapterStatusResponse(final StatusUpdateResponseEnum status, final String detailText) {
        super(ProtocolMessageTypeEnum.OutboundMessageStatusUpdateResponse);
        // A null status throws NullPointerException here, so setResult is required before build();
        // the detail text is passed on even when it is null.
        setProperty(AdapterPropertiesEnum.RESULT, status.name());
        setProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT, detailText);
    }
}
