/*
 * Converts between the flat list of ebXML 2.0 packaging options and an EbXml20PackagingDto. create
 * relies on the reflective base class for all top-level values and only adds the Type sub-option
 * of Service, which the base cannot map by name. parse writes each DTO field as an option, with
 * that Type nested under Service.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

import de.seldadex.xmlpipe.cp.Option;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Parses the "options" list to an {@link EbXml20PackagingDto} and parses it back.
 */
@Component
public class EbXml20PackagingDtoFactory
        extends AbstractPackagingDtoFactory<EbXml20PackagingDto> {

    @Override
    public EbXml20PackagingDto create(List<Option> options) {
        // The base class fills fields such as xmlSignature or cpaId from options whose names match
        // ignoring case. When it visits Service's Type sub-option, this DTO has no setType, so the
        // base logs at debug level and moves on; hence the explicit copy below.
        EbXml20PackagingDto ebXml20PackagingDto = super.create(options);

        // Takes the first option named exactly "Service", then its first "Type" sub-option; if
        // either is missing, serviceType stays as the base class left it.
        options.stream().filter(opt -> opt.getName().equals("Service")).findFirst()
               .flatMap(option -> Arrays.stream(option.getSubOptions()).
                       filter(subOption -> subOption.getName().equals("Type")).findFirst())
               .ifPresent(subOption -> ebXml20PackagingDto.setServiceType(subOption.getValue()));

        return ebXml20PackagingDto;
    }

    /**
     * Boolean fields are written through String.valueOf and typed boolean, so an unset Boolean
     * becomes "null", which CommunicationDtoFactory skips. RequestAck is typed list, yet the base
     * class reads it back through the String setter.
     */
    @Override
    public List<Option> parse(EbXml20PackagingDto ebXml20PackagingDto) {
        List<Option> options = new ArrayList<>();
        options.add(new Option("XmlSignature", String.valueOf(ebXml20PackagingDto.getXmlSignature()), BOOLEAN));
        options.add(new Option("RequestAck", ebXml20PackagingDto.getRequestAck(), LIST));
        options.add(new Option("AttachmentRolePayload", ebXml20PackagingDto.getAttachmentRolePayload(), STRING));
        options.add(new Option("AttachmentRoleSignature", ebXml20PackagingDto.getAttachmentRoleSignature(), STRING));
        options.add(new Option("AttachmentRoleOther", ebXml20PackagingDto.getAttachmentRoleOther(), STRING));

        Option serviceOpt = new Option("Service", ebXml20PackagingDto.getService(), STRING);
        serviceOpt.addSubOption(new Option("Type", ebXml20PackagingDto.getServiceType(), STRING));
        options.add(serviceOpt);

        options.add(new Option("Action", ebXml20PackagingDto.getAction(), STRING));
        options.add(new Option("DuplicateElimination", String.valueOf(ebXml20PackagingDto.getDuplicateElimination()), BOOLEAN));
        options.add(new Option("SyncReply", String.valueOf(ebXml20PackagingDto.getSyncReply()), BOOLEAN));
        options.add(new Option("CpaId", ebXml20PackagingDto.getCpaId(), STRING));
        options.add(new Option("RoleFrom", ebXml20PackagingDto.getRoleFrom(), STRING));
        options.add(new Option("RoleTo", ebXml20PackagingDto.getRoleTo(), STRING));

        return options;
    }

    /**
     * Gives the base class the class to instantiate and inspect for fields and setters.
     */
    @Override
    public Class<EbXml20PackagingDto> getType() {
        return EbXml20PackagingDto.class;
    }
}
