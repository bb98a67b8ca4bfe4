/*
 * Maps the persisted config entity to its DTO and back by copying only the filename and timestamp.
 * The service uses create to build list entries. parse leaves the entity's data unset, so an
 * entity built from a DTO holds no file content.
 */
package de.callalor.xmlpipe.rest.messengeraddonconfig;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerAddOnConfig;

import org.springframework.stereotype.Component;

@Component
public class MessengerAddOnConfigFactory implements IDtoFactory<MessengerAddOnConfigDto, MessengerAddOnConfig> {
	@Override
	public MessengerAddOnConfigDto create(MessengerAddOnConfig valueObject) {
		return (new MessengerAddOnConfigDto())
			.setFilename(valueObject.getFilename())
			.setTimestamp(valueObject.getTimestamp());
	}

	@Override
	public MessengerAddOnConfig parse(MessengerAddOnConfigDto valueObject) {
		return (new MessengerAddOnConfig())
			.setFilename(valueObject.getFilename())
			.setTimestamp(valueObject.getTimestamp());
	}
}
