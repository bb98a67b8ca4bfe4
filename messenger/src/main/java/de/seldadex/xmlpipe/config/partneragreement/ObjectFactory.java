package de.seldadex.xmlpipe.config.partneragreement;

import jakarta.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each 
 * Java content interface and Java element interface 
 * generated in the de.seldadex.xmlpipe.config.partneragreement package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {


    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: de.seldadex.xmlpipe.config.partneragreement
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link CollaborationAgreement }
     * 
     */
    public CollaborationAgreement createCollaborationAgreement() {
        // Every method returns a new instance per call; nothing is cached or shared.
        return new CollaborationAgreement();
    }

    /**
     * Create an instance of {@link CommunicationType }
     * 
     */
    public CommunicationType createCommunicationType() {
        return new CommunicationType();
    }

    /**
     * Create an instance of {@link CommunicationType.Transport }
     * 
     */
    public CommunicationType.Transport createCommunicationTypeTransport() {
        // Nested classes are named through their enclosing class, so Transport is reached as
        // CommunicationType.Transport.
        return new CommunicationType.Transport();
    }

    /**
     * Create an instance of {@link CollaborationAgreement.PayloadDocuments }
     * 
     */
    public CollaborationAgreement.PayloadDocuments createCollaborationAgreementPayloadDocuments() {
        return new CollaborationAgreement.PayloadDocuments();
    }

    /**
     * Create an instance of {@link CollaborationAgreement.Partner }
     * 
     */
    public CollaborationAgreement.Partner createCollaborationAgreementPartner() {
        return new CollaborationAgreement.Partner();
    }

    /**
     * Create an instance of {@link CollaborationAgreement.Partner.PartyIds }
     * 
     */
    public CollaborationAgreement.Partner.PartyIds createCollaborationAgreementPartnerPartyIds() {
        return new CollaborationAgreement.Partner.PartyIds();
    }

    /**
     * Create an instance of {@link CollaborationAgreement.Communications }
     * 
     */
    public CollaborationAgreement.Communications createCollaborationAgreementCommunications() {
        return new CollaborationAgreement.Communications();
    }

    /**
     * Create an instance of {@link OptionType }
     * 
     */
    public OptionType createOptionType() {
        // OptionType is top-level and shared: Pipeline, Packaging and Transport all hold it in
        // their Option lists.
        return new OptionType();
    }

    /**
     * Create an instance of {@link CommunicationType.Pipeline }
     * 
     */
    public CommunicationType.Pipeline createCommunicationTypePipeline() {
        return new CommunicationType.Pipeline();
    }

    /**
     * Create an instance of {@link CommunicationType.Packaging }
     * 
     */
    public CommunicationType.Packaging createCommunicationTypePackaging() {
        return new CommunicationType.Packaging();
    }

    /**
     * Create an instance of {@link CommunicationType.Transport.Authentication }
     * 
     */
    public CommunicationType.Transport.Authentication createCommunicationTypeTransportAuthentication() {
        // Three levels deep: Authentication is nested in Transport, which is nested in
        // CommunicationType.
        return new CommunicationType.Transport.Authentication();
    }

    /**
     * Create an instance of {@link CollaborationAgreement.PayloadDocuments.Document }
     * 
     */
    public CollaborationAgreement.PayloadDocuments.Document createCollaborationAgreementPayloadDocumentsDocument() {
        // Document is nested in PayloadDocuments; a new one has all five attributes null.
        return new CollaborationAgreement.PayloadDocuments.Document();
    }

    /**
     * Create an instance of {@link CollaborationAgreement.Partner.PartyIds.PartyId }
     * 
     */
    public CollaborationAgreement.Partner.PartyIds.PartyId createCollaborationAgreementPartnerPartyIdsPartyId() {
        // The deepest type here, four levels down: CollaborationAgreement, Partner, PartyIds,
        // PartyId.
        return new CollaborationAgreement.Partner.PartyIds.PartyId();
    }

}
