/*
 * Collects the machine's network cards and picks a default one when constructed. The constructor
 * first gathers every card with a non-empty hardware address and at least one IP into a TreeSet.
 * It then finds the local IP used for outgoing traffic and finally selects the card carrying that
 * IP. This order matters because the last step reads the results of the first two.
 */
package de.seldadex.xmlpipe.activation;

import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class NetworkCards {

    private static Logger LOG = LogManager.getLogger("Messenger.NetworkCards");

    private TreeSet<NetInterface> networkInterfaces;
    private NetInterface defaultNetworkInterface;
    private InetAddress defaultIpAddress;

    public NetworkCards(){
        networkInterfaces = new TreeSet<>();
        // init data
        determineAllHardwareNetworkCards();
        determineDefaultInetAddress();
        determineDefaultInterface();
    }

    private void determineAllHardwareNetworkCards() {
        // A SocketException, from listing the cards or from reading an address, ends the scan;
        // cards added before it stay in the set.
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            while(interfaces.hasMoreElements()){
                NetworkInterface networkInterface = interfaces.nextElement();
                if(networkInterface.getHardwareAddress() != null
                    && networkInterface.getHardwareAddress().length > 0
                        && networkInterface.getInetAddresses().hasMoreElements()){
                    networkInterfaces.add(new NetInterface(networkInterface.getHardwareAddress(), networkInterface.getInetAddresses()));
                }
            }
        } catch (SocketException e) {
            LOG.warn("could not detect network cards. {}", e.toString());
        }
    }

    private void determineDefaultInterface() {
        InetAddress defaultIP = getDefaultInetAddress();
        Iterator<NetInterface> cards = getInterfaces();
        while(cards.hasNext()){
            NetInterface networkInterface = cards.next();
            Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
            // Assigned before the address check, so when no card holds the default IP the last
            // card iterated stays the default; with no cards it stays null.
            defaultNetworkInterface = networkInterface;
            while(addresses.hasMoreElements()){
                InetAddress inetAddress = addresses.nextElement();
                if(inetAddress.equals(defaultIP)) {
                    defaultNetworkInterface = networkInterface;
                    return;
                }
            }
        }
    }

    protected void determineDefaultInetAddress() {
        // Connecting a UDP socket sends no data but makes the system choose the local address of
        // the outgoing route, which getLocalAddress then reports.
        try(final DatagramSocket socket = new DatagramSocket()){
            socket.connect(InetAddress.getByName("203.0.113.10"), 10002);
            defaultIpAddress = socket.getLocalAddress();
            // An unbound or wildcard result falls back to the host's own address; if that lookup
            // fails, the catch below uses the loopback address.
            if( defaultIpAddress == null || defaultIpAddress.getHostAddress().contains("0.0.0.0") )
                defaultIpAddress =  InetAddress.getLocalHost();

            LOG.debug("local IP is {}", defaultIpAddress);
        } catch (UnknownHostException | SocketException e) {
            LOG.warn("could not determine local IP. using loopbackAddress as fallback. {}", e.toString());
            defaultIpAddress = InetAddress.getLoopbackAddress();
        }
    }

    public Iterator<NetInterface> getInterfaces() {
        return networkInterfaces.iterator();
    }

    public NetInterface getDefaultInterface() {
        return defaultNetworkInterface;
    }

    public InetAddress getDefaultInetAddress() {
        return defaultIpAddress;
    }
}
