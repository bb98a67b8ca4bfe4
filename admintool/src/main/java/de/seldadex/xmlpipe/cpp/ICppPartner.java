/*
 * Declares the contract for a single partner profile (CPP) that holds a public part and a private
 * part, each returned by its own getter, along with the accessors that read and change its party
 * IDs, certificates and keys, transports, packaging and pipeline options, maintenance intervals
 * and LDAP settings. An instance is set up through one of the two init overloads and can be wired
 * to its IProfiles collection and keystore through setProfiles and setKeystoreBean.
 * PartyIdsValidator in this document uses getLocalId to fetch the agreement's party IDs and to
 * build event IDs, getPartyIds as the profile side of the comparison, and getDisplayName for its
 * warning text.
 */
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
 * Partner profile (CPP) of a communication partner with its public and private part.
 */
public interface ICppPartner {

    public static final String SMIME_PREFIX = "smime:";
    public static final String HTTPS_PREFIX = "https://";

    /**
     * The flag here is named for the disabled case, while setAutoupdate takes the enabled case, so
     * a caller moving a value between the two must invert it.
     */
    void init(String localId, String displayName, String internalId,
              boolean autoupdateDisabled);

    boolean isUpdateForbidden();

    boolean deletePipelines();

    boolean addPipelines();

    /**
     * PartyIdsValidator passes this value, for the checked partner and for both agreement
     * partners, as message arguments to its party ID warning, so it ends up in event text shown to
     * users.
     */
    String getDisplayName();

    void setDisplayName(String displayName);

    /**
     * Key used throughout this document to reach a partner: IAgreement.getPartyIds takes it,
     * IProfiles looks profiles up by it, and PartyIdsValidator appends it to the event ID so that
     * each partner's warning is written and deleted on its own.
     */
    String getLocalId();

    void setLocalId(String id);

    String getInternalId();

    void setInternalId(String internalId);

    boolean isDisabled();

    void setDisabled(boolean disable);

    boolean isRemote();

    boolean isLocal();

    void setRemote(boolean isRemote);

    boolean isAutoupdate();

    void setAutoupdate(boolean autoupdate);

    boolean isAgreementAutoupdate();

    void setAgreementAutoupdate(final boolean agreementAutoupdate);

    String getRemoteFile();

    void setRemoteFile(String remoteFilePath);

    File getFilePublic() throws ProfileException;

    String getMessengerVendorName();

    void setMessengerVendorName(String name);

    String getMessengerProductName();

    void setMessengerProductName(String productName);

    String getMessengerProductVersion();

    void setMessengerProductVersion(String productVersion);

    List<String> getSupportedSchemaSets();

    void setSupportedSchemaSets(List<String> schemaSetsList);

    Map<String, List<DocumentType>> getSchemaSets();

    void setAllSupportedSchemaSets() throws JAXBException;

    void setAllPipelineOptions(boolean off);

    void setAllPipelineOptionsForId(String tariffOfferId, boolean off)
            throws PipelineIdNotFoundException;

    void setAllPackagingOptions(boolean off);

    void setAllPackagingOptionsForId(String pkgId, boolean off)
            throws PackageIdNotFoundException;

    void addPartyId(String id, String type);

    /**
     * Overload of the two-argument form that adds the onlyVisible and addLocalId flags.
     */
    void addPartyId(String id, String type, boolean onlyVisible,
                    boolean addLocalId);

    /**
     * Declares ProfileException, whereas deleteAllPartyIds declares no checked exception, so
     * removing a single id and type pair is the call a caller must be ready to see fail.
     */
    void deletePartyId(String id, String type) throws ProfileException;

    void deleteAllPartyIds();

    /**
     * Returns config.partnerprofile.PartyId entries, a different type from the
     * de.seldadex.xmlpipe.cp.PartyId array that getPartyIds returns.
     */
    List<PartyId> getPartyIdList();

    /**
     * PartyIdsValidator passes this array to Util.equals together with the agreement's array for
     * the same local ID; a null or empty result counts as a mismatch and causes a warning to be
     * logged.
     */
    de.seldadex.xmlpipe.cp.PartyId[] getPartyIds();

    /**
     * Takes a local ID in the same way as IAgreement.getPartyIds(localId), which PartyIdsValidator
     * calls.
     */
    de.seldadex.xmlpipe.cp.PartyId[] getPartyIds(String localId);

    String[] getPartyIdValues();

    String getPartyIdValue(String type);

    List<DocumentType> getDocumentTypes();

    void setDocumentTypes(List<DocumentType> documentTypes);

    /**
     * The five flags control the temporary-profile case, dirty reset and the private, transport
     * and partner-connect timestamps; save() and the saveWithoutTimeStampModify pair are shorter
     * or alternate forms, and every one of them declares ProfileStoreAccessException.
     */
    void save(boolean isTempProfile, boolean resetDirty,
              boolean changeTimeStampPrivate, boolean changeTimeStampTransports,
              boolean changeTimeStampPartnerConnect) throws ProfileStoreAccessException;

    public void save() throws ProfileStoreAccessException;

    void setPublicFileTimestamp(long timeStamp);

    boolean isDirty();

    void saveWithoutTimeStampModify() throws ProfileStoreAccessException;

    void saveWithoutTimeStampModify(boolean isTempProfile, boolean resetDirty,
                                    boolean changeTimeStampPrivate, boolean changeTimeStampTransports,
                                    boolean changeTimeStampPartnerConnect) throws ProfileStoreAccessException;

    void delete();

    String[] getCertificateIds();

    /**
     * Resolves an ID taken from getCertificateIds and declares CertificateIdNotFoundException for
     * an unknown one; getCertificateId does the reverse lookup and declares no checked exception.
     */
    X509Certificate getX509Certificate(String certificateId)
            throws CertificateIdNotFoundException;

    String getCertificateId(X509Certificate certificate);

    /**
     * Delete partnerCertificate from partner and delete it from CPP
     */
    void deleteCertificate(String certificateId)
            throws CertificateIdNotFoundException;

    /**
     * Its throws clause goes beyond the one on deleteCertificate and adds certificate install,
     * pipeline lookup, option lookup and general security failures, so callers must handle each of
     * these.
     */
    void deletePartnerCertificate(String certificateId)
            throws CertificateIdNotFoundException, InstallCertException,
            PipelineIdNotFoundException, GeneralSecurityException,
            OptionNotFoundException;

    void setPackagingCertificate(String packageId, String certificateId)
            throws PackageIdNotFoundException,
            CertificateIdNotFoundException;

    String getPackagingCertificateId(String packageId)
            throws PackageIdNotFoundException;

    /**
     * Returns a SignCertInfo rather than a PrivateKey; findPrivateKey and loadPrivateKey are the
     * members that return a java.security.PrivateKey.
     */
    SignCertInfo getPrivateKey(String certificateId) throws ProfileException, CertificateException;

    /**
     * Certificates come back as a Set and keys as a List, so certificate results have no
     * guaranteed order and duplicates are merged by X509Certificate equality.
     */
    Set<X509Certificate> getAllCertificates();

    Set<X509Certificate> getAllValidCertificates();

    List<SignCertInfo> getAllValidKeys();

    List<SignCertInfo> getAllKeys();

    SortedSet<ProfileCertificate> getAllPipelineProfileCerts();

    String getPrivateKeyPassword();

    String getPrivateKeyPassword(String alias);

    /**
     * The setters declare GeneralSecurityException and the getters don't; each comes both with and
     * without an alias argument.
     */
    void setPrivateKeyPassword(String password) throws GeneralSecurityException;

    void setPrivateKeyPassword(String alias, String password) throws GeneralSecurityException;

    List<Transport> getTransportList();

    Transport getTransport(String transportId);

    String[] getTransportIds();

    String getPreferredTransportId();

    /**
     * Neither transport setter declares an exception, unlike setPreferredPackagingId and
     * setPreferredPipelineId, which declare not-found exceptions for an unknown ID.
     */
    void setPreferredTransportId(String transportId);

    void setFallbackTransportId(String transportId);

    String getFallbackTransportId();

    void deleteTranspotCert(String transportId);

    void deleteAllTransports();

    String getTransportUrl(String transportId)
            throws TransportIdNotFoundException;

    /**
     * Reverse of getTransportUrl: it maps a URL back to an ID and declares no
     * TransportIdNotFoundException.
     */
    String getTransportId(String transportUrl);

    void setTransportUrl(String transportId, String transportUrl);

    String getTransportCertificateId(String transportId)
            throws TransportIdNotFoundException;

    void setTransportCertificateId(String transportId, String certificateId);

    String[] getPackagingIds();

    String getPreferredPackagingId();

    void setPreferredPackagingId(String pkgId)
            throws PackageIdNotFoundException;

    /**
     * Clears the preferred packaging ID, so callers don't need to pass an empty value to
     * setPreferredPackagingId.
     */
    void removePreferredPackagingId();

    Option[] getPackagingOptions(String pkgId)
            throws PackageIdNotFoundException;

    void deleteAllPackagingOptions(String pkgId)
            throws PackageIdNotFoundException;

    void deleteAllPipelineOptions(String pipelineId)
            throws PipelineIdNotFoundException;

    void deleteAllPipelineCertificateOptions(String pipelineId);

    String getPackagingOptionValue(String pkgId, String optionName)
            throws PackageIdNotFoundException;

    void setPackagingOptionValue(String pkgId, String optionName,
                                 String optionValue, String optionSort)
            throws PackageIdNotFoundException;

    String[] getPipelineIds();

    String getPreferredPipelineId();

    void setPreferredPipelineId(String pipelineId)
            throws PipelineIdNotFoundException;

    void removePreferredPipelineId();

    boolean hasPipelineId(String pipelineId);

    String getPipelineCertRef(String pipelineId)
            throws PipelineIdNotFoundException;

    List<String> getAllCertificateAliases();

    void setPipelineCertificate(String pipelineId, String certificateId)
            throws PipelineIdNotFoundException,
            CertificateIdNotFoundException;

    Option[] getPipelineOptions(String pipelineId)
            throws PipelineIdNotFoundException;

    /**
     * Exceptions differ by call: this getter declares OptionNotFoundException, the pipeline setter
     * declares PipelineIdNotFoundException, and the packaging getter and setter declare
     * PackageIdNotFoundException.
     */
    String getPipelineOptionValue(String pipelineId,
                                  String optionName) throws OptionNotFoundException;

    /**
     * Returns the whole Option object, while getPipelineOptionValue returns only its String value.
     */
    Option getPipelineOption(String pipelineId,
                             String optionName) throws OptionNotFoundException;

    void setPipelineOptionValue(String pipelineId, String optionName,
                                String optionValue, String optionSort)
            throws PipelineIdNotFoundException;

    boolean isFromRegistry();

    boolean isCertUpdateAllowed();

    void setCertUpdateAllowed(boolean b);

    String addPartnerCertificate(X509Certificate verCert)
            throws CertificateEncodingException;

    /**
     * Unlike the one-argument form, which declares only CertificateEncodingException, this
     * overload also declares pipeline, option, install and security failures; both return a
     * String.
     */
    String addPartnerCertificate(String type, X509Certificate cert,
                                 String certrefId) throws PipelineIdNotFoundException,
            CertificateIdNotFoundException, OptionNotFoundException,
            InstallCertException, GeneralSecurityException;

    void setDefaultCertRefId(String defaultCertRefId);

    String getDefaultCertRefId();

    String addPipelinesCertificate(X509Certificate ponCert, String alias)
            throws PipelineIdNotFoundException, CertificateIdNotFoundException,
            OptionNotFoundException, InstallCertException,
            GeneralSecurityException;

    boolean deletePackages();

    boolean addPackages();

    String buildAliasForPartnerCertificate(X509Certificate tmpCert);

    /**
     * Takes the private file first and the public file second, the reverse of
     * IProfiles.parseCppPartner(pubFile, privFile), so the URLs must be swapped when passed from
     * one to the other.
     */
    void init(URL privFile, URL pubFile) throws ProfileException;

    void setProfiles(IProfiles profiles);

    void setKeystoreBean(IKeystoreBean keystore);

    void saveToFile(URL file) throws ProfileStoreAccessException;

    List<RemoteMaintenanceInterval> getMaintenanceIntervals();

    void removeOldMaintenanceIntervals();

    void setMaintenanceIntervals(List<RemoteMaintenanceInterval> maintenanceIntervals);

    void restartMaintenanceServices();

    ICppContactInformation getContactInformation();

    void setContactInformation(ICppContactInformation contactInformation);

    boolean isMigrated();

    URL getPublicPartUrl();

    long getLastModified();

    void setLastModified(long lastModified);

    String addPrivateKey(X509Certificate cert, PrivateKey pk, String alias) throws IOException, GeneralSecurityException;

    void deletePrivateKey(X509Certificate cert);

    /**
     * Takes only a key and a password, with no certificate, and returns a String;
     * removeAllTempKeys is the bulk removal for temporary keys.
     */
    String addTemporaryPrivateKey(PrivateKey pk, String password) throws GeneralSecurityException;

    PrivateKey loadPrivateKey(X509Certificate cert, String password);

    void deleteLDAPCertificate();

    String getLDAPHostName();

    void setLDAPHostName(String hostName);

    /**
     * The port is a boxed Integer, so null can be stored and returned, which a primitive int would
     * not allow.
     */
    Integer getLDAPPort();

    void setLDAPPort(Integer port);

    String getLDAPEntryDN();

    void setLDAPEntryDN(String entryDN);

    String getLDAPAttributeName();

    void setLDAPAttributeName(String attributeName);

    boolean hasLDAPCert();

    /**
     * Returns the config-layer Partner and PrivatePartner objects themselves rather than values
     * copied out of them through the accessors above.
     */
    Partner getPublicPart();

    PrivatePartner getPrivatePart();

    PrivateKey findPrivateKey(X509Certificate usedPartnerCertificate);

    void removeAllTempKeys();

    boolean isValid();
}
