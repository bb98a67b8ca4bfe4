package de.seldadex.xmlpipe.message;

import de.seldadex.common.xml.DtdFilterStream;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.config.SchemataConfig;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.MessageDAO;
import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;
import de.schlichtherle.truezip.file.TVFS;
import de.schlichtherle.truezip.fs.FsSyncException;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * contains methods for finding files and transforming XML messages.
 */
public class Messages
{

	private static Log _log = LogFactory.getFactory().getInstance( "Messenger.Messages" );

	private final SchemataConfig _schemataConfig;
	private final MessageDAO _messageDAO;
	private final ZipXslTransformer _transformer;

	/**
	 * Constructor
	 *
	 * @param schemataConfig
	 *            schema
	 * @param messageDAO
	 *            dao instance
	 * @param zipXslTransformer
	 *            xsl transformer
	 */
	public Messages( final SchemataConfig schemataConfig,
	                 final MessageDAO messageDAO,
	                 final ZipXslTransformer zipXslTransformer )
	{
		_schemataConfig = schemataConfig;
		_messageDAO = messageDAO;
		_transformer = zipXslTransformer;
	}

	/**
	 * This method writes an XML document specified with the given
	 * <code>messageId</code> to the given <code>OutputStream</code>.
	 *
	 * @param messageId
	 *            The id of the XML document.
	 * @param out
	 *            The stream to which to write the XML document.
	 * @throws IOException
	 *             An error occured while writing the document or reading the
	 *             file.
	 * @throws FileNotFoundException
	 *             The given file cannot be found. Any not-found-path will be
	 *             reported.
	 * @throws MessageException
	 */
	public void writeXmlDocumentTo( final String messageId,
	                                final OutputStream out )
	                throws MessageException,
	                IOException
	{
		MessageInfo msg;
		try
		{
			// The external message id is first mapped to a data id. A null result is treated as
			// not found.
			msg = _messageDAO.getMessageInfo( _messageDAO.getMessageDataID( messageId ) );
		}
		catch ( final DbException e )
		{
			throw new MessageException( 48001,
			                "Could not get message information from the database.", e );
		}
		if ( msg == null )
		{
			// The same code 48001 covers both database failure and an unknown id.
			throw new MessageException( 48001, "Couldn't find message '" + messageId + "'" );
		}

		writeXmlDocumentTo( msg, out );
	}

	/**
	 * This method writes an XML document specified with the given
	 * {@link MessageInfo} to the given <code>OutputStream</code>.
	 *
	 * @param msg
	 *            An info object representing the message which is to be written
	 *            to the <code>OutputStream</code>.
	 * @param out
	 *            The stream to which to write the XML document.
	 * @throws IOException
	 *             An error occured while writing the document or reading the
	 *             file.
	 * @throws FileNotFoundException
	 *             The given file cannot be found. Any not-found-path will be
	 *             reported.
	 * @throws MessageException
	 */
	private void writeXmlDocumentTo( final MessageInfo msg,
	                                 final OutputStream out )
	                throws MessageException,
	                IOException
	{
		// We need our payloadfile to proceed.
		final File usedPayloadFile =
		                findFile( msg.getPayloadFile().getParentFile(), msg.getPayloadFile().getName() );

		// We have a file?
		if ( usedPayloadFile != null && usedPayloadFile.exists() )
		{

			// TFileInputStream also reads entries located inside zip archives, which findFile may
			// return.
			try (DtdFilterStream dfs = new DtdFilterStream( new TFileInputStream( usedPayloadFile ) ))
			{
				// 16 * 1024 = 16384 bytes per copy step.
				final byte[] buffer = new byte[16 * 1024];
				int length = 0;
				while ( ( length = dfs.read( buffer ) ) != -1 )
				{
					out.write( buffer, 0, length );
				}
				out.flush();
			}
			catch ( final IOException ioe )
			{
				// Any read or write failure is reported as 48001 with this text. The IOException
				// is not attached.
				throw new MessageException( 48001,
				                "Couldn't find file " + msg.getPayloadFile().getParentFile() + "/"
				                                + msg.getPayloadFile().getName() );
			}
			finally
			{
				// Runs on success and failure, so an archive opened for the read is released
				// afterwards.
				if ( usedPayloadFile instanceof TFile )
				{
					final TFile enclArchive = ( ( TFile ) usedPayloadFile ).getEnclArchive();
					unmountFile( enclArchive != null ? enclArchive : ( TFile ) usedPayloadFile.getParentFile() );
				}
			}
		}
		else
		{
			_log.warn( "Couldn't find file " + msg.getPayloadFile().getParentFile() + "/"
			                + msg.getPayloadFile().getName() );
			throw new java.io.FileNotFoundException( "Couldn't find file " + msg.getPayloadFile().getParentFile() + "/"
			                + msg.getPayloadFile().getName() );
		}
	}

	/**
	 * @param sourceFile
	 *            file to close
	 * @throws FsSyncException
	 */
	private void unmountFile( final TFile sourceFile ) throws FsSyncException
	{
		// For an archive the archive itself is unmounted. For a plain directory only archives
		// directly inside it are unmounted.
		if ( sourceFile.isArchive() )
		{
			TVFS.umount( sourceFile );
		}
		else if ( sourceFile.isDirectory() )
		{
			final TFile[] files = sourceFile.listFiles();
			for ( final TFile file : files )
			{
				if ( file.isArchive() )
				{
					TVFS.umount( file );
				}
			}
		}
	}

	/**
	 * This method writes an HTML document specified with the given
	 * <code>messageId</code> to the given <code>OutputStream</code>.
	 *
	 * @param messageId
	 *            The id of the XML document.
	 * @param out
	 *            The stream to which to write the HTML document.
	 * @throws IOException
	 *             An error occured while writing the document or reading the
	 *             file.
	 * @throws FileNotFoundException
	 *             The given file cannot be found. Any not-found-path will be
	 *             reported.
	 * @throws MessageException
	 */
	public void writeHtmlDocumentTo( final String messageId,
	                                 final OutputStream out )
	                throws MessageException,
	                FileNotFoundException
	{
		MessageInfo msg = null;
		// Get the information for the payloadFile.
		try
		{
			msg = _messageDAO.getMessageInfo( _messageDAO.getMessageDataID( messageId ) );
		}
		catch ( final DbException e )
		{
			throw new MessageException( 48002,
			                "Could not get message information from the database.", e );
		}

		if ( msg == null )
		{
			throw new MessageException( 48002, "Couldn't find message '" + messageId + "'" );
		}

		// The check ignores case, so "MSG.XML" passes.
		if ( !msg.getPayloadFile().getName().toLowerCase().endsWith( ".xml" ) )
		{
			throw new MessageException( 48002, "payload is no xml. no html output available" );
		}

		transform( msg, out );
	}

	/**
	 * @param msg
	 *            metadata of message
	 * @param out
	 *            outputStream
	 * @throws FileNotFoundException
	 *             if is not found
	 * @throws MessageException
	 *             if is not transformable
	 */
	public void transform( final MessageInfo msg, final OutputStream out )
	                throws FileNotFoundException,
	                MessageException
	{
		// We need our payloadfile to proceed.
		final File payloadFile = msg.getPayloadFile();
		final File usedPayloadFile =
		                findFile( payloadFile.getParentFile(), payloadFile.getName() );

		// We have a file?
		if ( usedPayloadFile != null && usedPayloadFile.exists() )
		{
			// A null stream makes the transformer read from the file itself.
			transform( null, msg, usedPayloadFile, out );
		}
		else
		{
			_log.warn( "Couldn't find file " + payloadFile.getParentFile() + "/"
			                + payloadFile.getName() );
			throw new java.io.FileNotFoundException( "Couldn't find file " + payloadFile.getParentFile() + "/"
			                + payloadFile.getName() );
		}
	}

	/**
	 * @param in
	 *            optional input stream, can be null. if not null the payload
	 *            will be read from it
	 * @param msg
	 *            metadata
	 * @param usedPayloadFile
	 *            payload file
	 * @param out
	 *            output stream
	 * @throws MessageException
	 *             if is not transformable
	 */
	public void transform( final InputStream in, final MessageInfo msg, final File usedPayloadFile, final OutputStream out )
	                throws MessageException
	{
		try
		{
			// Get the schema for the given message.
			final SchemaData schemaData =
			                _schemataConfig.getSchemaBySetTypeVersion( msg.getSchemaSet(),
			                                msg.getMessageType(),
			                                msg.getSchemaVersion() );
			File xslFile;

			// If we have no specific xsl we take generic html output.
			if ( schemaData != null && schemaData.getXslFile() != null )
			{
				xslFile = schemaData.getXslFile();
			}
			else
			{
				xslFile = retrieveDefaultXSL();
			}

			// from the given stream or from the file itself
			if ( Objects.nonNull( in ) )
			{
				// The payload name is passed along because the stream itself carries none.
				_transformer.transform( in, usedPayloadFile.getName(), xslFile, out );
			}
			else
			{
				_transformer.transform( usedPayloadFile, xslFile, out );
			}
		}
		catch ( final Exception e )
		{
			// Any exception, including runtime ones, becomes 48002 with the cause attached.
			throw new MessageException( 48002, "Could not transform message.", e );
		}
	}

	private File retrieveDefaultXSL()
	{
		return new File( _schemataConfig.getXslFolder(), "genericHtmlOutput.xsl" );
	}

	/**
	 * Finds files matching the filter within the given folder.
	 *
	 * @param folder
	 *            The folder to search within.
	 * @param fileFilter
	 *            Specifies the requirements a file must match to be returned in
	 *            the results.
	 * @return The matching files.
	 * @throws FileNotFoundException
	 *             The given folder cannot be found.
	 */
	public File[] findFiles( final File folder, final FileFilter fileFilter )
	                throws FileNotFoundException
	{
		File newFolder = folder;

		// A ".zip" folder name is stripped first, for example "in/batch.zip" becomes "in/batch".
		// The plain directory is preferred when it exists.
		if ( folder.getName().endsWith( ".zip" ) )
		{
			final int length = folder.getName().length();
			newFolder = new File( folder.getParentFile(),
			                folder.getName().substring( 0, length - 4 ) );
		}

		if ( !newFolder.exists() || !newFolder.isDirectory() )
		{
			final TFile tFolder = new TFile( newFolder.getParentFile(), newFolder.getName() );
			// "." addresses the archive root, so the listing covers the zip's top level.
			final TFile archive = substituteZip( tFolder, ".", 0 );
			return archive.listFiles( fileFilter, TArchiveDetector.ALL );
		}

		return newFolder.listFiles( fileFilter );
	}

	/**
	 * Finds a file within a given folder.
	 *
	 * @param folder
	 *            The folder to search within.
	 * @param filename
	 *            The name of the file.
	 * @return The found file, possibly located within a ZIP container.
	 * @throws FileNotFoundException
	 *             In case the file cannot be found.
	 */
	public File findFile( final File folder, final String filename )
	                throws FileNotFoundException
	{
		File realFolder = folder;

		if ( folder.getName().endsWith( ".zip" ) )
		{
			final int length = folder.getName().length();
			// Here realFolder becomes a TFile. Otherwise it stays the File that was passed in.
			realFolder = new TFile( folder.getParentFile(),
			                folder.getName().substring( 0, length - 4 ) );
		}

		if ( !realFolder.exists() || !realFolder.isDirectory() )
		{
			final TFile tFolder = new TFile( realFolder.getParentFile(), realFolder.getName() );
			final TFile archive = substituteZip( tFolder, filename, 0 );
			// substituteZip returns a path inside the zip even when that entry does not exist, so
			// its existence is checked here.
			if ( archive.exists() )
			{
				return archive.getNormalizedFile();
			}
			
			throw new FileNotFoundException( filename );
		}

		final TFile result = new TFile( realFolder, filename );
		if ( result.exists() )
		{
			return result.getNormalizedFile();
		}

		throw new FileNotFoundException( filename );
	}

	/**
	 * If for the given file in the given folder the path contains an neighbour
	 * zip the zip is used as folder.
	 *
	 * @param folder
	 *            folder
	 * @param filename
	 *            filename
	 * @param depth
	 *            to represent the search depth
	 * @return file
	 * @throws FileNotFoundException
	 *             if no zip is found within the search depth
	 */
	private TFile substituteZip( final TFile folder, final String filename, int depth )
	                throws FileNotFoundException
	{
		// Looks for a neighbour zip named after the folder. If it is absent, the search climbs one
		// level and moves the folder name into the in-archive path.
		final TFile zipFile = new TFile( folder.getParentFile(), folder.getName() + ".zip" );
		if ( zipFile.exists() )
		{
			return new TFile( zipFile, filename ).getNormalizedFile();
		}
		// depth runs from 0 to 3, so at most four zips are tried. For example for /d/a/b/c and
		// "f": c.zip with "f", b.zip with "c/f", a.zip with "b/c/f", then d.zip with "a/b/c/f".
		if ( depth == 3 )
		{
			throw new FileNotFoundException( filename );
		}
		final String fileWithPath = folder.getName() + File.separatorChar + filename;
		final TFile foundFile = substituteZip( folder.getParentFile(), fileWithPath, ++depth );
		return foundFile.getNormalizedFile();
	}
}
