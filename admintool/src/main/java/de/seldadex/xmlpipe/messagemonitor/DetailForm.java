/*
 * Holds the state of the message detail page: the message ids, the permission flags, retry and
 * resend flags, the message's adapter with the list of other adapters, and flags telling which
 * parts of the message exist. DetailAction sets most of these fields, while newAdapterId and
 * viewMessage are never set by it. getViewButton is the only value the form derives rather than
 * stores.
 */
package de.seldadex.xmlpipe.messagemonitor;

import java.util.ArrayList;

public class DetailForm extends XPStrutsActionForm {
    private static final long serialVersionUID = -2049078873971358016L;

    private boolean _deletePermission;
    private boolean _resendPermission;
    private boolean _reroutePermission;


    private boolean _outResend;
    private String _messageId;
    /**
     * Stays -1 until DetailAction stores the resolved id.
     */
    private long _messageDataId = -1;
    private boolean _outRetry;
    private boolean _inRetry;
    /**
     * Null until setAdapters is called; DetailAction leaves out the current adapter and two fixed
     * ids.
     */
    private java.util.ArrayList<String> _adapters; //Einträge im ListBox
    private String _adapter;
    private String _newAdapterId;
    private boolean _backendEnv; //Umschlag fremd
    private boolean _transportEnv;
    private boolean _payload;
    /**
     * Not part of the view-button rule below, unlike the other three part flags.
     */
    private boolean _signature;
    private String _viewMessage;

    public long getMessageDataId() {
        return _messageDataId;
    }

    public void setMessageDataId(long messageDataID) {
        _messageDataId = messageDataID;
    }

    public String getMessageId() {
        return _messageId;
    }

    public void setMessageId(String messageId) {
        this._messageId = messageId;
    }

    public boolean getOutRetry() {
        return _outRetry;
    }

    public void setOutRetry(boolean outRetry) {
        this._outRetry = outRetry;
    }

    public boolean getOutResend() {
        return _outResend;
    }

    public void setOutResend(boolean outResend) {
        this._outResend = outResend;
    }

    public boolean getInRetry() {
        return _inRetry;
    }

    public void setInRetry(boolean inRetry) {
        this._inRetry = inRetry;
    }

    /**
     * Returns the stored list itself, so a caller that changes it changes the form's list.
     */
    public ArrayList<String> getAdapters() {
        return _adapters;
    }

    public void setAdapters(ArrayList<String> adapters) {
        this._adapters = adapters;
    }

    public String getAdapter() {
        return _adapter;
    }

    public void setAdapter(String adapter) {
        this._adapter = adapter;
    }

    public String getNewAdapterId() {
        return _newAdapterId;
    }

    public void setNewAdapterId(String newAdapterId) {
        this._newAdapterId = newAdapterId;
    }

    public boolean getBackendEnv() {
        return _backendEnv;
    }

    public void setBackendEnv(boolean backendEnv) {
        this._backendEnv = backendEnv;
    }

    public boolean getTransportEnv() {
        return _transportEnv;
    }

    public void setTransportEnv(boolean transportEnv) {
        this._transportEnv = transportEnv;
    }

    public String getViewMessage() {
        return _viewMessage;
    }

    public void setViewMessage(String viewMessage) {
        this._viewMessage = viewMessage;
    }


    public boolean getPayload() {
        return _payload;
    }

    public void setPayload(boolean payload) {
        this._payload = payload;
    }

    /**
     * Uses the is prefix where the other part flags use get, so templates must refer to it as the
     * property signature either way.
     */
    public boolean isSignature() {
        return _signature;
    }

    public void setSignature(boolean signature) {
        this._signature = signature;
    }


    /**
     * True when at least one of payload, transport envelope or backend envelope is present; e.g.
     * payload false and transport true gives true, and the signature flag never counts.
     */
    public boolean getViewButton() {
        return _payload || _transportEnv || _backendEnv;
    }

    public boolean isDeletePermission() {
        return _deletePermission;
    }

    public void setDeletePermission(boolean deletePermission) {
        this._deletePermission = deletePermission;
    }

    public boolean isReroutePermission() {
        return _reroutePermission;
    }

    public void setReroutePermission(boolean reroutePermission) {
        this._reroutePermission = reroutePermission;
    }

    public boolean isResendPermission() {
        return _resendPermission;
    }

    public void setResendPermission(boolean resendPermission) {
        this._resendPermission = resendPermission;
    }
}
