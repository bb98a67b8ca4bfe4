/*
 * Converts between the REST-facing ServerDto and the configuration model's XpServerDto in both
 * directions, using one injected ModelMapper that matches properties by name. The create method
 * goes from the model to the DTO, and parse goes from the DTO back to the model.
 */
package de.callalor.xmlpipe.rest.settings.server;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.server.XpServerDto;

import java.util.Objects;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class MessengerConfigurationServerFactory implements IDtoFactory<ServerDto, XpServerDto> {

    private final ModelMapper mapper;

    public MessengerConfigurationServerFactory(final ModelMapper mapper) {
        // Fails at construction when no mapper is supplied, instead of on the first create or
        // parse call.
        this.mapper = Objects.requireNonNull(mapper, "MessengerConfigurationServerFactory requires ModelMapper.");
    }

    @Override
    public ServerDto create(XpServerDto valueObject) {
        return mapper.map(valueObject, ServerDto.class);
    }

    @Override
    public XpServerDto parse(ServerDto valueObject) {
        return mapper.map(valueObject, XpServerDto.class);
    }
}
