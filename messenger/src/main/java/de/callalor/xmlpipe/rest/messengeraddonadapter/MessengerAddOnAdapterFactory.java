/*
 * Converts between the persisted adapter entity and its DTO by copying only the filename and
 * timestamp. create builds the listing entries for the service. parse never sets the entity's
 * data, so any entity it produces has no file content attached.
 */
package de.callalor.xmlpipe.rest.messengeraddonadapter;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerAddOnAdapter;

import org.springframework.stereotype.Component;

@Component
public class MessengerAddOnAdapterFactory implements IDtoFactory<MessengerAddOnAdapterDto, MessengerAddOnAdapter> {
	@Override
	public MessengerAddOnAdapterDto create(MessengerAddOnAdapter valueObject) {
		return (new MessengerAddOnAdapterDto())
			.setFilename(valueObject.getFilename())
			.setTimestamp(valueObject.getTimestamp());
	}

	@Override
	public MessengerAddOnAdapter parse(MessengerAddOnAdapterDto valueObject) {
		return (new MessengerAddOnAdapter())
			.setFilename(valueObject.getFilename())
			.setTimestamp(valueObject.getTimestamp());
	}
}
