/*
 * Builds the reply to an outbound message, tagged OutboundMessageResponse, from a transfer ID, a
 * result and an optional result text collected by the builder. The constructor stores the transfer
 * ID as a domain value and the result's enum name under RESULT. It stores the text only when it
 * holds something other than whitespace.
 */
package de.callalor.xp.adapter.api.internal.messages;

import de.callalor.xp.adapter.api.domainvalues.TransferId;
import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.StatusUpdateResponseEnum;

public class ProtocolOutboundMessageResponse extends ProtocolMessage {

    public static ProtocolOutboundMessageResponseBuilder createBuilder() {
        return new ProtocolOutboundMessageResponseBuilder();
    }

    public static class ProtocolOutboundMessageResponseBuilder {
        TransferId transferId;
        StatusUpdateResponseEnum result;
        String resultText;

        public ProtocolOutboundMessageResponseBuilder setTransferId(final TransferId transferId) {
            this.transferId = transferId;
            return this;
        }

        public ProtocolOutboundMessageResponseBuilder setResult(final StatusUpdateResponseEnum result) {
            this.result = result;
            return this;
        }

        public ProtocolOutboundMessageResponseBuilder setResultText(final String resultText) {
            this.resultText = resultText;
            return this;
        }

        public ProtocolOutboundMessageResponse build() {
            return new ProtocolOutboundMessageResponse(transferId, result, resultText);
        }
    }

    private ProtocolOutboundMessageResponse(TransferId transferId, StatusUpdateResponseEnum result, String resultText) {
        super(ProtocolMessageTypeEnum.OutboundMessageResponse);
        setDomainValueProperty(AdapterPropertiesEnum.TRANSFER_ID.toString(), transferId);
        // A null result throws NullPointerException here, so setResult is required before build().
        setProperty(AdapterPropertiesEnum.RESULT, result.name());
        // For example, "  " trims to length 0 and is dropped, while " ok " is kept with its
        // spaces, because only the test trims.
        if (resultText != null && resultText.trim().length() > 0) {
            setProperty(AdapterPropertiesEnum.RESULT_DETAIL_TEXT, resultText);
        }
    }
}
