package de.seldadex.xmlpipe.cpa;

import de.seldadex.xmlpipe.adapter.IAgreementEventListener;
import de.seldadex.xmlpipe.admintool.XmlPipeAction;
import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.partneragreement.CollaborationAgreement;
import de.seldadex.xmlpipe.cpp.ICppPartner;

import java.io.File;
import java.util.Locale;

/**
 * Interface for the collection of all partner agreement in the system.
 */
public interface IAgreements {
	/**
	 * Folder name of the repository where all partner agreements should be
	 * stored.
	 */
	final static String CONFIG_PARTNERAGREEMENTS = "partneragreements";

	/**
	 * Load and refresh all stored agreements from disk.
	 */
	void init();

	/**
	 * If an agreement has been changed on the filesystem last modification
	 * date in register should be updated.
	 *
	 * @param agreement
	 *            Agreement which needs a refresh
	 * @param lastModified
	 *            Last modification date seen by filesystem
	 * @return True if the agreement has been refreshed successfully
	 */
	boolean updateLastChange(IAgreement agreement, long lastModified);

	/**
	 * This method loads the agreement from a file in the memory.
	 *
	 * @param file
	 *            Cpa FILE
	 * @param addtoMemory
	 *            initial refresh needs to be saved.Default by refresh is false
	 */
	void loadAgreementToMemory(File file, boolean addtoMemory)
			throws AgreementNotFoundException, AgreementStoreAccessException;

	/**
	 * This method imports the agreement
	 *
	 * @param collaborationAgreement
	 *            imported agreement
	 * @param dateTimeRef
	 *            Time Reference User Defined
	 *
	 * @throws AgreementException
	 */
	IAgreement importAgreement(CollaborationAgreement collaborationAgreement,
			String dateTimeRef, String fileLocation) throws AgreementException;

	/**
	 * Get an existing partner agreement of two partners or create a new one, if
	 * no one exists already.
	 *
	 * @param local1Id
	 *            The local ID of partner 1
	 * @param local2Id
	 *            The local ID of partner 2
	 * @return Loaded agreement or newly create agreement
	 */
	IAgreement createAndValidateAgreement(String local1Id,
			String local2Id) throws AgreementException;

	/**
	 * create an CPA by given Partners and simply fill all remaining of CPA
	 * using config CPA default file to save it in
	 * m_messengerConfig.partnerAgreements sub -folder.
	 *
	 * @param partner1
	 * @param partner2
	 *
	 * @return complete partneragreement for the two parters.
	 */
	IAgreement createAndValidateAgreement(ICppPartner partner1,
			ICppPartner partner2) throws AgreementException;

	/**
	 * create an CPA by given Partners and simply fill all remaining of CPA
	 * using an old Agreement to save it in the same sub-folder than the old
	 * agreement (maybe here partneragreement instead of partneragreements).
	 *
	 * @param oldAgreement
	 *            old agreement used to get complete agreement within same
	 *            partners
	 *
	 * @return new complete partneragreement for the two partners or null if
	 *         profiles files not existing in repo.
	 */
	IAgreement recreateAndValidateAgreement(IAgreement oldAgreement)
			throws Exception;

	/**
	 * Deletes an agreement with all its files.
	 *
	 * @param partner1
	 *            First local id of agreement
	 * @param partner2
	 *            Second local id of agreement
	 */
	void removeAgreement(String partner1, String partner2);

	/**
	 * Deletes all agreements, private parameters and files of a local id.
	 *
	 * @param partner
	 */
	void removeAgreements(String partner);

	/**
	 * Get an existing partner agreement of two partners
	 *
	 * @param local1Id
	 *            Local id of partner 1
	 * @param local2Id
	 *            Local id of partner 2
	 * @return Agreement of the two partners or null if the agreement doesn't
	 *         exist
	 * @throws AgreementNotFoundException
	 */
	IAgreement getAgreement(String local1Id, String local2Id)
			throws AgreementNotFoundException;

	/**
	 * Same as getAgreement(String senderLocalId, String receiverLocalId) but with message 
	 * in case of error.
	 */
	IAgreement getAgreement(XmlPipeAction xmlPipeAction, String senderLocalId, String receiverLocalId, Locale locale, String[] parameters);
	

	/**
	 * Get all enabled agreements of a profile.
	 *
	 * @param profile
	 *            Profile, which should be selected
	 * @return Array of all agreements of the profile
	 */
	IAgreement[] getAgreements(String profile);

	/**
	 * Get all enabled agreements in the system. Disabled agreements are NOT
	 * returned and have to be loaded separately.
	 *
	 * @return All enabled agreements in the system
	 */
	IAgreement[] getAllAgreements();

	/**
	 * Flags the agreement for a refresh, which will be triggered automatically
	 * during the next retrieval of the agreement.
	 *
	 * @param agreement
	 * @param dateTimeRef
	 * @return Refreshed agreement
	 */
	IAgreement refreshAgreement(IAgreement agreement, boolean dateTimeRef);

	/**
	 * This method serializes the collaboration agreement back to its file
	 * representation
	 *
	 * @param agreement
	 */
	void save(IAgreement agreement, boolean dateTimeRef);

	/**
	 * @param schemaSet
	 * @param type
	 * @param schemaVersion
	 * @return
	 */
	SchemaData getSchemaBySetTypeVersion(String schemaSet,
			String type, String schemaVersion);

	/**
	 * Call this method to validate all agreements at once, e.g. after an
	 * adapter has been changed all agreements using this adapter id need to be
	 * validated. It simply loops over all agreement objects(only the already in
	 * memory loaded agreements !!!, not recalled the whole repository) and
	 * calls their validate() corresponding methods
	 */
	void validateAllAgreements();

	/**
	 * The members below have no checked exceptions.
	 */
	IMessengerConfig getMessengerConfig();

	void setClusterControl(IClusterControl clusterControl);

	/**
	 * The method name is spelled this way in the interface, so implementations and callers must
	 * use it unchanged.
	 */
	void addAreementEventListener(IAgreementEventListener agreementeventlistener);

	ISchemataConfig getSchemataConfig();

	/**
	 * Unlike getAgreement, this declares no checked exception. It can be used as a presence check
	 * before fetching an agreement.
	 */
	boolean exists(String local1Id, String local2Id);

}
