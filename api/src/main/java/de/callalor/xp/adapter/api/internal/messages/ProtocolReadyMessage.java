/*
 * Builds the Ready protocol message, which has no properties of its own; with the constructor
 * private, createBuilder().build() is the way to obtain one.
 */
package de.callalor.xp.adapter.api.internal.messages;

/*
messageType=ReadyMessage
*/
public class ProtocolReadyMessage extends ProtocolMessage {

    public static ProtocolReadyMessageBuilder createBuilder() {
        return new ProtocolReadyMessageBuilder();
    }

    public static class ProtocolReadyMessageBuilder {

        public ProtocolReadyMessage build() {
            return new ProtocolReadyMessage();
        }
    }

    private ProtocolReadyMessage() {
        super(ProtocolMessageTypeEnum.ReadyMessage);
    }


}
