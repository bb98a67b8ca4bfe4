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
 * Public interface of the partner agreement's communication.
 */
public interface ICommunication {

    /**
     * Interface constants are implicitly public, static and final, so this id is shared by all
     * implementations.
     */
    static final String PROCESSING_EXCEPTIONID_DEFAULT = "default";

    /**
     * List.of returns an immutable list, so callers can share this filter list but cannot add to
     * it. The single filter instance is created once, when the interface is initialized.
     */
    static final List<ICertificateFilter> COMMON_CERTIFICATE_FILTERS = List.of(new PublicKeyCertificateFilter());
    /**
     * List.of keeps element order: SUBJECT, then CN, then ISSUER. Reordering the entries changes
     * any sort that applies them in sequence.
     */
    static final List<SortCriteria> COMMON_SORT_CRITERIA = List.of(SortCriteria.SUBJECT, SortCriteria.CN, SortCriteria.ISSUER);

    /**
     * Refresh the data of the communication.
     */
    void refresh();

    /**
     * Returns the local id of the sender.
     *
     * @return Local Id of the sender
     */
    String getSenderLocalId();

    /**
     * Returns the profile of the sender.
     *
     * @return Profile of sender
     */
    ICppPartner getSender() throws ProfileException;

    /**
     * Sets the local id of the sender.
     *
     * @param senderLocalId
     */
    void setSenderLocalId(String senderLocalId);

    /**
     * Returns the local id of the receiver.
     *
     * @return Local Id of the receiver
     */
    String getReceiverLocalId();

    /**
     * Returns the profile of the receiver.
     *
     * @return Profile of receiver
     */
    ICppPartner getReceiver() throws ProfileException;

    /**
     * Sets the local id of the receiver.
     *
     * @param receiverLocalId Local Id of the receiver
     */
    void setReceiverLocalId(String receiverLocalId);

    /**
     * Transport URL of the communication.
     *
     * @return The transport URL of the communication
     */
    String getTransportURL();

    /**
     * Transport URL of the communication.
     *
     * @param url
     *            Transport URL of the communication
     */
    void setTransportURL(String url);

    /**
     * Transport fallback URL of the communication.
     *
     * @return The transport fallback URL of the communication
     */
    String getTransportFallbackURL();

    /**
     * Transport fallback URL of the communication.
     *
     * @param value
     *            Transport fallback URL of the communication
     */
    void setTransportFallbackURL(String value);

    /**
     * Transport authentication information for the communication. Can be
     * used by transports to securely transfer message data.
     *
     * @return Authentication object of the communication or null if none is
     *         specified
     */
    Authentication getTransportAuthentication();

    /**
     * Counterpart of getTransportAuthentication, whose contract allows null to mean that no
     * authentication is specified.
     */
    void setTransportAuthentication(Authentication value);

    /**
     * All Options of the transport.
     *
     * @return Array of transport specific options
     */
    Option[] getTransportOptions();

    /**
     * Returns the value of the transport option with the given id.
     *
     * @param optionId
     *            Id of the option
     * @return Value of the option
     */
    String getTransportOptionValue(String optionId) throws TransportIdNotFoundException;

    /**
     * All options for the adapter.
     *
     * @return Array of packaging options, e.g. 'base64': Yes/no
     */
    Option[] getPackagingOptions();

    /**
     * Removes all Packaging Options.
     */
    void removePackagingOptions();

    /**
     * Get the options of one packagingId.
     *
     * @param packagingId
     *            ID of the packaging
     * @return Packaging specific option
     */
    Option getPackagingOption(String packagingId)
        throws OptionNotFoundException;

    /**
     * Get the default option of packaging.
     *
     * @return Packaging specific option
     */
    Option getPackagingOption() throws OptionNotFoundException;

    /**
     * Get the value of a given packaging option.
     *
     * @param packagingOptionId
     *            Id of the option
     * @return Value of the option
     */
    String getPackagingOptionValue(String packagingOptionId)
        throws OptionNotFoundException;

    /**
     * Set the value of an option. The packaging ID must exist even if the
     * option doesn't have to exist. It will be added as option.
     *
     * @param packagingId
     *            Id of the packaging
     *
     * @param packagingOptionId
     *            Packaging option name to edit
     *
     * @param value
     *            New value of the option
     */
    void setPackagingOptionValue(String packagingId, String packagingOptionId,
        String value) throws PackageIdNotFoundException;

    /**
     * All Options of the pipeline.
     *
     * @return Array of pipeline specific options
     */
    Option[] getPipelineOptions();

    /**
     * Remove all pipeline options, which should be used for an unspecified
     * message type. Corresponding pipeline options of the default messages
     * and processing exceptions won't be removed.
     */
    void removePipelineDefaultOptions();

    /**
     * Removes all pipeline options for all supported message types.
     * Specific pipeline option of different document and processing
     * exceptions won't be removed.
     *
     */
    void removePipelineOptions(String transportType)
        throws OptionNotFoundException;

    /**
     * Removes all Pipeline Options.
     */
    void removePipelineOptions();

    /**
     * Get the first pipeline option for the pipeline id.
     *
     * @return Pipeline specific option
     */
    Option getPipelineOption(String transportType)
        throws OptionNotFoundException;

    /**
     * Get the pipeline option with the given ID of the specific pipeline.
     *
     * @return Pipeline specific option
     */
    Option getPipelineOption(String transportType, String pipelineOption)
        throws OptionNotFoundException;

    /**
     * Get the value of a given pipeline option.
     *
     * @param transportType
     *            Type of the transport, e.g. "ebms2"
     * @param messageType
     *            Message type used for the options
     * @return Pipeline specific option
     */
    Option getPipelineOptionForMessage(String transportType, String messageType)
        throws OptionNotFoundException;

    /**
     * Get the corresponding processing exception of an option id.
     *
     * @param transportId
     *            identification
     */
    String getProcessingExceptionId(String transportId);

    /**
     * Get the pipeline option with the given ID of the unspecified pipeline.
     *
     * @return Pipeline specific option
     */
    Option getProcessingExceptionOption() throws OptionNotFoundException;

    /**
     * Get the processing exception option for the transport type or creates
     * it.
     *
     * @throws PipelineIdNotFoundException
     */
    Option getOrCreateProcessingExceptionOption()
        throws PipelineIdNotFoundException;

    /**
     * Get the pipeline option with the given ID of the unspecified pipeline.
     *
     * @return Pipeline specific option
     */
    Option getProcessingException(String transportId)
        throws OptionNotFoundException;

    /**
     * Get the message types of a given processingExceptionId.
     *
     * @param pipelineOption
     * @return
     * @throws OptionNotFoundException
     */
    List<Option> getProcessingExceptionMessages(String pipelineOption)
        throws OptionNotFoundException;

    /**
     * Get the list of schema locations of a given processingExceptionId.
     *
     * @param pipelineOption
     * @return
     * @throws OptionNotFoundException
     */
    List<String> getProcesingExceptionSchemaLocations(String pipelineOption)
        throws OptionNotFoundException;

    /**
     * Returns the pipeline option with the given id.
     *
     * @param pipelineOption
     *            Id of the option
     * @return Option with the given id
     */
    Option getOrCreateProcessingException(String pipelineOption)
        throws PipelineIdNotFoundException;

    /**
     * Returns the pipeline option with the given id. Creates the pipeline
     * option, if it doesn't exist yet.
     *
     * @param transportTiype
     *            Id of the option
     * @return Option with the given id
     */
    Option addProcessingException(String transportTiype,
        boolean defaultMessage) throws PipelineIdNotFoundException;

    /**
     * Adds a list of messageTypes to a communication.
     *
     * @param pipelineOption
     *            Transport type of the communication
     * @param messagesList
     *            Message types, e.g. notification
     *
     * @return Pipeline specific option
     */
    List<Option> addProcessingExceptionMessage(String pipelineOption,
        List<String> messagesList) throws OptionNotFoundException;

    /**
     * Adds a messageType to a communication.
     *
     * @param pipelineOption
     *            Transport type of the communication
     * @param messageType
     *            Message type, e.g. notification
     * @return Pipeline specific option
     */
    Option addProcessingExceptionMessage(String pipelineOption,
        String messageType) throws OptionNotFoundException;

    /**
     * Get the pipeline option with the given ID of the unspecified pipeline.
     *
     *
     * @return Array of pipeline specific options
     */
    List<Option> getPipelineDefaultOptions();

    /**
     * Get the pipeline option with the given ID of the unspecified pipeline.
     *
     *
     * @return Array of pipeline specific options
     */
    List<Option> getPipelineOptions(String pipelineId)
        throws OptionNotFoundException;

    /**
     * Delete one processingException by Id.
     *
     * @param id
     * @throws OptionNotFoundException
     */
    void deleteProcessingException(String id) throws OptionNotFoundException;

    /**
     * Removes all messageTypes of a pipelineOption.
     *
     * @param pipelineOption
     *            Transport type of the communication /Option ID
     *
     * @throws OptionNotFoundException
     */
    void deleteProcessingExceptionMessages(String pipelineOption)
        throws OptionNotFoundException;

    /**
     * Removes a messageType from a pipelineOption.
     *
     * @param pipelineOption
     *            Transport type of the communication
     * @param messagesList
     *            Message types, e.g. notification
     * @throws OptionNotFoundException
     */
    void deleteProcessingExceptionMessage(String pipelineOption,
        List<String> messagesList) throws OptionNotFoundException;

    /**
     * Removes a messageType from a pipelineOption.
     *
     * @param pipelineOption
     *            Transport type of the communication
     * @param messageType
     *            Message types, e.g. notification
     * @throws OptionNotFoundException
     */
    void deleteProcessingExceptionMessage(String pipelineOption,
        String messageType) throws OptionNotFoundException;

    /**
     * Rename a processingException Option with a new Id.
     *
     * @param oldPipelineOptionId
     *            old processingExceptionOptionId
     * @param newPipelineOptionId
     *            new processingExceptionOptionId
     *
     * @throws OptionNotFoundException
     * @throws PipelineIdNotFoundException
     */
    void renameProcessingException(String oldPipelineOptionId,
        String newPipelineOptionId)
        throws OptionNotFoundException, PipelineIdNotFoundException;

    /**
     * Get the pipeline option with the given ID of the unspecified pipeline.
     *
     *
     * @return Array of pipeline specific options
     */
    Option[] getProcessingExceptions() throws OptionNotFoundException;

    /**
     * Get all ProcessingException Ids.
     *
     * @return
     */
    String[] getProcessingExceptionIds();

    /**
     * pipeling options based on the transport id directly
     *
     * @return
     */
    Option getPipelineOption() throws OptionNotFoundException;

    /**
     * Get string value from pipeline options.
     *
     * @param value
     *
     */
    String getPipelineOptionValue(String value)
        throws OptionNotFoundException;

    /**
     * Get the value of a message type.
     *
     * @param messageType
     *            Transport type of the communication, e.g. "ebms2"
     * @param value
     *            Message type, e.g. "fullfillment"
     * @return Transport specific option of the specific profile
     */
    String getPipelineOptionValue(String messageType, String value)
        throws OptionNotFoundException;

    /**
     * optionValue from a given pipelineOption and an other value.
     *
     * @param transportType
     * @param messageType
     * @return
     * @throws OptionNotFoundException
     */
    String getPipelineOptionValueForMessage(String transportType,
        String messageType) throws OptionNotFoundException;

    /**
     * Sets the value of a message type.
     *
     * @param transportType
     *            Type of the transport, e.g. "ebms2"
     * @param value
     *            Message type, e.g. "fullfillment"
     * @param v
     *            New value of the option
     */
    void setPipelineOptionValue(String transportType, String value, String v)
        throws PipelineIdNotFoundException;

    /**
     * create new transportoption.
     *
     * @param messageType
     * @return
     * @throws PipelineIdNotFoundException
     */
    Option getOrCreatePipelineOption(String messageType)
        throws PipelineIdNotFoundException;

    /**
     * Create new packagingoption.
     *
     * @param messageType
     * @return
     * @throws PackageIdNotFoundException
     */
    Option getOrCreatePackagingOption(String messageType)
        throws PackageIdNotFoundException;

    /**
     * Set certalias for a pipelineoption.
     *
     * @param certAlias
     * @throws OptionNotFoundException
     * @throws PipelineIdNotFoundException
     */
    void setPipelineOptionCert(String certAlias)
        throws OptionNotFoundException, PipelineIdNotFoundException;

    /**
     * set option cert for the packaging.
     *
     * @param certAlias
     * @throws OptionNotFoundException
     * @throws PipelineIdNotFoundException
     */
    void setPackagingOptionCert(String certAlias)
        throws OptionNotFoundException, PipelineIdNotFoundException;

    /**
     * Set pipeline option cert for specified transport id.
     *
     * @param transportId
     * @param optionName
     *            Name of the option ("enc", "sign")
     * @param certAlias
     * @throws PipelineIdNotFoundException
     *             Transport id does not exist or isn't supported
     * @throws OptionNotFoundException
     *             Option doesn't exist or isn't supported
     */
    void setPipelineOptionCert(String transportId, String certAlias,
        String optionName)
        throws PipelineIdNotFoundException, OptionNotFoundException;

    /**
     * Set pipeline option cert for specified transport id.
     *
     * @param transportId
     * @param certAlias
     * @throws PipelineIdNotFoundException
     *             Transport id does not exist or isn't supported
     * @throws OptionNotFoundException
     *             Option doesn't exist or isn't supported
     */
    void setPipelineOptionCert(String transportId, String certAlias)
        throws PipelineIdNotFoundException, OptionNotFoundException;

    /**
     * Set packaging option cert for given packaging option ID.
     *
     * @param packagingOptionId
     * @param certAlias
     * @throws PackageIdNotFoundException
     *             Packaging option id does not exist or isn't supported
     * @throws OptionNotFoundException
     *             Option doesn't exist or isn't supported
     */
    void setPackagingOptionCert(String packagingOptionId,
        String certAlias)
        throws OptionNotFoundException, PackageIdNotFoundException;

    /**
     * getPipelineOptionCertAlias.
     *
     * @param option
     * @return
     * @throws OptionNotFoundException
     */
    String getPipelineOptionCertAlias(String option)
        throws OptionNotFoundException;

    /**
     * getPackagingOptionCertAlias.
     *
     * @param packagingOption
     * @return
     * @throws OptionNotFoundException
     */
    String getPackagingOptionCertAlias(String packagingOption)
        throws OptionNotFoundException;

    /**
     * Return the encryption certificate of the receiver.
     *
     * @return X509Certificate, which should be used for processing
     *         encryption
     */
    X509Certificate getProcessingEncryptionCertificate()
        throws ProfileNotFoundException, ProfileException,
        CertificateException;

    /**
     * Get the signing certificate of the sender and private key for processing
     * the message.
     *
     * @return Certificate and key, which should be used for signing
     */
    SignCertInfo getProcessingSignKey()
        throws ProfileNotFoundException, ProfileException,
        CertificateException;

    /**
     * Get the encryption certificate, which should be used for packaging.
     *
     * @return Encryption certificate
     */
    X509Certificate getPackagingEncryptionCertificate()
        throws PackagingException, ActivationException, ProfileNotFoundException,
        ProfileException, CertificateException;

    /**
     * Get the certificate information for signing the PAPINet payload
     *
     * @return certificate and signature
     */
    SignCertInfo getPackagingSignKey()
        throws PackagingException, ActivationException, ProfileNotFoundException,
        ProfileException, CertificateException;

    /**
     * Get the certificate information for signing the PAPINet ack messages.
     *
     * @return certificate and signature
     */
    SignCertInfo getPackagingAckSignKey()
        throws PackagingException, ActivationException, ProfileNotFoundException,
        ProfileException, CertificateException;

    /**
     * Get the certificate alias of a given option.
     *
     * @param option
     *            The option
     * @return Certificate alias
     */
    String getOptionCertAlias(Option option);

    /**
     * Deletes the certificate definition of a selected pipeline option.
     *
     * @param pipelineOption
     * @throws OptionNotFoundException
     */
    void deletePipelineOptionCert(String pipelineOption)
        throws OptionNotFoundException;

    /**
     * Deletes the certificate definition of a selected packaging option.
     *
     * @param packagingOption
     * @throws OptionNotFoundException
     */
    void deletePackagingOptionCert(String packagingOption)
        throws OptionNotFoundException;

    /**
     * Delete PipelineOption.
     *
     * @param pipelineOption
     * @throws OptionNotFoundException
     */
    void deletePipelineOption(String pipelineOption)
        throws OptionNotFoundException;

    /**
     * Delete packaging option.
     *
     * @param packagingOption
     * @throws OptionNotFoundException
     */
    void deletePackagingOption(String packagingOption)
        throws OptionNotFoundException;

    /**
     * delete all the pipeline options which have the same certAlias.
     *
     * @param certAlias
     */
    void deletePipelineOptionCertWithAlias(String certAlias)
        throws OptionNotFoundException;

    /**
     * Delete all packaging options which have the same certAlias.
     *
     * @param certAlias
     * @throws OptionNotFoundException
     */
    void deletePackagingOptionCertWithAlias(String certAlias)
        throws OptionNotFoundException;

    /**
     * Get all the certs of the current communication.
     *
     * @return
     */
    List<String> getAllPipelineCertAliases() throws OptionNotFoundException;

    /**
     * Get the ID of the pipeline step for this communication.<br />
     * In most cases it's the transport ID.
     *
     * @return The effective pipeline step ID
     */
    String getPipelineId();

    /**
     * Set the ID of the pipeline step for this communication.<br />
     * In most cases it's the transport ID.
     *
     * @param pipelineId
     *            New pipeline step ID
     */
    void setPipelineId(String pipelineId);

    /**
     * Get the ID of the transport mechanism used by this communication.<br
     * />
     * Can and should be different from the transport ID in many cases.
     *
     * @return The effective transport ID
     */
    String getTransportId();

    /**
     * Set the ID of the transport mechanism used by this communication.<br
     * />
     * Can and should be different from the transport ID in many cases.
     *
     * @param transportId
     *            New transport mechanism ID
     */
    void setTransportId(String transportId);

    /**
     * Get the configured number of allowed retries of the communication. Will
     * be 0 if the communication shouldn't be retried by the Messenger in
     * case of errors.
     *
     * @return Number of allowed retries, will be 0 if doesn't get retried
     */
    int getNumberOfRetries();

    /**
     * Set the configured number of allowed retries in case of errors.
     *
     * @param numberOfRetries
     *            Number of allowed retries, 0 disables retries
     */
    void setNumberOfRetries(int numberOfRetries);

    /**
     * Returns the lists of intervals for retrying the communication, which can
     * be used by the spooler.
     *
     * @return List of intervals in seconds
     */
    List<Integer> getRetryIntervals();

    /**
     * Set the configured retry intervals in case of errors.
     *
     * @param retryIntervals
     *            List of intervals in seconds
     */
    void setRetryIntervals(List<Integer> retryIntervals);

    /**
     * Returns the maximum number of messages for this communication, which can
     * be sent in parallel.
     *
     * @return Maximum number of parallel messages
     */
    int getNumberOfParallelDeliveries();

    /**
     * Set the maximum number of messages for this communication, which can be
     * sent in parallel.
     *
     * @param numberOfParallelDeliveries
     *            Maximum number of parallel messages
     */
    void setNumberOfParallelDeliveries(int numberOfParallelDeliveries);

    /**
     * Returns the packaging ID of the communication.<br />
     * If an agreement uses two different packagings, the ID must be the same
     * for both communications.
     *
     * @return The packaging ID
     */
    String getPackagingId();

    /**
     * Set the packaging ID of the communication.<br />
     * If an agreement uses two different packagings, the ID must be the same
     * for both communications.
     *
     * @param packagingId
     *            The packaging ID
     */
    void setPackagingId(String packagingId);

    /**
     * The two setContentRules overloads take either RuleType elements or a RuleData array. A bare
     * null argument matches both overloads and will not compile without a cast.
     */
    void setContentRules(List<RuleType> rules);

    /**
     * This overload takes the RuleData form that getContentRules returns.
     */
    void setContentRules(RuleData[] rules);

    /**
     * Adds one rule to the RuleData form of the content rules.
     */
    void addContentRule(RuleData rule);

    /**
     * Content rules are always returned as RuleData, whichever overload set them.
     */
    RuleData[] getContentRules();

    /**
     * The agreement this communication belongs to. IAgreement.getCommunication leads the other
     * way.
     */
    IAgreement getAgreement();

    /**
     * Get messenger specific encoding for communication.
     *
     * @return the encoding or UTF-8 as default
     */
    String getXmlEncoding();

    /**
     * Get Line Ending. LF or CRLF-LF
     *
     * @return
     */
    String getLineEnding();

    /**
     * Retrieve the prettyPrint flag of the communication.
     *
     * @return
     */
    boolean getPrettyPrint();

    /**
     * @return Should the PAPINet 1.5 envelope containing the payload be
     *         updated during message processing?
     */
    boolean getUpdatePapinet1Envelope();

    /**
     * Get doctype action
     *
     * @return
     */
    String getDoctypeAction();

    /**
     * Get getXmlModificationEnabled
     *
     * @return
     */
    boolean getXmlModificationEnabled();

    /**
     * Sets the xml encoding
     *
     * @param xmlEncoding
     *            the encoding
     */
    void setXmlEncoding(String xmlEncoding);

    /**
     * Sets the lineEnding
     *
     * @param lineEnding
     */
    void setLineEnding(String lineEnding);

    /**
     * Sets or deletes newlines in xml.
     *
     * @param prettyPrint
     */
    void setPrettyPrint(boolean prettyPrint);

    /**
     * Set the flag to update the PAPINet 1.5 envelope containing the payload
     * during message processing
     *
     * @param updatePapinet1Envelope
     *            the value to use
     */
    void setUpdatePapinet1Envelope(boolean updatePapinet1Envelope);

    /**
     * Sets the docType action.
     *
     * @param docTypeAction
     */
    void setDoctypeAction(String docTypeAction);

    /**
     * Switch on/off modification of the xml document.
     *
     * @param modifyXml
     */
    void setXmlModificationEnabled(boolean modifyXml);


    /**
     * Unlike getTransportURL and getTransportFallbackURL, this declares TransportException.
     * Callers must handle the case where no usable URL can be returned. The validity setters below
     * take URLs and flags.
     */
    String getWorkingTransportURL() throws TransportException;

    /**
     * Sets the transport url validity
     *
     * @param valid
     */
    void setTransportURLValid(boolean valid);

    /**
     * Sets the fallback transport url validity
     *
     * @param valid
     */
    void setFallbackTransportURLValid(boolean valid);

    /**
     * Sets the url validity
     *
     * @param url
     * @param valid
     */
    void setURLValid(String url, boolean valid);

}
