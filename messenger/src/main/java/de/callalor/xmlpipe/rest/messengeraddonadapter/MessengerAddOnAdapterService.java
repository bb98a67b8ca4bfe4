/*
 * Links the adapter controller to the shared add-on DAO. It maps entities to DTOs for listing,
 * buffers uploads into byte arrays before storing them, and copies stored bytes to a caller's
 * stream. Both store and delete take the current time from ReferenceDateTask.
 */
package de.callalor.xmlpipe.rest.messengeraddonadapter;

import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.messenger.database.hibernate.MessengerAddOnAdapter;
import de.seldadex.xmlpipe.messenger.database.tables.MessengerAddOnDAO;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.stereotype.Service;

@Service
public class MessengerAddOnAdapterService {
	private final MessengerAddOnDAO messengerAddOnDAO;
	private final MessengerAddOnAdapterFactory messengerAddOnAdapterFactory;
	/**
	 * Supplies the timestamp written on store and passed along on delete.
	 */
	private final ReferenceDateTask referenceDateTask;

	public MessengerAddOnAdapterService(MessengerAddOnDAO messengerAddOnDAO,
										MessengerAddOnAdapterFactory messengerAddOnAdapterFactory,
										ReferenceDateTask referenceDateTask) {
		this.messengerAddOnDAO = messengerAddOnDAO;
		this.messengerAddOnAdapterFactory = messengerAddOnAdapterFactory;
		this.referenceDateTask = referenceDateTask;
	}

	public List<MessengerAddOnAdapterDto> getAllMessengerAddOnAdapters() {
		// Records with null data are dropped, so a name the DAO still returns without content is
		// neither listed nor downloadable here.
		return messengerAddOnDAO.loadAllAdapters().stream()
			.filter(adapter -> adapter.getData() != null)
			.map(messengerAddOnAdapterFactory::create)
			.collect(Collectors.toList());
	}

	public void storeMessengerAddOnAdapter(String filename, InputStream inputStream) throws IOException {
		// readAllBytes holds the whole upload in memory. The timestamp is read from the reference
		// task at the moment of the call.
		messengerAddOnDAO.storeMessengerAddOnAdapter(new MessengerAddOnAdapter().setFilename(filename).setTimestamp(this.referenceDateTask.getReferenceOffsetDateTime()).setData(inputStream.readAllBytes()));
	}

	public void deleteMessengerAddOnAdapter(String filename) {
		// The delete carries a reference time alongside the name, so the DAO receives when the
		// deletion happened.
		messengerAddOnDAO.deleteMessengerAddOnAdapter(filename, this.referenceDateTask.getReferenceOffsetDateTime());
	}

	public void readMessengerAddOnAdapter(String filename, OutputStream outputStream) throws IOException {
		var adapter = messengerAddOnDAO.loadMessengerAddOnAdapter(filename);
		// A missing record and a record with null data share one error path.
		if (adapter.isPresent() && adapter.get().getData() != null) {
			outputStream.write(adapter.get().getData());
			// Flushing pushes the bytes toward the response before the method returns; the stream
			// itself is not closed here.
			outputStream.flush();
		} else {
			throw new IOException("Messenger add-on adapter not found or empty: " + filename);
		}
	}
}
