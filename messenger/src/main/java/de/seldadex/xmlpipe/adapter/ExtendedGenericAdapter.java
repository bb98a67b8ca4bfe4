/*
 * Exposes the base adapter's archive, send, ping and status request calls with extended results.
 * Each public method calls the matching GenericAdapter method and passes its MessageResult through
 * one private conversion. That conversion reuses an extended result when the base already returned
 * one, and otherwise builds an equivalent one.
 */
package de.seldadex.xmlpipe.adapter;

import de.seldadex.xmlpipe.message.BackEndMessage;

/**
 * Generic adapter whose operations return extended message results.
 * <p/>
 *
 */
public class ExtendedGenericAdapter extends GenericAdapter {

    public ExtendedGenericAdapter(String loggingCategory) {
        super(loggingCategory);
    }

    /**
     * archive a message (does not send it).
     *
     * @param message Backend message to archive.
     * @return Message result.
     */
    public ExtendedMessageResult archiveMessageExtended(BackEndMessage message) throws AdapterException {
        return convert(super.archiveMessage(message));
    }

    public ExtendedMessageResult sendMessageExtended(BackEndMessage message) throws AdapterException {
        return convert(super.sendMessage(message));
    }

    public ExtendedMessageResult sendPingExtended(String senderId, String receiverId)
            throws AdapterException {
        return convert(super.sendPing(senderId, receiverId));
    }

    public ExtendedMessageResult sendStatusRequestExtended(String senderId, String receiverId, String originalMessageId)
            throws AdapterException {
        return convert(super.sendStatusRequest(senderId, receiverId, originalMessageId));
    }

    /**
     * Convert result.
     *
     * @param result Message result.
     * @return Extended message result.
     */
    private ExtendedMessageResult convert(MessageResult result) {
        // No copy is made here, so any sender, receiver, test flag or directives already set are
        // kept.
        if (result instanceof ExtendedMessageResult) {
            return (ExtendedMessageResult) result;
        } else {
            // A new extended result is looked up by the same code, then the eight base fields are
            // copied. Sender, receiver, test flag and processing directives are not copied and
            // stay at their defaults (null, null, false, null).
            ExtendedMessageResult r = ExtendedMessageResult.findExtendedMessageResult(result.getXpCode());

            r.setConversationId(result.getConversationId());
            r.setDescription(result.getDescription());
            r.setMessageId(result.getMessageId());
            r.setMessageTime(result.getMessageTime());
            r.setMessageType(result.getMessageType());
            r.setSchemaSet(result.getSchemaSet());
            r.setSchemaVersion(result.getSchemaVersion());
            r.setTransmissionProtocol(result.getTransmissionProtocol());

            return r;
        }
    }

}
