/*
 * Builds the NotReadyResponse protocol message, which carries nothing beyond its type; the private
 * constructor leaves createBuilder().build() as the way to create it, and each call yields a new
 * instance.
 */
package de.callalor.xp.adapter.api.internal.messages;

/*
messageType=NotReadyResponseMessage
*/
public class ProtocolNotReadyResponseMessage extends ProtocolMessage {

    public static ProtocolNotReadyResponseMessageBuilder createBuilder() {
        return new ProtocolNotReadyResponseMessageBuilder();
    }

    public static class ProtocolNotReadyResponseMessageBuilder {

        public ProtocolNotReadyResponseMessage build() {
            return new ProtocolNotReadyResponseMessage();
        }
    }

    private ProtocolNotReadyResponseMessage() {
        super(ProtocolMessageTypeEnum.NotReadyResponseMessage);
    }


}
