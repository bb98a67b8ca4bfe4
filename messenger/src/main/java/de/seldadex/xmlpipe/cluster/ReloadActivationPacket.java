/*
 * Header-only packet of type RELOAD_ACTIVATION; it carries no payload beyond the sender id.
 */
package de.seldadex.xmlpipe.cluster;

public class ReloadActivationPacket extends Packet {

    public ReloadActivationPacket(final int messengerId) {
        super(RELOAD_ACTIVATION, messengerId);
    }

    public ReloadActivationPacket(final byte[] temp) {
        super(temp);
    }
}
