/*
 * Display-only bean for the listener status page, holding every value as a ready-to-show String.
 * ShowListenerStatus first sets all fields to "---" and then overwrites them with localized or
 * formatted values taken from the listener status, so a field keeps "---" when loading stops
 * before reaching it.
 */
package de.seldadex.xmlpipe.admintool.listeners;

public class ListenerStatusForm extends ListenerForm {

    private static final long serialVersionUID = -2817789635883542879L;

    /**
     * Listener HTTP address, or the localized "false" text when the status reports none.
     */
    private String _httpIp;

    private String _httpsIp;

    /**
     * Localized callback value followed by a bracketed marker, for example "<value> [<connected
     * text>]", where the marker depends on whether an HTTP address was reported.
     */
    private String _httpCallbackStatus;

    private String _httpsCallbackStatus;

    private String _proxyIp;

    /**
     * Message count exactly as the status returns it.
     */
    private String _messageCount;

    /**
     * Formatted with a short date and full time in the request locale, or "---" when the status
     * time is not positive.
     */
    private String _lastMessageTime;

    private String _lastMessageIP;

    /**
     * Formatted with the same date-time format as the last message time.
     */
    private String _uptime;

    private String _listenerVersion;

    /**
     * Localized text looked up from the value the status returns.
     */
    private String _httpsClientCertCheck;

    public String getUptime() {
        return _uptime;
    }

    public void setUptime(String uptime) {
        this._uptime = uptime;
    }

    public String getHttpIp() {
        return _httpIp;
    }

    public void setHttpIp(String httpIp) {
        this._httpIp = httpIp;
    }

    public String getHttpsIp() {
        return _httpsIp;
    }

    public void setHttpsIp(String httpsIp) {
        this._httpsIp = httpsIp;
    }

    public String getProxyIp() {
        return _proxyIp;
    }

    public void setProxyIp(String proxyIp) {
        this._proxyIp = proxyIp;
    }

    public String getHttpCallbackStatus() {
        return _httpCallbackStatus;
    }

    public void setHttpCallbackStatus(String httpCallbackStatus) {
        this._httpCallbackStatus = httpCallbackStatus;
    }

    public String getHttpsCallbackStatus() {
        return _httpsCallbackStatus;
    }

    public void setHttpsCallbackStatus(String httpsCallbackStatus) {
        this._httpsCallbackStatus = httpsCallbackStatus;
    }

    public String getLastMessageIP() {
        return _lastMessageIP;
    }

    public void setLastMessageIP(String lastMessageIP) {
        this._lastMessageIP = lastMessageIP;
    }

    public String getLastMessageTime() {
        return _lastMessageTime;
    }

    public void setLastMessageTime(String lastMessageTime) {
        this._lastMessageTime = lastMessageTime;
    }

    public String getMessageCount() {
        return _messageCount;
    }

    public void setMessageCount(String messageCount) {
        this._messageCount = messageCount;
    }

    public void setListenerVersion(String listenerVersion) {
        this._listenerVersion = listenerVersion;
    }

    public String getListenerVersion() {
        return _listenerVersion;
    }

    public void setHttpsClientCertCheck(String httpsClientCertCheck) {
        this._httpsClientCertCheck = httpsClientCertCheck;
    }

    public String getHttpsClientCertCheck() {
        return _httpsClientCertCheck;
    }

}
