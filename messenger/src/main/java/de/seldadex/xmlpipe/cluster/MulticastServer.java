package de.seldadex.xmlpipe.cluster;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class MulticastServer {
    private static final Log _log = LogFactory.getFactory().getInstance("Messenger.ClusterMulticastServer");


    MulticastSocket _socket;
    String _multicastGroup;
    InetAddress _group;
    int _localPort;
    private final int _clusterId;
    private final List<IPacketListener> _listeners;
    volatile boolean _keepRunning = true;

    class ReceiveThread extends Thread {
        public ReceiveThread() {
            this.setName("MulticastReceive[id-" + _clusterId + "]");
            this.setDaemon(true);
        }

        @Override
        public void run() {
            byte[] buf = new byte[1024];

            // Continually listen for new packets...
            final DatagramPacket packet = new DatagramPacket(buf, buf.length);

            while (_keepRunning) {
                try {
                    _socket.receive(packet);

                    final Packet received = PacketUtils.parse(packet);

                    if (received == null) {
                        _log.trace("Received packet was null. Can't handle this broadcast.");
                    } else {
                        // We ignore our own packet broadcast's...
                        if (received.getMessengerId() != _clusterId) {
                            _log.trace("Packet id " + received.getPacketType() + " from cluster node " + received.getMessengerId() + " received with version: "
                                    + received.getVersion());

                            deliverPacket(received);
                        } else {
                            _log.trace("ignore my own packets");
                        }
                    }
                } catch (Exception e) {
                    _log.error("Error while receiving multicast package", e);
                }
            }
        }

        /**
         * Deliver packets to all multicast listeners.
         *
         * @param received The packet that has been received from another cluster-instance...
         */
        private void deliverPacket(final Packet received) {
            if (received != null) {
                for (int i = 0; i < _listeners.size(); i++) {
                    final IPacketListener listener = _listeners.get(i);

                    listener.handlePacket(received);
                }
            }
        }
    }

    /**
     * Create a multicast connection to a specific group on a local port...
     * 
     * @param multicastGroup The multicast group all Messenger's of this cluster join.
     * @param localPort A non-used port on the underlying node.
     * @param myId A unique number within this cluster to identify the node sending the packet
     * @throws IOException When the socket cannot be created or the group cannot be joined
     */
    public MulticastServer(final String multicastGroup, final int localPort, final int myId) throws IOException {
        _clusterId = myId;
        _localPort = localPort;
        _socket = new MulticastSocket(_localPort);
        _multicastGroup = multicastGroup;
        _group = InetAddress.getByName(_multicastGroup);
        _listeners = new CopyOnWriteArrayList<>();

        _socket.joinGroup(_group);

        new ReceiveThread().start();
    }

    public void sendPacket(final Packet packet) {
        try {
            byte[] buf = packet.getData();

            DatagramPacket datagram = new DatagramPacket(buf, buf.length, _group, _localPort);
            _socket.send(datagram);
        } catch (IOException e) {
            _log.error("packet could not be transmitted to other cluster nodes: " + e.toString());
        }
    }

    public void addPacketListener(final IPacketListener listener) {
        _listeners.add(listener);
    }

    public void shutdown() {
        sendPacket(new UnregistrationPacket(_clusterId));

        try {
            _keepRunning = false;
            _socket.leaveGroup(_group);
        } catch (IOException e) {
            _log.warn("problem while shutting down cluster communication: " + e.toString());
        } finally {
            _socket.close();
        }
    }
}
