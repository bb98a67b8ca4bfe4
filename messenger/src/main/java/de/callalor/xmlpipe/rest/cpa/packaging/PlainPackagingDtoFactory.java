/*
 * Converts between the stored packaging options of a CommunicationsTuple and a PlainPackagingDto,
 * in both directions, through PackagingUtility. create reads the inbound "/password" and outbound
 * "/RequestACK" options into a new DTO and pairs it with the tuple in a holder; parse writes the
 * DTO back onto the same tuple. The holder must therefore carry the tuple it was created from for
 * parse to update the right options.
 */
package de.callalor.xmlpipe.rest.cpa.packaging;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.callalor.xmlpipe.rest.cpa.CommunicationsTuple;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Component;

@Component
public class PlainPackagingDtoFactory implements
        IDtoFactory<PackagingDtoHolder<PlainPackagingDto>, CommunicationsTuple> {

    private final PackagingUtility packagingUtility;

    public PlainPackagingDtoFactory(PackagingUtility packagingUtility) {
        this.packagingUtility = packagingUtility;
    }

    /**
     * Options that are absent leave the DTO defaults: a null password and false. The password
     * comes from the inbound side and the acknowledgement flag from the outbound side.
     */
    @Override
    public PackagingDtoHolder<PlainPackagingDto> create(CommunicationsTuple communicationsTuple) {
        var packagingDto = new PlainPackagingDto();
        var dtoHolder = new PackagingDtoHolder<PlainPackagingDto>()
                .setPackagingDto(packagingDto)
                .setCommunicationsTuple(communicationsTuple);
        packagingUtility
                .getPackagingOptionValue(communicationsTuple.getInbound(), "/password")
                .ifPresent(packagingDto::setPassword);
        // Boolean.parseBoolean is case-insensitive and yields false for anything but "true":
        // "TRUE" gives true, "yes" or "1" give false.
        packagingUtility
                .getPackagingOptionValue(communicationsTuple.getOutbound(), "/RequestACK")
                .ifPresent(value -> packagingDto.setConvertTransmissionResultToAcknowledgements(Boolean.parseBoolean(value)));
        return dtoHolder;
    }

    /**
     * Three password cases: "secret" is written as a string option; null, "" or "  " removes the
     * option; "***" leaves it untouched.
     */
    @Override
    public CommunicationsTuple parse(PackagingDtoHolder<PlainPackagingDto> dtoHolder) {
        if (StringUtils.isNotBlank(dtoHolder.getPackagingDto().getPassword()) && !"***".equals(dtoHolder.getPackagingDto().getPassword())) {
            packagingUtility.setPackagingOptionValue(
                    dtoHolder.getCommunicationsTuple().getInbound(),
                    "/password",
                    dtoHolder.getPackagingDto().getPassword(),
                    "string");
        } else if (!"***".equals(dtoHolder.getPackagingDto().getPassword())) {
            packagingUtility.removePackagingOptionValue(
                    dtoHolder.getCommunicationsTuple().getInbound(),
                    "/password");
        }
        // Written on every call, unlike the password, so a false flag overwrites a stored true.
        packagingUtility.setPackagingOptionValue(
                dtoHolder.getCommunicationsTuple().getOutbound(),
                "/RequestACK",
                dtoHolder.getPackagingDto().getConvertTransmissionResultToAcknowledgements(),
                "boolean");
        // Returns the tuple held by the holder, the same one whose inbound and outbound sides were
        // passed to the utility calls above.
        return dtoHolder.getCommunicationsTuple();
    }

}
