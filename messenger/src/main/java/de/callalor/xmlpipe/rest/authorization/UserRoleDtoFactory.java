/*
 * Converts between UserRole entities and UserRoleDto with ModelMapper property mapping in both
 * directions. The controller uses create for responses and parse before saving, and then overrides
 * the system-role flag itself.
 */
package de.callalor.xmlpipe.rest.authorization;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.UserRole;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class UserRoleDtoFactory implements IDtoFactory<UserRoleDto, UserRole> {

	private final ModelMapper modelMapper;

	public UserRoleDtoFactory(
			final ModelMapper modelMapper) {
		this.modelMapper = modelMapper;
	}

	@Override
	public UserRoleDto create(UserRole valueObject) {
		return modelMapper.map(valueObject, UserRoleDto.class);
	}

	@Override
	public UserRole parse(UserRoleDto valueObject) {
		return modelMapper.map(valueObject, UserRole.class);
	}

}
