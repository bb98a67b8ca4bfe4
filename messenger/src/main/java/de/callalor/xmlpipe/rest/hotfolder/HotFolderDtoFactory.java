/*
 * Converts between the stored hotfolder configuration type HotFolderCfg and the REST type
 * HotFolderDto. create copies each field of a configuration entry into a new DTO. parse looks up
 * the existing entry for the DTO's adapter id in HotFolderConfiguration and overwrites its fields
 * from the DTO. Several fields change name on the way: the acknowledgement flag and folder map to
 * the ERP acknowledgement setting and ERP inbox, senderBackendId maps to senderLocalID, and the
 * folder fields map to work, failed, inbox and outbox. In both directions a JAXBException is
 * rethrown as an unchecked RuntimeException with the original as its cause.
 */
package de.callalor.xmlpipe.rest.hotfolder;

import de.callalor.xmlpipe.rest.IDtoFactory;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderCfg;
import de.seldadex.xmlpipe.adapter.hotfolder.config.HotFolderConfiguration;
import de.seldadex.xmlpipe.config.hotfolder.FileProcessing;

import jakarta.xml.bind.JAXBException;

import java.util.Optional;

import org.springframework.stereotype.Component;

@Component
public class HotFolderDtoFactory implements IDtoFactory<HotFolderDto, HotFolderCfg>
{

	private final HotFolderConfiguration hotFolderConfiguration;


	public HotFolderDtoFactory( HotFolderConfiguration hotFolderConfiguration )
	{
		this.hotFolderConfiguration = hotFolderConfiguration;
	}


	/**
	 * Creates a {@link HotFolderDto} from {@link HotFolderCfg}.
	 *
	 * @param valueObject The {@link HotFolderCfg} to convert.
	 * @return The created {@link HotFolderDto}.
	 */
	@Override
	public HotFolderDto create( HotFolderCfg valueObject )
	{
		try
		{
			// FileProcessing.fromValue is the one step that transforms a value, turning the stored
			// form into the enum; parse reverses it with value().
			return new HotFolderDto()
					.setAcceptedFileExtensions( valueObject.getAcceptedFileExtensions() )
					.setXmlAcknowledgementEnabled( valueObject.isERPAcknowledgementEnabled() )
					.setXmlAcknowledgementFolder( valueObject.getERPInbox() )
					.setFailedFolder( valueObject.getFailed() )
					.setFileNamePattern( valueObject.getFileNamePattern() )
					.setMinFileAge( valueObject.getMinFileAge() )
					.setNumberOfReceivingThreads( valueObject.getNumberOfReceivingThreads() )
					.setNumberOfSendingThreads( valueObject.getNumberOfSendingThreads() )
					.setSaveWithBackEndEnvelope( valueObject.getSaveWithBackEndEnvelope() )
					.setScanInterval( valueObject.getScanInterval() )
					.setSenderBackendId( valueObject.getSenderLocalID() )
					.setSupportsAttachments( valueObject.getSupportsAttachments() )
					.setUsePartnerSubFolders( valueObject.getUsePartnerSubfolders() )
					.setWorkFolder( valueObject.getWork() )
					.setAdapterId( valueObject.getAdapterID() )
					.setInboxFolder( valueObject.getInbox() )
					.setOutboxFolder( valueObject.getOutbox() )
					.setFileProcessing( FileProcessing.fromValue( valueObject.getFileProcessing() ) );
		}
		catch ( JAXBException e )
		{
			throw new RuntimeException( e );
		}
	}


	/**
	 * Updates a {@link HotFolderCfg} with values from a {@link HotFolderDto}.
	 *
	 * @param valueObject The source {@link HotFolderDto}.
	 * @return The updated {@link HotFolderCfg}.
	 */
	@Override
	public HotFolderCfg parse( HotFolderDto valueObject )
	{
		HotFolderCfg hotFolder;
		try
		{
			// The id must already name an existing hotfolder, because the returned entry is
			// updated in place and there is no null check before the first setter.
			hotFolder = this.hotFolderConfiguration.getHotFolder( valueObject.getAdapterId() );

			hotFolder.setAcceptedFileExtension( valueObject.getAcceptedFileExtensions() );
			// Nullable inputs fall back to a default before they are handed on: false for flags, 0
			// for thread counts and 0L for the scan interval. Fields without such a wrapper are
			// passed through unchanged, nulls included.
			hotFolder.setERPAcknowledgementEnabled( Optional.ofNullable( valueObject.isXmlAcknowledgementEnabled() )
					.orElse( false ) );
			hotFolder.setERPInbox( valueObject.getXmlAcknowledgementFolder() );
			hotFolder.setFileNamePattern( valueObject.getFileNamePattern() );
			hotFolder.setMinFileAge( valueObject.getMinFileAge() );
			hotFolder.setNumberOfReceivingThreads( Optional.ofNullable( valueObject.getNumberOfReceivingThreads() )
					.orElse( 0 ) );
			hotFolder.setNumberOfSendingThreads( Optional.ofNullable( valueObject.getNumberOfSendingThreads() )
					.orElse( 0 ) );
			hotFolder.setSaveWithBackEndEnvelope(
					Optional.ofNullable( valueObject.isSaveWithBackEndEnvelope() ).orElse( false ) );
			hotFolder.setScanInterval( Optional.ofNullable( valueObject.getScanInterval() ).orElse( 0L ) );
			hotFolder.setSenderLocalID( valueObject.getSenderBackendId() );
			hotFolder.setSupportsAttachments( Optional.ofNullable( valueObject.isSupportsAttachments() ).orElse( false ) );
			hotFolder.setUsePartnerSubfolders(
					Optional.ofNullable( valueObject.isUsePartnerSubFolders() ).orElse( false ) );
			hotFolder.setWork( valueObject.getWorkFolder() );
			hotFolder.setAdapterID( valueObject.getAdapterId() );
			hotFolder.setInbox( valueObject.getInboxFolder() );
			hotFolder.setOutbox( valueObject.getOutboxFolder() );
			hotFolder.setFailed( valueObject.getFailedFolder() );
			// A DTO whose fileProcessing is null throws a NullPointerException at this call.
			hotFolder.setFileProcessing( valueObject.getFileProcessing().value() );
		}
		catch ( JAXBException e )
		{
			throw new RuntimeException( e );
		}

		// The object that getHotFolder returned is handed back, now carrying the DTO's values.
		return hotFolder;
	}
}
