/*
 * Holds an NTP server's host name, fixed at construction, and a changeable port that starts at
 * 123, the standard NTP port.
 */
package de.seldadex.xmlpipe.config;

public class NtpServer {
    public static final int DEFAULT_NTP_SERVER = 123;
    private final String _hostname;
    private int _port = DEFAULT_NTP_SERVER;

    public NtpServer(String hostname) {
        _hostname = hostname;
    }

    public String getHostname() {
        return _hostname;
    }

    public int getPort() {
        return _port;
    }

    public void setPort(int port) {
        _port = port;
    }
}
