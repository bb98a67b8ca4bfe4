package de.seldadex.xmlpipe.cpa;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement;
import de.seldadex.xmlpipe.cp.DocumentType;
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
import java.time.LocalDateTime;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Agreement between two partner profiles, persisted in a file. It can be built from two profiles,
 * from an agreement XML object, or read back from its file. The XML handling settings are kept per
 * direction, keyed by sender and receiver local ids.
 */
public interface IAgreement {

  /**
   * Store the agreement in the given file.
   *
   * @param p1 A communication partner profile
   * @param p2 Another communication partner profile
   * @param inFile The file to store the agreement in
   * @param templateId The ID of the handling templates
   *
   * @throws AgreementException
   */
  void init(ICppPartner p1, ICppPartner p2,
            File inFile, String templateId)
      throws AgreementException;

  /**
   * Configure the agreement from a given agreement XML object.
   *
   * @param config The configuration
   * @param cppDir Directory for the cpp files
   * @param templateId The ID of the handling templates
   * @throws AgreementException
   */
  void init(CollaborationAgreement config, File cppDir, String templateId)
      throws AgreementException;

  /**
   * Restore the agreement from the given file.
   *
   * @param inFile a File object to read this agreement from
   *
   * @throws AgreementNotFoundException
   * @throws AgreementStoreAccessException
   */
  void init(File inFile) throws AgreementNotFoundException, AgreementStoreAccessException;

  /**
   * Store object into agreement file.
   * @throws AgreementException When agreement cannot be saved
   */
  void save() throws AgreementNotFoundException, AgreementException;

  /**
   * Return the partner id assigned to the first local partner profile
   *
   * @return a String containing the id of the cpp
   */
  String getPartner1LocalId();

  /**
   * Return this agreement's own profile.
   *
   * @return own ICppPartner
   * @throws ProfileNotFoundException on profile not found
   * @throws ProfileException general profile initialization error
   */
  ICppPartner getOwnPartner() throws ProfileNotFoundException, ProfileException;

  /**
   * Return this agreement's communication reference profile.
   *
   * @return communication reference ICppPartner
   * @throws ProfileNotFoundException
   * @throws ProfileException
   */
  ICppPartner getCommunicationPartner() throws ProfileNotFoundException, ProfileException;

  /**
   * Set the id assigned to the first local partner profile
   *
   * @param s a String containing the id of a cpp
   */
  void setPartner1LocalId(String s);

  /**
   * Return the partner id assigned to the second local partner profile
   *
   * @return a String containing the id of the cpp
   */
  String getPartner2LocalId();

  /**
   * Set the id assigned to the second local partner profile
   *
   * @param s a String containing the id of the cpp
   */
  void setPartner2LocalId(String s);

  /**
   * Document types accepted under this agreement; the setter replaces the whole list.
   */
  List<DocumentType> getDocumentTypes();

  void setDocumentTypes(List<DocumentType> documentTypes);

  /**
   * Each String key maps to the document types listed under it.
   */
  Map<String, List<DocumentType>> getSchemaSets();

  /**
   * Maps a schema location String to another String.
   */
  Map<String, String> getSchemaLocationSchemaSet();

  /**
   * Return the id of the templates to use.
   * @return the id of the templates
   */
  String getTemplateId();

  /**
   * Return the communication of the given sender, receiver pair.
   *
   * @param srcLocal local id of a sender
   * @param dstLocal local id of a receiver
   *
   * @return ICommunication object
   *
   * @throws CommunicationNotFoundException When Communication cannot be found
   */
  ICommunication getCommunication(String srcLocal, String dstLocal)
      throws CommunicationNotFoundException;

  /**
   * Unlike the two-argument form, this one declares no checked exception.
   */
  ICommunication getCommunication(String srcLocal, String dstLocal, Locale locale, String[] profilesForPackaging);

  /**
   * Return the File object of this agreement.
   *
   * @return a File object this agreement is persisted in
   */
  File getFile();

  /**
   * Get adapter id of the default listener (the adapter to be triggered upon receiving
   * a message from this agreement).
   */
  String getDefaultAdapterId();

  /**
   * Set adapter id of the default listener (the adapter to be triggered upon receiving
   * a message from this agreement).
   */
  void setDefaultAdapterId(String adapterId);

  /**
   * ICppPartner associated with local partner id
   * @throws ProfileException
   */
  ICppPartner getLocalPartner()
      throws ProfileException;

  /**
   * Local partner id
   */
  String getLocalPartnerId();

  /**
   * ICppPartner associated with remote partner id
   * @throws ProfileException
   */
  ICppPartner getRemotePartner()
      throws ProfileException;

  /**
   * Remote partner id
   */
  String getRemotePartnerId();

  /**
   * Delete the corresponding agreement file.
   *
   * @return true if delete successfully
   */
  boolean delete();

  /**
   * Setting local id without complete revalidation of agreement
   */
  void changeLocalId(String oldLocalId, String newLocalId);

  /**
   * Return true if all CommunicationProfiles are valid
   *
   * @return true if all CommunicationProfiles are valid
   */
  boolean isValid();

  /**
   * Return all validated errors
   *
   * @return List of AgreementError instances
   */
  List<AgreementError> getValidateErrors();

  /**
   * Declares plain Exception, so callers have to catch broadly. The outcome can be read afterwards
   * through isValid, getValidateErrors and getValidationResult.
   */
  void validate() throws Exception;

  AgreementValidationResult getValidationResult();

  /**
   * If xmlModificationSupported -> XML Encoding from Communication Endpoint<br>
   * If not xmlModificationSupported -> XML Encoding from Agreement
   *
   * @param senderLocalId
   * @param receiverLocalId
   *
   * @return xml encoding
   */
  String getXmlEncoding(String senderLocalId, String receiverLocalId);

  /**
   * Lists of values returned alongside the per-direction settings below.
   */
  List<String> getXmlEncodingValues();

  List<String> getDoctypeActionValues();

  List<String> getLineEndingValues();

  /**
   * If xmlModificationSupported -> Line Ending from Communication Endpoint<br>
   * If not xmlModificationSupported -> Line Ending from Agreement
   *
   * @param senderLocalId
   * @param receiverLocalId
   *
   * @return line ending
   */
  String getLineEnding(String senderLocalId, String receiverLocalId);

  /**
   * If xmlModificationSupported -> Pretty print from Communication Endpoint<br>
   * If not xmlModificationSupported -> Pretty print from Agreement
   *
   * @param senderLocalId
   * @param receiverLocalId
   *
   * @return pretty print
   */
  boolean getPrettyPrint(String senderLocalId, String receiverLocalId);

  /**
   * If xmlModificationSupported -> Envelope2 update from Communication Endpoint<br>
   * If not xmlModificationSupported -> Envelope2 update from Agreement
   *
   * @param senderLocalId
   * @param receiverLocalId
   *
   * @return xml update Envelope 2
   */
  boolean getUpdatePapinet1Envelope(String senderLocalId, String receiverLocalId);

  /**
   * Doctype Attribute Handling<br>
   *<br>
   * If xmlModificationSupported -> Doctype Attribute Handling from Communication Endpoint<br>
   * If not xmlModificationSupported -> Doctype Attribute Handling from Agreement
   *
   * @param senderLocalId
   * @param receiverLocalId
   *
   * @return doctype attribute handling
   */
  String getDoctypeAction(String senderLocalId, String receiverLocalId);

  /**
   * Indicates whether XML modification is enabled in this direction
   *
   * @param senderLocalId
   * @param receiverLocalId
   *
   * @return xmlModificationEnabled
   */
  boolean getXmlModificationEnabled(String senderLocalId, String receiverLocalId);

  /**
   * Support of XML conversion enabled -> XML Encoding change now for envelopes
   *
   * @param xmlEncoding
   */
  void setXmlEncoding(String senderLocalId, String receiverLocalId, String xmlEncoding);

  /**
   * xmlModificationEnabled == true -> Configure change of Line Ending
   *
   * @param lineEnding
   */
  void setLineEnding(String senderLocalId, String receiverLocalId, String lineEnding);

  /**
   * xmlModificationEnabled == true -> Configure Pretty print
   *
   * @param prettyPrint
   */
  void setPrettyPrint(boolean prettyPrint, String senderLocalId, String receiverLocalId);

  /**
   * xmlModificationEnabled == true -> Envelope 2 update handling
   *
   * @param updateEnvelope2
   */
  void setUpdatePapinet1Envelope(boolean updateEnvelope2, String senderLocalId, String receiverLocalId);

  /**
   * Doctype Attribute Handling
   *
   * @param doctypeAction
   */
  void setDoctypeAction(String senderLocalId, String receiverLocalId, String doctypeAction);

  /**
   * Configure XML modification on/off
   *
   * @param xmlModificationEnabled
   */
  void setXmlModificationEnabled(boolean xmlModificationEnabled, String senderLocalId,
                                 String receiverLocalId);

  /**
   * ON/OFF option for ping-all messages
   *
   * @return either true or false
   */
  boolean isPingAllEnabled();

  /**
   * Switch pingAll ON/OFF for this agreement
   *
   * @param isPingAllEnabled (true/false)
   */
  void setPingAllEnabled(boolean isPingAllEnabled);

  /**
   * Get last change of agreement.
   */
  LocalDateTime getLastModified();

  /**
   * Only the payload recognizer has a setter; the envelope recognizer is read-only through this
   * interface.
   */
  IPayloadRecognizer getPayloadRecognizer();

  IEnvelopeRecognizer getEnvelopeRecognizer();

  /**
   * Set Payload Recognizer
   * @param recognizer
   */
  void setPayloadRecognizer(IPayloadRecognizer recognizer);

  /**
   * Return true if agreement is migrated from a previous version
   */

  boolean isMigrated();

  /**
   * Returns a packaging plugin for the given packaging id.
   * @param packagingId
   * @return the packager instance
   * @throws PackagingException
   */
  BasePackager getPackager(String packagingId) throws PackagingException, ActivationException;

  /**
   * AS4 certificate update state kept on the agreement itself: update id, the reference to the
   * updated agreement and its type, and separate inbound and outbound test results.
   */
  String getAS4CertUpdateID();

  void setAS4CertUpdateID(String as4CertUpdateId);

  void setAS4UpdatedAgreementRef(String as4UpdatedAgreementRef);

  String getAS4UpdatedAgreementRef();

  void setAS4UpdatedAgreementRefType(String as4UpdatedAgreementRefType);

  String getAS4UpdatedAgreementRefType();

  void setAS4UpdatedAgreementInboundTestSuccessful(boolean testResult);

  boolean isAS4UpdatedAgreementInboundTestSuccessful();

  void setAS4UpdatedAgreementOutboundTestSuccessful(boolean testResult);

  boolean isAS4UpdatedAgreementOutboundTestSuccessful();

  /**
   * The activation deadline is a String, so this type enforces no format.
   */
  void setAS4CertUpdateActivateBy(String activateBy);

  String getAS4CertUpdateActivateBy();

  /**
   * The initiator is a free String as well.
   */
  void setAS4CertUpdateInitiator(String initiator);

  String getAS4CertUpdateInitiator();

  void setAS4CertificateUpdateTestServiceEnabled(boolean enabled);

  boolean isAS4CertificateUpdateTestServiceEnabled();

  /**
   * Setter for the agreement id
   * @param agreementId the agreement id
   */
  void setId(String agreementId);

  /**
   * Getter for agreement id
   * @return id - the agreement
   */
  String getId();
}
