/*
 * Converts between an EbXML 2.0 packaging DTO and the option trees of a CommunicationsTuple, in
 * both directions, through PackagingUtility. create reads option paths from the outbound
 * communication for sending settings and from the inbound one for expectations; parse writes the
 * DTO back into those same Communication objects and returns the tuple. The path strings and value
 * encodings ("signed"/"unsigned", "true"/"false") must stay the same in both methods for a round
 * trip to keep its values.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.cpa.CommunicationsTuple;
import de.callalor.xmlpipe.rest.cpa.packaging.as4.ServiceDto;
import de.callalor.xmlpipe.rest.cpa.packaging.ebxml.data.RequestAcknowledgements;
import de.callalor.xmlpipe.rest.cpa.packaging.ebxml.data.XmlSignatureEnabled;
import de.seldadex.xmlpipe.cpa.Communication;

import org.springframework.stereotype.Component;

@Component
public class EbXml20PackagingDtoFactory implements IDtoFactory<PackagingDtoHolder<EbXml20PackagingDto>, CommunicationsTuple> {

    private final PackagingUtility packagingUtility;

    public EbXml20PackagingDtoFactory(PackagingUtility packagingUtility) {
        this.packagingUtility = packagingUtility;
    }

    @Override
    public PackagingDtoHolder<EbXml20PackagingDto> create(CommunicationsTuple valueObject) {
        EbXml20PackagingDto ebXml20PackagingDto = new EbXml20PackagingDto();

        Communication outbound = valueObject.getOutbound();
        // Created before it is known whether it will be used, so the certificate alias can be set
        // on the same instance whether or not it was already attached. If
        // "/XmlSignature/certificateAlias" exists without "/XmlSignature", the alias is read and
        // dropped.
        XmlSignatureEnabled xmlSignatureEnabled = new XmlSignatureEnabled();
        packagingUtility.getPackagingOptionValue(outbound, "/XmlSignature")
                .ifPresent(value -> ebXml20PackagingDto.setXmlSignatureEnabled(xmlSignatureEnabled));
        packagingUtility.getPackagingOptionValue(outbound, "/XmlSignature/certificateAlias")
                .ifPresent(xmlSignatureEnabled::setOwnPartnerCertificateId);

        RequestAcknowledgements requestAcknowledgements = new RequestAcknowledgements();
        packagingUtility.getPackagingOptionValue(outbound, "/RequestAck").ifPresent(value -> {
            ebXml20PackagingDto.setRequestAcknowledgements(requestAcknowledgements);
            // Only the exact, case-sensitive text "signed" gives true; "unsigned", "Signed" or any
            // other value gives false.
            requestAcknowledgements.setRequestSignedAcknowledgements(value.equals("signed"));
        });

        // Same pattern as the signature: the object is attached only when "/Service" exists, while
        // "/Service/Type" may fill it either way.
        ServiceDto service = new ServiceDto();
        packagingUtility.getPackagingOptionValue(outbound, "/Service").ifPresent(value -> {
            service.setValue(value);
            ebXml20PackagingDto.setService(service);
        });
        packagingUtility.getPackagingOptionValue(outbound, "/Service/Type").ifPresent(service::setType);

        packagingUtility.getPackagingOptionValue(outbound, "/Action").ifPresent(ebXml20PackagingDto::setAction);
        // The option value is a String, so these references bind to the void String overloads,
        // which parse it with Boolean.parseBoolean.
        packagingUtility.getPackagingOptionValue(outbound, "/DuplicateElimination").ifPresent(ebXml20PackagingDto::setRequestDuplicateElimination);
        packagingUtility.getPackagingOptionValue(outbound, "/SyncReply").ifPresent(ebXml20PackagingDto::setRequestSynchronousReply);
        packagingUtility.getPackagingOptionValue(outbound, "/CpaId").ifPresent(ebXml20PackagingDto::setCpaId);
        packagingUtility.getPackagingOptionValue(outbound, "/RoleFrom").ifPresent(ebXml20PackagingDto::setRoleFrom);
        packagingUtility.getPackagingOptionValue(outbound, "/RoleTo").ifPresent(ebXml20PackagingDto::setRoleTo);

        packagingUtility.getPackagingOptionValue(outbound, "/AttachmentRolePayload").ifPresent(ebXml20PackagingDto::setAttachmentRoleForPayload);
        packagingUtility.getPackagingOptionValue(outbound, "/AttachmentRoleSignature").ifPresent(ebXml20PackagingDto::setAttachmentRoleForSignature);
        packagingUtility.getPackagingOptionValue(outbound, "/AttachmentRoleOther").ifPresent(ebXml20PackagingDto::setAttachmentRoleForOther);

        // The inbound side uses the same path names as the outbound side but fills the
        // expect-prefixed fields.
        Communication inbound = valueObject.getInbound();
        packagingUtility.getPackagingOptionValue(inbound, "/XmlSignature").ifPresent(ebXml20PackagingDto::setExpectXmlSignature);
        packagingUtility.getPackagingOptionValue(inbound, "/AttachmentRolePayload").ifPresent(ebXml20PackagingDto::setExpectedAttachmentRoleForPayload);
        packagingUtility.getPackagingOptionValue(inbound, "/AttachmentRoleSignature").ifPresent(ebXml20PackagingDto::setExpectedAttachmentRoleForSignature);
        packagingUtility.getPackagingOptionValue(inbound, "/AttachmentRoleOther").ifPresent(ebXml20PackagingDto::setExpectedAttachmentRoleForOther);

        return new PackagingDtoHolder<>(ebXml20PackagingDto, valueObject);
    }

    @Override
    public CommunicationsTuple parse(PackagingDtoHolder<EbXml20PackagingDto> valueObject) {
        EbXml20PackagingDto ebXml20PackagingDto = valueObject.getPackagingDto();

        Communication outbound = valueObject.getCommunicationsTuple().getOutbound();
        // When present, "/XmlSignature" is written as "true" and the alias from the object is
        // written under it; a null alias deletes that child option.
        if (ebXml20PackagingDto.getXmlSignatureEnabled() != null) {
            packagingUtility.setPackagingOptionValue(outbound, "/XmlSignature", String.valueOf(true), "boolean");
            packagingUtility.setPackagingOptionValue(outbound, "/XmlSignature/certificateAlias",
                    ebXml20PackagingDto.getXmlSignatureEnabled().getOwnPartnerCertificateId(), "string");
        } else {
            // Uses the delete path of setPackagingOptionValue; a missing option or package is
            // ignored there.
            packagingUtility.removePackagingOptionValue(outbound, "/XmlSignature");
        }
        if (ebXml20PackagingDto.getRequestAcknowledgements() != null) {
            // Writes the same two strings create recognizes, so the signed flag survives a round
            // trip.
            packagingUtility.setPackagingOptionValue(outbound, "/RequestAck",
                    ebXml20PackagingDto.getRequestAcknowledgements().isRequestSignedAcknowledgements() ? "signed" : "unsigned", "string");


        } else {
            packagingUtility.removePackagingOptionValue(outbound, "/RequestAck");
        }
        if (ebXml20PackagingDto.getService() != null) {
            packagingUtility.setPackagingOptionValue(outbound, "/Service", ebXml20PackagingDto.getService().getValue(), "string");
            // A null service type deletes "/Service/Type" rather than writing an empty value.
            packagingUtility.setPackagingOptionValue(outbound, "/Service/Type", ebXml20PackagingDto.getService().getType(), "string");
        } else {
            packagingUtility.removePackagingOptionValue(outbound, "/Service");
        }
        // Each null string below deletes its option, because PackagingUtility deletes whenever the
        // value is null. Booleans are always written as "true" or "false".
        packagingUtility.setPackagingOptionValue(outbound, "/Action", ebXml20PackagingDto.getAction(), "string");
        packagingUtility.setPackagingOptionValue(outbound, "/DuplicateElimination",
                String.valueOf(ebXml20PackagingDto.isRequestDuplicateElimination()), "boolean");
        packagingUtility.setPackagingOptionValue(outbound, "/SyncReply",
                String.valueOf(ebXml20PackagingDto.isRequestSynchronousReply()), "boolean");
        packagingUtility.setPackagingOptionValue(outbound, "/CpaId", ebXml20PackagingDto.getCpaId(), "string");
        packagingUtility.setPackagingOptionValue(outbound, "/RoleFrom", ebXml20PackagingDto.getRoleFrom(), "string");
        packagingUtility.setPackagingOptionValue(outbound, "/RoleTo", ebXml20PackagingDto.getRoleTo(), "string");

        packagingUtility.setPackagingOptionValue(outbound, "/AttachmentRolePayload", ebXml20PackagingDto.getAttachmentRoleForPayload(), "string");
        packagingUtility.setPackagingOptionValue(outbound, "/AttachmentRoleSignature", ebXml20PackagingDto.getAttachmentRoleForSignature(), "string");
        packagingUtility.setPackagingOptionValue(outbound, "/AttachmentRoleOther", ebXml20PackagingDto.getAttachmentRoleForOther(), "string");

        Communication inbound = valueObject.getCommunicationsTuple().getInbound();
        // Always written, so after parse the inbound "/XmlSignature" option holds "false" rather
        // than being absent when no signature is expected.
        packagingUtility.setPackagingOptionValue(inbound, "/XmlSignature", String.valueOf(ebXml20PackagingDto.isExpectXmlSignature()), "boolean");
        packagingUtility.setPackagingOptionValue(inbound, "/AttachmentRolePayload", ebXml20PackagingDto.getExpectedAttachmentRoleForPayload(), "string");
        packagingUtility.setPackagingOptionValue(inbound, "/AttachmentRoleSignature", ebXml20PackagingDto.getExpectedAttachmentRoleForSignature(), "string");
        packagingUtility.setPackagingOptionValue(inbound, "/AttachmentRoleOther", ebXml20PackagingDto.getExpectedAttachmentRoleForOther(), "string");

        return valueObject.getCommunicationsTuple();
    }
}
