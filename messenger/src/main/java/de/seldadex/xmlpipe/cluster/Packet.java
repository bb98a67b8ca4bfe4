package de.seldadex.xmlpipe.cluster;

import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.util.ByteBufferUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

public abstract class Packet {

    private static final String UTF_8 = "UTF-8";
    /**
     * First byte of each packet, identifies the protocol version of the cluster communication.
     */
    public static final int PROTOCOL_VERSION = 3;
    /**
     * Register a newly startet messenger to the cluster...
     */
    public static final byte REGISTER_MESSENGER = 1;
    /**
     * Un-register from the cluster...
     */
    public static final byte UNREGISTER_MESSENGER = 2;
    /**
     * Delete an already handled message from the cluster(s database)...
     */
    public static final byte DELETE_MESSAGE = 3;
    /**
     * This ack's that a message has been removed successfully from the cluster-(database)
     */
    public static final byte DELETE_MESSAGE_CONFIRMATION = 4;
    /**
     * Sent out regularly to ensure that all cluster nodes interact fine with each other
     */
    public static final byte HEARTBEAT = 5;
    /**
     * Reload all agreements, plugins, systems....
     */
    public static final byte RELOAD_CONFIG = 6;
    /**
     * Reload a given profile
     */
    public static final byte RELOAD_PROFILE = 7;
    /**
     * Reload a given agreement from all cluster members...
     */
    public static final byte RELOAD_AGREEMENT = 8;
    public static final byte UNBLOCK_SEQUENCE = 9;
    /**
     * Reload message-sequence activation
     */
    public static final byte RELOAD_ACTIVATION = 10;
    /**
     * Offsets to access parts of the data-array without needing to parse everything
     */
    public static final int OFFSET_VERSION = 0;
    public static final int OFFSET_MESSENGER_ID = 1;
    public static final int OFFSET_PACKET_ID = 2;

    public static final int INITIAL_OFFSET = 3;

    public static final int PADDING = 255;

    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    /**
     * The version of this packet
     */
    protected int _version;
    /**
     * The type of the packet...
     */
    protected int _packetType;
    /**
     * The originating messenger which sent the packet.
     */
    protected int _messengerId;

    /**
     * Every packet must have a version, a type and the sending Messengers id...
     * @param data BYte data to be interpreted as a packet...
     */
    public Packet(final byte[] data) {
        _version = data[0] & PADDING;
        _packetType = data[2] & PADDING;
        _messengerId = data[1] & PADDING;
    }

    /**
     * Create a new packet with all its needed values...
     * 
     * @param packetType Type of the packet... this enables the PacketUtils to route packets
     * @param messengerID Id of the Messenger instance
     */
    public Packet(final int packetType, final int messengerID) {
        super();

        _version = PROTOCOL_VERSION;
        _packetType = packetType;
        _messengerId = messengerID;
    }


    private int position = INITIAL_OFFSET;

    /**
     * Get the byte-data from this packet to be sent...
     * 
     * @return Packet data to send...
     */
    public byte[] getData() {
        try {
            // Always start with the protocol number to be able to identify incompatible versions...
            buffer.write(_version);
            // Append the messengerId of the sender
            buffer.write(_messengerId);
            // Add the id of this packet so the receiver can route it
            buffer.write(_packetType);

            writeData();

            buffer.flush();
        } catch (IOException e) {
            // must never happen
        }

        return buffer.toByteArray();
    }

    /**
     * Add the packet-specific data for later serialization...
     * 
     * @throws IOException If writing the packet-data fails
     */
    protected void writeData() throws IOException {
    }

    /**
     * Write a string to our published data...
     * 
     * @param value The string-value to write
     */
    protected void writeString(String value) {
        if (StringUtils.isBlank(value)) {
            return;
        }

        try {
            buffer.write(value.getBytes(StandardCharsets.UTF_8));
        } catch (Exception ex) {
            // just to be sure..
        }
    }

    /**
     * Add a long to the packet-data
     * 
     * @param value Value to write
     */
    protected void writeLong(long value) {
        final byte[] longByteArray = new byte[8];

        ByteBufferUtil.setLong(longByteArray, 0, value);


        try {
            buffer.write(longByteArray);
        } catch (Exception ex) {
            // just to be sure..
        }
    }

    protected void writeInt(int value) {
        final byte[] intByteArray = new byte[4];

        ByteBufferUtil.setInt(intByteArray, 0, value);


        try {
            buffer.write(intByteArray);
        } catch (IOException e) {
            // is not thrown
        }
    }

    /**
     * Read a string out of the packet-data (used by derived packet-types)
     * 
     * @param temp Packet data to be parsed
     * @param length Length of the string that's to be extracted from the position indicated by our index-counter...
     * @return The extracted string
     */
    protected String readString(final byte[] temp, final int length) {
        try {
            return new String(temp, position, length, StandardCharsets.UTF_8);
        } finally {
            position += length;
        }
    }

    /**
     * Read an integral value out of the packet-data.
     * 
     * @param temp The byte-data to retrieve an int from
     * @return Integral value extracted from the given byte-data...
     */
    protected int readInt(final byte[] temp) {
        int result = ByteBufferUtil.getInt(temp, position);

        position += 4;

        return result;
    }

    protected long readLong(final byte[] temp) {
        long result = ByteBufferUtil.getLong(temp, position);

        position += 8;

        return result;
    }

    public int getPacketType() {
        return _packetType;
    }

    public int getMessengerId() {
        return _messengerId;
    }

    public int getVersion() {
        return _version;
    }
}
