package de.seldadex.xmlpipe.util;

import de.seldadex.xmlpipe.adapter.activation.MimeTypeMapper;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;

import jakarta.mail.BodyPart;
import jakarta.mail.Header;
import jakarta.mail.MessagingException;
import jakarta.mail.Part;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.internet.ParseException;
import jakarta.xml.soap.MimeHeader;
import jakarta.xml.soap.MimeHeaders;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * This class contains useful MIME functions.
 *
 */
public class MimeMultipartUtils {
    public static final Logger LOG = LogManager.getLogger( "Messenger.MimeMultipartUtils" );

    // constants used when writing headers files
    protected static final byte[] NEWLINE = "\r\n".getBytes();
    protected static final byte[] COLON = ": ".getBytes();
    
	public static final String SMIME_TYPE = "smime-type";
	public static final String SMIME_TYPE_SIGNED = "signed-data";
	public static final String SMIME_TYPE_ENVELOPED = "enveloped-data";
	public static final String SMIME_TYPE_COMPRESSED = "compressed-data";
	public static final String APP_PKCS7 = "application/pkcs7-mime";
	public static final String APP_X_PKCS7 = "application/x-pkcs7-mime";
	public static final String MULTIPART_SIGNED ="multipart/signed";

    
    private static final String DAT = ".dat";

    private MimeMultipartUtils() {
    }

    
    /**
     * Get the MimeHeaders object from a MIME Part.
     *
     * @param mimepart a MIME Part to get the Headers from
     * @return the MimeHeaders which will be empty if no headers were found
     */
    public static MimeHeaders createMimeHeader(final Part mimepart) {
        // A null part gives null, not the empty headers named in the description.
        if( mimepart == null ) {
            return null;
        }

        MimeHeaders mimeHeaders = new MimeHeaders();

        try {
            for( Enumeration<?> headersEnum = mimepart.getAllHeaders(); headersEnum.hasMoreElements(); ) {
                Header header = (Header) headersEnum.nextElement();

                // Null entries in the enumeration are skipped.
                if( header != null ) {
                    if (LOG.isTraceEnabled())
                    	LOG.trace( "{}: {}", header.getName(), header.getValue());

                    mimeHeaders.addHeader( header.getName(), header.getValue() );
                }
            }
        }
        catch( MessagingException ex ) {
            // Headers read before the failure are still returned.
            LOG.warn( -1, ex );
        }

        return mimeHeaders;
    }
    

    /**
     * Get the InternetHeaders object from a MIME Part.
     *
     * @param mimepart a MIME Part to get the Headers from
     * @return the InternetHeaders which will be empty if no headers were found
     */
    public static InternetHeaders createIntenetHeaders(final Part mimepart) {
        if( mimepart == null ) {
            return null;
        }

        InternetHeaders internetHeaders = new InternetHeaders();

        try {
            for( Enumeration<Header> headers = mimepart.getAllHeaders(); headers.hasMoreElements(); ) {
                Header header = headers.nextElement();

                internetHeaders.addHeader( header.getName(), header.getValue() );
            }
        }
        catch( MessagingException ex ) {
            LOG.warn( -1, ex );
        }

        return internetHeaders;
    }
    
    /**
     * Writes out a MimeHeaders to a headers file
     *
     * @param headersFile the file to write to
     */
    public static void writeHeadersFile(final File headersFile,final MimeHeaders mimeHeaders) {

        OutputStream out = null;
        try {
		    // This creates the file or truncates an existing one.
		    out = new BufferedOutputStream(Files.newOutputStream(headersFile.toPath()));

            // write out the MIME headers
            for (Iterator<MimeHeader> headers = mimeHeaders.getAllHeaders(); headers.hasNext(); ) {
                MimeHeader header = headers.next();
                // Each header becomes one "Name: value" line ending in CRLF, e.g. "Content-Type:
                // text/xml". Repeated names give one line per value, in order.
                out.write(header.getName().getBytes());
                out.write(COLON);
                out.write(header.getValue().getBytes());
                out.write(NEWLINE);
            }
            out.flush();
        } catch(Exception ex) {
            // Every failure, including I/O, is rethrown as IllegalArgumentException with the cause
            // kept. The file may already be partly written.
            throw new IllegalArgumentException(ex.getMessage(),ex);
        } finally {
            // The buffer is flushed above, so only an error while closing is swallowed here.
            IOUtils.closeQuietly(out);
        }
        
    }    
    /**
     * Writes out an InternetHeaders to a headers file
     *
     * @param headersFile the file to write to
     */
    public static void writeHeadersFile(final File headersFile,final InternetHeaders internetHeaders) {
        // A null value returns before the file is opened, so no file is created or truncated. The
        // MimeHeaders overload has no such check.
        if (internetHeaders==null) return;
        OutputStream out = null;
        try {
		    out = new BufferedOutputStream(Files.newOutputStream(headersFile.toPath()));

            // write out the MIME headers
            for (Enumeration<Header> headers = internetHeaders.getAllHeaders(); headers.hasMoreElements(); ) {
                Header header = headers.nextElement();
                out.write(header.getName().getBytes());
                out.write(COLON);
                out.write(header.getValue().getBytes());
                out.write(NEWLINE);
            }
            out.flush();
        } catch(Exception ex) {
            throw new IllegalArgumentException(ex.getMessage(),ex);
        } finally {
            IOUtils.closeQuietly(out);
        }
        
    }

    /**
     * Get the ContentDisposition that is indicated by the header of the body part.
     *
     * @param bodyPart - the body part to get the content disposition from
     * @return ContentDisposition if found
     */
    public static ContentDisposition getContentDisposition(final BodyPart bodyPart) {
        if( bodyPart == null ) {
            return null;
        }

        try {
            String[] disposition = bodyPart.getHeader( "Content-Disposition" );

            if( ( disposition != null ) && ( disposition.length > 0 ) ) {
                // Only the first Content-Disposition header is used. A value that cannot be parsed
                // throws ParseException, which is a MessagingException, so the method returns null
                // below.
                return new ContentDisposition( disposition[0] );
            }
        }
        catch( MessagingException ex ) {
            LOG.error ( ex.getMessage() );
        }

        return null;
    }

    /**
     * Get the string representation of the content type of the body part.
     *
     * @param bodyPart - the body part to get the content type from
     * @return the content type string if found
     */
    public static String getContentTypeString( final Part bodyPart ) {
        if( bodyPart == null ) {
            return null;
        }

        String result = null;

        // Try getting content type from body part.  In some cases, we get a MessagingException.
        // If that happens, then we will get it from the "Content-Type" header.
        try {
            result = bodyPart.getContentType();
        }
        catch( Exception ex ) {
            // Any exception, not only MessagingException, switches to the raw first Content-Type
            // header. The result stays null if that also fails.
            LOG.error ( -1, ex );
            try {
                String[] ctHeader = bodyPart.getHeader( "Content-Type" );

                if( ctHeader != null && ctHeader.length > 0 ) {
                    result = ( ctHeader[0] );
                }
            }
            catch( Exception ex2 ) {
                LOG.error ( -1, ex2 );
            }
        }

        return result;
    }

    /**
     * Get the content type that is indicated by the header of the body part.
     *
     * @param bodyPart - the body part to get the content type from
     * @return ContentType if found
     */
    public static ContentType getContentType( final Part bodyPart ) {
        if( bodyPart == null ) {
            return null;
        }

        ContentType result = null;

        // Try getting content type from body part.  In some cases, we get a MessagingException.
        // If that happens, then we will get it from the "Content-Type" header.
        try {
            String contentType = bodyPart.getContentType();
            // A blank value is skipped so that the header fallback below is tried.
            if (StringUtils.isNotBlank(contentType))
            	result = new ContentType( contentType );
        }
        catch( Exception ex ) {
            LOG.error ( ex.getMessage() );
        }

        // This is reached when getContentType failed, returned a blank value, or could not be
        // parsed.
        if( result == null ) {
            try {
                String[] ctHeader = bodyPart.getHeader( "Content-Type" );

                if( ctHeader != null && ctHeader.length > 0 ) {
                    result = new ContentType( ctHeader[0] );
                }
            }
            catch( Exception ex2 ) {
                LOG.error ( ex2.getMessage() );
            }
        }

        return result;
    }

    /**
     * Save the body part as an unprocessed attachment of the message.
     *
     * @param xpMessage - the message to add the attachment to
     * @param bodyPart
     */
    public static void saveAsXpAttachment(final XpMessage xpMessage, final BodyPart bodyPart ) {
        // Null arguments are ignored without logging.
        if( xpMessage == null ) {
            return;
        }

        if( bodyPart == null ) {
            return;
        }

        // Get content type from body part
        ContentType contentType = getContentType( bodyPart );


        // Get content disposition from body part
        ContentDisposition contentDisposition = getContentDisposition(bodyPart);
        
        // Get the file that would contain the payload of the body part
        File workFolder = xpMessage.getCurrentContentReferenceFolder();
        File attachmentFolder = new File(workFolder,"attachments");
        // The result of mkdir is ignored. It creates only the last level, so the work folder must
        // already exist, and an existing folder is reused.
        attachmentFolder.mkdir();
        // The generated fallback name uses the current attachment count plus one, so it must be
        // worked out before addAttachment below. Moving that call earlier would shift every
        // generated index.
        String attachmentFilename = determineAttachmentFilename(xpMessage, contentDisposition, contentType);

        File attachmentFile = new File(attachmentFolder, attachmentFilename);

        // Save attachment to the identified folder
        try {
            saveBodyPartToFile( bodyPart, attachmentFile );
        }
        catch( Exception ex ) {
            LOG.error ( ex.getMessage() );
            // Only the message of the original exception is passed on, without the cause. The
            // attachment is not added, but a partly written file can remain in the folder.
            throw new IllegalArgumentException(ex.getMessage());
        }

        XpMessageAttachment attachment=null;
        
        // Add the path name of the attachment
        if( contentType != null ) {
            // getBaseType drops parameters, e.g. "application/pdf; name=a.pdf" becomes
            // "application/pdf".
            attachment = new XpMessageAttachment(attachmentFile, contentType.getBaseType() );
        } else {
        	attachment = new XpMessageAttachment(attachmentFile);
        }
        
        xpMessage.addAttachment( attachment );
    }
    
	/**
	 * In some cases, a ContentType.pramater( "smime-type") does not obey the
	 * S/MIME specification.  This method will return true if the content type string indicates:
	 *
	 * 1) application/pkcs7-mime, and
	 * 2) an S/MIME type of compressed-data or enveloped-data, or no S/MIME type
	 * 
	 * @param mimePart
	 * @return true if the content is application/pkcs7-mime and S/MIME compressed or enveloped - false otherwise
	 */
	public static boolean isSMIMECompressed( final Part mimePart ) {
		 return isSMIMECompressed( getContentTypeString( mimePart ) );
	}
	
	/**
	 * In some cases, a ContentType.pramater( "smime-type") does not obey the
	 * S/MIME specification.  This method will return true if the content type string indicates:
	 *
	 * 1) application/pkcs7-mime, and
	 * 2) an S/MIME type of compressed-data or enveloped-data, or no S/MIME type
	 * 
	 * @param contentType
	 * @return true if the content is application/pkcs7-mime and S/MIME compressed or enveloped - false otherwise
	 */
	public static boolean isSMIMECompressed( final String contentType ) {
		if (StringUtils.isBlank(contentType))
				return false;		
		
		// This is a prefix match on the lowercased value. "application/x-pkcs7-mime" does not
		// match here, unlike in isSMIMEEncrypted.
		if( contentType.toLowerCase().startsWith( APP_PKCS7 ) ) {
			// S/MIME specification indicates that the ContentType paramter("smime-type") should include
			// one of: enveloped-data, signed-data, certs-only, or compressed-data
			if (contentType.indexOf(';') != -1) {
				// Tokens start after the first ';'. Example: "application/pkcs7-mime;
				// smime-type=compressed-data; name=smime.p7z" yields "smime-type=compressed-data"
				// and "name=smime.p7z".
				StringTokenizer tokens = new StringTokenizer( contentType.substring(contentType.indexOf(';')), ";" );
				while( tokens.hasMoreTokens() ) {
					String param = tokens.nextToken().trim();
					
					// token is of the form smime-type="<one of: enveloped-data, signed-data, certs-only, or compressed-data>"
					if( param.toLowerCase().startsWith( SMIME_TYPE ) && (param.indexOf('=') != -1) ) {
						String value = param.substring( param.indexOf('=') + 1);
						
						return value.trim().equalsIgnoreCase( SMIME_TYPE_COMPRESSED ) ||
							   value.trim().equalsIgnoreCase( SMIME_TYPE_ENVELOPED );
					}
				}
	
				// If parameters are present but none is an smime-type, the content still counts as
				// compressed, as does a value with no parameters at all.
				return true;
			}
			
			return true;
		}
		
		return false; 
	}
	
	
    /**
     * This throws ParseException if the value cannot be parsed. An unreadable or blank content
     * type gives false.
     */
    public static boolean isSMIMEEncrypted(final Part mimePart) throws ParseException {
    	return isSMIMEEncrypted( getContentTypeString( mimePart ) );
    }
    
    public static boolean isSMIMEEncrypted( final String contentTypeValue ) throws ParseException {
    	if (StringUtils.isBlank(contentTypeValue)) 
    			return false;
    	
    	// The whole value is lowercased first, so the smime-type comparison below ignores case. A
    	// missing or blank smime-type counts as encrypted, so a bare "application/pkcs7-mime" is
    	// reported as both encrypted and signed.
    	ContentType contentType = new ContentType(contentTypeValue.toLowerCase());
    	String baseType = contentType.getBaseType();
    	// check base type
        if( !(baseType.equals(MimeMultipartUtils.APP_PKCS7) || baseType.equals(MimeMultipartUtils.APP_X_PKCS7)) ) {
            return false;
        }
        // check encryption
        String param = contentType.getParameter(MimeMultipartUtils.SMIME_TYPE) ;
        if (StringUtils.isNotBlank(param))
        	return param.equals( MimeMultipartUtils.SMIME_TYPE_ENVELOPED );
        
        // per default no smime type is seen as encrypted
        return true;
    }
    
    public static boolean isSMIMESigned( final Part mimeMessage ) throws ParseException {
    	return isSMIMESigned( getContentTypeString( mimeMessage ) );
    }
    
    public static boolean isSMIMESigned( final String contentTypeValue ) throws ParseException {
    	if (StringUtils.isBlank(contentTypeValue)) 
			return false;
    	
    	// The value is lowercased as in isSMIMEEncrypted. multipart/signed and
    	// application/pkcs7-mime must match exactly, while the x-pkcs7 type is matched by prefix.
    	ContentType contentType = new ContentType(contentTypeValue.toLowerCase());   
        String baseType = contentType.getBaseType();

        // check base type: multipart/signed or one of the pkcs7 mime types
        if( !(baseType.equals(MimeMultipartUtils.MULTIPART_SIGNED) ||
        	  baseType.equals(MimeMultipartUtils.APP_PKCS7) ||
        	  baseType.startsWith(MimeMultipartUtils.APP_X_PKCS7)) ) {
            return false;
        }
        
        // check signature
        String param = contentType.getParameter(MimeMultipartUtils.SMIME_TYPE) ;
        if (StringUtils.isNotBlank(param))
        	return param.equals( MimeMultipartUtils.SMIME_TYPE_SIGNED );

        // per default no smime type is seen as signed
        return true;        
        
    }
    

	//	Save the body part as the payload of the xpMessage
    public static void saveAsXpPayload(final XpMessage xpMessage, final BodyPart bodyPart ) {
        // Get content type from body part
        ContentType contentType = getContentType( bodyPart );
        // Get content disposition from body part
        ContentDisposition contentDisposition = getContentDisposition(bodyPart);
        // Get the file that would contain the payload of the body part
        File workFolder = xpMessage.getCurrentContentReferenceFolder();
        
        String payloadFilename = determinePayloadFilenameAndSetOriginalFilename(xpMessage, contentDisposition, contentType);
        
        File payloadFile = new File( workFolder, payloadFilename );

        // Save payload to the identified folder
        try {
            // A failed save is logged and rethrown, so the content reference is not changed.
            saveBodyPartToFile( bodyPart, payloadFile );
        } catch( Exception ex ) {
            LOG.error ( ex.getMessage() );
            throw new IllegalArgumentException(ex.getMessage(), ex);
        }
        
        // Add the path name of the payload
        xpMessage.setCurrentContentReference(payloadFile);
        
        // Without a content type, the message keeps its previous content type.
        if( contentType != null ) {
            xpMessage.setCurrentContentType( contentType.getBaseType() );
        }
    }

    
    /**
     * A null body part returns before the file is opened, so no file is created.
     */
    private static void saveBodyPartToFile( final BodyPart bodyPart, final File file ) throws IOException,MessagingException {
        if( bodyPart == null ) {
            return;
        }

        InputStream in = null;
        // The output file is created before the input stream is opened, so if getInputStream fails
        // an empty file is left behind.
        OutputStream out =  new BufferedOutputStream(new BufferedOutputStream(Files.newOutputStream(file.toPath())));
        try {
	        in = bodyPart.getInputStream();
	        IOUtil.write(in,out);
        } finally {
        	IOUtils.closeQuietly(out);
        	IOUtils.closeQuietly(in);
        }
    }

    
    /**
     * Determine a attachment filename
     * 
     * First, try to use filename provided in Content-Disposition header.
     * Second, try to name file by Database Key and index and file extension.
     * 
     * @param xpMessage
     * @param contentDisposition
     * @param contentType
     * @return the attachment filename
     */
    private static String determineAttachmentFilename(final XpMessage xpMessage,final ContentDisposition contentDisposition, final ContentType contentType ) {
    	String result;
        String fileExtension;
        if( contentDisposition != null) {
            String contentDispositionFilename = contentDisposition.getParameter( "filename" );

            if( StringUtils.isNotBlank(contentDispositionFilename) ) {
                // keep only the last path element so the file stays in the attachment folder
                try {
                    // Encoded words are decoded before the path is stripped, so separators inside
                    // an encoded name are removed too. For example, "../x/report.pdf" becomes
                    // "report.pdf".
                    return new File( MimeUtility.decodeText( contentDispositionFilename.trim() ) ).getName();
                } catch( UnsupportedEncodingException ex ) {
                    LOG.warn ( ex.getMessage() );
                    return new File( contentDispositionFilename.trim() ).getName();
                }
            }
        }

        // File name generated by Database Reference and  index and file extension from Mime-Type
        fileExtension = DAT;
        if( contentType != null ) {
            // The DAT default applies only when there is no content type.
            fileExtension = MimeTypeMapper.getExtension( contentType.getBaseType() );
        }
        // Example: database id 42 with two attachments already present and no content type gives
        // "42-3.dat". An existing file with the same name is truncated and overwritten.
        result=xpMessage.getDatabaseId() + "-" + ( xpMessage.getAttachments().size() + 1 ) + fileExtension;

    	return result;
    }
    

    /**
     * Determine a payload filename
     * 
     * First, save the filename into xpMesageProperty ProcessedOriginalFilename.
     * Second, try to name file payload and same extension as provided in Content-Disposition header.
     * Third, use payload and file extension from Mime-Type
     * 
     * @param xpMessage
     * @param contentDisposition
     * @param contentType
     * @return the payload filename
     */
    private static String determinePayloadFilenameAndSetOriginalFilename( final XpMessage xpMessage,  final ContentDisposition contentDisposition, final ContentType contentType ) {
        String result;
        String fileExtension;
        if( contentDisposition != null) {
            String contentDispositionFilename = contentDisposition.getParameter( "filename" );

            if( StringUtils.isNotBlank(contentDispositionFilename) ) {
                try {
                    result = MimeUtility.decodeText( contentDispositionFilename.trim() );
                } catch( UnsupportedEncodingException ex ) {
                    LOG.warn ( ex.getMessage() );
                    result = contentDispositionFilename.trim();
                }

                // The decoded name is stored as received, including any path, even when the dot
                // check below falls back to the content type extension.
                xpMessage.setProcessingDirective( "ProcessedOriginalFilename", result );
                if( LOG.isDebugEnabled() ) {
                    LOG.debug( "Set processing directive ProcessedOriginalFilename to {}", result );
                }
                
                // Use Content-Disposition filename if extension exists
                String baseName = new File( result ).getName();
                int index = baseName.indexOf( '.' );
                if( index > -1 ) {
                    fileExtension = baseName.substring( index );
                    return ( "payload" + fileExtension );
                }
            }
        }

        // File name generated from payload and file extension from Mime-Type
        fileExtension = DAT;
        if( contentType != null ) {
            fileExtension = MimeTypeMapper.getExtension( contentType.getBaseType() );
        }
        // The base name is always "payload", so saving a second payload into the same folder
        // replaces the first file.
        return "payload" + fileExtension;
    }
    
    /**
     * Convert a Mime header into a HashMap.
     *
     * @param headers
     * @return the converted map of header names to comma separated values
     */
    public static Map<String,String> convertMimeHeadersToHashMap( final MimeHeaders headers ) {
        Map<String,String> result = new HashMap<String,String>();
        Iterator<?> it = headers.getAllHeaders();
        while( it.hasNext() ) {
            MimeHeader header = (MimeHeader) it.next();
            // For a repeated name, all values are joined on each visit, so the map entry is
            // rewritten with the same joined string. Example: values "a" and "b" give "a,b".
            String[] values = headers.getHeader( header.getName() );
            StringBuilder line = new StringBuilder();
            if( values.length == 1) {
                line.append( header.getValue() );
            }
            else {
                for( int i = 0; i < values.length; i++ ) {
                    if( i != 0 ) {
                        line.append( ',' );
                    }
                    line.append( values[i] );
                }
            }
            
            String name = header.getName();
            // Only content-type is normalised to "Content-Type". Other names keep the case in
            // which they arrived.
            if( "content-type".equalsIgnoreCase( name ) ) {
            	name = "Content-Type";
            }
            result.put( name, line.toString() );
        }
        return result;
    }

    /**
     * Convert a HashMap into a Mime header.
     *
     * @param headers
     * @return the converted MimeHeaders object
     */
    public static MimeHeaders convertHashMapToMimeHeaders( final Map<String,String> headers ) {
        MimeHeaders result = new MimeHeaders();
        Set<String> keys = headers.keySet();  
        Iterator<String> iter = keys.iterator();

        while( iter.hasNext() ){
          String headerName = iter.next();
          String headerValue = headers.get( headerName );
          // The value is split on every comma, so a single value that itself contains a comma
          // becomes several headers. Tokens are trimmed, so "a, b" gives "a" and "b", and an empty
          // value adds no header.
          StringTokenizer values = new StringTokenizer( headerValue, "," );
          while( values.hasMoreTokens() ) {
              result.addHeader( headerName, values.nextToken().trim() );
          }
        }

        return result;
    }
    
    /**
     * Create and store a MIME-Message
     *    
     * @return the temporary file containing the message
     * @throws IOException
     * @throws MessagingException
     */
    public static File createMessageTempFile(MimeMessage message) throws IOException, MessagingException {
    	File tempFile = null;
    	OutputStream ous = null;
    	try {
            // The file goes to the default temp directory and is never deleted here, so the caller
            // owns it. If writeTo fails, the exception propagates and the file stays behind.
            tempFile = File.createTempFile( "as1_proc", ".mime" );
			ous = new BufferedOutputStream(FileUtils.openOutputStream(tempFile));

			message.writeTo( ous);      		
    	} finally {
    		IOUtils.closeQuietly(ous);
		}
		return tempFile;		
    }

}
