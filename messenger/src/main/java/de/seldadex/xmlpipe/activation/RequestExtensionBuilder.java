/*
 * Builds the extensions for an activation request in the layout that ProductStateChecker reads
 * back. Each local partner gets one numbered extension holding its name and then its party IDs, up
 * to the partner limit. Past that limit, a single total-count entry is added instead. The index
 * extension listing the partner OIDs is built last but placed first. Then come the cluster id, if
 * one is set, and the local IP, unless cluster mode applies.
 */
package de.seldadex.xmlpipe.activation;

import de.seldadex.activation.IRequestExtensionBuilder;
import de.seldadex.activation.security.Extension;
import de.seldadex.xmlpipe.cpp.Profiles;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class RequestExtensionBuilder implements IRequestExtensionBuilder {

    private static final Logger LOGGER = LogManager.getLogger("Messenger.RequestExtensionBuilder");

    private final Profiles profiles;
    private final MessengerActivation activationProvider;
    private final NetworkCards networkCards;

    public RequestExtensionBuilder(Profiles profiles, MessengerActivation activationProvider, NetworkCards networkCards) {
        this.profiles = profiles;
        this.activationProvider = activationProvider;
        this.networkCards = networkCards;
    }

    @Override
    public Extension[] buildRequestExtensions() {

        List<Extension> allExtensions = new ArrayList<>();
        Map<String, String[]> partnerWithPartyIDs = profiles.getLocalPartnerWithPartyIDs();
        List<String> oids = new ArrayList<>();
        // Numbers the per-partner OIDs, starting at suffix .1.
        int counter = 1;

        // 1. extension: local partners
        Set<String> partnerKeySet = partnerWithPartyIDs.keySet();
        // The size is taken before the loop, so the count entry reports all partners even though
        // the loop stops early.
        int partnerAmount = partnerKeySet.size();
        for (String partnerName : partnerKeySet) {

            String[] partyIDs = partnerWithPartyIDs.get(partnerName);
            List<String> partnerAndPartyIds = new ArrayList<>();
            // first value: Partner Name
            partnerAndPartyIds.add(partnerName);
            // following values: Party Ids
            partnerAndPartyIds.addAll(Arrays.asList(partyIDs));
            String oid = "1.3.6.1.4.1.14136.1.4." + counter;
            String[] oidValues = partnerAndPartyIds.toArray(new String[0]);
            Extension extension = new Extension(oid, oidValues);
            oids.add(oid);
            allExtensions.add(extension);

            // Trace: with 12 partners, suffixes .1 to .10 hold partners and counter becomes 11
            // after the tenth, so .11 holds "TotalPartnerCount:12" and the loop ends. With exactly
            // 10 partners, .11 still gets the count, which matches the checker's ">= limit" test.
            // With 9 partners no count is added.
            if (++counter > ProductStateChecker.LOCAL_PARTNER_LIMIT) {

                // too many partners: only the total partner count is sent from here on
                String oidPartnerCount = "1.3.6.1.4.1.14136.1.4." + counter;
                String[] oidPartnerCountValues = new String[]{ProductStateChecker.TOTAL_PARTNER_COUNT + partnerAmount};
                Extension extensionPartnerCount = new Extension(oidPartnerCount, oidPartnerCountValues);
                oids.add(oidPartnerCount);
                allExtensions.add(extensionPartnerCount);
                break;
            }
        }
        String[] oidsSet = oids.toArray(new String[0]);
        // The index can only be built after the loop knows every OID, and addFirst puts it at
        // position 0 of the result.
        allExtensions.addFirst(new Extension("1.3.6.1.4.1.14136.1.4", oidsSet));

        // 2. extension: Cluster Id
        String clusterId = activationProvider.getClusterId();
        // A blank cluster id leaves this extension out entirely and only logs a warning.
        if (StringUtils.isNotBlank(clusterId)) {
            allExtensions.add(new Extension("1.3.6.1.4.1.14136.1.21", new String[]{clusterId}));
        } else {
            LOGGER.warn("This messenger has no cluster id, so the activation request is sent without it.");
        }

        // 3. extension: local IP address of the messenger.
        //    If not trial and cluster mode is enabled, the IP address will not be set.
        String localIP = networkCards.getDefaultInetAddress().getHostAddress();
        // The IP is included for trial versions or when cluster mode is off. If either query
        // throws, the IP is still included. Without this extension the checker skips its IP
        // comparison.
        try {
            if (activationProvider.isTrialVersion() || !activationProvider.isClusterModeEnabled()) {
                allExtensions.add(new Extension("1.3.6.1.4.1.14136.1.5", new String[]{localIP}));
            }
        } catch (Exception e) {
            allExtensions.add(new Extension("1.3.6.1.4.1.14136.1.5", new String[]{localIP}));
        }

        return allExtensions.toArray(new Extension[0]);
    }
}
