/*
 * Connects the config controller to the same add-on DAO that the adapter service uses, through its
 * config-specific methods. Listing maps entities to DTOs, storing reads the whole upload into a
 * byte array, and reading copies stored bytes to the given stream. Each store and delete is
 * stamped with the time from ReferenceDateTask.
 */
package de.callalor.xmlpipe.rest.messengeraddonconfig;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerAddOnConfig;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerAddOnDAO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class MessengerAddOnConfigService {
	private final MessengerAddOnDAO messengerAddOnDAO;
	private final MessengerAddOnConfigFactory messengerAddOnConfigFactory;
	/**
	 * Supplies the time recorded when a config is stored or deleted.
	 */
	private final ReferenceDateTask referenceDateTask;

	public MessengerAddOnConfigService(MessengerAddOnDAO messengerAddOnDAO,
									MessengerAddOnConfigFactory messengerAddOnConfigFactory,
									ReferenceDateTask referenceDateTask) {
		this.messengerAddOnDAO = messengerAddOnDAO;
		this.messengerAddOnConfigFactory = messengerAddOnConfigFactory;
		this.referenceDateTask = referenceDateTask;
	}

	public List<MessengerAddOnConfigDto> getAllMessengerAddOnConfigs() {
		// Entries whose data is null are skipped, which keeps the list consistent with what
		// readMessengerAddOnConfig can actually return.
		return messengerAddOnDAO.loadAllConfigs().stream()
			.filter(config -> config.getData() != null)
			.map(messengerAddOnConfigFactory::create)
			.collect(Collectors.toList());
	}

	public void storeMessengerAddOnConfig(String filename, InputStream inputStream) throws IOException {
		// The upload is read fully into memory before the entity reaches the DAO, and it is
		// stamped with the reference time current at the call.
		messengerAddOnDAO.storeMessengerAddOnConfig(new MessengerAddOnConfig().setFilename(filename).setTimestamp(this.referenceDateTask.getReferenceOffsetDateTime()).setData(inputStream.readAllBytes()));
	}

	public void deleteMessengerAddOnConfig(String filename) {
		// The reference time accompanies the name so the DAO knows when the deletion occurred.
		messengerAddOnDAO.deleteMessengerAddOnConfig(filename, this.referenceDateTask.getReferenceOffsetDateTime());
	}

	public void readMessengerAddOnConfig(String filename, OutputStream outputStream) throws IOException {
		var config = messengerAddOnDAO.loadMessengerAddOnConfig(filename);
		// An absent record and one with null data lead to the same IOException, naming the
		// requested file.
		if (config.isPresent() && config.get().getData() != null) {
			outputStream.write(config.get().getData());
			// The flush sends the buffered bytes on; closing the stream is left to the caller.
			outputStream.flush();
		} else {
			throw new IOException("Messenger add-on config not found or empty: " + filename);
		}
	}
}
