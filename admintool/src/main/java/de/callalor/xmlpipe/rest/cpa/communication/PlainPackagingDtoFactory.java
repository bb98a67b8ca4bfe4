/*
 * Maps a PlainPackagingDto to and from a list of Option entries. create lets the base factory
 * build the DTO and then adds the password, while parse writes the flag and the password back as
 * typed options.
 */
package de.callalor.xmlpipe.rest.cpa.communication;

import de.seldadex.xmlpipe.cp.Option;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;

@Component
public class PlainPackagingDtoFactory extends AbstractPackagingDtoFactory<PlainPackagingDto> {

    @Override
    public PlainPackagingDto create(final List<Option> options) {
        final PlainPackagingDto plainPackagingDto = super.create(options);
        // Only the first option named exactly "password" is used; without one, the password stays
        // as the base factory left it.
        options.stream()
                .filter(option -> option.getName().equals("password"))
                .findFirst()
                .ifPresent(subOption -> plainPackagingDto.setPassword(subOption.getValue()));
        return plainPackagingDto;
    }

    @Override
    public List<Option> parse(final PlainPackagingDto plainPackagingDto) {
        final List<Option> options = new ArrayList<>();
        // String.valueOf turns a null flag into the text "null".
        options.add(new Option("RequestACK", String.valueOf(plainPackagingDto.getRequestACK()), "boolean"));
        options.add(new Option("password", plainPackagingDto.getPassword(), "string"));
        return options;
    }


    @Override
    public Class<PlainPackagingDto> getType() {
        return PlainPackagingDto.class;
    }
}
