package de.seldadex.xmlpipe.integration;

import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.registry.RegistryException;

import java.util.Map;

/**
 * Read access to the registry index, either as a whole keyed by partner file path or as single
 * records looked up by partner ID.
 */
public interface IWebDavIntegration {

  /**
   * Method returns a map of all partner records with the partner file path as key.
   * 
   * @return a map of all partner records with the partner file path as key.
   * @throws RegistryException
   */
  public Map<String, IndexRecord> getRegistryIndex() throws RegistryException;

  /**
   * Gets a {@link IndexRecord} out of the index file for a partner by a specific partner ID.
   * 
   * @param partnerId
   * @return the matching record or null
   * @throws RegistryException
   */
  public IndexRecord getIndexRecordForPartnerId(String partnerId) throws RegistryException;

  /**
   * Gets a {@link IndexRecord} out of the index file for a partner by a map of specific partner
   * IDs.
   * 
   * @param partyIds
   * @return the first matching record or null
   * @throws RegistryException
   */
  public IndexRecord getIndexRecord(Map<String, String> partyIds) throws RegistryException;

  /**
   * Tells whether the partner registry is switched on for this installation.
   */
  public boolean isRegistryEnabled();
}
