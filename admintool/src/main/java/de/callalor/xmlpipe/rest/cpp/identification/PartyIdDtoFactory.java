/*
 * Converts between the PartyId configuration type and PartyIdDto through the injected ModelMapper,
 * which copies matching properties in both directions, and accepts a DTO back only if its type is
 * a known PartyIdType value.
 */
package de.callalor.xmlpipe.rest.cpp.identification;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.partnerprofile.PartyId;

import java.util.Arrays;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class PartyIdDtoFactory implements IDtoFactory<PartyIdDto, PartyId> {

    private final ModelMapper modelMapper;

    public PartyIdDtoFactory(ModelMapper modelMapper) {
        this.modelMapper = modelMapper;
    }

    @Override
    public PartyIdDto create(PartyId transport) {
        // No type check is done in this direction; whatever PartyId holds is copied.
        return modelMapper.map(transport, PartyIdDto.class);
    }

    @Override
    public PartyId parse(PartyIdDto transport) {
        // Uses String.equals, so the match is exact and case-sensitive.
        if (Arrays.stream(PartyIdType.values()).anyMatch(e -> e.getValue().equals(transport.getType()))) {
            return modelMapper.map(transport, PartyId.class);
        }
        // When this is thrown during a request, the exception handlers answer with 400 and an
        // ExceptionDto.
        throw new IllegalArgumentException(String.format("Type '%s' is invalid", transport.getType()));
    }

}
