/*
 * Turns the add-ons found by DistributionConfigFinder into AddOnDto objects carrying only name and
 * version, one per add-on and in the finder's order.
 */
package de.callalor.xmlpipe.rest.status;

import de.seldadex.xmlpipe.config.AddOn;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;

import java.util.List;
import java.util.stream.Collectors;

public class InstalledAddOnsService {

  private final DistributionConfigFinder distributionConfigFinder;

  public InstalledAddOnsService(final DistributionConfigFinder distributionConfigFinder) {
    this.distributionConfigFinder = distributionConfigFinder;
  }

  public List<AddOnDto> getInstalledAddOns() {
    List<AddOn> addOnInfos = distributionConfigFinder.getAddOns();
    return addOnInfos.stream().map(addOn -> new AddOnDto()
      .setName(addOn.getName())
      .setVersion(addOn.getVersion()))
      .collect(Collectors.toList());
  }

}
