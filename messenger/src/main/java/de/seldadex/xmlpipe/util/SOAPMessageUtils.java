package de.seldadex.xmlpipe.util;

import de.seldadex.common.encoding.Base64Encoder;

import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.ParseException;
import jakarta.xml.soap.SOAPException;
import jakarta.xml.soap.SOAPMessage;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SOAPMessageUtils {
    private static final Logger LOG = LogManager.getLogger("Messenger.SOAPMessageUtils");
    private static final String ENCODING_BASE64 = "base64";
    private static final String MULTIPART = "multipart";
    private static final String PARAM_START = "start";
    
     /**
     * Save a SOAP Message to local files:
     *    headerFile: the MIME headers as a serialized map
     *    messageFile: the message body, base64 encoded if it has no attachments
     * 
     * @param soapMessage The SOAP Message
     * @throws IOException if a file cannot be written
     * @throws SOAPException if the message cannot be written
     */
    public static void saveToFile( final SOAPMessage soapMessage, final File headerFile, final File messageFile) throws IOException, SOAPException {
        OutputStream outSoapMessage = null;
        try {
            // The header file holds a Java-serialized Map, not text, and must be read back with
            // ObjectInputStream. The message file stream is kept outside the resource list because
            // it may be replaced by the encoder.
            try( OutputStream outHeaders = new BufferedOutputStream(Files.newOutputStream(headerFile.toPath()));
                 ObjectOutputStream objectOutHeaders = new ObjectOutputStream( outHeaders ) ) {
                outSoapMessage = new BufferedOutputStream(Files.newOutputStream(messageFile.toPath()));
                

                // Convert MIME headers to HashMap            
                Map<String,String> mimeHeaders = MimeMultipartUtils.convertMimeHeadersToHashMap( soapMessage.getMimeHeaders() );
                
                // Write soapMessage
                if( soapMessage.countAttachments() == 0 ) {
                    // If no attachments, then the data is encoded in base64.
                	mimeHeaders.put("Content-Transfer-Encoding", ENCODING_BASE64); // Ensure Encoding is base64
                    // The Content-Transfer-Encoding entry is put into the map before writeObject
                    // below, so the stored headers describe the base64 body. The variable is
                    // replaced by the encoder, so the finally block closes the outermost stream.
                    outSoapMessage = new Base64Encoder( outSoapMessage );
                }

                // Write mimeHeaders
                objectOutHeaders.writeObject( mimeHeaders );
                
                // Write body
                soapMessage.writeTo( outSoapMessage );
                // closed here as well, so that an error writing the buffered rest reaches the caller
                outSoapMessage.close();
            }
        }
        catch( Exception ex ) {
        	// Any failure is logged and passed on to the caller; either file may be partial.
        	LOG.warn (ex);
        	throw ex;
        }
        finally {
        	IOUtils.closeQuietly(outSoapMessage,(exception) -> {
        		LOG.error("Error occurs while closing message file '"+messageFile.getPath()+"'.", exception);
        	});
        }
    }
       
	/**
	 * Currently does nothing.
	 * @param soapMessage 
	 */
    public static void purgeAttachments(final SOAPMessage soapMessage) {
	}

	/**
     * Makes sure the given Content-ID is provided as value of the Content-ID Header tag.
     */
    public static String asContentIdHeader( final String contentId ) {
        if( contentId == null) {
          return null;
        }
        String trimmed = contentId.trim();
        // Examples: " cid " gives "<cid>", "<cid>" stays as it is, and an empty or blank value
        // gives "".
        if( trimmed.isEmpty() || (trimmed.startsWith("<") && trimmed.endsWith(">"))
        ) {
          return trimmed;
        }

        return '<' + trimmed + '>';
    }

    /**
     * Provides the value for a Content-ID without the enclosing angle brackets.
     */
    public static String asContentIdValue(final String contentId) {
        if( contentId == null) {
        	return null;
        }
        String trimmed = contentId.trim();
        // Example: " <cid@x> " gives "cid@x", and "<>" gives "".
        if( trimmed.length() > 1 && trimmed.startsWith("<") && trimmed.endsWith(">")) {
            return trimmed.substring(1, trimmed.length() - 1);
        }
        return trimmed;
    }
    
    
    /**
    * Ensures that the {@code multipart/*} {@code Content-Type} of a
    * {@link SOAPMessage} carries the {@code start} parameter, which names the
    * {@code Content-ID} of the root part.
    *
    * <p>The root {@code Content-ID} is read from the SOAP part, falling back to
    * the message-level mime headers. If it cannot be read, the soapMessage is
    * left unchanged.
    */
    public static void restoreStartParameter( final SOAPMessage soapMessage ) {
        if( soapMessage == null ) {
            return;
        }

        try {
            String[] contentTypes = soapMessage.getMimeHeaders().getHeader( "Content-Type" );
            if( contentTypes == null || contentTypes.length == 0 ) {
                return;
            }

            // Only the first Content-Type header is considered.
            ContentType contentType = new ContentType( contentTypes[0] );
            if( !MULTIPART.equalsIgnoreCase( contentType.getPrimaryType() ) ) {
                return;
            }

            // An existing start parameter is kept even if it differs from the root id.
            if( contentType.getParameter( PARAM_START ) != null ) {
                return; // already present, leave untouched
            }

            String rootContentId = rootContentIdOf( soapMessage );
            if( rootContentId == null ) {
                return;
            }

            // The root id is used as read, with angle brackets if present. setHeader replaces all
            // Content-Type values with this single one.
            contentType.setParameter( PARAM_START, rootContentId );
            soapMessage.getMimeHeaders().setHeader( "Content-Type", contentType.toString() );
        }
        catch( ParseException ex ) {
            // Leaving the Content-Type unchanged is the fallback.
            LOG.warn( "could not add start parameter to Content-Type; leaving it unchanged", ex );
        }
    }

    /**
    * The root Content-ID of the SOAP payload: looked up on the SOAP envelope
    * part, falling back to the message-level mime headers.
    */
    private static String rootContentIdOf( final SOAPMessage soapMessage ) {
        try {
            String[] partContentIds = soapMessage.getSOAPPart().getMimeHeader( "Content-ID" );
            if( partContentIds != null && partContentIds.length > 0 ) {
                return partContentIds[0];
            }
        }
        catch( RuntimeException ex ) {
            // The root-id lookup is best-effort only; fall back to the mime headers below.
            LOG.debug( "could not read Content-ID from the SOAP part", ex );
        }

        String[] messageContentIds = soapMessage.getMimeHeaders().getHeader( "Content-ID" );
        return ( messageContentIds != null && messageContentIds.length != 0 ) ? messageContentIds[0] : null;
    }
    
}
