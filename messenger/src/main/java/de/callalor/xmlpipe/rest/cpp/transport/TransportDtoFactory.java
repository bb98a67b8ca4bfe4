/*
 * Converts between the configuration Transport and TransportDto in both directions with the
 * injected ModelMapper, which matches properties by name. Properties without a counterpart are
 * left unset.
 */
package de.callalor.xmlpipe.rest.cpp.transport;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.partnerprofile.Transport;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

@Component
public class TransportDtoFactory implements IDtoFactory<TransportDto, Transport>
{
	private final ModelMapper modelMapper;

	public TransportDtoFactory(ModelMapper modelMapper)
	{
		this.modelMapper = modelMapper;
	}

	@Override
	public TransportDto create(Transport transport)
	{
		return modelMapper.map(transport, TransportDto.class);
	}

	@Override
	public Transport parse(TransportDto transport)
	{
		return modelMapper.map(transport, Transport.class);
	}
}
