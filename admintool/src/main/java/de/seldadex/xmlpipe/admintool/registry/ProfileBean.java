/*
 * Struts form bean for the profile import request and for the partner details shown on the JSP.
 * The request supplies localId, displayName, overwriteProfile, remoteFile, lastModified and the
 * session key of the partner. populateLists fills the party id, transport and messenger fields
 * from the partner itself. The import action also writes localIdUsed back so the page can react to
 * a taken profile key.
 */
package de.seldadex.xmlpipe.admintool.registry;

import de.seldadex.xmlpipe.admintool.XmlPipeForm;
import de.seldadex.xmlpipe.config.partnerprofile.PartyId;
import de.seldadex.xmlpipe.config.partnerprofile.Transport;
import de.seldadex.xmlpipe.cpp.ICppPartner;

import java.util.List;

/** Beans for export to JSP */
public class ProfileBean extends XmlPipeForm {

    private static final long serialVersionUID = 4020416076864631811L;

    /**
     * Name of the session attribute holding the partner to import; the import action reads the
     * partner from the session through this key.
     */
    private String _partnerSessionAttribute;

    private String _localId;

    private String _displayName;

    private List<PartyId> _partyIds;

    private List<Transport> _transports;

    private String _messengerVendor;

    private String _messengerProduct;

    private String _messengerVersion;

    private String _remoteFile;

    /**
     * Passed unchanged to importRemotePartner together with remoteFile.
     */
    private long _lastModified;

    /**
     * Set by the import action only when the normalized profile key is already taken.
     */
    private boolean _localIdUsed;
    
    /**
     * When true, the import action accepts taken ids and replaces the existing profile instead of
     * rejecting the request.
     */
    private boolean _overwriteProfile;


    public String getPartnerSessionAttribute() {
        return _partnerSessionAttribute;
    }

    public void setPartnerSessionAttribute(String partnerSessionAttribute) {
        _partnerSessionAttribute = partnerSessionAttribute;
    }

    public String getLocalId() {
        return _localId;
    }

    public void setLocalId(String localId) {
        // Trimming here means callers only need to test for null or zero length to detect a blank
        // id.
        _localId = localId != null ? localId.trim() : null;
    }

    public String getDisplayName() {
        return _displayName;
    }

    public void setDisplayName(String displayName) {
        _displayName = displayName != null ? displayName.trim() : null;
    }

    public List<PartyId> getPartyIds() {
        return _partyIds;
    }

    public void setPartyIds(List<PartyId> partyIds) {
        this._partyIds = partyIds;
    }

    public List<Transport> getTransports() {
        return _transports;
    }

    public void setTransports(List<Transport> transports) {
        this._transports = transports;
    }

    public String getMessengerVendor() {
        return _messengerVendor;
    }

    public void setMessengerVendor(String messengerVendor) {
        _messengerVendor = messengerVendor;
    }

    public String getMessengerProduct() {
        return _messengerProduct;
    }

    public void setMessengerProduct(String messengerProduct) {
        this._messengerProduct = messengerProduct;
    }

    public String getMessengerVersion() {
        return _messengerVersion;
    }

    public void setMessengerVersion(String messengerVersion) {
        _messengerVersion = messengerVersion;
    }

    public String getRemoteFile() {
        return _remoteFile;
    }

    public void setRemoteFile(String remoteFile) {
        _remoteFile = remoteFile;
    }

    public boolean getLocalIdUsed() {
        return _localIdUsed;
    }

    public void setLocalIdUsed(boolean localIdUsed) {
        _localIdUsed = localIdUsed;
    }
    
    public boolean getOverwriteProfile() {
        return _overwriteProfile;
    }

    public void setOverwriteProfile(boolean overwriteProfile) {
        _overwriteProfile = overwriteProfile;
    }

    public long getLastModified() {
        return _lastModified;
    }

    public void setLastModified(long lastModified) {
        _lastModified = lastModified;
    }

    /**
     * Copies the display lists and messenger fields from the partner, storing the lists exactly as
     * the partner returns them. A null partner throws here, and the import action relies on that
     * to detect a missing session partner.
     */
    protected void populateLists(ICppPartner cpppartner) {

        setPartyIds(cpppartner.getPartyIdList());
        setTransports(cpppartner.getTransportList());
        setMessengerVendor(cpppartner.getMessengerVendorName());
        setMessengerProduct(cpppartner.getMessengerProductName());
        setMessengerVersion(cpppartner.getMessengerProductVersion());

    }


}
