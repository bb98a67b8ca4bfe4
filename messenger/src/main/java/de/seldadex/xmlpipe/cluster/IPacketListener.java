package de.seldadex.xmlpipe.cluster;

public interface IPacketListener {

    /**
     * Called every time a packet is received via multicast...
     * 
     * @param packet The packet which has been received from another Messenger instance
     */
    public void handlePacket(final Packet packet);
}
