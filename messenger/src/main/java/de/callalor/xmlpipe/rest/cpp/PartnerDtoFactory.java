/*
 * Builds a PartnerDto from a CppPartner profile. It copies the flags and names, maps party ids and
 * transports through their own factories, and turns document types into schema ids via
 * SchemataConfig. It also loads maintenance intervals from RemoteMaintenanceIntervalDAO. Each call
 * to create builds a fresh DTO, and the partner's local id serves both as the DTO id and as the
 * maintenance lookup key.
 */
package de.callalor.xmlpipe.rest.cpp;

import de.callalor.xmlpipe.rest.IDtoCreateFactory;
import de.callalor.xmlpipe.rest.cpp.identification.PartyIdDtoFactory;
import de.callalor.xmlpipe.rest.settings.maintenance.MaintenancePeriodDto;
import de.callalor.xmlpipe.rest.cpp.transport.TransportDtoFactory;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cpp.CppPartner;
import de.seldadex.xmlpipe.messenger.database.tables.RemoteMaintenanceIntervalDAO;

import java.time.Instant;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

@Component
public class PartnerDtoFactory implements IDtoCreateFactory<PartnerDto, CppPartner> {

    private final PartyIdDtoFactory partyIdDtoFactory;
    private final TransportDtoFactory transportDtoFactory;
    private final SchemataConfig schemataConfig;
    private final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO;

    public PartnerDtoFactory(
            final PartyIdDtoFactory partyIdDtoFactory,
            final TransportDtoFactory transportDtoFactory,
            final SchemataConfig schemataConfig,
            final RemoteMaintenanceIntervalDAO remoteMaintenanceIntervalDAO) {
        this.partyIdDtoFactory = partyIdDtoFactory;
        this.transportDtoFactory = transportDtoFactory;
        this.schemataConfig = schemataConfig;
        this.remoteMaintenanceIntervalDAO = remoteMaintenanceIntervalDAO;
    }

    @Override
    public PartnerDto create(final CppPartner partner) {
        final PartnerDto partnerDto = new PartnerDto();

        partnerDto.setAllowCertificateUpdate(partner.isCertUpdateAllowed());
        partnerDto.setDisplayName(partner.getDisplayName());
        partnerDto.setBackendId(partner.getInternalId());
        partnerDto.setId(partner.getLocalId());

        // Imported only for a remote partner with a non-blank remote file. A local partner is
        // never reported as imported, whatever its file.
        partnerDto.setImported(partner.isRemote()
                && partner.getRemoteFile() != null
                && !partner.getRemoteFile().isBlank());
        partnerDto.setRemote(partner.isRemote());

        // Contact details are optional on the profile; without them, name, phone and email stay
        // null.
        if (partner.getContactInformation() != null) {
            partnerDto.setName(partner.getContactInformation().getName());
            partnerDto.setPhone(partner.getContactInformation().getPhone());
            partnerDto.setEmail(partner.getContactInformation().getEmail());
        }

        partnerDto.setDefaultPackager(partner.getPreferredPackagingId());

        partnerDto.setAutomaticPartnerUpdate(partner.isAutoupdate());
        partnerDto.setAutomaticAgreementsUpdate(partner.isAgreementAutoupdate());
        partnerDto.setDisabled(partner.isDisabled());
        // Each party id and transport is converted in list order, so the DTO lists keep the
        // profile's order.
        partnerDto.setPartyIds(partner.getPartyIdList().stream()
                .map(partyIdDtoFactory::create).collect(Collectors.toList()));
        partnerDto.setTransports(partner.getTransportList().stream()
                .map(transportDtoFactory::create).collect(Collectors.toList()));
        partnerDto.setNumberOfParallelDeliveries(partner.getNumberOfParallelDeliveries());
        partnerDto.setMessageTypeIds(getMessageTypeIds(partner));
        // Stored times are epoch milliseconds shown at UTC offset. For example, a start of
        // 3_600_000 becomes one hour after the epoch with offset Z.
        partnerDto.setMaintenancePeriods(
                remoteMaintenanceIntervalDAO.readAll(partner.getLocalId())
                        .stream()
                        .map(interval -> new MaintenancePeriodDto()
                                .setStartDate(OffsetDateTime.ofInstant(Instant.ofEpochMilli(interval.getStartTime()), ZoneOffset.UTC))
                                .setEndDate(OffsetDateTime.ofInstant(Instant.ofEpochMilli(interval.getEndTime()), ZoneOffset.UTC))
                        )
                        .collect(Collectors.toList())
        );

        return partnerDto;
    }

    /**
     * Looks up each document type by schema set, type and version. Types without a matching schema
     * are dropped silently, so the result can be shorter than the document type list, or empty
     * when none match.
     */
    private List<String> getMessageTypeIds(final CppPartner partner) {
        List<String> messageTypes = new ArrayList<>();
        partner.getDocumentTypes().forEach(documentType -> {
            final SchemaData schemaData = schemataConfig.getSchemaBySetTypeVersion(
                    documentType.getSchemaSet(),
                    documentType.getType(),
                    documentType.getVersion());
            if (schemaData != null) {
                messageTypes.add(schemaData.getId());
            }
        });
        return messageTypes;
    }
}
