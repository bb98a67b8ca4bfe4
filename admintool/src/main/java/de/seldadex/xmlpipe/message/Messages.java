/*
 * Streams a stored message's payload to a caller, either as raw bytes read through a
 * DtdFilterStream or as HTML produced by an XSL transformation. Both public entry points look the
 * message up by id through the DAO, then resolve the payload path with findFile, which falls back
 * to reading inside zip archives when the folder is not on disk. The stylesheet comes from the
 * schema configured for the message's set, type and version, or else a generic one in the
 * configured XSL folder. A missing payload surfaces as FileNotFoundException, and database, read
 * or transform failures surface as MessageException.
 */
package de.seldadex.xmlpipe.message;

import de.seldadex.common.xml.DtdFilterStream;
import de.seldadex.xmlpipe.config.ISchemataConfig;
import de.seldadex.xmlpipe.config.SchemaData;
import de.seldadex.xmlpipe.messenger.database.DbException;
import de.seldadex.xmlpipe.messenger.database.MessageInfo;
import de.seldadex.xmlpipe.messenger.database.tables.IMessageDAO;
import de.schlichtherle.truezip.file.TArchiveDetector;
import de.schlichtherle.truezip.file.TFile;
import de.schlichtherle.truezip.file.TFileInputStream;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Messages implements IMessages {
	private static Log _log = LogFactory.getFactory().getInstance("Messenger.Messages");
	
	
	private final ISchemataConfig   _schemataConfig;
	private final IMessageDAO       _messageDAO;
	private final ZipXslTransformer _transformer;

	public Messages ( ISchemataConfig schemataConfig, IMessageDAO messageDAO, ZipXslTransformer zipXslTransformer )
	{
		_schemataConfig = schemataConfig;
		_messageDAO     = messageDAO;
		_transformer    = zipXslTransformer;
	}
	
	public void writeXmlDocumentTo( String messageId, OutputStream out ) throws MessageException, FileNotFoundException 
	{
		MessageInfo msg = null;
		try {
			// The external message id is first mapped to a data id, and that id is then used to
			// fetch the stored message info.
			msg = _messageDAO.getMessageInfo(_messageDAO.getMessageDataID( messageId ));
		}
		catch (DbException e) {
			throw new MessageException(48001, 
									   "Could not get message information from the database.", 
									   e);
		}
		// A null result means the id matched no stored message; this is reported with the same
		// code, 48001, as a database failure.
		if (msg == null)
		{
			throw new MessageException(48001, "Couldn't find message '"+messageId+"'");
		}
		writeXmlDocumentTo( msg, out);
	}

	private void writeXmlDocumentTo( MessageInfo msg, OutputStream out ) 
			throws MessageException, FileNotFoundException 
	{		
		// findFile throws FileNotFoundException itself when nothing is found, so the null and
		// exists check below only guards against a returned file that does not exist.
		File usedPayloadFile = findFile( msg.getPayloadFile().getParentFile(), 
				  		   				 msg.getPayloadFile().getName());

		if (usedPayloadFile != null && usedPayloadFile.exists())
		{
			try ( DtdFilterStream dfs = new DtdFilterStream( new TFileInputStream( usedPayloadFile )))
			{
				// Copies in 16 KB chunks until read returns -1, then flushes but leaves out open
				// for the caller; try-with-resources closes the filter and the archive-aware input
				// stream.
				byte[] buffer = new byte[16384];
				int length = 0;
				while ((length = dfs.read( buffer ))!= -1) {
					out.write( buffer, 0, length);
				}
				out.flush();
			} catch ( IOException ioe )
			{
				// Any IOException while copying, including one from writing to out, becomes code
				// 48001 carrying only the payload path.
				throw new MessageException( 48001, 
							"Couldn't find file " +
							msg.getPayloadFile().getParentFile() + 
							"/" +
							msg.getPayloadFile().getName());
			}
		}
		else
		{
			_log.warn("Couldn't find file " + 
					   msg.getPayloadFile().getParentFile() + 
					   "/" + 
					   msg.getPayloadFile().getName());
			throw new FileNotFoundException("Couldn't find file "+
					     msg.getPayloadFile().getParentFile()+
					   "/" + 
					   msg.getPayloadFile().getName());
		}
	}

	public void writeHtmlDocumentTo( String messageId, OutputStream out ) throws MessageException, FileNotFoundException 
	{
		MessageInfo msg = null;
		try {
			msg = _messageDAO.getMessageInfo(_messageDAO.getMessageDataID( messageId ));
		}
		catch (DbException e) {
			throw new MessageException(48002, 
									   "Could not get message information from the database.", 
									   e);
		}
		if ( msg == null)
		{
			throw new MessageException(48002, "Couldn't find message '"+messageId+"'");
		}
		// The check ignores case, so "ORDER.XML" passes while "order.edi" fails with 48002.
		if ( ! msg.getPayloadFile().getName().toLowerCase().endsWith(".xml"))
			throw new MessageException (48002, 
											"payload is no xml. no html output available");
		
		transform( msg, out );
	}
	
	public void transform( MessageInfo msg, OutputStream out ) throws FileNotFoundException, MessageException 
	{		
		File usedPayloadFile = findFile( msg.getPayloadFile().getParentFile(), 
		   				 				 msg.getPayloadFile().getName());
		if (usedPayloadFile != null && usedPayloadFile.exists())
		{
			try {
				SchemaData schemaData = 
						_schemataConfig.getSchemaBySetTypeVersion(msg.getSchemaSet(), 
																  msg.getMessageType(), 
																  msg.getSchemaVersion());
				File xslFile;
				// Falls back to the generic stylesheet when no schema matches the set, type and
				// version, or when the schema names no XSL file.
				if (schemaData != null && schemaData.getXslFile() != null)
				{
					xslFile = schemaData.getXslFile();
				}
				else
				{
					xslFile = retrieveDefaultXSL();
				}
				_transformer.transform( usedPayloadFile, xslFile, out );
			} catch (Exception e) {
				throw new MessageException(48002, 
										   "Could not transform message.", 
										   e);
			}
		}
		else
		{
			_log.warn("Couldn't find file " + 
					   msg.getPayloadFile().getParentFile() + 
					   "/" + 
					   msg.getPayloadFile().getName());
			throw new FileNotFoundException("Couldn't find file "+
					   msg.getPayloadFile().getParentFile()+
					   "/" + 
					   msg.getPayloadFile().getName());
		}
	}
	
	/**
	 * The fixed file name is resolved inside the configured XSL folder; its existence is not
	 * checked here.
	 */
	private File retrieveDefaultXSL() {
		return new File (_schemataConfig.getXslFolder(), "genericHtmlOutput.xsl");
	}

	public File[] findFiles ( File folder, FileFilter fileFilter )
			throws FileNotFoundException
	{
		File newFolder = folder;
		// A trailing ".zip" is stripped, so "/data/in/batch.zip" is tried as the directory
		// "/data/in/batch" first.
		if ( folder.getName().endsWith(".zip"))
		{
			int length = folder.getName().length();
			newFolder = new File( folder.getParentFile(), folder.getName().substring( 0, length - 4 ));
		}
		
		if ( newFolder.exists() && newFolder.isDirectory() )
			return newFolder.listFiles( fileFilter );
		else
		{
			TFile archiveFolder = new TFile( newFolder.getParentFile(), newFolder.getName());
			TFile file = substituteZip( archiveFolder, ".", 0 );
			// When no such directory exists, "." is looked up through substituteZip to reach the
			// enclosing archive, and TArchiveDetector.ALL lets archives within it be listed like
			// directories.
			return file.listFiles( fileFilter, TArchiveDetector.ALL );
		}
	}
	
	public TFile findFile ( File folder, String filename) 
			throws FileNotFoundException
	{
		// Uses the same ".zip" stripping as findFiles; the result is never null, since every miss
		// throws FileNotFoundException naming only the file.
		File realFolder = folder;
		if ( folder.getName().endsWith(".zip"))
		{
			int length = folder.getName().length();
			realFolder = new TFile( folder.getParentFile(), folder.getName().substring( 0, length - 4 ));
		}
		
		if ( realFolder.exists() && realFolder.isDirectory() )
		{
			TFile result = new TFile( realFolder, filename );
			if ( ! result.exists())
			{
				throw new FileNotFoundException(filename);
			}
			else
				return result.getNormalizedFile();
		}
		else
		{
			TFile archiveFolder = new TFile( realFolder.getParentFile(), realFolder.getName());
			TFile file = substituteZip( archiveFolder, filename, 0 );
			if ( ! file.exists())
			{
				throw new FileNotFoundException(filename);
			}
			else
				return file.getNormalizedFile();
		}
	}
	
	/**
	 * Looks for a zip archive named like the folder, walking up at most three parent levels.
	 */
	private TFile substituteZip( TFile folder, String filename, int depth )
			throws FileNotFoundException
	{
		// Example: folder "/data/in/day/batch" and "a.xml" at depth 0 try "batch.zip" with entry
		// "a.xml"; on a miss the call repeats with folder "/data/in/day", entry "batch/a.xml" and
		// depth 1. Depths 0 to 3 give four tries, then FileNotFoundException.
		TFile zipFile = new TFile( folder.getParentFile(), folder.getName()+".zip");
		if ( zipFile.exists())
		{
			return new TFile( zipFile, filename ).getNormalizedFile();
		}
		else
		{
			if ( depth == 3 )
			{
				throw new FileNotFoundException(filename);
			}
			String fileWithPath = folder.getName() + File.separatorChar + filename;
			// The pre-increment only passes depth + 1 to the next level; the entry path grows by
			// one folder name per level.
			TFile foundFile = substituteZip( folder.getParentFile(), fileWithPath, ++depth );
			return foundFile.getNormalizedFile();
		}		
	}
}
