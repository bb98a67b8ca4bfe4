/*
 * Value type pairing a network card's hardware address with its IP addresses; NetworkCards keeps
 * these in a sorted set.
 */
package de.seldadex.xmlpipe.activation;

import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Objects;

public class NetInterface implements Comparable<NetInterface>{

    private byte[] hardwareAddress;
    private ArrayList<InetAddress> inetAddresses;

    public NetInterface(byte[] hardwareAddress, Enumeration<InetAddress> inetAddresses) {
        Objects.requireNonNull(hardwareAddress, "hardwareAddress must not be NULL");
        Objects.requireNonNull(inetAddresses, "inetAddresses must not be null");
        this.hardwareAddress = hardwareAddress;
        // The enumeration is copied into a list so getInetAddresses can hand out a fresh
        // enumeration on each call.
        this.inetAddresses = Collections.list(inetAddresses);
    }

    public byte[] getHardwareAddress() {
        return hardwareAddress;
    }

    public Enumeration<InetAddress> getInetAddresses() {
        return Collections.enumeration(inetAddresses);
    }

    @Override
    public int compareTo(NetInterface o) {
        // The other object comes first, so ordering is descending. BigInteger reads the bytes as
        // signed two's complement, so a first byte of 0x80 or more is negative. Equal addresses
        // compare as 0, so a TreeSet keeps only one of them even when their IP lists differ.
        BigInteger n1 = new BigInteger(o.getHardwareAddress());
        BigInteger n2 = new BigInteger(this.getHardwareAddress());
        return n1.compareTo(n2);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        NetInterface that = (NetInterface) o;
        return Arrays.equals(hardwareAddress, that.hardwareAddress) && inetAddresses.equals(that.inetAddresses);
    }

    @Override
    public int hashCode() {
        int result = Objects.hash(inetAddresses);
        result = 31 * result + Arrays.hashCode(hardwareAddress);
        return result;
    }
}
