/*
 * Converts single maintenance periods in both directions by delegating to the injected
 * ModelMapper. The mapper creates an instance of the target class and fills it from matching
 * source properties.
 */
package de.callalor.xmlpipe.rest.settings.maintenance;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenancePeriodDto;

import java.util.Objects;

import org.modelmapper.ModelMapper;
import org.springframework.stereotype.Component;

/**
 * Factory component for all things related to maintenance periods.
 */
@Component
public class MessengerConfigurationMaintenancePeriodFactory implements IDtoFactory<MaintenancePeriodDto, XpMaintenancePeriodDto> {

	private final ModelMapper mapper;

	public MessengerConfigurationMaintenancePeriodFactory(final ModelMapper mapper) {
		// Rejects a missing mapper at construction with NullPointerException.
		this.mapper = Objects.requireNonNull(mapper, "MessengerConfigurationMaintenancePeriodFactory requires ModelMapper.");
	}

	@Override
	public MaintenancePeriodDto create(XpMaintenancePeriodDto valueObject) {
		// Which fields carry over depends on how the mapper matches property names between the two
		// classes.
		return mapper.map(valueObject, MaintenancePeriodDto.class);
	}

	@Override
	public XpMaintenancePeriodDto parse(MaintenancePeriodDto valueObject) {
		return mapper.map(valueObject, XpMaintenancePeriodDto.class);
	}

}
