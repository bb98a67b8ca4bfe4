package de.seldadex.xmlpipe.cpa;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cp.PartyId;
import de.seldadex.xmlpipe.cpa.validator.AgreementError;
import de.seldadex.xmlpipe.cpa.validator.AgreementValidationResult;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.message.IPayloadRecognizer;
import de.seldadex.xmlpipe.message.identification.IEnvelopeRecognizer;
import de.seldadex.xmlpipe.messenger.packaging.BasePackager;
import de.seldadex.xmlpipe.messenger.packaging.PackagingException;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.xml.bind.JAXBException;

/**
 * Public interface of the partner agreement.
 */
public interface IAgreement {

	/**
	 * Initialize the agreement with profiles to fill the agreement object.
	 *
	 * This should be called when setting up a single agreement to initialize
	 * it correctly. When loading all existing agreements from disk this
	 * shouldn't be used anymore.
	 *
	 *
	 * @param partner1
	 *            Profile / infos about partner1
	 * @param partner2
	 *            Profile / infos about partner2
	 * @param file
	 *            New partner agreement FILE
	 * @param dateTimeRef
	 *            Time reference
	 * @throws AgreementException
	 *             Any exception with the agreement initialization
	 */
	void init(ICppPartner partner1, ICppPartner partner2, File file, String dateTimeRef)
			throws AgreementException;

	/**
	 * Fill in the collaborationAgreement
	 *
	 * @param collaborationAgreement
	 *            unmarshalled
	 * @param file
	 * @param dateTimeRef
	 *            time Reference
	 *
	 * @throws AgreementException
	 */
	void init(CollaborationAgreement collaborationAgreement, File file, String dateTimeRef)
			throws AgreementException;

	/**
	 * Initialize the agreement with the content of an agreement file.
	 *
	 * This should be called when loading an existing agreement file into the
	 * agreement object.
	 *
	 *
	 * @param file
	 *            Load this file into the agreement object
	 * @throws AgreementNotFoundException
	 *             If the agreement file can't be found / read
	 * @throws AgreementStoreAccessException
	 *             If the agreement file can't be loaded
	 */
	void init(File file) throws AgreementNotFoundException, AgreementStoreAccessException;

	/**
	 * Save agreement to file systems (repository).
	 *
	 * @throws AgreementNotFoundException
	 *             Agreement does not exist anymore? Should not happen but we
	 *             want to get notified if it happens.
	 * @throws AgreementException
	 *             In case of unexpected exceptions.
	 */
	void save() throws AgreementNotFoundException, AgreementException;

	/**
	 * Checks if agreement is enabled or disabled.
	 *
	 * @return True if enabled, otherwise false
	 */
	boolean isEnabled();

	/**
	 * Enable or disable agreement. It's recommended to remove agreements from
	 * pipeline as well after disabling.
	 *
	 * @param enabled
	 *            True if enabled, otherwise false
	 */
	void setEnabled(boolean enabled);

	/**
	 * The local id of the first partner.
	 *
	 * @return
	 */
	String getPartner1LocalId();

	/**
	 * Resolves a partner profile of this agreement. ProfileNotFoundException and ProfileException
	 * are both checked, so callers must handle each.
	 */
	ICppPartner getFirstLocalPartner() throws ProfileNotFoundException, ProfileException;

	/**
	 * Counterpart of getFirstLocalPartner with the same checked exceptions.
	 */
	ICppPartner getRemoteOrSecondLocalPartner() throws ProfileNotFoundException, ProfileException;

	/**
	 * Sets the id that should be used for the first partner.
	 *
	 * @param localId
	 *            New id of the first partner
	 */
	void setPartner1LocalId(String localId);

	/**
	 * The local id of the second partner.
	 *
	 * @return
	 */
	String getPartner2LocalId();

	/**
	 * Sets the id that should be used for the second partner.
	 *
	 * @param localId
	 *            New id of the second partner
	 */
	void setPartner2LocalId(String localId);

	/**
	 * Remove all party ids of the first partner.
	 */
	void clearPartner1PartyIds();

	/**
	 * Add a new party id to the first partner.
	 *
	 * @param partyId
	 *            New party id, e.g. "12345"
	 * @param type
	 *            Type / context of the party id
	 */
	void addPartner1PartyId(String partyId, String type);

	/**
	 * Get all party ids of a given context, e.g. of one DUNS or internal
	 * context.
	 *
	 * @param type
	 *            Context of the new party id
	 * @return
	 */
	PartyId[] getPartyIds(String type);

	/**
	 * Declares JAXBException, so callers must handle XML binding failures when assigning party ids
	 * of a type.
	 */
	void setPartyIds(String type, PartyId[] partyIds) throws JAXBException;

	/**
	 * Returns a single party id of a given context.
	 *
	 * @param partyId
	 *            Party id, which should be returned, e.g. "12345"
	 * @param type
	 *            Context of the party id to select
	 * @return
	 */
	String getPartyIdValue(String partyId, String type);

	/**
	 * Remove all party ids of the second partner.
	 */
	void clearPartner2PartyIds();

	/**
	 * Add a new party id to the list of ids of partner 2
	 *
	 * @param partyId
	 *            New party ID, e.g. "12345"
	 * @param type
	 *            Context of the new party id, e.g. DUNS
	 */
	void addPartner2PartyId(String partyId, String type);

	/**
	 * Get the supported doc types.
	 *
	 * Can be removed / replaced by {@link #getSchemaSets()} once the support
	 * for old style partner agreements is terminated.
	 *
	 * @return The supported document types
	 */
	List<DocumentType> getDocumentTypes();

	/**
	 * Set the supported document types. Assign an empty list to disable all.
	 *
	 * @param docTypes
	 *            New list of doc types.
	 */
	void setDocumentTypes(List<DocumentType> docTypes);

	/**
	 * Map containing separate doctype groups depending on the schema set.
	 *
	 * @return Mapping of schema set -> supported doctypes
	 */
	Map<String, List<DocumentType>> getSchemaSets();

	/**
	 * Map containing schema locations depending on the schema set.
	 *
	 * @return Mapping of namespace -> schema location
	 */
	Map<String, String> getSchemaLocationSchemaSet();

	/**
	 * Returns the communication object between the given senders and
	 * receivers.
	 *
	 *
	 * @param senderLocalId
	 *            Id of sender.
	 * @param receiverLocalId
	 *            Id of receiver
	 * @return The communication between the partners
	 * @throws CommunicationNotFoundException
	 */
	ICommunication getCommunication(String senderLocalId, String receiverLocalId)
			throws CommunicationNotFoundException;
	
	/**
	 * Same as getCommunication(String senderLocalId, String receiverLocalId) but with message 
	 * in case of error.
	 */
	ICommunication getCommunication(XmlPipeAction xmlPipeAction, String senderLocalId, String receiverLocalId, Locale locale, String[] parameters);

	/**
	 * File instance of this agreement.
	 *
	 * @return The effective partner agreement file
	 */
	File getFile();

	/**
	 * Default adapter id, which is used if no specific id has been assigned
	 * to a communication.
	 * @return the default adapter id
	 */
	String getDefaultAdapterId();

	/**
	 * Default adapter id, which is used if no specific id has been assigned
	 * to a communication.
	 * @param value the default adapter id
	 */
	void setDefaultAdapterId(String value);
	
	/**
	 * cpp partner will be returned by localId.
	 *
	 * @return
	 * @throws ProfileException
	 */
	ICppPartner getLocalPartner() throws ProfileException;

	/**
	 * Returns localId of first partner
	 * @return
	 */
	
	String getLocalPartnerId();

	/**
	 * cpp partner will be returned by localId.
	 *
	 * @return
	 * @throws ProfileException
	 */
	ICppPartner getRemotePartner() throws ProfileException;

	/**
	 * Returns localId of second partner
	 * @return
	 */
	String getRemotePartnerId();

	/**
	 * Deleting this partner agreement and all connected files.
	 *
	 * @return True if the agreement could be deleted successfully
	 */
	boolean delete();

	/**
	 * Change the local id of a partner.
	 *
	 * This includes all agreements, private agreements and processing
	 * options, which use the old id--new participant of the agreement won't
	 * be changed.
	 *
	 *
	 * @param oldId
	 *            Old id, which should be used otherwise
	 * @param newId
	 *            New id, which should be associated with the partner
	 */
	void changeLocalId(String oldId, String newId);

	/***
	 * Checks if the partner agreement is currently enabled and valid. The
	 * reported errors should be used to indicate the problem to the admin.
	 *
	 * If the returned flag is false it's recommended to remove the
	 * partner agreement from pipeline to indicate the problem to the admin
	 * and disable it properly.
	 *
	 * @return True if the agreement is enabled and valid
	 */
	boolean isValid();

	/**
	 * List of validation errors of the agreement. Even if an agreement uses
	 * some invalid elements or structures the agreements based on these
	 * configured communications can still be used for routing the message.
	 * But some corresponding communications can't be used.
	 *
	 * @return List of validation errors
	 */
	List<AgreementError> getValidateErrors();

	/**
	 * Validates the agreement and all linked elements depending on the
	 * validation level.
	 *
	 *
	 * @throws Exception
	 */
	void validate() throws Exception;

	/**
	 * Returns the current validation result object.
	 *
	 * @return
	 */
	AgreementValidationResult getValidationResult();
	
	/**
	 * Get messenger specific encoding for communication.
	 * 
	 * @return the encoding or UTF-8 as default
	 */
	String getXmlEncoding(String senderLocalId, String receiverLocalId);
	
	/**
	 * 
	 * @return list of supported encodings by the messenger
	 */
	List<String> getXmlEncodingValues();
	
	/**
	 * 
	 * @return list of supported lineEnding (LF, CRLF)
	 */
	List<String> getLineEndingValues();
	
	/**
	 * 
	 * @return list of doctype actions (NONE, REMOVE, UPDATE)
	 */
	List<String> getDoctypeActionValues();
	
	/**
	 * Get lineEnding (LF, CRLF) for communication.
	 * 
	 * @return
	 */
	String getLineEnding(String senderLocalId, String receiverLocalId);
	
	/**
	 * Get pretty print flag for Communication
	 * 
	 * @param senderLocalId
	 * @param receiverLocalId
	 * @return
	 */
	boolean getPrettyPrint(String senderLocalId, String receiverLocalId); 

	/**
	 * Get the update PAPINet 1.5 envelope flag for communication
	 * 
	 * @param senderLocalId
	 * @param receiverLocalId
	 * @return
	 */
	boolean getUpdatePapinet1Envelope(String senderLocalId, String receiverLocalId);
	
	/**
	 * Get doctype action (NONE, "REMOVE", "UPDATE") for Communication
	 * 
	 * @param senderLocalId
	 * @param receiverLocalId
	 * @return
	 */
	String getDoctypeAction(String senderLocalId, String receiverLocalId); 
	
	
	/**
	 * Is the modification of the xml document enabled for Communication
	 * 
	 * @param senderLocalId
	 * @param receiverLocalId
	 * @return
	 */
	boolean getXmlModificationEnabled(String senderLocalId, String receiverLocalId);
	
	/**
	 * Sets xml encoding (UTF-8, ISO-8859-1) for this communication
	 * 
	 * @param xmlEncoding
	 */
	void setXmlEncoding(String senderLocalId, String receiverLocalId, String xmlEncoding);
	
	
	/**
	 * Sets lineEnding (LF, CRLF_LF) for this communication
	 * 
	 * @param senderLocalId
	 * @param receiverLocalId
	 * @param lineEnding
	 */
	void setLineEnding(String senderLocalId, String receiverLocalId, String lineEnding); 
	
	
	/**
	 * Sets pretty print flag for Communication
	 * 
	 * @param senderLocalId
	 * @param receiverLocalId
	 * @param prettyPrint
	 */
	void setPrettyPrint(boolean prettyPrint, String senderLocalId, String receiverLocalId); 

	/**
	 * Sets the update PAPINet 1.5 envelope flag for the communication.
	 * 
	 * @param updatePapinet1Envelope
	 * @param senderLocalId
	 * @param receiverLocalId
	 */
	void setUpdatePapinet1Envelope(boolean updatePapinet1Envelope, String senderLocalId, String receiverLocalId);
	
	/**
	 * Sets doctype action (NONE, "REMOVE", "UPDATE") for Communication
	 * 
	 * @param senderLocalId
	 * @param receiverLocalId
	 * @param doctypeAction
	 */
	void setDoctypeAction(String senderLocalId, String receiverLocalId, String doctypeAction); 
	
	
	/**
	 * Switch on/off modification of the xml document for Communication
	 * 
	 * @param senderLocalId
	 * @param receiverLocalId
	 * @param modifyXml
	 */
	void setXmlModificationEnabled(boolean modifyXml, String senderLocalId, String receiverLocalId);
	
	
	/**
	 * Is PingAll enabled for the partneragreement. 
	 * This is used when a new agreement is imported.
	 * It will not be used to create a new agreement but only
	 * in the import case.
	 * @return
	 */
	boolean isPingAllEnabled();
	
	/**
	 * See {@link #isPingAllEnabled()}
	 * 
	 * @param value
	 */
	void setPingAllEnabled(boolean value);

	/**
	 * Configured payload recognition rules used to identify the message type.
	 * @return payloadRecognizer with rules otherwise null
	 */	
	public IPayloadRecognizer getPayloadRecognizer();

	/**
	 * Configured envelope recognition rules used to identify the message type.
	 * @return EnvelopeRecognizer with rules otherwise null
	 */	
	public IEnvelopeRecognizer getEnvelopeRecognizer();

	/**
	 * Changes the payload recognition rules of the agreement.
	 * @param payloadRecognizer new rules for the agreement
	 */
	public void setPayloadRecognizer(IPayloadRecognizer payloadRecognizer);	
		
	boolean isMigrated();

    /**
     * Building a packager can fail with PackagingException or ActivationException; both are
     * checked.
     */
    BasePackager getPackager(String communicationId1) throws PackagingException, ActivationException;

    /**
     * The AS4 certificate update members below are plain get/set pairs on strings and flags. None
     * of them declares a checked exception.
     */
    String getAS4CertUpdateID();
 
    void setAS4CertUpdateID(String as4CertUpdateID);
    
    void setAS4UpdatedAgreementRef(String as4UpdatedAgreementRef);
    
    String getAS4UpdatedAgreementRef();
    
    void setAS4UpdatedAgreementRefType(String as4UpdatedAgreementRefType);
    
    String getAS4UpdatedAgreementRefType();
    
    boolean isAS4UpdatedAgreementInboundTestSuccessful();
    
    void setAS4UpdatedAgreementInboundTestSuccessful(boolean as4UpdatedAgreementInboundTestSuccessful);

    boolean isAS4UpdatedAgreementOutboundTestSuccessful();
    
    void setAS4UpdatedAgreementOutboundTestSuccessful(boolean as4UpdatedAgreementOutboundTestSuccessful);
    
    void setAS4CertUpdateActivateBy(String as4CertUpdateActiveBy);
    
    String getAS4CertUpdateActivateBy();
    
    void setAS4CertUpdateInitiator(String as4CertUpdateInitiator);
    
    String getAS4CertUpdateInitiator();

    boolean isAS4CertificateUpdateTestServiceEnabled();

    void setAS4CertificateUpdateTestServiceEnabled(boolean as4CertificateUpdateTestServiceEnabled);

}
