/*
 * Prints each error, fatal error and warning from an XSLT transformation as one line to the given
 * PrintWriter; none of the three methods rethrows.
 */
package de.seldadex.common.xsl;

import java.io.PrintWriter;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

public class XslErrorListener implements ErrorListener
{
	// Members
	private PrintWriter _out;

	// Ctors
	public XslErrorListener( PrintWriter out )
	{
		_out = out;
	}

	public void error( TransformerException te )
	{
		_out.println( "Error while transforming: " + te.toString() );
	}

	public void fatalError(TransformerException te) throws TransformerException
	{
		// Returns normally rather than rethrowing te, so only the message is printed and the
		// processor decides how to proceed.
		_out.println( "Fatal error while transforming: " + te.toString() );
	}

	public void warning(TransformerException te) throws TransformerException
	{
		_out.println( "Warning while transforming." + te.toString() );
	}
}
