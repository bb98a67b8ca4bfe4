/*
 * Turns a received datagram into a typed packet. parse checks the data, rejects any protocol
 * version other than the current one, and picks the subclass from the type byte at offset 2; each
 * subclass then reads its own payload. Null stands for every rejected or unknown datagram, so
 * callers must check for it.
 */
package de.seldadex.xmlpipe.cluster;

import java.net.DatagramPacket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PacketUtils {
    private static final Logger LOGGER = LoggerFactory.getLogger("Messenger.PacketUtils");

    public static final Packet parse(final DatagramPacket datagramm) {
        if (datagramm == null) {
            LOGGER.trace("Datagramm was null.");
            return null;
        }

        // getData returns the whole backing array, which can be longer than the bytes received;
        // payloads are found by their own length prefixes, not by the datagram length.
        byte[] packet = datagramm.getData();

        if (packet == null) {
            LOGGER.trace("Datagramm data array was null.");

            return null;
        } else if (packet.length == 0) {
            LOGGER.trace("Datagramm data array was empty.");

            return null;
        } else {
            // We ignore cluster-nodes who do not send a packet in the right version...
            int version = packet[Packet.OFFSET_VERSION] & Packet.PADDING;

            // The version was masked with 255, so a raw byte of -1 is read as 255 rather than -1.
            if (Packet.PROTOCOL_VERSION != version) {
                LOGGER.trace("Packet version was: " + version + " but: " + Packet.PROTOCOL_VERSION
                        + " needed.");

                return null;
            }

            Packet received = null;

            int packetId = packet[Packet.OFFSET_PACKET_ID] & Packet.PADDING;

            // Type ids without a case, such as UNBLOCK_SEQUENCE (9), leave received null.
            switch (packetId) {
                case Packet.REGISTER_MESSENGER:
                    // Only registrations keep the sender's address, taken from the datagram rather
                    // than the payload.
                    received = new RegistrationPacket(packet, datagramm.getAddress());
                    break;
                case Packet.UNREGISTER_MESSENGER:
                    received = new UnregistrationPacket(packet);
                    break;
                case Packet.HEARTBEAT:
                    received = new HeartbeatPacket(packet);
                    break;
                case Packet.DELETE_MESSAGE:
                    received = new DeleteMessagePacket(packet);
                    break;
                case Packet.DELETE_MESSAGE_CONFIRMATION:
                    received = new DeleteMessageConfirmationPacket(packet);
                    break;
                case Packet.RELOAD_CONFIG:
                    received = new ReloadConfigPacket(packet);
                    break;
                case Packet.RELOAD_PROFILE:
                    received = new ReloadProfilePacket(packet);
                    break;
                case Packet.RELOAD_AGREEMENT:
                    received = new ReloadAgreementPacket(packet);
                    break;
                case Packet.RELOAD_ACTIVATION:
                    received = new ReloadActivationPacket(packet);
                    break;
            }

            return received;
        }
    }
}
