/*
 * Converts between the domain communication between two partners and its REST form,
 * CommunicationDto. Transport fields are copied one to one in both directions. Packaging options
 * go through one of six packaging factories, chosen by the packaging id. create turns the
 * communication's option array into the matching DTO, and parse turns the DTO back into options
 * and writes them onto the communication found in the DTO's agreement.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.adapter.util.StringUtils;
import de.seldadex.xmlpipe.cp.Option;
import de.seldadex.xmlpipe.cpa.CommunicationNotFoundException;
import de.seldadex.xmlpipe.cpa.ICommunication;
import de.seldadex.xmlpipe.cpp.PackageIdNotFoundException;

import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Component;

/**
 * Parses an {@link ICommunication} to an {@link CommunicationDto} and back.
 */
@Component
public class CommunicationDtoFactory implements IDtoFactory<CommunicationDto, ICommunication> {

    /**
     * One factory per supported packaging id; each is the converter used for its id in both create
     * and parse.
     */
    private final AS1PackagingDtoFactory as1PackagingDtoFactory;
    private final AS2PackagingDtoFactory as2PackagingDtoFactory;
    private final AS3PackagingDtoFactory as3PackagingDtoFactory;
    private final AS4PackagingDtoFactory as4PackagingDtoFactory;
    private final EbXml20PackagingDtoFactory ebXml20PackagingDtoFactory;
    private final PlainPackagingDtoFactory plainPackagingDtoFactory;

    /**
     * Receives all six factories through the constructor, since both switches below dispatch to
     * them.
     */
    public CommunicationDtoFactory(
            AS1PackagingDtoFactory as1PackagingDtoFactory,
            AS2PackagingDtoFactory as2PackagingDtoFactory,
            AS3PackagingDtoFactory as3PackagingDtoFactory,
            AS4PackagingDtoFactory as4PackagingDtoFactory,
            EbXml20PackagingDtoFactory ebXml20PackagingDtoFactory,
            PlainPackagingDtoFactory plainPackagingDtoFactory) {
        this.as1PackagingDtoFactory = as1PackagingDtoFactory;
        this.as2PackagingDtoFactory = as2PackagingDtoFactory;
        this.as3PackagingDtoFactory = as3PackagingDtoFactory;
        this.as4PackagingDtoFactory = as4PackagingDtoFactory;
        this.ebXml20PackagingDtoFactory = ebXml20PackagingDtoFactory;
        this.plainPackagingDtoFactory = plainPackagingDtoFactory;
    }

    @Override
    public CommunicationDto create(ICommunication communication) {
        // create builds a fresh DTO and never sets its agreement, so a DTO made here needs an
        // agreement set before it can go through parse.
        CommunicationDto communicationDto = new CommunicationDto();
        communicationDto.setSenderRefId(communication.getSenderLocalId());
        communicationDto.setReceiverRefId(communication.getReceiverLocalId());
        communicationDto.setTransportFallbackURL(communication.getTransportFallbackURL());
        communicationDto.setTransportURL(communication.getTransportURL());
        communicationDto.setTransportId(communication.getTransportId());
        communicationDto.setTransportAuthentication(communication.getTransportAuthentication());

        communicationDto.setPackagingId(communication.getPackagingId());
        // The packaging id picks the factory by exact, case-sensitive match. For example, "as4"
        // falls to default and throws IllegalArgumentException "as4 is not supported.", and a null
        // id makes the String switch throw NullPointerException.
        switch (communication.getPackagingId()) {
            // Arrays.asList wraps the option array as a fixed-size list view for the factory.
            case "AS1" -> communicationDto.setPackagingOptions(
                    as1PackagingDtoFactory.create(Arrays.asList(communication.getPackagingOptions())));
            case "AS2" -> communicationDto.setPackagingOptions(
                    as2PackagingDtoFactory.create(Arrays.asList(communication.getPackagingOptions())));
            case "AS3" -> communicationDto.setPackagingOptions(
                    as3PackagingDtoFactory.create(Arrays.asList(communication.getPackagingOptions())));
            case "AS4" -> communicationDto.setPackagingOptions(
                    as4PackagingDtoFactory.create(Arrays.asList(communication.getPackagingOptions())));
            case "EbXml20" -> communicationDto.setPackagingOptions(
                    ebXml20PackagingDtoFactory.create(Arrays.asList(communication.getPackagingOptions())));
            case "Plain" -> communicationDto.setPackagingOptions(
                    plainPackagingDtoFactory.create(Arrays.asList(communication.getPackagingOptions())));
            default -> throw new IllegalArgumentException(String.format("%s is not supported.", communication.getPackagingId()));
        }

        return communicationDto;
    }

    /**
     * Updates an existing communication rather than building one: it is found in the DTO's
     * agreement by sender and receiver id. The agreement is ignored in JSON, so it must be set
     * beforehand, or the call below throws NullPointerException. A missing communication raises
     * CommunicationNotFoundException, which is wrapped as IllegalArgumentException.
     */
    @Override
    public ICommunication parse(CommunicationDto communicationDto) {
        try {
            ICommunication communication = communicationDto.getAgreement().
                    getCommunication(communicationDto.getSenderRefId(), communicationDto.getReceiverRefId());
            communication.setTransportFallbackURL(communicationDto.getTransportFallbackURL());
            communication.setTransportURL(communicationDto.getTransportURL());
            communication.setPackagingId(communicationDto.getPackagingId());
            communication.setTransportId(communicationDto.getTransportId());
            communication.setTransportAuthentication(communicationDto.getTransportAuthentication());

            final List<Option> optionList;
            // Each cast must match the id; for example, packagingId "AS4" with EbXml20 options
            // throws ClassCastException, which the catch below wraps.
            switch (communicationDto.getPackagingId()) {
                case "AS1" -> optionList = as1PackagingDtoFactory.parse((AS1PackagingDto) communicationDto.getPackagingOptions());
                case "AS2" -> optionList = as2PackagingDtoFactory.parse((AS2PackagingDto) communicationDto.getPackagingOptions());
                case "AS3" -> optionList = as3PackagingDtoFactory.parse((AS3PackagingDto) communicationDto.getPackagingOptions());
                case "AS4" -> optionList = as4PackagingDtoFactory.parse((AS4PackagingDto) communicationDto.getPackagingOptions());
                case "EbXml20" -> optionList = ebXml20PackagingDtoFactory.parse((EbXml20PackagingDto) communicationDto.getPackagingOptions());
                case "Plain" -> optionList = plainPackagingDtoFactory.parse((PlainPackagingDto) communicationDto.getPackagingOptions());
                // An unknown id is raised as PackageIdNotFoundException so the catch below reports
                // it the same way as the other failures.
                default -> throw new PackageIdNotFoundException();
            }

            // delete all old values, and replace them with new ones
            communication.removePackagingOptions();
            // All old options were removed just above, so any option skipped here keeps no stale
            // value. Each option in the list is written by its path and its type.
            for (Option option : optionList) {
                // Skips blank values and the literal "null", which String.valueOf gives for an
                // unset Boolean; for example, an unset XmlSignature leaves no option at all after
                // the removal above.
                if (StringUtils.isNotBlank(option.getValue()) && !"null".equals(option.getValue())) {
                    communication.setPackagingOptionValue(option.getPath(), option.getValue(), option.getType());
                }
            }

            return communication;
        } catch (CommunicationNotFoundException | ClassCastException | PackageIdNotFoundException e) {
            // All three caught failures become IllegalArgumentException, with the original as
            // cause.
            throw new IllegalArgumentException(e);
        }
    }
}
