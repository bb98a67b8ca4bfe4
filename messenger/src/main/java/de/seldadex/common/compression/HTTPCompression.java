package de.seldadex.common.compression;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.zip.GZIPOutputStream;

import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

/**
 * This class is a little utility helping to decide accordingly to the
 * request if gzip should be used to encode the output or not. 
 */
public class HTTPCompression {
	
	/**
	 * This method returns the appropriate GenericOutputStream depending on the
	 * encoding this browser accepts.
	 * 
	 * @param request the request send to the web container
	 * @param response the response to our response
	 * @return outputstream 
	 * @throws IOException
	 */
	public static OutputStream getOutputStream( HttpServletRequest request, 
			HttpServletResponse response ) throws IOException {
		
		OutputStream tempOut = null;
		String encodings = request.getHeader( "Accept-Encoding" );
		   
		// A plain substring test, so any Accept-Encoding value containing "gzip" selects
		// compression; a missing header gives the uncompressed stream.
		if ( encodings != null && encodings.indexOf( "gzip" ) != -1 ) {
			response.setHeader( "Content-Encoding", "gzip" );
			// The caller has to close or finish the returned stream, or the gzip trailer is never
			// written and the body is incomplete.
			tempOut = new GZIPOutputStream( response.getOutputStream() );
			// Tells caches that the body differs by Accept-Encoding, so a gzip body is not served
			// to a client that did not ask for it.
			response.setHeader( "Vary", "Accept-Encoding" );
		} else {
			tempOut = response.getOutputStream();
		}
		
		// Set to text/html for both branches, whatever the caller writes.
		response.setContentType( "text/html" );
		
		return tempOut;
	}
	
	/**
	 * O surprise, this returns a PrintWriter quite useful if your not working with 
	 * binary data anyway
	 * 
	 * @param request the request send to the web container
	 * @param response the response to our response 
	 * @return a PrintWriter instance based on the encoding of the browser
	 * @throws IOException
	 */
	public static PrintWriter getPrintWriter( HttpServletRequest request, 
			HttpServletResponse response ) throws IOException {
		
		// The writer uses the platform default charset and does not auto-flush; closing it also
		// finishes the gzip stream underneath.
		return new PrintWriter( HTTPCompression.getOutputStream( request, response ) );
	}
}
