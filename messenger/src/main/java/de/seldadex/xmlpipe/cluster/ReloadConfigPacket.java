/*
 * Header-only packet of type RELOAD_CONFIG, with no payload beyond version, sender id and type.
 */
package de.seldadex.xmlpipe.cluster;

public class ReloadConfigPacket extends Packet {

    public ReloadConfigPacket(final int messengerId) {
        super(RELOAD_CONFIG, messengerId);
    }

    public ReloadConfigPacket(final byte[] temp) {
        super(temp);
    }

}
