/*
 * One row of the agreement list, built by ShowAgreementList from an agreement. It holds both
 * partners' ids and display names, whether the remote side is local too, and the agreement's
 * validity. It also holds the protocol, packaging and pipeline ids for the incoming and outgoing
 * directions. getLocation turns the two ids into the link to the agreement detail page.
 */
package de.seldadex.xmlpipe.admintool.partner.agreement.list;

import de.seldadex.xmlpipe.admintool.XmlPipeAction;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javax.servlet.http.HttpServletRequest;

public class AgreementListItem {

    private String _localPartnerID;
    private String _localPartnerName;
    private String _remotePartnerID;
    private String _remotePartnerName;
    /**
     * Set from isLocal of the partner returned by getRemoteOrSecondLocalPartner.
     */
    private boolean _remotePartnerIsLocal;
    private boolean _valid;
    
    /**
     * Incoming (remote partner to local partner) settings; ShowAgreementList fills the protocol
     * from the agreement's default adapter id, and packaging and pipeline from the remote-to-local
     * communication.
     */
    private String _protocol_IN;
    private String _packagingId_IN;
    private String _pipelineId_IN;
    
    /**
     * Outgoing (local to remote) settings, all three taken from the local-to-remote communication,
     * with the protocol being its transport id.
     */
    private String _protocol_OUT;
    private String _packagingId_OUT;
    private String _pipelineId_OUT;

    /**
     * Link to the agreement detail page. The local id goes URL-encoded in localID and the remote id
     * in nonLocalID, the same parameter names UpdateXmlModification reads.
     */
    public String getLocation(HttpServletRequest httpServletRequest) {
        // String.valueOf turns a null id into the text "null" instead of failing. UTF-8 encoding
        // keeps characters such as & or a space in an id from breaking the query; e.g. the id "A
        // B" becomes "A+B". No pageType is added to the link.
        return XmlPipeAction.getContext(httpServletRequest) + "/private/partnerAgreement/ShowPartnersAgreement.do?localID="
                + URLEncoder.encode(String.valueOf(_localPartnerID), StandardCharsets.UTF_8) + "&nonLocalID="
                + URLEncoder.encode(String.valueOf(_remotePartnerID), StandardCharsets.UTF_8);
    }

    public String getLocalPartnerID() {
        return _localPartnerID;
    }

    public void setLocalPartnerID(String localPartnerID) {
        this._localPartnerID = localPartnerID;
    }

    public String getLocalPartnerName() {
        return _localPartnerName;
    }

    public void setLocalPartnerName(String localPartnerName) {
        this._localPartnerName = localPartnerName;
    }

    public String getRemotePartnerName() {
        return _remotePartnerName;
    }

    public void setRemotePartnerName(String remotePartnerName) {
        this._remotePartnerName = remotePartnerName;
    }

    public String getRemotePartnerID() {
        return _remotePartnerID;
    }

    public void setRemotePartnerID(String nonLocalPartnerID) {
        this._remotePartnerID = nonLocalPartnerID;
    }

    public String getProtocol_IN() {
        return _protocol_IN;
    }

    public void setProtocol_IN(String protocol_IN) {
        this._protocol_IN = protocol_IN;
    }

    public String getProtocol_OUT() {
        return _protocol_OUT;
    }

    public void setProtocol_OUT(String protocol_OUT) {
        this._protocol_OUT = protocol_OUT;
    }

    public String getPackagingId_IN() {
        return _packagingId_IN;
    }

    public void setPackagingId_IN(String packagingId_IN) {
        this._packagingId_IN = packagingId_IN;
    }

    public String getPackagingId_OUT() {
        return _packagingId_OUT;
    }

    public void setPackagingId_OUT(String packagingId_OUT) {
        this._packagingId_OUT = packagingId_OUT;
    }

    public String getPipelineId_IN() {
        return _pipelineId_IN;
    }

    public void setPipelineId_IN(String pipelineId_IN) {
        this._pipelineId_IN = pipelineId_IN;
    }

    public String getPipelineId_OUT() {
        return _pipelineId_OUT;
    }

    public void setPipelineId_OUT(String pipelineId_OUT) {
        this._pipelineId_OUT = pipelineId_OUT;
    }

    public boolean isValid() {
        return _valid;
    }

    public void setValid(boolean valid) {
        this._valid = valid;
    }

    public boolean isRemotePartnerIsLocal() {
        return _remotePartnerIsLocal;
    }

    public void setRemotePartnerIsLocal(boolean remotePartnerIsLocal) {
        this._remotePartnerIsLocal = remotePartnerIsLocal;
    }
}
