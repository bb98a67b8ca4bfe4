/*
 * Converts time server settings both ways between the REST form TimeServerDto and the
 * configuration model XpTimeServerDto through one injected ModelMapper: create turns the model
 * into the REST form and parse turns the REST form back into the model.
 */
package de.callalor.xmlpipe.rest.settings.timeserver;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.timeserver.XpTimeServerDto;

import java.util.Objects;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class MessengerConfigurationTimeServerFactory implements IDtoFactory<TimeServerDto, XpTimeServerDto> {

    private final ModelMapper mapper;

    public MessengerConfigurationTimeServerFactory(final ModelMapper mapper) {
        // A missing mapper fails here, at construction, with a NullPointerException carrying this
        // message, rather than at the first conversion.
        this.mapper = Objects.requireNonNull(mapper, "MessengerConfigurationTimeServerFactory requires ModelMapper.");
    }


    @Override
    public TimeServerDto create(XpTimeServerDto valueObject) {
        return mapper.map(valueObject, TimeServerDto.class);
    }

    @Override
    public XpTimeServerDto parse(TimeServerDto valueObject) {
        return mapper.map(valueObject, XpTimeServerDto.class);
    }
}
