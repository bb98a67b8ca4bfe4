package de.seldadex.xmlpipe.cpp;

import de.seldadex.xmlpipe.adapter.IPartnerEventListener;
import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Holds all partner profiles, local and remote, with lookup by local id, internal id, party ids or
 * transport URL, plus creation, import and deletion.
 */
public interface IProfiles {

    public static final String CALLALOR_CERTIFICATE_PARTY_ID = "CallalorCertificate";

    public static final String CONFIG_PARTNERPROFILES = "partnerprofiles";

    public static final String PRIVATE_PROFILE_SUBFOLDER = "private";

    /**
     * Evaluates to "partnerprofiles/private/"; the trailing slash lets a file name be appended
     * directly.
     */
    public static final String PRIVATE_FOLDER_PATH = CONFIG_PARTNERPROFILES + "/" + PRIVATE_PROFILE_SUBFOLDER + "/";

    /**
     * Only a folder name: unlike PRIVATE_FOLDER_PATH, it carries no parent path and no slash.
     */
    public static final String TEMP_PROFILE_SUBFOLDER = "temp";

    int countProfiles();

    String getLocalId(String key, String value);

    String getLocalIdIgnoreCase(String key, String value);

    Map<String, ArrayList<String>> getSecureTransportUrls();

    List<String> getLocalIdsForTransportUrl(String url);

    ICppPartner[] getAllProfiles();

    ICppPartner[] getAllLocalProfiles();

    ICppPartner[] getAllRemoteProfiles();

    ICppPartner getProfileForLocalId(String localId) throws ProfileException;

    /**
     * Same lookup as the one-argument overload, with explicit control over the lock file update.
     */
    ICppPartner getProfileForLocalId(String localId, boolean updateLockFile) throws ProfileException;

    /**
     * Get Profile for specified Universally Unique Identifier (UUID).
     * 
     * @param id
     *            the internal id
     * @return the profile, is guaranteed not to be null
     * @throws ProfileException
     *             if the requested profile is not available
     */
    public ICppPartner getProfileForInternalId(String id) throws ProfileException;

    /**
     * Return the {@link ICppPartner} containing the set of PartyIds from the
     * <code>partyIds</code> list.
     * <p>
     * Only one {@code ICppPartner} will match the set.
     * 
     * @param partyIds
     * @return the local {@code ICppPartner}
     * @throws ProfileException
     */
    public ICppPartner getProfileForPartyIds(Map<String, String> partyIds) throws ProfileException;

    public Map<String, String[]> getLocalPartnerWithPartyIDs();

    public Set<String> getAllInternalIds();

    List<String> getLocalInternalIds();

    public List<String> getRemoteInternalIds();

    /**
     * Local ids come back as a Set and remote ids as a List, so do not assume the same type or the
     * same duplicate handling for both.
     */
    public Set<String> getLocalLocalIds();

    public List<String> getRemoteLocalIds();

    void deleteProfile(String localId) throws ProfileException;

    boolean containsProfile(String localId);

    boolean containsProfileWithInternalId(String internalId);

    /**
     * The boolean selects whether the internal id takes part in the check; a clash is reported as
     * DuplicateProfileException.
     */
    void validateFunctionalKeyOfPartner(ICppPartner partner, boolean internalId) throws DuplicateProfileException;

    File getProfileFolder();

    File getTempProfileFolder();

    ICppPartner createNewLocalPartner(String displayName, String functionalId, String internalId)
            throws ProfileException;

    ICppPartner createNewRemotePartner(String displayName, String functionalId, String internalId)
            throws ProfileException;

    ICppPartner parseCppPartner(File file) throws ProfileException;

    ICppPartner parseCppPartner(URL publicfile, URL privatefile) throws ProfileException;

    void rebuildProfileMapping();

    void sendReloadProfileRequest(String internalId);

    void updateLastChange(ICppPartner cppPartner);

    void addPartnerEventListener(IPartnerEventListener eventListener);

    void partnerCertificateUpdated(ICppPartner cppPartner);

    Map<String, String> parsePartyIds(File file);

    /**
     * Returns a set of distinct display names of partner profiles.
     * 
     * @param currentUserLocalId
     */
    Set<String> getAllDistinctDisplayNames(String currentUserLocalId);

    /**
     * Returns a unique display/user name.
     * 
     * @param name
     * @param currentUserLocalId
     */
    String getUniqueDisplayName(String name, String currentUserLocalId);

    void importRemotePartner(ICppPartner remotePartner, String localId, String displayName, String partyTypePartyIdList,
            String partyIds, long publicFileTimestamp) throws ProfileException;

    /**
     * Import a partner from registry and returns the new imported partner or null.
     * When the partner already exists, returns the existing partner.
     * 
     * @param registryPartner
     * @throws ProfileException
     */
    ICppPartner importPartnerFromRegistry(IndexRecord registryPartner) throws ProfileException;

    /**
     * Import a partner from registry by registryId (record.uniqueId). Returns the
     * new imported partner or null. When the partner already exists, returns the
     * existing partner.
     * 
     * @param registryPartnerId the unique registry id of record.getUniqueId()
     */
    ICppPartner importPartnerFromRegistry(String registryPartnerId, String displayName, String localId)
            throws ProfileException;
}
