package de.seldadex.xmlpipe.cluster;

public class HeartbeatPacket extends Packet {

    public HeartbeatPacket(final int messengerId) {
        super(HEARTBEAT, messengerId);
    }

    /**
     * Required to build a packet from a byte-array received from another Messenger Instance.
     * 
     * @param temp The packet-data which will be parsed for the needed values...
     */
    public HeartbeatPacket(final byte[] temp) {
        super(temp);
    }
}
