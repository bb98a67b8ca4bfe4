/*
 * Holds the outcome of a data-channel exchange: an integer result code, optional text, sender and
 * receiver version strings, and an optional service list. Header-name constants and numeric result
 * codes are defined alongside. No method here reads headers or checks that a code is in range.
 * Every field is plain mutable state behind a getter and setter.
 */
package de.seldadex.xmlpipe.adapter;

public class ChannelResult {

    /**
     * These are string constants only; nothing in this class maps them onto the fields below.
     */
    public static final String CHANNEL_SERVICE_ID = "X-CallalorXP-ServiceId";
    public static final String CHANNEL_RESULT_CODE = "X-CallalorXP-Channel-Result-Code";
    public static final String CHANNEL_RESULT_TEXT = "X-CallalorXP-Channel-Result-Text";
    public static final String CHANNEL_RECEIVER_XPVERSION = "X-CallalorXP-Channel-ReceiverXPversion";
    public static final String CHANNEL_SENDER_XPVERSION = "X-CallalorXP-Channel-SenderXPversion";
    /**
     * Codes run from 1 to 14 with no gaps; 0 is not a defined code, yet getResponse returns 0
     * after the no-argument constructor.
     */
    public static final int RESULT_DATA_DELIVERED = 1;
    public static final int RESULT_NO_SERVICE_LISTENER = 2;
    public static final int RESULT_TRANSMISSION_PROBLEM = 3;
    public static final int RESULT_AUTHENTICATION_PROBLEM = 4;
    public static final int RESULT_OTHER = 5;
    public static final int RESULT_SERVICE_REGISTERED = 6;
    public static final int RESULT_SERVICE_UNREGISTERED = 7;
    public static final int RESULT_CONFIGURATION_PROBLEM = 8;
    public static final int RESULT_DATA_CHANNEL_NOT_SUPPORTED = 9;
    public static final int RESULT_SERVICE_LIST_RESPONSE = 10;
    public static final int RESULT_ENCRYPTION_NOT_AVAILABLE = 11;
    public static final int RESULT_ENCRYPTION_ERROR = 12;
    public static final int RESULT_DECRYPTION_ERROR = 13;
    public static final int RESULT_DATA_MISSING = 14;
    private int _response;
    private String _responseText;
    private String _senderXpVersion;
    private String _receiverXpVersion;
    /**
     * The array is stored and returned as the same reference, so a caller that changes it also
     * changes this result's list.
     */
    private String _serviceList[];

    public ChannelResult() {
    }

    public ChannelResult(int resultCode) {
        setResponse(resultCode);
    }

    public int getResponse() {
        return _response;
    }

    public void setResponse(int response) {
        _response = response;
    }

    public String getResponseText() {
        return _responseText;
    }

    public void setResponseText(String responseText) {
        _responseText = responseText;
    }

    public void setSenderXpVersion(String senderXpVersion) {
        _senderXpVersion = senderXpVersion;
    }

    public String getSenderXpVersion() {
        return _senderXpVersion;
    }

    public String getReceiverXpVersion() {
        return _receiverXpVersion;
    }

    public void setReceiverXpVersion(String receiverXpVersion) {
        _receiverXpVersion = receiverXpVersion;
    }

    public void setServiceList(String serviceList[]) {
        _serviceList = serviceList;
    }

    public String[] getServiceList() {
        return _serviceList;
    }
}
