package de.seldadex.xmlpipe.cpa;

import de.seldadex.xmlpipe.adapter.IAgreementEventListener;
import de.seldadex.xmlpipe.cluster.IClusterControl;
import de.seldadex.xmlpipe.config.IMessengerConfig;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.cpp.ICppPartner;

import java.io.File;
import java.util.Locale;

/**
 * Registry of all agreements, addressed either by a pair of partner ids or by a single agreement
 * id.
 */
public interface IAgreements {
  /**
   * Names of the configuration folder for agreements and its private subfolder.
   */
  String CONFIG_PARTNERAGREEMENTS = "partneragreements";
  String AGREEMENT_PRIVATE_FOLDER = "private";

  void init();

  /**
   * The last change time is passed as a long.
   */
  boolean updateLastChange(IAgreement agreement, long lastChange);

  /**
   * The activated flag tells the load whether the agreement is taken as active.
   */
  void loadAgreementToMemory(File file, boolean activated) throws AgreementException;

  /**
   * Create and register a new agreement between two profiles
   *
   * @param p1 the first agreement partner
   * @param p2 the other agreement partner
   *
   * @return a newly created and registered IAgreement Object
   * @throws AgreementException
   */
  IAgreement createAndRegisterAgreement(ICppPartner p1, ICppPartner p2)
      throws AgreementException;

  /**
   * Discards the agreement in memory, loads the agreement again
   **/
  IAgreement recreateAndRegisterAgreement(IAgreement agreement) throws Exception;

  /**
   * Create and register a new agreement between two partners
   *
   * @param p1 the first agreement partner
   * @param p2 the other agreement partner
   *
   * @return a newly created and registered IAgreement Object
   * @throws AgreementException
   */
  IAgreement createAndRegisterAgreement(String p1, String p2)
      throws AgreementException;

  /**
   * Unlike createAndRegisterAgreement, takes the template id explicitly.
   */
  IAgreement createAgreement(String p1, String p2, String defaultTemplate)
      throws AgreementException;

  IAgreement createAgreement(ICppPartner p1, ICppPartner p2,
                             String defaultTemplate)
      throws AgreementException;

  /**
   * Remove an agreement
   *
   * @param p1 a partner id from an agreement
   * @param p2 the second partner id from an agreement
   */
  void removeAgreement(String p1, String p2);

  /**
   * Single-id form of the pair-based removal above.
   */
  void removeAgreement(String id);

  /**
   * Remove all agreements containing the given partner id
   *
   * @param pid a partner id from an agreement
   */
  void removeAgreements(String pid);

  /**
   * Return the agreement between two partners
   *
   * @param p1 a partner id from an agreement
   * @param p2 the second partner id from an agreement
   *
   * @return the agreement with partners p1 and p2
   * @throws AgreementNotFoundException
   */
  IAgreement getAgreement(String p1, String p2) throws AgreementNotFoundException;

  /**
   * Return the agreement by a single id
   */
  IAgreement getAgreement(String id) throws AgreementNotFoundException;

  /**
   * Return the agreement matching the communications
   *
   * @param p1           a partner id from an agreement
   * @param p2           the second partner id from an agreement
   * @param locale       the locale
   * @param rootElRule   Rule for identifying the XML message type
   *
   * @return the agreement with partners p1 and p2
   */
  IAgreement getAgreement(String p1, String p2, Locale locale, String[] rootElRule);

  /**
   * Return the list of agreements belonging to a partner
   *
   * @param p the partner
   *
   * @return all available agreements for this partner
   */
  IAgreement[] getAgreements(String p);

  /**
   * Return the list of all agreements
   *
   * @return all available agreements
   */
  IAgreement[] getAllAgreements();

  /**
   * Reloads the agreement configuration.
   *
   * @param agreement The agreement to refresh
   * @param force    whether to force reload
   *
   * @return an IAgreement based on the updated configuration
   */
  IAgreement refreshAgreement(IAgreement agreement, boolean force);

  /**
   * Persists the agreement to the configuration file.
   *
   * @param agreement The agreement to save
   * @param force    Whether to force saving
   */
  void save(IAgreement agreement, boolean force);

  /**
   * Looks up one schema by schema set, document type and version, all given as Strings.
   */
  SchemaData getSchemaBySetTypeVersion(String schemaSet, String docType, String version);

  void validateAllAgreements();

  IMessengerConfig getMessengerConfig();

  void setClusterControl(IClusterControl control);

  void addAreementEventListener(IAgreementEventListener l);

  ISchemataConfig getSchemataConfig();
  /**
   * Pair form of exists; the single-id form follows.
   */
  boolean exists(String localId, String partnerId);

  /** Look if agreement with agreementId exists.
   *
   * @param id            Id of the agreement to look for
   *
   * @return  true        If agreement with name id exists
   */
  boolean exists(String id);
}
