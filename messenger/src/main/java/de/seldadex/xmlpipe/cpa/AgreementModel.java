/*
 * Holds one agreement's settings as a mutable bean: the two partners, an adapter id, the document
 * types and retry settings. Each setter returns this so calls can be chained, for example new
 * AgreementModel().setAdapterId(id).setRetries(3). The partner-id getters read through the partner
 * objects, so both partners must be set first.
 */
package de.seldadex.xmlpipe.cpa;

import de.seldadex.xmlpipe.cp.DocumentType;

import java.util.List;

/**
 * Contains the data for a agreement
 */
public class AgreementModel {

    private PartnerModel ownPartner;
    private PartnerModel communicationPartner;
    private String adapterId;
    private List<DocumentType> documentTypes;
    /**
     * Boxed, so it stays null until setRetries is called.
     */
    private Integer retries;
    private List<Integer> retryIntervals;

    /**
     * @return the id of the own partner
     */
    public String getPartner1() {
        // Throws NullPointerException if setOwnPartner was never called or was given null.
        return ownPartner.getId();
    }

    /**
     * @return the id of the communication partner
     */
    public String getPartner2() {
        // Throws NullPointerException if no communication partner has been set.
        return communicationPartner.getId();
    }

    public PartnerModel getOwnPartner() {
        return ownPartner;
    }

    public AgreementModel setOwnPartner(PartnerModel ownPartner) {
        this.ownPartner = ownPartner;
        return this;
    }

    public PartnerModel getCommunicationPartner() {
        return communicationPartner;
    }

    public AgreementModel setCommunicationPartner(PartnerModel communicationPartner) {
        this.communicationPartner = communicationPartner;
        return this;
    }

    public String getAdapterId() {
        return adapterId;
    }

    public AgreementModel setAdapterId(String adapterId) {
        this.adapterId = adapterId;
        return this;
    }

    public List<DocumentType> getDocumentTypes() {
        return documentTypes;
    }

    public AgreementModel setDocumentTypes(List<DocumentType> documentTypes) {
        // The list is stored and later returned as given, without a copy, so later changes made by
        // the caller are visible here.
        this.documentTypes = documentTypes;
        return this;
    }

    public Integer getRetries() {
        return retries;
    }

    public AgreementModel setRetries(Integer retries) {
        this.retries = retries;
        return this;
    }

    public List<Integer> getRetryIntervals() {
        return retryIntervals;
    }

    public AgreementModel setRetryIntervals(List<Integer> retryIntervals) {
        // Kept by reference like the document types; nothing here checks that its size matches
        // retries.
        this.retryIntervals = retryIntervals;
        return this;
    }
}
