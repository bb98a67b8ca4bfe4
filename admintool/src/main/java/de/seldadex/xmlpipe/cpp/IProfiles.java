/*
 * Declares the collection of partner profiles, which counts, lists and looks up ICppPartner
 * instances by local ID, internal ID, party ID values or transport URL, and which creates, parses,
 * imports and deletes them. Lookups of a single profile declare ProfileNotFoundException and
 * ProfileException, and containsProfile and containsProfileWithInternalId let a caller test before
 * looking up.
 */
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
 * Public methods of collecting each profile file for profile information and communication partners that are used in ACP and CPA configurations and which are needed during the execution of the
 * service at run time.
 */
public interface IProfiles {
    String CALLALOR_CERTIFICATE_PARTY_ID = "CallalorCertificate";
    String CONFIG_PARTNERPROFILES = "partnerprofiles";
    String PRIVATE_PROFILE_SUBFOLDER = "private";
    /**
     * Built from the two constants above, giving "partnerprofiles/private/" with a trailing slash
     * so a file name can be appended directly; changing either constant changes this path.
     */
    String PRIVATE_FOLDER_PATH = CONFIG_PARTNERPROFILES + "/" + PRIVATE_PROFILE_SUBFOLDER + "/";
    String TEMP_PROFILE_SUBFOLDER = "temp";

    int countProfiles();

    String getLocalId(String partyIdType, String id);

    String getLocalIdIgnoreCase(String partyIdType, String id);

    Map<String, ArrayList<String>> getSecureTransportUrls();

    List<String> getLocalIdsForTransportUrl(String transportUrl);

    ICppPartner[] getAllProfiles();

    ICppPartner[] getAllLocalProfiles();

    ICppPartner[] getAllRemoteProfiles();

    ICppPartner getProfileForLocalId(String localId)
            throws ProfileNotFoundException, ProfileException;

    /**
     * Overload that adds includePrivateProfile; the one-argument form leaves this choice to the
     * implementation.
     */
    ICppPartner getProfileForLocalId(String localId,
                                     boolean includePrivateProfile) throws ProfileNotFoundException,
            ProfileException;

    ICppPartner getProfileForInternalId(String internalId)
            throws ProfileNotFoundException, ProfileException;

    /**
     * Accepts a String-to-String map of the same shape that parsePartyIds(File) returns, so a
     * parsed file can be fed straight into this lookup.
     */
    ICppPartner getProfileForPartyIds(Map<String, String> partyIds) throws ProfileNotFoundException, ProfileException;

    Map<String, String[]> getLocalPartnerWithPartyIDs();

    Set<String> getAllInternalIds();

    List<String> getLocalInternalIds();

    List<String> getRemoteInternalIds();

    Set<String> getLocalLocalIds();

    List<String> getRemoteLocalIds();

    void deleteProfile(String localId) throws ProfileNotFoundException;

    boolean containsProfile(String localId);

    boolean containsProfileWithInternalId(String internalId);

    File getProfileFolder();

    File getTempProfileFolder();

    ICppPartner createNewLocalPartner(String localId, String displayName,
                                      String internalId) throws ProfileException;

    ICppPartner createNewRemotePartner(String localId, String displayName,
                                       String internalId) throws ProfileException;

    ICppPartner parseCppPartner(File file) throws ProfileNotFoundException, ProfileException;

    /**
     * Takes the public URL first and the private URL second, the reverse of the order used by
     * ICppPartner.init.
     */
    ICppPartner parseCppPartner(URL pubFile, URL privFile)
            throws ProfileNotFoundException, ProfileException;

    void rebuildProfileMapping();

    void sendReloadProfileRequest(String localId);

    void updateLastChange(ICppPartner partner);

    void addPartnerEventListener(IPartnerEventListener partnerEventListener);

    void partnerCertificateUpdated(ICppPartner partner);

    Map<String, String> parsePartyIds(File file);

    Set<String> getAllDistinctDisplayNames(String newDisplayName);

    String getUniqueDisplayName(final String displayName, final String localID);

    void importRemotePartner(ICppPartner modelPartner, String localId, String remoteInternalId, String displayName, String publicFileName, long lastModified) throws ProfileStoreAccessException, ProfileException;

    ICppPartner importPartnerFromRegistry(IndexRecord cppItem) throws ProfileNotFoundException, ProfileException;
}
