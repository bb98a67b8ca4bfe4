/*
 * Converts between a stored Agreement and its AgreementDto in both directions. create reads ids,
 * the template, the document types and the two directed Communications, where own→partner is
 * outbound and partner→own is inbound, and hands each part to a sub-factory. parse loads the
 * stored agreement by the DTO id and writes each part back through the same sub-factories,
 * changing that instance in place. Packaging dispatches on a packaging id string to one of six
 * protocol factories, and both directions must carry the same id. Missing agreements or
 * communications surface as ResourceNotFoundException.
 */
package de.callalor.xmlpipe.rest.cpa;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.cpa.communication.CommunicationDtoFactory;
import de.callalor.xmlpipe.rest.cpa.communication.CommunicationDtoHolder;
import de.callalor.xmlpipe.rest.cpa.integration.IntegrationDtoFactory;
import de.callalor.xmlpipe.rest.cpa.integration.IntegrationDtoHolder;
import de.callalor.xmlpipe.rest.cpa.packaging.AS1PackagingDto;
import de.callalor.xmlpipe.rest.cpa.packaging.AS1PackagingDtoFactory;
import de.callalor.xmlpipe.rest.cpa.packaging.AS2PackagingDto;
import de.callalor.xmlpipe.rest.cpa.packaging.AS2PackagingDtoFactory;
import de.callalor.xmlpipe.rest.cpa.packaging.AS3PackagingDto;
import de.callalor.xmlpipe.rest.cpa.packaging.AS3PackagingDtoFactory;
import de.callalor.xmlpipe.rest.cpa.packaging.AS4PackagingDto;
import de.callalor.xmlpipe.rest.cpa.packaging.AS4PackagingDtoFactory;
import de.callalor.xmlpipe.rest.cpa.packaging.EbXml20PackagingDto;
import de.callalor.xmlpipe.rest.cpa.packaging.EbXml20PackagingDtoFactory;
import de.callalor.xmlpipe.rest.cpa.packaging.PackagingDtoHolder;
import de.callalor.xmlpipe.rest.cpa.packaging.PlainPackagingDto;
import de.callalor.xmlpipe.rest.cpa.packaging.PlainPackagingDtoFactory;
import de.callalor.xmlpipe.rest.cpa.processing.ProcessingDtoFactory;
import de.callalor.xmlpipe.rest.cpa.processing.ProcessingDtoHolder;
import de.callalor.xmlpipe.rest.exception.ResourceNotFoundException;
import de.seldadex.xmlpipe.config.DistributionConfigFinder;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.cp.DocumentType;
import de.seldadex.xmlpipe.cp.DocumentTypeResolver;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.Agreement;
import de.seldadex.xmlpipe.cpa.AgreementException;
import de.seldadex.xmlpipe.cpa.Agreements;
import de.seldadex.xmlpipe.cpa.Communication;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.springframework.stereotype.Component;

@Component
public class AgreementDtoFactory implements IDtoFactory<AgreementDto, Agreement> {

	private final Agreements agreements;
	private final IntegrationDtoFactory integrationDtoFactory;
	private final CommunicationDtoFactory communicationDtoFactory;
	/**
	 * One factory per packaging protocol; the packaging id string in createPackaging and
	 * parsePackaging picks which one is used.
	 */
	private final AS1PackagingDtoFactory as1PackagingDtoFactory;
	private final AS2PackagingDtoFactory as2PackagingDtoFactory;
	private final AS3PackagingDtoFactory as3PackagingDtoFactory;
	private final AS4PackagingDtoFactory as4PackagingDtoFactory;
	private final EbXml20PackagingDtoFactory ebXml20PackagingDtoFactory;
	private final PlainPackagingDtoFactory plainPackagingDtoFactory;
	private final ProcessingDtoFactory processingDtoFactory;
	private final SchemataConfig schemataConfig;
	private final DocumentTypeResolver documentTypeResolver;
	private final DistributionConfigFinder distributionConfigFinder;

	public AgreementDtoFactory(
			final Agreements agreements,
			final IntegrationDtoFactory integrationDtoFactory,
			final CommunicationDtoFactory communicationDtoFactory,
			final AS1PackagingDtoFactory as1PackagingDtoFactory,
			final AS2PackagingDtoFactory as2PackagingDtoFactory,
			final AS3PackagingDtoFactory as3PackagingDtoFactory,
			final AS4PackagingDtoFactory as4PackagingDtoFactory,
			final EbXml20PackagingDtoFactory ebXml20PackagingDtoFactory,
			final PlainPackagingDtoFactory plainPackagingDtoFactory,
			final ProcessingDtoFactory processingDtoFactory,
			final SchemataConfig schemataConfig,
			final DocumentTypeResolver documentTypeResolver,
			final DistributionConfigFinder distributionConfigFinder
	) {
		this.agreements = agreements;
		this.integrationDtoFactory = integrationDtoFactory;
		this.communicationDtoFactory = communicationDtoFactory;
		this.as1PackagingDtoFactory = as1PackagingDtoFactory;
		this.as2PackagingDtoFactory = as2PackagingDtoFactory;
		this.as3PackagingDtoFactory = as3PackagingDtoFactory;
		this.as4PackagingDtoFactory = as4PackagingDtoFactory;
		this.ebXml20PackagingDtoFactory = ebXml20PackagingDtoFactory;
		this.plainPackagingDtoFactory = plainPackagingDtoFactory;
		this.processingDtoFactory = processingDtoFactory;
		this.schemataConfig = schemataConfig;
		this.documentTypeResolver = documentTypeResolver;
		this.distributionConfigFinder = distributionConfigFinder;
	}

	@Override
	public AgreementDto create(final Agreement agreement) {
		AgreementDto agreementDto = new AgreementDto();
		agreementDto
				.setId(agreement.getId())
				.setOwnPartnerId(agreement.getPartner1LocalId())
				.setCommunicationPartnerId(agreement.getPartner2LocalId())
				.setIntegration(integrationDtoFactory.create(agreement).getIntegrationDto())
				.setCommunication(communicationDtoFactory.create(agreement).getCommunicationDto())
		;
		// An agreement without its own template id reports the distribution's default template, so
		// the DTO's @NotBlank templateId is filled either way.
		agreementDto.setTemplateId(
				Objects.requireNonNullElse(
						agreement.getTemplateId(),
						distributionConfigFinder.getDefaultAgreementTemplateId()
				)
		);
		createMessageTypes(agreement, agreementDto);
		// A missing communication in either direction stops packaging or processing; it is
		// rethrown as ResourceNotFoundException instead of returning a partial DTO.
		try {
			createPackaging(agreement, agreementDto);
			createProcessing(agreement, agreementDto);
			return agreementDto;
		}
		catch (CommunicationNotFoundException e) {
			throw new ResourceNotFoundException(e);
		}
	}

	/**
	 * Each document type is looked up by schema set, type and version. Types with no matching
	 * schema are skipped, so the list can be shorter than the agreement's types, or empty.
	 */
	private void createMessageTypes(final Agreement agreement, final AgreementDto agreementDto) {
		List<String> messageTypeIds = new ArrayList<>();
		agreement.getDocumentTypes().forEach(documentType -> {
			final SchemaData schema = schemataConfig.getSchemaBySetTypeVersion(
					documentType.getSchemaSet(),
					documentType.getType(),
					documentType.getVersion()
			);
			if(schema != null) {
				messageTypeIds.add(schema.getId());
			}
		});
		agreementDto.setMessageTypeIds(messageTypeIds);
	}

	/**
	 * Directions are derived from partner order: partner1→partner2 is outbound, the reverse is
	 * inbound. The tuple takes them as (inbound, outbound).
	 */
	private void createProcessing(final Agreement agreement, final AgreementDto agreementDto) throws CommunicationNotFoundException {
		Communication outbound = agreement.getCommunication(
				agreement.getPartner1LocalId(),
				agreement.getPartner2LocalId()
		);

		Communication inbound = agreement.getCommunication(
				agreement.getPartner2LocalId(),
				agreement.getPartner1LocalId()
		);
		agreementDto.setProcessing(processingDtoFactory.create(new CommunicationsTuple(inbound, outbound)).getProcessingDto());
	}

	private void createPackaging(final Agreement agreement, final AgreementDto agreementDto) throws CommunicationNotFoundException {
		Communication outbound = agreement.getCommunication(
				agreement.getPartner1LocalId(),
				agreement.getPartner2LocalId()
		);
		Communication inbound = agreement.getCommunication(
				agreement.getPartner2LocalId(),
				agreement.getPartner1LocalId()
		);
		CommunicationsTuple communicationsTuple = new CommunicationsTuple(inbound, outbound);
		// Both directions must share one packaging id. For example, outbound "AS2" with inbound
		// "AS4" throws before any factory runs. A null outbound id throws NullPointerException at
		// equals.
		if(!outbound.getPackagingId().equals(inbound.getPackagingId())) {
			throw new IllegalStateException("Inbound and Outbound packaging ID cannot be different");
		}
		// String switch matching is exact and case-sensitive, so "as2" falls to the default branch
		// and throws IllegalArgumentException.
		switch (outbound.getPackagingId()) {
			case "AS1" -> agreementDto.setPackager(as1PackagingDtoFactory.create(communicationsTuple).getPackagingDto());
			case "AS2" -> agreementDto.setPackager(as2PackagingDtoFactory.create(communicationsTuple).getPackagingDto());
			case "AS3" -> agreementDto.setPackager(as3PackagingDtoFactory.create(communicationsTuple).getPackagingDto());
			case "AS4" -> agreementDto.setPackager(as4PackagingDtoFactory.create(communicationsTuple).getPackagingDto());
			case "EbXml20" -> agreementDto.setPackager(ebXml20PackagingDtoFactory.create(communicationsTuple).getPackagingDto());
			case "Plain" -> agreementDto.setPackager(plainPackagingDtoFactory.create(communicationsTuple).getPackagingDto());
			default -> throw new IllegalArgumentException("Unsupported packagingId: %s".formatted(outbound.getPackagingId()));
		}
	}

	/**
	 * Returns the same Agreement instance that agreements.getAgreement returned, after mutating
	 * it. An AgreementException from the lookup becomes ResourceNotFoundException.
	 */
	@Override
	public Agreement parse(final AgreementDto agreementDto) {
		try {
			Agreement agreement = agreements.getAgreement(agreementDto.getId(), false);
			updateAgreementFromDTO(agreement, agreementDto);
			return agreement;
		}
		catch (AgreementException e) {
			throw new ResourceNotFoundException(e);
		}
	}

	/**
	 * Partner ids are checked against getLocalPartnerId and getRemotePartnerId before anything is
	 * written. The parts are then written in a fixed order: integration, communication, packaging,
	 * processing, then message types. If a later step throws, the parts already written stay
	 * changed on the agreement object. initUrlValidity runs only after all parts succeed.
	 */
	public void updateAgreementFromDTO(final Agreement agreement, final AgreementDto agreementDto) {
		try {
			if(!agreementDto.getOwnPartnerId().equals(agreement.getLocalPartnerId())) {
				throw new IllegalArgumentException("Cannot change local partner id.");
			}
			if(!agreementDto.getCommunicationPartnerId().equals(agreement.getRemotePartnerId())) {
				throw new IllegalArgumentException("Cannot change remote partner id.");
			}
			integrationDtoFactory.parse(new IntegrationDtoHolder(agreement, agreementDto.getIntegration()));
			communicationDtoFactory.parse(new CommunicationDtoHolder(agreement, agreementDto.getCommunication()));
			parsePackaging(agreement, agreementDto);
			parseProcessing(agreement, agreementDto);
			parseMessageTypes(agreementDto, agreement);

			agreement.initUrlValidity(true, true);
		}
		catch (CommunicationNotFoundException e) {
			throw new ResourceNotFoundException(e);
		}
	}

	/**
	 * Each id must resolve first to schema data and then to a document type, or
	 * ResourceNotFoundException is thrown. Types are collected locally and set only after the
	 * loop, so a failing id leaves the agreement's stored types untouched. Duplicates are kept.
	 */
	private void parseMessageTypes(final AgreementDto agreementDto, final Agreement agreement) {
		List<DocumentType> documentTypes = new ArrayList<>();
		agreementDto.getMessageTypeIds().forEach(messageTypeId -> {
			final SchemaData schema = schemataConfig.findSchemaDataById(messageTypeId);
			if(schema == null) {
				throw new ResourceNotFoundException("No message type definition found for the id '%s'.".formatted(messageTypeId));
			}
			final DocumentType documentType = documentTypeResolver.resolveDocument(
					schema.getMessageType(),
					schema.getMessageVersion(),
					schema.getNamespace(),
					schema.getName(),
					schema.getSchemaSetName()
			);
			if (documentType == null) {
				throw new ResourceNotFoundException("No message type definition found for the id '%s'.".formatted(messageTypeId));
			}
			documentTypes.add(documentType);
		});
		// Sorting by DocumentType's natural order makes the stored order independent of the order
		// of ids in the DTO.
		Collections.sort(documentTypes);
		agreement.setDocumentTypes(documentTypes);
	}

	private void parseProcessing(final Agreement agreement, final AgreementDto agreementDto) throws CommunicationNotFoundException {
		Communication outbound = agreement.getCommunication(
				agreement.getPartner1LocalId(),
				agreement.getPartner2LocalId()
		);

		Communication inbound = agreement.getCommunication(
				agreement.getPartner2LocalId(),
				agreement.getPartner1LocalId()
		);
		processingDtoFactory.parse(new ProcessingDtoHolder(agreementDto.getProcessing(), new CommunicationsTuple(inbound, outbound)));
	}

	private void parsePackaging(final Agreement agreement, final AgreementDto agreementDto) throws CommunicationNotFoundException {
		Communication outbound = agreement.getCommunication(agreement.getPartner1LocalId(), agreement.getPartner2LocalId());
		Communication inbound = agreement.getCommunication(agreement.getPartner2LocalId(), agreement.getPartner1LocalId());
		CommunicationsTuple communicationsTuple = new CommunicationsTuple(inbound, outbound);
		// The DTO packager's type overwrites the stored packaging id in both directions before
		// dispatch. The requested type, not the previous one, therefore selects the sub-factory,
		// which lets an update switch, e.g., from "AS2" to "AS4".
		outbound.setPackagingId(agreementDto.getPackager().getType());
		inbound.setPackagingId(agreementDto.getPackager().getType());
		if(!outbound.getPackagingId().equals(inbound.getPackagingId())) {
			throw new IllegalStateException("Inbound and Outbound packaging ID cannot be different");
		}
		switch (outbound.getPackagingId()) {
			// getPackager's generic cast targets the holder's type argument. If getType names
			// "AS1" but the object is another packaging class, this throws ClassCastException.
			case "AS1" -> as1PackagingDtoFactory.parse(new PackagingDtoHolder<AS1PackagingDto>(agreementDto.getPackager(), communicationsTuple));
			case "AS2" -> as2PackagingDtoFactory.parse(new PackagingDtoHolder<AS2PackagingDto>(agreementDto.getPackager(), communicationsTuple));
			case "AS3" -> as3PackagingDtoFactory.parse(new PackagingDtoHolder<AS3PackagingDto>(agreementDto.getPackager(), communicationsTuple));
			case "AS4" -> as4PackagingDtoFactory.parse(new PackagingDtoHolder<AS4PackagingDto>(agreementDto.getPackager(), communicationsTuple));
			case "EbXml20" -> ebXml20PackagingDtoFactory.parse(new PackagingDtoHolder<EbXml20PackagingDto>(agreementDto.getPackager(), communicationsTuple));
			case "Plain" -> plainPackagingDtoFactory.parse(new PackagingDtoHolder<PlainPackagingDto>(agreementDto.getPackager(), communicationsTuple));
			default -> throw new IllegalArgumentException("Unsupported packagingId: %s".formatted(outbound.getPackagingId()));
		}
	}

	/**
	 * Writes the option's path, value and type into the communication, then recurses depth-first
	 * into each sub-option, so nested options are applied parent before child. A
	 * PackageIdNotFoundException at any level aborts the walk as IllegalArgumentException.
	 */
	private void setPackaging(Communication communication, Option option) {
		try {
			communication.setPackagingOptionValue(option.getPath(), option.getValue(), option.getType());
			Arrays.stream(option.getSubOptions()).forEach(subOption -> setPackaging(communication, subOption));
		}
		catch (PackageIdNotFoundException e) {
			throw new IllegalArgumentException(e);
		}
	}

}
