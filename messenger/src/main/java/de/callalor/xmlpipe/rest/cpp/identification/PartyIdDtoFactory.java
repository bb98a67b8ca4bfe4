/*
 * Builds a PartyIdDto from a configuration PartyId by copying the type and value and turning the
 * packager inclusion list into the two boolean flags.
 */
package de.callalor.xmlpipe.rest.cpp.identification;

import de.callalor.xmlpipe.rest.IDtoCreateFactory;
import de.seldadex.xmlpipe.config.partnerprofile.PartyId;

import org.springframework.stereotype.Component;

@Component
public class PartyIdDtoFactory implements IDtoCreateFactory<PartyIdDto, PartyId>
{
	@Override
	public PartyIdDto create(PartyId partyId)
	{
		PartyIdDto partyIdDto = new PartyIdDto();
		partyIdDto.setType(partyId.getType());
		partyIdDto.setValue(partyId.getValue());
		// Each flag is derived from whether getIncludeInPackager contains the matching packager
		// name, so one id can be flagged for both formats, for one, or for neither.
		partyIdDto.setIncludeInEbXml20(isIncludeInEbXml20(partyId));
		partyIdDto.setIncludeInAS4(isIncludeInAS4(partyId));

		return partyIdDto;
	}

	private boolean isIncludeInEbXml20(final PartyId partyId)
	{
		return partyId.getIncludeInPackager().contains("EbXml20");
	}

	private boolean isIncludeInAS4(final PartyId partyId)
	{
		return partyId.getIncludeInPackager().contains("AS4");
	}
}
