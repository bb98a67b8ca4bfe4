/*
 * Builds the response to an error notification. The builder collects an
 * ErrorNotificationResponseEnum result and a detail text, and build() passes them to the
 * constructor, which writes the result's name() under RESULT and the text under
 * RESULT_DETAIL_TEXT.
 */
package de.callalor.xp.adapter.api.internal.messages;

import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.ErrorNotificationResponseEnum;

public class ProtocolErrorNotificationResponse extends ProtocolMessage {

    public static ProtocolErrorNotificationResponseBuilder createBuilder() {
        return new ProtocolErrorNotificationResponseBuilder();
    }

    public static class ProtocolErrorNotificationResponseBuilder {
        private ErrorNotificationResponseEnum result;
        private String detailText;

        public ProtocolErrorNotificationResponseBuilder setResult(final ErrorNotificationResponseEnum result) {
            this.result = result;
            return this;
        }
        
        public ProtocolErrorNotificationResponseBuilder setDetailText(final String detailText) {
            this.detailText = detailText;
            return this;
        }

        public ProtocolErrorNotificationResponse build() {
            return new ProtocolErrorNotificationResponse(result, detailText);
        }
    }

    public ProtocolErrorNotificationResponse(final ErrorNotificationResponseEnum result, final String detailText) {
        super(ProtocolMessageTypeEnum.OutboundMessageStatusUpdateResponse);
        // The result must be set before build(), since name() on a null enum throws
        // NullPointerException; a null detailText is forwarded unchanged.
        setProperty(AdapterPropertiesEnum.RESULT, result.name());
        setProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT, detailText);
    }
}
