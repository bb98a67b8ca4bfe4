package de.seldadex.common.xsl;

import de.seldadex.common.xml.DtdFilterStream;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.HashMap;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * Thread-safe xslt transformer that uses cachable templates.
 * Caching can be activated or de-activated.
 * Caching saves transformation time, as xsl files must not be parsed for each transformation.
 */
public class XslTransformer
{
	// Members
	private boolean _cachingEnabled;
	private final HashMap<String, Templates> _cachedTemplates = new HashMap<String, Templates>();

	// Ctors
	public XslTransformer()
	{
		this( false );
	}

	public XslTransformer( boolean enableCaching )
	{
		_cachingEnabled = enableCaching;
	}

	/**
	 * Indicates whether caching feature is enabled.
	 * @return
	 */
	public boolean isCachingEnabled()
	{
		return _cachingEnabled;
	}

	/**
	 * Enables/ disables usage of caching feature of templates.
	 * @param cachingEnabled
	 */
	public void setCachingEnabled( boolean cachingEnabled )
	{
		_cachingEnabled = cachingEnabled;
	}

	/**
	 * Transforms given xml file to output stream, using xsl file. Templates are used for transformation,
	 * which are reusable, cached and thread-safe. <br>
	 * This method is thread-safe.
	 * @param xml
	 * @param xsl
	 * @param out
	 * @throws FileNotFoundException
	 */
	public void transform( File xml, File xsl, OutputStream out ) throws FileNotFoundException
	{
		// Every path flushes this writer but none closes it, so out stays open for the caller.
		transform( xml, xsl, new PrintWriter( out ) );
	}

	/**
	 * Clears all cached templates.
	 */
	public void clearCache()
	{
		synchronized ( _cachedTemplates )
		{
			_cachedTemplates.clear();
		}
	}

	/**
	 * Transforms given xml file to print writer, using xsl file. Templates are used for transformation,
	 * which are reusable, cached and thread-safe. <br>
	 * This method is thread-safe.
	 * @param xml
	 * @param xsl
	 * @param out
	 * @throws FileNotFoundException
	 */
	public void transform( File xml, File xsl, PrintWriter out ) throws FileNotFoundException
	{
		// 1. prepare template
		Templates template = null;

		// 1.1 use caching features
		if ( _cachingEnabled )
		{
			// The lock covers lookup and parse together, so each path is parsed once, but callers
			// wait while any stylesheet is being parsed.
			synchronized ( _cachedTemplates )
			{
				// Keyed by absolute path; edits to the file are not seen until clearCache() drops
				// the entry.
				template = _cachedTemplates.get( xsl.getAbsolutePath() );
				if ( template == null )
				{
					TransformerFactory tFactory = TransformerFactory.newInstance(); // new instance for each template

					try
					{
						template = tFactory.newTemplates( new StreamSource( xsl ) );
						_cachedTemplates.put( xsl.getAbsolutePath(), template );
					}
					catch ( TransformerConfigurationException tce )
					{
						out.println( "Cannot parse xsl: " + xsl );
						out.println( tce.getMessage() );
						out.flush();

						// A failed parse is not cached, so the next call parses again; errors are
						// written to out, never thrown.
						return;
					}
				}
			}
		}

		// 1.2 do not use caching features
		else
		{
			TransformerFactory tFactory = TransformerFactory.newInstance();

			try
			{
				template = tFactory.newTemplates( new StreamSource( xsl ) );
			}
			catch ( TransformerConfigurationException tce )
			{
				out.println( "Cannot parse xsl: " + xsl );
				out.println( tce.getMessage() );
				out.flush();

				return;
			}
		}

		// Guard in case newTemplates returns null rather than throwing.
		if ( template == null )
		{
			out.println( "Cannot parse xsl: " + xsl );
			out.flush();

			return;
		}

		// 2. transform using template
		Transformer transformer;
		try
		{
			// Templates may be shared across threads, a Transformer may not, so each call gets its
			// own.
			transformer = template.newTransformer(); // create new transformer
		}
		catch ( TransformerConfigurationException e )
		{
			out.println( "Cannot get transformer" );
			out.println( e.getMessage() );
			out.flush();

			return;
		}

		// 3. apply transformation
		BufferedInputStream xmlFileStream = null;
		DtdFilterStream xmlStream = null;
		try
		{
			// filter dtd from given xml file
			xmlFileStream = new BufferedInputStream( new FileInputStream( xml ) );
			xmlStream = new DtdFilterStream( xmlFileStream );

			// get xml as source
			StreamSource xmlSource = new StreamSource( xmlStream );

			// apply transformation
			transformer.transform( xmlSource, new StreamResult( out ) );
		}
		catch ( TransformerException te )
		{
			out.println( "Cannot transform " );
			out.println( "XSL File: " + xsl );
			out.println( ", XML File: " + xml );

			out.println( te.getMessage() );
		}
		finally
		{
			out.flush();

			if ( xmlStream != null )
			{
				try
				{
					xmlStream.close();
				}
				catch ( Exception e )
				{
					// do nothing
				}
			}

			// Closed as well as the filter; a second close of a BufferedInputStream does nothing.
			if ( xmlFileStream != null )
			{
				try
				{
					xmlFileStream.close();
				}
				catch ( Exception e )
				{
					// do nothing
				}
			}
		}
	}
}
