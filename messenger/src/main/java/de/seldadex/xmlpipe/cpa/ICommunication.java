package de.seldadex.xmlpipe.cpa;

import de.seldadex.activation.ActivationException;
import de.seldadex.xmlpipe.config.privatepartneragreement.RuleType;
import de.seldadex.xmlpipe.cp.Authentication;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.OptionNotFoundException;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;
import de.seldadex.xmlpipe.cpp.PipelineIdNotFoundException;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.cpp.ProfileNotFoundException;
import de.seldadex.xmlpipe.cpp.TransportIdNotFoundException;
import de.seldadex.xmlpipe.messenger.packaging.PackagingException;
import de.seldadex.xmlpipe.messenger.transport.TransportException;
import de.seldadex.xmlpipe.security.certificate.ICertificateFilter;
import de.seldadex.xmlpipe.security.certificate.PublicKeyCertificateFilter;
import de.seldadex.xmlpipe.security.certificate.SortCriteria;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;

/**
 * One direction of an agreement, from a sender to a receiver local id. Holds the transport,
 * packaging and pipeline options, processing exceptions, retries, content rules and XML handling
 * for that direction.
 */
public interface ICommunication {

  /**
   * Id used for the default processing exception.
   */
  String PROCESSING_EXCEPTIONID_DEFAULT = "default";
  /**
   * List.of is immutable: adding or removing throws UnsupportedOperationException. The single
   * filter instance is shared by every user of this constant.
   */
  List<ICertificateFilter> COMMON_CERTIFICATE_FILTERS = List.of(
      new PublicKeyCertificateFilter());
  /**
   * List.of keeps this order: subject, CN, then issuer.
   */
  List<SortCriteria> COMMON_SORT_CRITERIA = List.of(
      SortCriteria.SUBJECT, SortCriteria.CN,
      SortCriteria.ISSUER);

  /**
   * Reload the configuration
   */
  void refresh();

  String getSenderLocalId();

  ICppPartner getSender()
      throws ProfileException;

  void setSenderLocalId(String senderLocalId);

  String getReceiverLocalId();

  ICppPartner getReceiver()
      throws ProfileException;

  void setReceiverLocalId(String receiverLocalId);

  /**
   * Primary URL. The fallback below is tracked separately through setFallbackTransportURLValid.
   */
  String getTransportURL();

  void setTransportURL(String url);

  String getTransportFallbackURL();

  void setTransportFallbackURL(String url);

  Authentication getTransportAuthentication();

  void setTransportAuthentication(Authentication auth);

  Option[] getTransportOptions();

  /**
   * Fails with TransportIdNotFoundException for an unknown transport id instead of returning null.
   */
  String getTransportOptionValue(String transportId) throws TransportIdNotFoundException;

  Option[] getPackagingOptions();

  void removePackagingOptions();

  // The Option whose name attribute matches the value of the method argument
  Option getPackagingOption(String packagingId) throws OptionNotFoundException;

  // The first Option encountered in the list of options
  Option getPackagingOption() throws OptionNotFoundException;

  String getPackagingOptionValue(String packagingId) throws OptionNotFoundException;

  /**
   * The packaging id must already exist, otherwise PackageIdNotFoundException.
   */
  void setPackagingOptionValue(String packagingId, String optionName,
                               String value) throws PackageIdNotFoundException;

  /**
   * Removal forms below: default options only, the options of one pipeline id, or all of them.
   */
  Option[] getPipelineOptions();

  void removePipelineDefaultOptions();

  void removePipelineOptions(String pipelineId) throws OptionNotFoundException;

  void removePipelineOptions();

  // The Option whose name attribute matches the value of the method argument
  Option getPipelineOption(String pipelineId) throws OptionNotFoundException;

  /**
   * Narrows the pipeline lookup by option name; the next method narrows it by message name.
   */
  Option getPipelineOption(String pipelineId, String name)
      throws OptionNotFoundException;

  Option getPipelineOptionForMessage(String pipelineId, String messageName)
      throws OptionNotFoundException;

  /**
   * Returns a String and declares no checked exception, unlike the other processing exception
   * lookups.
   */
  String getProcessingExceptionId(String messageName);

  // The first Option encountered in the list of options
  Option getProcessingExceptionOption() throws OptionNotFoundException;

  // The first Option encountered in the list of options, or a new one if none exists
  Option getOrCreateProcessingExceptionOption() throws PipelineIdNotFoundException;

  // The Option whose name attribute matches the value of the method argument
  Option getProcessingException(String exceptionId) throws OptionNotFoundException;

  List<Option> getProcessingExceptionMessages(String exceptionId)
      throws OptionNotFoundException;

  /**
   * Name as used by callers; returns the schema locations of one processing exception.
   */
  List<String> getProcesingExceptionSchemaLocations(String exceptionId)
      throws OptionNotFoundException;

  // The Option whose name attribute matches the value of the method argument
  // Or creates it if it does not exist.
  Option getOrCreateProcessingException(String exceptionId) throws PipelineIdNotFoundException;

  /**
   * isDefault marks the new exception as the default one.
   */
  Option addProcessingException(String exceptionId, boolean isDefault) throws PipelineIdNotFoundException;

  /**
   * The list form returns one Option per message added.
   */
  List<Option> addProcessingExceptionMessage(String exceptionId,
                                             List<String> messages) throws OptionNotFoundException;

  Option addProcessingExceptionMessage(String exceptionId, String message)
      throws OptionNotFoundException;

  List<Option> getPipelineDefaultOptions();

  List<Option> getPipelineOptions(String pipelineId) throws OptionNotFoundException;

  void deleteProcessingException(String exceptionId) throws OptionNotFoundException;

  /**
   * Takes only a message, no exception id, so the signature does not limit it to one processing
   * exception.
   */
  void deleteProcessingExceptionMessages(String message) throws OptionNotFoundException;

  void deleteProcessingExceptionMessage(String exceptionId,
                                        List<String> messages) throws OptionNotFoundException;

  void deleteProcessingExceptionMessage(String exceptionId, String message) throws OptionNotFoundException;

  /**
   * Can fail either because the old id is missing or because the pipeline is.
   */
  void renameProcessingException(String oldId, String newId) throws OptionNotFoundException, PipelineIdNotFoundException;

  Option[] getProcessingExceptions() throws OptionNotFoundException;

  String[] getProcessingExceptionIds();

  Option getPipelineOption() throws OptionNotFoundException;

  String getPipelineOptionValue(String pipelineId) throws OptionNotFoundException;

  String getPipelineOptionValue(String pipelineId, String name)
      throws OptionNotFoundException;

  String getPipelineOptionValueForMessage(String pipelineId, String messageId)
      throws OptionNotFoundException;

  void setPipelineOptionValue(String pipelineId, String name, String value)
      throws PipelineIdNotFoundException;

  /**
   * Creates the option when absent, so only a missing pipeline id makes it fail.
   */
  Option getOrCreatePipelineOption(String pipelineId) throws PipelineIdNotFoundException;

  Option getOrCreatePackagingOption(String pipelineId) throws PackageIdNotFoundException;

  /**
   * Overloads set a pipeline certificate with no argument, with a certificate, or with a
   * certificate and password.
   */
  void setPipelineOptionCert(String pipelineId) throws OptionNotFoundException,
      PipelineIdNotFoundException;

  void setPackagingOptionCert(String packagingId) throws OptionNotFoundException,
      PipelineIdNotFoundException;

  void setPipelineOptionCert(String pipelineId, String certificate)
      throws PipelineIdNotFoundException, OptionNotFoundException;

  void setPipelineOptionCert(String pipelineId, String certificate, String password)
      throws PipelineIdNotFoundException, OptionNotFoundException;

  void setPackagingOptionCert(String packagingId, String certificate)
      throws OptionNotFoundException, PackageIdNotFoundException;

  String getPipelineOptionCertAlias(String pipelineId) throws OptionNotFoundException;

  String getPackagingOptionCertAlias(String packagingId) throws OptionNotFoundException;

  /**
   * Processing keys come from the partner profiles; the packaging variants below can also fail on
   * packaging or activation.
   */
  X509Certificate getProcessingEncryptionCertificate()
      throws ProfileNotFoundException, ProfileException,
      CertificateException;

  SignCertInfo getProcessingSignKey()
      throws ProfileNotFoundException, ProfileException,
      CertificateException;

  X509Certificate getPackagingEncryptionCertificate()
      throws PackagingException, ActivationException,
      ProfileNotFoundException,
      ProfileException, CertificateException;

  SignCertInfo getPackagingSignKey()
      throws PackagingException, ActivationException,
      ProfileNotFoundException, ProfileException,
      CertificateException;

  /**
   * Separate from the packaging sign key, for acknowledgements.
   */
  SignCertInfo getPackagingAckSignKey()
      throws PackagingException, ActivationException,
      ProfileNotFoundException, ProfileException,
      CertificateException;

  String getOptionCertAlias(Option option);

  void deletePipelineOptionCert(String pipelineId) throws OptionNotFoundException;

  void deletePackagingOptionCert(String packagingId) throws OptionNotFoundException;

  void deletePipelineOption(String pipelineId) throws OptionNotFoundException;

  void deletePackagingOption(String packagingId) throws OptionNotFoundException;

  void deletePipelineOptionCertWithAlias(String alias) throws OptionNotFoundException;

  void deletePackagingOptionCertWithAlias(String alias) throws OptionNotFoundException;

  /**
   * Aliases from all pipeline options, as a list of Strings.
   */
  List<String> getAllPipelineCertAliases() throws OptionNotFoundException;

  String getPipelineId();

  void setPipelineId(String pipelineId);

  String getTransportId();

  void setTransportId(String transportId);

  /**
   * Nothing in these signatures ties the retry count to the size of the interval list.
   */
  int getNumberOfRetries();

  void setNumberOfRetries(int num);

  List<Integer> getRetryIntervals();

  void setRetryIntervals(List<Integer> intervals);

  String getPackagingId();

  void setPackagingId(String packId);

  /**
   * Two ways to replace the content rules: a RuleType list or a RuleData array. addContentRule
   * adds a single rule.
   */
  void setContentRules(List<RuleType> rules);

  void setContentRules(RuleData[] rules);

  void addContentRule(RuleData rule);

  RuleData[] getContentRules();

  /**
   * Back reference to the owning agreement.
   */
  IAgreement getAgreement();

  /**
   * If xmlModificationEnabled -> XML Encoding from Agreement direction<br>
   * If not xmlModificationEnabled -> XML Encoding from inverted Agreement direction
   *
   * @return xml encoding
   */
  String getXmlEncoding();

  /**
   * If xmlModificationEnabled -> Line Ending from Agreement direction<br>
   * If not xmlModificationEnabled -> Line Ending from inverted Agreement direction
   *
   * @return line ending
   */
  String getLineEnding();

  /**
   * If xmlModificationEnabled -> Pretty print from Agreement direction<br>
   * If not xmlModificationEnabled -> Pretty print from inverted Agreement direction
   *
   * @return pretty print
   */
  boolean getPrettyPrint();

  /**
   * If xmlModificationEnabled -> Envelope2 update from Agreement direction<br>
   * If not xmlModificationEnabled -> Envelope2 update from inverted Agreement direction
   *
   * @return Envelope 2 update
   */
  boolean getUpdatePapinet1Envelope();

  /**
   * Doctype Attribute Handling<br>
   * <br>
   * If xmlModificationEnabled -> Doctype Attribute handling from Agreement direction<br>
   * If not xmlModificationEnabled -> Doctype Attribute handling from inverted Agreement direction
   *
   * @return Doctype Attribute handling
   */
  String getDoctypeAction();

  /**
   * If xmlModificationEnabled -> true from Agreement direction<br>
   * If not xmlModificationEnabled -> true from inverted Agreement direction
   *
   * @return xmlModificationEnabled
   */
  boolean getXmlModificationEnabled();

  /**
   * Support of XML conversion enabled -> XML Encoding change now for envelopes
   *
   * @param xmlEncoding
   */
  void setXmlEncoding(String xmlEncoding);

  /**
   * xmlModificationEnabled -> Configure change of Line Ending
   *
   * @param lineEnding
   */
  void setLineEnding(String lineEnding);

  /**
   * xmlModificationEnabled -> Configure Pretty print
   *
   * @param prettyPrint
   */
  void setPrettyPrint(boolean prettyPrint);

  /**
   * xmlModificationEnabled -> Envelope 2 update handling
   *
   * @param updateEnvelope2
   */
  void setUpdatePapinet1Envelope(boolean updateEnvelope2);

  /**
   * xmlModificationEnabled -> Doctype Attribute Handling
   *
   * @param action
   */
  void setDoctypeAction(String action);

  /**
   * Configure XML modification on/off
   *
   * @param xmlModificationEnabled
   */
  void setXmlModificationEnabled(boolean xmlModificationEnabled);

  /**
   * Ask the communication instance for the URL that works for transporting messages.
   */
  String getWorkingTransportURL() throws TransportException;

  /**
   * Set the primary transport URL valid or invalid
   *
   * @param b
   */
  void setTransportURLValid(boolean b);

  /**
   * Set the fallback transport URL valid or invalid
   *
   * @param b
   */
  void setFallbackTransportURLValid(boolean b);

  /**
   * Set valid attribute
   *
   * @param url of this communication
   * @param b   value to set
   */
  void setURLValid(String url, boolean b);

}
