package de.seldadex.xmlpipe.messenger.migration;

import de.seldadex.xmlpipe.cpa.IAgreement;
import de.seldadex.xmlpipe.cpp.ICppPartner;

/**
 * Service to migrate Partner and Agreement Settings from Version X to Version
 * X+1
 */
public interface IConfigMigrationService {
  /**
   * Settings of this version will be migrated
   */
  final String COMPATIBILITY_VERSION = "3.3";

  /**
   * Migrates the Partner Settings from version N to version N+1
   *
   * @param partner
   */
  public void migratePartner(ICppPartner partner);

  /**
   * Migrates the Agreement Settings from version N to version N+1
   *
   * @param agreement
   */
  public IAgreement migrateAgreement(IAgreement agreement);
}
