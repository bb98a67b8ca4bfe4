/*
 * Converts between the user details held by the user details service and the UserDto sent over
 * REST. create copies the username and, when a locale is set, its language code; parse goes the
 * other way by loading the user again by the DTO's username, so only the DTO's username matters
 * there.
 */
package de.callalor.xmlpipe.rest.user;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetails;
import de.seldadex.xmlpipe.security.acegi.ICallalorUserDetailsService;

import org.springframework.stereotype.Component;

@Component
public class UserDtoFactory implements IDtoFactory<UserDto, ICallalorUserDetails> {

    private final ICallalorUserDetailsService callalorUserDetailsService;

    public UserDtoFactory(final ICallalorUserDetailsService callalorUserDetailsService) {
        this.callalorUserDetailsService = callalorUserDetailsService;
    }

    @Override
    public UserDto create(final ICallalorUserDetails valueObject) {
        final UserDto userDto = new UserDto();
        userDto.setUsername(valueObject.getUsername());
        if (valueObject.getLocale() != null) {
            userDto.setLanguage(valueObject.getLocale().getLanguage());
        }
        return userDto;
    }

    @Override
    public ICallalorUserDetails parse(final UserDto valueObject) {
        return (ICallalorUserDetails) callalorUserDetailsService.loadUserByUsername(valueObject.getUsername());
    }


}
