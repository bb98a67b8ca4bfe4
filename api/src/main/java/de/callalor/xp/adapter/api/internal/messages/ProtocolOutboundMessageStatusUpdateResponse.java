/*
 * Builds the reply to an outbound status update, typed OutboundMessageStatusUpdateResponse. The
 * builder's setResult and setDetailText fill two fields, and build() passes them to the
 * constructor, which writes the status enum's name() under RESULT and the detail text under
 * RESULT_DETAIL_TEXT.
 */
package de.callalor.xp.adapter.api.internal.messages;

import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.StatusUpdateResponseEnum;

public class ProtocolOutboundMessageStatusUpdateResponse extends ProtocolMessage {

    public static ProtocolOutboundMessageStatusUpdateResponseBuilder createBuilder() {
        return new ProtocolOutboundMessageStatusUpdateResponseBuilder();
    }

    public static class ProtocolOutboundMessageStatusUpdateResponseBuilder {
        private StatusUpdateResponseEnum status;
        private String detailText;

        public ProtocolOutboundMessageStatusUpdateResponseBuilder setResult(final StatusUpdateResponseEnum status) {
            this.status = status;
            return this;
        }

        public ProtocolOutboundMessageStatusUpdateResponseBuilder setDetailText(final String detailText) {
            this.detailText = detailText;
            return this;
        }

        public ProtocolOutboundMessageStatusUpdateResponse build() {
            return new ProtocolOutboundMessageStatusUpdateResponse(status, detailText);
        }
    }

    public ProtocolOutboundMessageStatusUpdateResponse(final StatusUpdateResponseEnum status, final String detailText) {
        super(ProtocolMessageTypeEnum.OutboundMessageStatusUpdateResponse);
        // setResult is required, because a null status makes name() throw NullPointerException. A
        // null or blank detail text is passed through unchecked, unlike in the outbound message
        // response.
        setProperty(AdapterPropertiesEnum.RESULT, status.name());
        setProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT, detailText);
    }
}
