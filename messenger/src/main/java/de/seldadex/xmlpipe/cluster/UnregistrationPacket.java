package de.seldadex.xmlpipe.cluster;

public class UnregistrationPacket extends Packet {

    /**
     * We only need a cluster-node-id for unregistering from the cluster...
     * 
     * @param messengerId Unique number to identify the messenger sending the packet...
     */
    public UnregistrationPacket(final int messengerId) {
        super(UNREGISTER_MESSENGER, messengerId);
    }

    /**
     * Required to build a packet from a byte-array received from another Messenger Instance.
     * 
     * @param temp The packet-data which will be parsed for the needed values...
     */
    public UnregistrationPacket(final byte[] temp) {
        super(temp);
    }

}
