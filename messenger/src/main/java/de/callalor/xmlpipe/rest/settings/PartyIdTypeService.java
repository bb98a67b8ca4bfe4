package de.callalor.xmlpipe.rest.settings;

import de.seldadex.xmlpipe.config.DistributionConfigFinder;

import java.util.HashSet;
import java.util.Set;

import org.springframework.stereotype.Component;

@Component
public class PartyIdTypeService {

  private final DistributionConfigFinder distributionConfigFinder;

  public PartyIdTypeService(
      DistributionConfigFinder distributionConfigFinder) {
    this.distributionConfigFinder = distributionConfigFinder;
  }

  /**
   * Get all party id types. The result contains the default party id types and the further ones.
   * @return Set of party id types
   */
  public Set<PartyIdTypeDto> getPartyIdTypes() {
    // A HashSet collapses equal entries and keeps no insertion order.
    Set<PartyIdTypeDto> partyIdTypes = new HashSet<>();
    distributionConfigFinder.getDefaultPartyIdTypes().forEach(partyIdTypeName ->
            partyIdTypes.add(
                new PartyIdTypeDto(
                    partyIdTypeName
                ).setDefaultPartyIdType(true)));

    // Defaults go in first. Set.add never replaces an element that is already present, so if
    // PartyIdTypeDto equality ignores the default flag, a name in both sources stays flagged as
    // default.
    distributionConfigFinder.getPartyIdTypes().forEach(partyIdTypeName ->
        partyIdTypes.add(new PartyIdTypeDto(partyIdTypeName)));

    return partyIdTypes;
  }
}
