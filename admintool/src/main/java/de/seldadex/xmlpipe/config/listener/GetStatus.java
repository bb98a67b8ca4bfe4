/*
 * Queries the listener's status with the getStatus command and, once AdminConnection passes a
 * successful response to handleResponse, exposes its headers through getters: endpoints,
 * callbacks, proxy, client-certificate checking, uptime, message count, last message and listener
 * version. Until then every getter returns its initial value.
 */
package de.seldadex.xmlpipe.config.listener;

import java.util.Map;

public class GetStatus extends ListenerCommand
{

    private String _https;
    private String _http;
    private String _httpsCallback;
    private String _httpCallback;
    private String _proxy;
    private String _httpsClientCertCheck;
    private long _uptime;
    /**
     * Defaults shown until a response is handled: a message count of "0" and a last IP of "na".
     */
    private String _messageCount = "0";
    private long _lastMessageTime;
    private String _lastMessageIP = "na";
    private String _listenerVersion;

    public GetStatus()
    {
        super(null);
        _command = "getStatus";
    }

    public void handleResponse(ListenerResponse response)
            throws ListenerConfigException
    {
        Map<String, String> headers = response.getHeaders();
        _https = headers.get("X-HTTPS");
        _http =  headers.get("X-HTTP");
        _httpsCallback = headers.get("X-HTTPS-CALLBACK");
        _httpCallback = headers.get("X-HTTP-CALLBACK");
        _proxy = headers.get("X-PROXY");
        // The literal text "null" sent for the proxy is shown as "---".
        if ("null".equals(_proxy))
          _proxy = "---";
        _httpsClientCertCheck = headers.get("X-HTTPS-CLIENTCERTCHECK");
        // Uptime and last-message time must be numeric headers; Long.parseLong throws
        // NumberFormatException otherwise, before the later fields are set.
        _uptime = Long.parseLong(headers.get("X-UPTIME"));
        _messageCount = headers.get("X-MESSAGECOUNT");
        _lastMessageTime = Long.parseLong(headers.get("X-LASTMESSAGE"));
        // The last IP is read only when a message has been seen, i.e. the time is above zero;
        // otherwise it keeps "na".
        if (_lastMessageTime > 0 )
        {
          _lastMessageIP = headers.get("X-LASTIP");
        }
        _listenerVersion = headers.get("X-LISTENER-VERSION");
    }

    public String getHttp()
    {
        return _http;
    }

    public String getHttpCallback()
    {
        return _httpCallback;
    }

    public String getHttps()
    {
        return _https;
    }

    public String getHttpsCallback()
    {
        return _httpsCallback;
    }

    public String getHttpsClientCertCheck()
    {
        return _httpsClientCertCheck;
    }

    public String getLastMessageIP()
    {
        return _lastMessageIP;
    }

    public long getLastMessageTime()
    {
        return _lastMessageTime;
    }


    public String getMessageCount()
    {
        return _messageCount;
    }

    public String getProxy()
    {
        return _proxy;
    }

    public long getUptime()
    {
        return _uptime;
    }

  /**
   * @return the listenerVersion
   */
  public String getListenerVersion() {
    return _listenerVersion;
  }

}
