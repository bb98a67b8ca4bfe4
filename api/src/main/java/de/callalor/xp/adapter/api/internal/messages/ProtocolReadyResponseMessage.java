/*
 * Builds the ReadyResponse protocol message, which consists only of its type; since the
 * constructor is private, callers go through createBuilder().build(), which returns a new instance
 * every time.
 */
package de.callalor.xp.adapter.api.internal.messages;

/*
messageType=ReadyResponseMessage
*/
public class ProtocolReadyResponseMessage extends ProtocolMessage {

    public static ProtocolReadyResponseMessageBuilder createBuilder() {
        return new ProtocolReadyResponseMessageBuilder();
    }

    public static class ProtocolReadyResponseMessageBuilder {

        public ProtocolReadyResponseMessage build() {
            return new ProtocolReadyResponseMessage();
        }
    }

    private ProtocolReadyResponseMessage() {
        super(ProtocolMessageTypeEnum.ReadyResponseMessage);
    }


}
