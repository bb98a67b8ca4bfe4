/*
 * Announces a node to the cluster, with a flag saying whether it is starting up; the flag travels
 * as a 4-byte int after the header.
 */
package de.seldadex.xmlpipe.cluster;

import java.io.IOException;
import java.net.InetAddress;

public class RegistrationPacket extends Packet {
    private final boolean _startupFlag;
    /**
     * Set only from a received datagram; null on packets built for sending.
     */
    private InetAddress _address;

    public RegistrationPacket(final int messengerId, final boolean startup) {
        super(REGISTER_MESSENGER, messengerId);

        _startupFlag = startup;
    }

    public RegistrationPacket(final byte[] temp, final InetAddress address) {
        super(temp);

        // Any value other than 1 reads as false.
        _startupFlag = (readInt(temp) == 1);
        _address = address;
    }

    @Override
    public void writeData() throws IOException {
        if (_startupFlag) {
            writeInt(1);
        } else {
            writeInt(0);
        }
    }

    public boolean isStartup() {
        return _startupFlag;
    }

    public InetAddress getAddress() {
        return _address;
    }
}
