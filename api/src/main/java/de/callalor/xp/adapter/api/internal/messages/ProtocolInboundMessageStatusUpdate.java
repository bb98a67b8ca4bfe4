/*
 * Converts a public InboundMessageStatusUpdate into its protocol form. The builder holds the
 * update, and build() calls the private constructor, which tags the message
 * InboundMessageStatusUpdate. It then copies the status and status text into properties, with the
 * status written as its toString() text, and passes the message ID through setDomainValueProperty.
 */
package de.callalor.xp.adapter.api.internal.messages;

import de.callalor.xp.adapter.api.internal.AdapterPropertiesEnum;
import de.callalor.xp.adapter.api.internal.MetaDataPropertiesEnum;
import de.callalor.xp.adapter.api.messages.InboundMessageStatusUpdate;

public class ProtocolInboundMessageStatusUpdate extends ProtocolMessage {

    public static class ProtocolInboundMessageStatusUpdateBuilder {
        private InboundMessageStatusUpdate inboundMessageStatusUpdate;

        public ProtocolInboundMessageStatusUpdateBuilder setInboundMessageStatusUpdate(final InboundMessageStatusUpdate inboundMessageStatusUpdate) {
            this.inboundMessageStatusUpdate = inboundMessageStatusUpdate;
            return this;
        }

        public ProtocolInboundMessageStatusUpdate build() {
            return new ProtocolInboundMessageStatusUpdate(inboundMessageStatusUpdate);
        }
    }

    public static ProtocolInboundMessageStatusUpdateBuilder createBuilder() {
        return new ProtocolInboundMessageStatusUpdateBuilder();
    }

    private ProtocolInboundMessageStatusUpdate(InboundMessageStatusUpdate inboundMessageStatusUpdate) {
        super(ProtocolMessageTypeEnum.InboundMessageStatusUpdate);

        // The update must be set before build(), and its getStatus() must be non-null, because
        // both are dereferenced here.
        setProperty(AdapterPropertiesEnum.STATUS, inboundMessageStatusUpdate.getStatus().toString());
        setProperty(AdapterPropertiesEnum.STATUS_TEXT, inboundMessageStatusUpdate.getStatusText());
        setDomainValueProperty(MetaDataPropertiesEnum.MESSAGE_ID, inboundMessageStatusUpdate.getMessageId());
    }
}
