/*
 * Spring component that converts authentication-token settings between the REST form and the
 * configuration-model form through an injected ModelMapper.
 */
package de.callalor.xmlpipe.rest.settings.authtoken;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.authtoken.XpAuthenticationTokenDto;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class AuthenticationTokenFactory
        implements IDtoFactory<AuthenticationTokenDto, XpAuthenticationTokenDto> {
    private final ModelMapper mapper;

    public AuthenticationTokenFactory(ModelMapper mapper) {
        this.mapper = mapper;
    }

    @Override
    public AuthenticationTokenDto create(XpAuthenticationTokenDto valueObject) {
        return mapper.map(valueObject, AuthenticationTokenDto.class);
    }

    @Override
    public XpAuthenticationTokenDto parse(AuthenticationTokenDto valueObject) {
        // A null REST object yields null without reaching the mapper, so a caller that sends no
        // token settings gets no model object.
        if (valueObject == null) return null;
        return mapper.map(valueObject, XpAuthenticationTokenDto.class);
    }
}
