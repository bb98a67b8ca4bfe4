/*
 * Converts between ClientRole and ClientRoleDto in both directions with ModelMapper, which copies
 * properties by matching names. No field mapping is defined in this class.
 */
package de.callalor.xmlpipe.rest.authorization;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.security.acegi.ClientRole;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class ClientRoleDtoFactory implements IDtoFactory<ClientRoleDto, ClientRole> {
	private final ModelMapper modelMapper;

	public ClientRoleDtoFactory(ModelMapper modelMapper) {
		this.modelMapper = modelMapper;
	}

	@Override
	public ClientRoleDto create(ClientRole valueObject) {
		return modelMapper.map(valueObject, ClientRoleDto.class);
	}

	@Override
	public ClientRole parse(ClientRoleDto valueObject) {
		return modelMapper.map(valueObject, ClientRole.class);
	}
}
