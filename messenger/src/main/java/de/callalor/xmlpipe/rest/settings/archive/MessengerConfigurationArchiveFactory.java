/*
 * Spring component that converts between the REST-side archive settings and the
 * configuration-model archive object, delegating both directions to one shared ModelMapper that
 * matches properties by name.
 */
package de.callalor.xmlpipe.rest.settings.archive;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.archive.XpArchiveDto;

import java.util.Objects;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class MessengerConfigurationArchiveFactory
        implements IDtoFactory<ArchiveDto, XpArchiveDto> {
    private final ModelMapper mapper;

    public MessengerConfigurationArchiveFactory(final ModelMapper mapper) {
        // Fails at construction with this message if no mapper is supplied, rather than on the
        // first conversion.
        this.mapper = Objects.requireNonNull(mapper, "MessengerConfigurationArchiveFactory requires ModelMapper.");
    }

    @Override
    public ArchiveDto create(XpArchiveDto valueObject) {
        return mapper.map(valueObject, ArchiveDto.class);
    }

    @Override
    public XpArchiveDto parse(ArchiveDto valueObject) {
        return mapper.map(valueObject, XpArchiveDto.class);
    }
}
