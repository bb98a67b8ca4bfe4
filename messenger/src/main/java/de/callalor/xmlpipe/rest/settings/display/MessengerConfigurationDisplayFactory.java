/*
 * Converts display settings between the REST DisplayDto and the backend XpDisplayDto with an
 * injected ModelMapper. create maps backend to REST unchanged. parse returns null for null input
 * and sets a missing environment to PRODUCTION before it maps.
 */
package de.callalor.xmlpipe.rest.settings.display;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.messenger.EnvironmentType;
import de.seldadex.xmlpipe.config.model.messenger.display.XpDisplayDto;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class MessengerConfigurationDisplayFactory implements IDtoFactory<DisplayDto, XpDisplayDto> {
    private final ModelMapper mapper;

    public MessengerConfigurationDisplayFactory(ModelMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public DisplayDto create(XpDisplayDto valueObject) {
        return mapper.map(valueObject, DisplayDto.class);
    }

    @Override
    public XpDisplayDto parse(DisplayDto valueObject) {
        if (valueObject == null) {
            return null;
        }
        // This changes the caller's object in place, so after parse the passed DisplayDto itself
        // carries PRODUCTION.
        if (valueObject.getEnvironment() == null) {
            valueObject.setEnvironment(EnvironmentType.PRODUCTION);
        }
        return mapper.map(valueObject, XpDisplayDto.class);
    }
}
