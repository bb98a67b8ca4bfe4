/*
 * Holds the outcome of one ping as a mutable bean: sender and receiver ids, ping and reply message
 * ids and times, a duration, a description, an error flag and a URL type. Each field is read and
 * written through its own accessor, with no checks.
 */
package de.seldadex.xmlpipe.adapter.pingall;

import java.util.Date;

public class PingResult {

    private String _senderId;
    private String _receiverId;
    private String urlType;
    private String _pingMessageId;
    private String _replyMessageId;
    /**
     * Both dates are stored by reference, so later changes to a passed Date show through the
     * getters.
     */
    private Date _pingTime;
    private Date _replyTime;
    /**
     * Starts at 0 and is not derived from the two times here; it returns whatever the caller last
     * set.
     */
    private int _duration;
    private String _description;
    /**
     * Defaults to false until setError(true) is called.
     */
    private boolean _error;

    public String getSenderId() {
        return _senderId;
    }

    public void setSenderId(String senderId) {
        this._senderId = senderId;
    }

    public String getReceiverId() {
        return _receiverId;
    }

    public void setReceiverId(String receiverId) {
        this._receiverId = receiverId;
    }

    public String getPingMessageId() {
        return _pingMessageId;
    }

    public void setPingMessageId(String pingMessageId) {
        this._pingMessageId = pingMessageId;
    }

    public String getReplyMessageId() {
        return _replyMessageId;
    }

    public void setReplyMessageId(String replyMessageId) {
        this._replyMessageId = replyMessageId;
    }

    public Date getPingTime() {
        return _pingTime;
    }

    public void setPingTime(Date pingTime) {
        this._pingTime = pingTime;
    }

    public Date getReplyTime() {
        return _replyTime;
    }

    public void setReplyTime(Date replyTime) {
        this._replyTime = replyTime;
    }

    public int getDuration() {
        return _duration;
    }

    public void setDuration(int duration) {
        this._duration = duration;
    }

    public String getDescription() {
        return _description;
    }

    public void setDescription(String description) {
        this._description = description;
    }

    public boolean isError() {
        return _error;
    }

    public void setError(boolean error) {
        this._error = error;
    }

    public String getUrlType() {
        return urlType;
    }

    /**
     * Unlike the other setters it returns this, so calls can be chained, as in new
     * PingResult().setUrlType(type).
     */
    public PingResult setUrlType(String urlType) {
        this.urlType = urlType;
        return this;
    }
}
