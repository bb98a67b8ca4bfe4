package de.callalor.xmlpipe.rest.hotfolder;

import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;

import jakarta.xml.bind.JAXBException;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

public class HotFolderService
{
	private final HotFolderConfiguration hotFolderConfiguration;
	private final HotFolderDtoFactory hotFolderDtoFactory;


	public HotFolderService( HotFolderConfiguration hotFolderConfiguration, HotFolderDtoFactory hotFolderDtoFactory )
	{
		this.hotFolderConfiguration = hotFolderConfiguration;
		this.hotFolderDtoFactory = hotFolderDtoFactory;
	}


	/**
	 * Retrieves a list of all hotfolders from the hotfolder configuration, converts each one to a {@link HotFolderDto}, and returns them in a list.
	 *
	 * @return A list of {@link HotFolderDto} objects representing all hotfolders.
	 * @throws JAXBException if there is an error unmarshalling the hotfolder configuration.
	 */
	private List<HotFolderDto> getAllHotFolders() throws JAXBException
	{
		List<HotFolderDto> hotFolderInfoList = new ArrayList<>();
		for ( String id : this.hotFolderConfiguration.getHotFolderIDs() )
		{
			// IDs whose lookup yields null are skipped rather than failing the whole list.
			Optional.ofNullable( this.hotFolderConfiguration.getHotFolder( id ) )
					.map( this.hotFolderDtoFactory::create )
					.ifPresent( hotFolderInfoList::add );
		}
		return hotFolderInfoList;
	}


	/**
	 * Returns a list of outbox folders from the hotfolder configuration, excluding the specified adapterId.
	 *
	 * @param excludeAdapterId The adapterId of the hotfolder to exclude from the list of outbox folders.
	 * @return A list of outbox folders from the hotfolder configuration, excluding the specified adapterId.
	 * @throws JAXBException if there is an error unmarshalling the hotfolder configuration.
	 */
	public List<String> getFilteredOutboxFolders( String excludeAdapterId ) throws JAXBException
	{
		// Rereads the configuration and converts every hot folder on each call. A null
		// excludeAdapterId excludes nothing. The distinct step drops repeated outboxes, and toList
		// returns an unmodifiable list.
		return getAllHotFolders().stream()
				.filter( hotFolderDto -> !hotFolderDto.getAdapterId().equals( excludeAdapterId ) )
				.map( HotFolderDto::getOutboxFolder )
				.distinct()
				.toList();
	}
}
