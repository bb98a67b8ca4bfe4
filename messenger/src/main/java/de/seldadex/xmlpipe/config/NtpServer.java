/*
 * Splits a "host:port" string into hostname and port, and falls back to the default port when
 * there is no numeric suffix.
 */
package de.seldadex.xmlpipe.config;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NtpServer
{
    private static final Pattern PATTERN = Pattern.compile("^(.*?):(\\d+)");
    public static final int DEFAULT_NTP_SERVER = 123;

    private final String _hostname;
    private int _port = DEFAULT_NTP_SERVER;

    public NtpServer(final String hostname)
    {
        final Matcher m = PATTERN.matcher(hostname);
        // matches() needs the whole string to fit, so "a:1:2" yields host "a:1" and port 2, while
        // "host" alone keeps port 123.
        if (m.matches())
        {
            _port = Integer.parseInt(m.group(2));
            _hostname = m.group(1);
        }
        else
        {
            _hostname = hostname;
        }
    }

    public String getHostname()
    {
        return _hostname;
    }

    public int getPort()
    {
        return _port;
    }

    public void setPort(final int port)
    {
        _port = port;
    }
}
