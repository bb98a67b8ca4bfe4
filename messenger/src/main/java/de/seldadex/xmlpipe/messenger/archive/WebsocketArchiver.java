/*
 * Forwards each archive operation to the WebSocket adapter that the configuration names as the
 * archive adapter. The adapter is looked up again on every call, so a changed adapter id or
 * registry entry takes effect at once.
 */
package de.seldadex.xmlpipe.messenger.archive;

import de.callalor.api.WebSocketAdapterInfo;
import de.seldadex.xmlpipe.adapter.AdapterRegistry;
import de.seldadex.xmlpipe.config.MessengerConfig;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;

import java.io.OutputStream;
import java.util.List;

public class WebsocketArchiver implements IArchiver
{

	private final AdapterRegistry adapterRegistry;
	private final MessengerConfig messengerConfig;


	public WebsocketArchiver(
			AdapterRegistry adapterRegistry,
			MessengerConfig messengerConfig
	)
	{
		this.adapterRegistry = adapterRegistry;
		this.messengerConfig = messengerConfig;
	}

	private WebSocketAdapterInfo getArchiverInstance() throws ArchiverException {
		// Any other result, whether no adapter or an adapter of another kind, fails with
		// ArchiverException instead of proceeding.
		if(adapterRegistry.getAdapter(messengerConfig.getArchiveAdapterId()) instanceof WebSocketAdapterInfo archiver)
		{
			return archiver;
		}
		throw new ArchiverException("Archiver is not available");
	}

	public List<ArchiveResponse> sendFilesToArchive(MessageInfo messageInfo, boolean isFailedMessage, List<File2Archive> files2archive) throws ArchiverException {
		return getArchiverInstance().sendFilesToArchive(messageInfo, isFailedMessage,files2archive);
	}

	public void readFileFromArchive(String archiveReference, OutputStream outputStream) throws ArchiverException {
		getArchiverInstance().readFileFromArchive(archiveReference, outputStream);
	}

	@Override
	public void deleteFileFromArchive(List<String> archiveReferences2delete) throws ArchiverException
	{
		getArchiverInstance().deleteFileFromArchive(archiveReferences2delete);
	}
}
