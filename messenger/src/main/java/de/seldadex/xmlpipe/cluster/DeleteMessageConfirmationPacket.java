/*
 * Confirms deletion of one message by its id. One constructor builds the packet for sending, the
 * other parses received bytes, and writeData writes the id's length before its text.
 */
package de.seldadex.xmlpipe.cluster;

import java.io.IOException;

/**
 * This packet type is sent to confirm a message deletion request.
 */
public class DeleteMessageConfirmationPacket extends Packet {

    public DeleteMessageConfirmationPacket(final int messengerId, final String messageId) {
        super(4, messengerId);
        _messageId = messageId;
    }

    public DeleteMessageConfirmationPacket(final byte[] temp) {
        super(temp);
        // Reads the length that writeData writes first, so both sides must keep this order.
        int length = readInt(temp);
        _messageId = readString(temp, length);
    }

    @Override
    public void writeData() throws IOException {
        // The length is counted in chars, and readString uses it as the amount to read.
        writeInt(_messageId.length());
        writeString(_messageId);
    }

    public String getMessageId() {
        return _messageId;
    }

    private String _messageId;
}
