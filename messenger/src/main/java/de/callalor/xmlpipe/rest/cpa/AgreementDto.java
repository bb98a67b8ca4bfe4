/*
 * Carries one agreement between an own partner and a communication partner through the REST layer,
 * with Bean Validation annotations deciding which fields must be present in each validation group.
 * Constraints that name no group apply to the default group only, while id and the class-level
 * certificate check are tied to Read, Update and Create. The integration, communication, packaging
 * and processing parts are validated recursively through @Valid. Setters return this, so
 * AgreementDtoFactory can chain them when it builds a DTO from an Agreement.
 */
package de.callalor.xmlpipe.rest.cpa;

import com.fasterxml.jackson.annotation.JsonInclude;

import de.callalor.xmlpipe.rest.cpa.communication.CommunicationDto;
import de.callalor.xmlpipe.rest.cpa.integration.IntegrationDto;
import de.callalor.xmlpipe.rest.cpa.packaging.IPackagingDto;
import de.callalor.xmlpipe.rest.cpa.processing.ProcessingDto;
import de.callalor.xmlpipe.rest.cpa.validation.PartnerCertificateConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.MessageTypeConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.PartnerExistenceConstraint;
import de.callalor.xmlpipe.rest.cpp.validation.PartnerType;
import de.callalor.xmlpipe.rest.cpp.validation.PartnerTypeConstraint;
import de.callalor.xmlpipe.rest.jackson.TrimmedField;
import de.callalor.xmlpipe.rest.validation.Immutable;
import de.callalor.xmlpipe.rest.validation.PartnerAccessConstraint;
import de.callalor.xmlpipe.rest.validation.ValidationGroup;

import io.swagger.v3.oas.annotations.media.Schema;

import jakarta.validation.Valid;
import jakarta.validation.constraints.NotBlank;
import jakarta.validation.constraints.NotEmpty;
import jakarta.validation.constraints.NotNull;
import jakarta.validation.constraints.Null;

import java.util.List;

import org.springframework.validation.annotation.Validated;

/**
 * The partner certificate check runs only in the Update and Create groups. NON_NULL leaves null
 * fields, such as an absent id, out of the JSON.
 */
@Validated
@PartnerCertificateConstraint(groups = {ValidationGroup.Update.class, ValidationGroup.Create.class})
@JsonInclude(JsonInclude.Include.NON_NULL)
@Schema(description = "An Agreement defines the communication between two partners.", name = "Agreement")
public class AgreementDto {

	// On Create the id must be absent; on Read and Update it must be non-blank, so one DTO class
	// serves all three request kinds.
	@Null(groups = ValidationGroup.Create.class)
	@NotBlank.List({
			@NotBlank(groups = ValidationGroup.Read.class),
			@NotBlank(groups = ValidationGroup.Update.class)
	})
	@Immutable
	@Schema(description = "The id of the Agreement")
	@TrimmedField
	private String id;

	@NotBlank
	@Schema(description = "The id of the template that is used to create the default values for this Agreement. The list of valid ids can be obtained from /agreements/templateids")
	@TrimmedField
	private String templateId;

	// The own partner must exist and be of LOCAL type. AgreementDtoFactory.updateAgreementFromDTO
	// also rejects any value that differs from the stored local partner.
	@NotBlank
	@PartnerExistenceConstraint
	@PartnerTypeConstraint(PartnerType.LOCAL)
	@Schema(description = "The id of the own partner")
	@Immutable
	@TrimmedField
	@PartnerAccessConstraint
	private String ownPartnerId;

	// Unlike the own partner, this one may be LOCAL or REMOTE. A changed value is rejected on
	// update by the factory.
	@NotBlank
	@PartnerExistenceConstraint
	@PartnerTypeConstraint(PartnerType.LOCAL_OR_REMOTE)
	@Immutable
	@Schema(description = "The id of the communication partner")
	@TrimmedField
	private String communicationPartnerId;

	// At least one id is required. The factory resolves each id to schema data and then to a
	// document type, and fails on the first unknown id.
	@NotEmpty
	@MessageTypeConstraint
	@Schema(description = "The list of message type ids that can be send and received with this agreement. The list of known ids can be obtained from /messagetype")
	private List<String> messageTypeIds;

	@Valid
	@NotNull
	private IntegrationDto integration;

	@Valid
	@NotNull
	private CommunicationDto communication;

	@Valid
	@NotNull
	private IPackagingDto packager;

	@Valid
	@NotNull
	private ProcessingDto processing;

	public String getId() {
		return id;
	}

	public AgreementDto setId(String id) {
		this.id = id;
		return this;
	}

	public String getTemplateId() {
		return templateId;
	}

	public AgreementDto setTemplateId(String templateId) {
		this.templateId = templateId;
		return this;
	}

	public String getOwnPartnerId() {
		return ownPartnerId;
	}

	public AgreementDto setOwnPartnerId(String ownPartnerId) {
		this.ownPartnerId = ownPartnerId;
		return this;
	}

	public String getCommunicationPartnerId() {
		return communicationPartnerId;
	}

	public AgreementDto setCommunicationPartnerId(String communicationPartnerId) {
		this.communicationPartnerId = communicationPartnerId;
		return this;
	}

	public List<String> getMessageTypeIds() {
		return messageTypeIds;
	}

	public AgreementDto setMessageTypeIds(List<String> messageTypeIds) {
		this.messageTypeIds = messageTypeIds;
		return this;
	}

	public IntegrationDto getIntegration() {
		return integration;
	}

	public AgreementDto setIntegration(IntegrationDto integration) {
		this.integration = integration;
		return this;
	}

	public CommunicationDto getCommunication() {
		return communication;
	}

	public AgreementDto setCommunication(CommunicationDto communication) {
		this.communication = communication;
		return this;
	}

	// The cast is unchecked, so the type comes from the caller's target, e.g.
	// PackagingDtoHolder<AS1PackagingDto>. A packager of another class fails with
	// ClassCastException at the call site, not here.
	public <T extends IPackagingDto> T getPackager() {
		return (T) packager;
	}

	public AgreementDto setPackager(IPackagingDto packager) {
		this.packager = packager;
		return this;
	}

	public ProcessingDto getProcessing() {
		return processing;
	}

	public AgreementDto setProcessing(ProcessingDto processing) {
		this.processing = processing;
		return this;
	}
}
