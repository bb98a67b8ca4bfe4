/*
 * Checks an activation certificate against the running messenger. checkProductState first compares
 * the certificate's IP extension with the address of the default network interface. It then
 * compares the local partners and party IDs listed in the certificate with those from the
 * profiles. The first mismatch throws an ActivationException: code 2000 for the IP, 2001 for the
 * partner count and 2002 for party IDs. With ten or more local partners, only a total-count entry
 * has to be present.
 */
package de.seldadex.xmlpipe.activation;

import de.seldadex.activation.Activation;
import de.seldadex.activation.ActivationException;
import de.seldadex.activation.IProductStateChecker;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.security.CertificateUtility;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProductStateChecker implements IProductStateChecker {

    private static final Logger LOGGER = LogManager.getLogger("Messenger.ProductStateChecker");

    /**
     * Prefix of the single value that marks the total-count entry, for example
     * "TotalPartnerCount:12" for twelve local partners.
     */
    public static final String TOTAL_PARTNER_COUNT = "TotalPartnerCount:";
    /**
     * Once the profiles have at least this many local partners, the per-partner comparison is
     * replaced by a lookup of the total-count entry.
     */
    public static final int LOCAL_PARTNER_LIMIT = 10;

    private final Profiles profiles;
    private final CertificateUtility certificateUtility;
    private final NetworkCards networkCards;

    public ProductStateChecker(final Profiles profiles, final CertificateUtility certificateUtility, final NetworkCards networkCards) {
        this.profiles = profiles;
        this.certificateUtility = certificateUtility;
        this.networkCards = networkCards;
    }

    @Override
    public void checkProductState(Activation activation) throws ActivationException {
        LOGGER.trace("check product state for {}", certificateUtility.toUsingInfoText(activation.getCertificate()));
        checkLocalIP(activation);
        checkPartnerWithPartyIDs(activation);
    }

    /**
     * A certificate without the IP extension passes without any comparison.
     */
    private void checkLocalIP(final Activation activation) throws ActivationException {
        String ip = activation.getCertExtensionFirstValue(
            "1.3.6.1.4.1.14136.1.5"
        );
        String prodLocalIP = networkCards.getDefaultInetAddress().getHostAddress();
        if (ip != null) {
            String clusterFlagValue = activation.getCertExtensionFirstValue(
                "1.3.6.1.4.1.14136.1.7"
            );
            if (!ip.equals(prodLocalIP) && StringUtils.isBlank(clusterFlagValue)) {
                throw new ActivationException(
                    2000L,
                    "activation was created for another IP address"
                );
            }
        }
    }

    private void checkPartnerWithPartyIDs(final Activation activation) throws ActivationException {

        // Each value of this extension is the OID of a further extension holding one partner's
        // values.
        String[] oidPartyIdArray = activation.getCertExtensionValues("1.3.6.1.4.1.14136.1.4");
        Map<String, String[]> activationPartnersMap = new HashMap<>();

        for (String partyIdExtension : oidPartyIdArray) {

            String[] partnerWithPartyIDs = activation.getCertExtensionValues(partyIdExtension);
            List<String> temp = new ArrayList<>(Arrays.asList(partnerWithPartyIDs));
            // The first value is the partner name and the rest are its party IDs. A total-count
            // extension has a single value, so it becomes a key such as "TotalPartnerCount:12"
            // mapped to an empty array. An extension with no values makes removeFirst throw
            // NoSuchElementException, and a repeated partner name keeps only the last entry.
            String localPartnerName = temp.removeFirst();
            activationPartnersMap.put(localPartnerName, temp.toArray(new String[0]));
        }

        Map<String, String[]> localPartnerMap = profiles.getLocalPartnerWithPartyIDs();
        Set<String> localPartnerKeys = localPartnerMap.keySet();

        if (localPartnerKeys.size() >= LOCAL_PARTNER_LIMIT) {
            // With 12 local partners the key looked up is "TotalPartnerCount:12", so an activation
            // built for 11 or 13 partners fails here.
            if (activationPartnersMap.get(TOTAL_PARTNER_COUNT + localPartnerMap.size()) == null) {
                throw new ActivationException(
                    2001L,
                    "activation was created for another number of local partners"
                );
            }
        } else {
            Set<String> activationPartnersMapKeys = activationPartnersMap.keySet();
            // Equal counts are needed because the loop below only walks the activation's names, so
            // an extra local partner would otherwise go unnoticed.
            if (activationPartnersMapKeys.size() != localPartnerKeys.size()) {
                throw new ActivationException(
                    2001L,
                    "activation was created for another number of local partners"
                );
            }

            for (String activationPartnerName : activationPartnersMapKeys) {
                String[] activationPartyIDs = activationPartnersMap.get(activationPartnerName);
                // This is null when the activation names a partner that the profiles do not have,
                // which catches same-size sets with different names.
                String[] messengerPartyIDs = localPartnerMap.get(activationPartnerName);

                if (activationPartyIDs == null) {
                    throw new ActivationException(
                        2002L,
                        "Party Ids for " + activationPartnerName + " in activation was empty."
                    );
                } else if (messengerPartyIDs == null) {
                    throw new ActivationException(
                        2002L,
                        "Party Ids for " + activationPartnerName + " in messenger was empty."
                    );
                }
                // Sorting makes the comparison independent of the order in which party IDs were
                // listed.
                Arrays.sort(activationPartyIDs);
                Arrays.sort(messengerPartyIDs);

                // Arrays.equals needs equal length and equal elements at each position, so
                // duplicates count and an extra or missing ID fails.
                if (!Arrays.equals(activationPartyIDs, messengerPartyIDs)) {
                    throw new ActivationException(
                        2002L,
                        "activation was created for other partyIDs for one of local partners"
                    );
                }
            }
        }
    }
}
