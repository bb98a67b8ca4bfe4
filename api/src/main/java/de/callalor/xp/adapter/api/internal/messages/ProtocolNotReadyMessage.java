/*
 * Builds the NotReady protocol message, which has no properties; the constructor is private, so
 * createBuilder().build() is the way to get one, and each call returns a new instance.
 */
package de.callalor.xp.adapter.api.internal.messages;

/*
messageType=NotReadyMessage
*/
public class ProtocolNotReadyMessage extends ProtocolMessage {

    public static ProtocolNotReadyMessageBuilder createBuilder() {
        return new ProtocolNotReadyMessageBuilder();
    }

    public static class ProtocolNotReadyMessageBuilder {

        public ProtocolNotReadyMessage build() {
            return new ProtocolNotReadyMessage();
        }
    }

    private ProtocolNotReadyMessage() {
        super(ProtocolMessageTypeEnum.NotReadyMessage);
    }


}
