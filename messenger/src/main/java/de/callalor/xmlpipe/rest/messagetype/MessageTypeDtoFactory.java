/*
 * Converts SchemaData into MessageTypeDto by handing both to the injected ModelMapper, so which
 * source property fills which DTO field follows that mapper's matching rules.
 */
package de.callalor.xmlpipe.rest.messagetype;

import de.callalor.xmlpipe.rest.IDtoCreateFactory;
import de.seldadex.xmlpipe.config.SchemaData;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class MessageTypeDtoFactory implements IDtoCreateFactory<MessageTypeDto, SchemaData> {

    private final ModelMapper modelMapper;

    public MessageTypeDtoFactory(ModelMapper modelMapper) {
        this.modelMapper = modelMapper;
    }

    @Override
    public MessageTypeDto create(final SchemaData schemaData) {
        return modelMapper.map(schemaData, MessageTypeDto.class);
    }

}
