/*
 * Carries a message deletion between cluster nodes: message-data id, message id and a failed flag.
 * writeData appends them after the three-byte header, and the byte-array constructor reads them
 * back in the same order, so both must change together.
 */
package de.seldadex.xmlpipe.cluster;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public class DeleteMessagePacket extends Packet {
    public static final int OFFSET_MESSAGE_DATA_ID = 3;

    private long _messageDataID = -1;
    private String _messageId;
    private final boolean _failed;

    public DeleteMessagePacket(final int messengerId, final long messageDataID, final String messageId, final boolean failed) {
        super(DELETE_MESSAGE, messengerId);

        _messageDataID = messageDataID;
        _messageId = messageId;
        _failed = failed;
    }

    public DeleteMessagePacket(final byte[] temp) {
        super(temp);

        _messageDataID = readLong(temp);
        // The id length is a 4-byte prefix: the long id fills bytes 3-10 and the length fills
        // 11-14, so for "abc" the id bytes are 15-17 and the flag int starts at 18.
        int length = readInt(temp);
        _messageId = readString(temp, length);

        // Any value other than 1 reads as false.
        _failed = readInt(temp) == 1;
    }

    @Override
    public void writeData() throws IOException {
        writeLong(_messageDataID);
        writeInt(_messageId.getBytes(StandardCharsets.UTF_8).length);
        writeString(_messageId);

        if (_failed) {
            writeInt(1);
        } else {
            writeInt(0);
        }
    }

    public String getMessageId() {
        return _messageId;
    }

    public boolean isFailed() {
        return _failed;
    }

    public long getMessageDataID() {
        return _messageDataID;
    }

    /**
     * Sets the id of the message data this packet refers to.
     * 
     * @param messageDataID The id of the message-data
     */
    public void setMessageDataID(final long messageDataID) {
        _messageDataID = messageDataID;
    }
}
