package de.seldadex.xmlpipe.cpp;

import de.seldadex.xmlpipe.admintool.InstallCertException;
import de.seldadex.xmlpipe.config.IKeystoreBean;
import de.seldadex.xmlpipe.config.partnerprofile.Partner;
import de.seldadex.xmlpipe.config.partnerprofile.PartyId;
import de.seldadex.xmlpipe.config.partnerprofile.Transport;
import de.seldadex.xmlpipe.config.privatepartnerprofile.PrivatePartner;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.messenger.RemoteMaintenanceInterval;
import de.seldadex.xmlpipe.security.CertificateRequest;
import de.seldadex.xmlpipe.security.util.SignCertInfo;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import javax.xml.bind.JAXBException;

/**
 * A partner profile with a public and a private part, its certificates, keys, transports,
 * pipelines, packaging options, maintenance intervals and persistence.
 */
public interface ICppPartner {

    /**
     * The prefix includes the trailing colon, so a startsWith check needs no separate separator
     * test.
     */
    public static final String SMIME_PREFIX = "smime:";

    public static final String HTTPS_PREFIX = "https://";

    /**
     * Initialises from identifiers only; unlike the URL overload below it declares no checked
     * exception.
     */
    public void init(String localId, String internalId, String displayName, boolean from2StepBaseline);

    /**
     * Initialises from the public and private profile locations; failures surface as
     * ProfileException.
     */
    public void init(URL publicUrl, URL privateUrl) throws ProfileException;

    /**
     * Check if an update of this partner is forbidden.
     * 
     * @return {@code true} if an update is forbidden.
     */
    public boolean isUpdateForbidden();

    public void deletePipelines();

    public boolean deleteUnknownPipelines();

    public boolean addPipelines();

    public String getDisplayName();

    public void setDisplayName(String displayName);

    public String getLocalId();

    public void setLocalId(String localId);

    public String getInternalId();

    public void setInternalId(String internalId);

    public boolean isDisabled();

    public void setDisabled(boolean disabled);

    public boolean isRemote();

    public boolean isLocal();

    /**
     * There is no setLocal; setRemote is the only setter for the isRemote and isLocal pair.
     */
    public void setRemote(boolean remote);

    public boolean isAutoupdate();

    public void setAutoupdate(boolean autoupdate);

    public boolean isAgreementAutoupdate();

    public void setAgreementAutoupdate(boolean autoupdate);

    public String getRemoteFile();

    public void setRemoteFile(String remoteFile);

    /**
     * get the public file as <code>java.io.File</code>
     * 
     * @return profile public file
     * @throws ProfileException
     */
    public File getFilePublic() throws ProfileException;

    /**
     * Unlike getFilePublic, this accessor declares no ProfileException.
     */
    public URL getPublicPartUrl();

    public long getLastModified();

    public void setLastModified(long publicFileTimestamp);

    public void deleteLDAPCertificate();

    public String getLDAPHostName();

    public void setLDAPHostName(String hostname);

    /**
     * Boxed Integer: unboxing a null value throws NullPointerException, so check it before using
     * it as an int.
     */
    public Integer getLDAPPort();

    public void setLDAPPort(Integer port);

    public String getLDAPEntryDN();

    public void setLDAPEntryDN(String dn);

    public String getLDAPAttributeName();

    public void setLDAPAttributeName(String attributeName);

    public boolean hasLDAPCert();

    public String getMessengerVendorName();

    public void setMessengerVendorName(String messengerVendorName);

    public String getMessengerProductName();

    public void setMessengerProductName(String messengerProductName);

    public String getMessengerProductVersion();

    public void setMessengerProductVersion(String messengerVersion);

    public List<String> getSupportedSchemaSets();

    public void setSupportedSchemaSets(List<String> supportedSchemaSets);

    public Map<String, List<DocumentType>> getSchemaSets();
    
    public void setAllSupportedSchemaSets() throws JAXBException;
    
    public void setAllPipelineOptions(boolean allowDefault);

    public void setAllPipelineOptionsForId(String pipelineId, boolean allowDefault) throws PipelineIdNotFoundException;

    public void setAllPackagingOptions(boolean allowDefault);

    public void setAllPackagingOptionsForId(String packagingId, boolean allowDefault)
            throws PackageIdNotFoundException;

    public void addPartyId(String partyType, String partyId);

    public void addPartyId(String partyType, String partyId, boolean active, boolean main);

    public void deletePartyId(String type, String value) throws ProfileException;

    public void deleteAllPartyIds();

    public List<PartyId> getPartyIdList();

    /**
     * Returns the cp PartyId type, not the config.partnerprofile.PartyId used by getPartyIdList;
     * the two types are not interchangeable.
     */
    public de.seldadex.xmlpipe.cp.PartyId[] getPartyIds();

    public de.seldadex.xmlpipe.cp.PartyId[] getPartyIds(String type);

    public String[] getPartyIdValues();

    public String getPartyIdValue(String type);

    public List<DocumentType> getDocumentTypes();

    public void setDocumentTypes(List<DocumentType> documentTypes);

    public int getNumberOfParallelDeliveries();

    public void setNumberOfParallelDeliveries(int parallelDeliveries);

    /**
     * Five booleans of one type in a row: a swapped argument still compiles, so keep the order
     * privateProfile, publicProfile, pipelines, certificates, packages.
     */
    public void save(boolean privateProfile, boolean publicProfile, boolean pipelines, boolean certificates,
            boolean packages) throws ProfileStoreAccessException;

    public void save() throws ProfileStoreAccessException;

    /**
     * Set the timestamp of the public file.
     * 
     * @param time
     */
    public void setPublicFileTimestamp(long time);

    public boolean isDirty();

    /**
     * Save the object to the store without updating the last modification
     * timestamp and without fire a change event to indicate that the object has
     * changed.
     * 
     * @see ICppPartner#save()
     * @throws ProfileStoreAccessException
     */
    public void saveWithoutTimeStampModify() throws ProfileStoreAccessException;

    /**
     * Flag-selective form of saveWithoutTimeStampModify(); the flags are in the same order as in
     * save(boolean...).
     */
    public void saveWithoutTimeStampModify(boolean privateProfile, boolean publicProfile, boolean pipelines,
            boolean certificates, boolean packages) throws ProfileStoreAccessException;

    public void delete();

    public String[] getCertificateIds();

    public X509Certificate getX509Certificate(String certificateId) throws CertificateIdNotFoundException;

    public String getCertificateId(X509Certificate cert);

    public void deleteCertificate(String certificateId) throws CertificateIdNotFoundException;

    /**
     * Declares pipeline, option, install and security exceptions that deleteCertificate does not,
     * so it cannot simply replace that call.
     */
    public void deletePartnerCertificate(String certificateId) throws CertificateIdNotFoundException,
            InstallCertException, PipelineIdNotFoundException, GeneralSecurityException, OptionNotFoundException;

    public void setPackagingCertificate(String packagingId, String certificateId) throws PackageIdNotFoundException,
            CertificateIdNotFoundException;

    public String getPackagingCertificateId(String packagingId) throws PackageIdNotFoundException;

    public SignCertInfo getPrivateKey(String certificateId) throws ProfileException, CertificateException;

    public Set<X509Certificate> getAllCertificates();

    public Set<X509Certificate> getAllValidCertificates();

    public List<SignCertInfo> getAllValidKeys();

    public List<SignCertInfo> getAllKeys();

    public SortedSet<ProfileCertificate> getAllPipelineProfileCerts();

    public String getPrivateKeyPassword();

    public String getPrivateKeyPassword(String certificateId);

    /**
     * The password setters declare GeneralSecurityException while the getters do not, so storing a
     * password can fail where reading cannot.
     */
    public void setPrivateKeyPassword(String certRefId, String privateKeyPassword) throws GeneralSecurityException;

    public void setPrivateKeyPassword(String password) throws GeneralSecurityException;

    public List<Transport> getTransportList();

    public Transport getTransport(String transportId);

    public String[] getTransportIds();

    public String getPreferredTransportId();

    public void setPreferredTransportId(String transportId);

    public void setFallbackTransportId(String transportId);

    public String getFallbackTransportId();

    public void deleteTranspotCert(String transportId);

    public void deleteAllTransports();

    public String getTransportUrl(String transportId) throws TransportIdNotFoundException;

    /**
     * Reverse lookup of getTransportUrl; unlike that method it declares no checked exception.
     */
    public String getTransportId(String url);

    public void setTransportUrl(String transportId, String url);

    public String getTransportCertificateId(String transportId) throws TransportIdNotFoundException;

    public void setTransportCertificateId(String transportId, String certificateId);

    public String[] getPackagingIds();

    public boolean hasPackagingId(String packagingId);

    public String getPreferredPackagingId();

    /**
     * Only this setter declares PackageIdNotFoundException; clearing goes through
     * removePreferredPackagingId, which declares none.
     */
    public void setPreferredPackagingId(String packagingId) throws PackageIdNotFoundException;

    public void removePreferredPackagingId();

    public Option[] getPackagingOptions(String packagingId) throws PackageIdNotFoundException;

    public void deleteAllPackagingOptions(String packagingId) throws PackageIdNotFoundException;

    public void deleteAllPipelineOptions(String pipelineId) throws PipelineIdNotFoundException;

    public void deleteAllPipelineCertificateOptions(String pipelineId);

    public String getPackagingOptionValue(String packagingId, String optionName) throws PackageIdNotFoundException;

    public void setPackagingOptionValue(String packagingId, String optionName, String uri, String parameter)
            throws PackageIdNotFoundException;

    public String[] getPipelineIds();

    public String getPreferredPipelineId();

    /**
     * Clearing goes through removePreferredPipelineId, which, unlike this setter, declares no
     * exception.
     */
    public void setPreferredPipelineId(String pipelineId) throws PipelineIdNotFoundException;

    public void removePreferredPipelineId();

    public boolean hasPipelineId(String pipelineId);

    public String getPipelineCertRef(String pipelineId) throws PipelineIdNotFoundException;

    /**
     * Get a list of all partner certificate aliases.
     * 
     * @return the list of partner certificate aliases
     */
    public List<String> getAllCertificateAliases();

    public void setPipelineCertificate(String pipelineId, String certificateId) throws PipelineIdNotFoundException,
            CertificateIdNotFoundException;

    public Option[] getPipelineOptions(String pipelineId) throws PipelineIdNotFoundException;

    /**
     * Unlike getPipelineOptions, only OptionNotFoundException is declared here.
     */
    public String getPipelineOptionValue(String pipelineId, String optionName) throws OptionNotFoundException;

    public Option getPipelineOption(String pipelineId, String optionName) throws OptionNotFoundException;

    public void setPipelineOptionValue(String pipelineId, String optionName, String uri, String parameter)
            throws PipelineIdNotFoundException;

    /**
     * Check if this profile was imported from registry.
     * 
     * @return {@code true} if the profile should be handled as a registry
     *         profile
     */
    public boolean isFromRegistry();

    /**
     * Check if the partner certificates are allowed to be updated directly from
     * a message or if the changes need approval in the admintool.
     * 
     * @return {@code true} if the certificate update is allowed from a message.
     */
    boolean isCertUpdateAllowed();

    /**
     * Enable or disable partner certificate updates from message.
     * 
     * @param allow {@code true} if updates should be allowed.
     */
    void setCertUpdateAllowed(boolean allow);

    /**
     * Add a partners certificate.
     * 
     * @param cert
     *            the certificate.
     * @return the certificateId
     * @throws CertificateEncodingException
     *             if the encoding of the certificate fails.
     */
    public String addPartnerCertificate(X509Certificate cert) throws CertificateEncodingException;

    /**
     * Adds a partners certificate to myProfile specified by pipelineId.
     * 
     * @param pipelineId
     *            to determine the myProfile.
     * @param cert
     *            the certificate.
     * @param optionName
     *            the cert reference name.
     * @return the certificateId
     * @throws PipelineIdNotFoundException
     * @throws CertificateIdNotFoundException
     * @throws OptionNotFoundException
     * @throws InstallCertException
     * @throws GeneralSecurityException
     */
    public String addPartnerCertificate(String pipelineId, X509Certificate cert, String optionName)
            throws PipelineIdNotFoundException,
            CertificateIdNotFoundException, OptionNotFoundException, InstallCertException, GeneralSecurityException;

    /**
     * Sets the ID of the default certificate reference as stored in the
     * optionName section of the pipeline.
     * 
     * @param certRefId
     *            the reference ID
     */
    public void setDefaultCertRefId(String certRefId);

    public String getDefaultCertRefId();

    /**
     * Adds a partner certificate to all pipelines of this partner.
     * 
     * @param cert
     *            The public part of the certificate.
     * @param optionName
     *            The option name this certificate is referenced to.
     * @return The certificate alias.
     * @throws PipelineIdNotFoundException
     * @throws CertificateIdNotFoundException
     * @throws OptionNotFoundException
     * @throws InstallCertException
     * @throws GeneralSecurityException
     */
    public String addPipelinesCertificate(X509Certificate cert, String optionName) throws PipelineIdNotFoundException,
            CertificateIdNotFoundException, OptionNotFoundException, InstallCertException, GeneralSecurityException;

    public void deletePackages();

    public boolean deleteUnknownPackages();

    public boolean addPackages();

    public String buildAliasForPartnerCertificate(X509Certificate cert);

    /**
     * Same signature as IProfilesAware.setProfiles, but ICppPartner does not extend that
     * interface.
     */
    public void setProfiles(IProfiles profiles);

    public void setKeystoreBean(IKeystoreBean keystoreBean);

    /**
     * Save the profile to a private or public profile file.
     * 
     * @param file
     * @throws ProfileStoreAccessException
     */
    public void saveToFile(URL file) throws ProfileStoreAccessException;

    /**
     * Get the list of remote maintenance intervals at the remote partner.
     */
    public List<RemoteMaintenanceInterval> getMaintenanceIntervals();

    /**
     * Remove all old maintenance intervals from the list.
     */
    public void removeOldMaintenanceIntervals();

    /**
     * Set the current maintenance intervals.
     * 
     * @param maintenances
     *            the new maintenance intervals
     */
    public void setMaintenanceIntervals(List<RemoteMaintenanceInterval> maintenances);

    public void restartMaintenanceServices();

    public ICppContactInformation getContactInformation();

    public void setContactInformation(ICppContactInformation contactInformation);

    public boolean isMigrated();

    /* ******************************
     * Keystore
     * *****************************/
    /**
     * Add a {@link PrivateKey} and store it.
     * 
     * @param certificate
     *            the associated {@link X509Certificate}
     * @param privateKey
     *            the {@link PrivateKey}
     * @param keystorePassword
     *            the keystore password
     * @return the key alias
     * @throws IOException
     *             if the keystore could not be read
     * @throws GeneralSecurityException
     *             if the {@link PrivateKey} could not be transformed
     */
    public String addPrivateKey(X509Certificate certificate, PrivateKey privateKey, String keystorePassword)
            throws IOException, GeneralSecurityException;

    /**
     * Keyed by the certificate, just as addPrivateKey takes the certificate that belongs to the
     * key.
     */
    public void deletePrivateKey(X509Certificate certificate);

    /**
     * Store a CSR.
     * 
     * @param key
     * @param partnerCertificateAlias
     * @param certificateRequest
     * @return the certificate request entry id to link to the used private key
     * @throws GeneralSecurityException
     * @throws IOException
     */
    String addCertificateRequest(PrivateKey key, String partnerCertificateAlias,
            CertificateRequest certificateRequest) throws GeneralSecurityException, IOException;

    Map<String, CertificateRequest> getAllCertificateRequests() throws IOException;

    /**
     * Takes a keystore password, while findPrivateKey below takes only the certificate; neither
     * declares a checked exception.
     */
    PrivateKey loadPrivateKey(X509Certificate partnerCertificate, String keystorePasswd);

    Partner getPublicPart();

    PrivatePartner getPrivatePart();

    PrivateKey findPrivateKey(X509Certificate cert);

    void removeAllTempKeys();

    /**
     * Check if this profile can be handled.
     * 
     * @return {@code false} if this profile can not be handled.
     */
    boolean isValid();

}
