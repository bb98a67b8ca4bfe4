/*
 * Converts the whole maintenance configuration between the REST DTO and the configuration model.
 * It streams over the period list, hands each element to the injected period factory and keeps the
 * list order. Both directions build a fresh outer object and a new list.
 */
package de.callalor.xmlpipe.rest.settings.maintenance;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.config.model.messenger.maintenance.XpMaintenanceDto;

import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.stereotype.Component;

/**
 * Factory component for all things related to maintenance settings.
 */
@Component
public class MessengerConfigurationMaintenanceFactory implements IDtoFactory<MaintenanceDto, XpMaintenanceDto> {

	private final MessengerConfigurationMaintenancePeriodFactory periodFactory;

	public MessengerConfigurationMaintenanceFactory(final MessengerConfigurationMaintenancePeriodFactory periodFactory) {
		// A missing period factory fails at construction with NullPointerException rather than at
		// the first conversion.
		this.periodFactory = Objects.requireNonNull(periodFactory,
				"MessegerConfigurationMaintenanceFactory requires MessengerConfigurationMaintenancePeriodFactory.");
	}

	@Override
	public MaintenanceDto create(XpMaintenanceDto valueObject) {
		// A null argument or a null period list throws NullPointerException here, while an empty
		// list yields an empty list.
		return new MaintenanceDto()
				.setMaintenancePeriods(
						valueObject.getMaintenancePeriod()
								.stream()
								.map(p -> periodFactory.create(p))
								.collect(Collectors.toList())
				);
	}

	@Override
	public XpMaintenanceDto parse(MaintenanceDto valueObject) {
		return new XpMaintenanceDto()
				.setMaintenancePeriod(
						valueObject.getMaintenancePeriods()
									.stream()
									.map(p -> periodFactory.parse(p))
									.collect(Collectors.toList())
				);
	}

}
