/*
 * Serves GET /partnerlist, returning every stored partner profile as a list item sorted by local
 * id. The registry index is fetched once before the loop and passed to PartnerListItemDtoFactory
 * with each partner, which uses it to fill owner and sync state. When the registry is off or
 * unreachable, the list is still returned without that data.
 */
package de.callalor.xmlpipe.rest.cpp;

import de.seldadex.xmlpipe.admintool.registry.index.IndexRecord;
import de.seldadex.xmlpipe.cpp.ICppPartner;
import de.seldadex.xmlpipe.cpp.IProfiles;
import de.seldadex.xmlpipe.cpp.ProfileException;
import de.seldadex.xmlpipe.integration.IWebDavIntegration;
import de.seldadex.xmlpipe.registry.RegistryException;

import io.swagger.v3.oas.annotations.Operation;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/partnerlist")
public class PartnerListController {

    /**
     * The logger name is the class name prefixed with "Messenger.".
     */
    private final Logger log = LoggerFactory.getLogger("Messenger." + getClass().getName());

    private final IProfiles profiles;
    private final IWebDavIntegration webDavIntegration;
    private final PartnerListItemDtoFactory partnerListItemDtoFactory;

    public PartnerListController(IProfiles profiles, IWebDavIntegration webDavIntegration, PartnerListItemDtoFactory partnerListItemDtoFactory) {
        this.profiles = profiles;
        this.webDavIntegration = webDavIntegration;
        this.partnerListItemDtoFactory = partnerListItemDtoFactory;
    }

    @GetMapping(produces = "application/json; charset=UTF-8")
    @Operation(description = "returns a list of all partner profiles")
    public ResponseEntity<List<PartnerListItemDto>> getAllPartners() throws ProfileException {
        final List<PartnerListItemDto> partnerList = new ArrayList<>();
        final Map<String, IndexRecord> profilesOnRegistry = getStringIndexRecordMap();
        for (final ICppPartner partner : profiles.getAllProfiles()) {
            final PartnerListItemDto itemDto = partnerListItemDtoFactory.createPartnerListItemDto(profilesOnRegistry, partner);
            partnerList.add(itemDto);
        }

        // Orders by getId, the partner's local id, using String natural order, which is
        // case-sensitive.
        final Comparator<PartnerListItemDto> byName = Comparator.comparing(PartnerListItemDto::getId);
        partnerList.sort(byName);
        return ResponseEntity.ok(partnerList);
    }

    /**
     * Returns null when the registry is disabled or getRegistryIndex throws RegistryException. The
     * exception is logged as a warning with only its message, so the listing goes on without
     * registry data.
     */
    private Map<String, IndexRecord> getStringIndexRecordMap() {
        if (webDavIntegration.isRegistryEnabled()) {
            try {
                return webDavIntegration.getRegistryIndex();
            } catch (RegistryException e) {
                log.warn("could not get index records from partner registry. {}", e.getMessage());
            }
        }
        return null;
    }

}
