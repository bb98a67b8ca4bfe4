/*
 * Holds the id, addresses, date, headers and MIME body of one message-like object, and concrete
 * subclasses supply the packaging name and transfer encoding. Headers are either kept as given or,
 * when the recreate flag is set, rebuilt on the next getInternetHeaders call from the message id,
 * the body part's content type and the date. Each file-backed body part passed to setMimePart is
 * remembered, so that cleanupTempFiles can dispose of its temporary file later.
 */
package de.seldadex.xmlpipe.as;

import jakarta.mail.MessagingException;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MailDateFormat;
import jakarta.mail.internet.MimeBodyPart;

import java.io.IOException;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.bouncycastle.mail.smime.util.FileBackedMimeBodyPart;

public abstract class ASObject {

    private static Logger LOG = LogManager.getLogger("Messenger.ASObject");

    /**
     * When true, the next getInternetHeaders call writes Message-Id, Content-Type and Date into
     * _headers before returning them.
     */
    protected boolean             _recreateHeaders;

    protected String              _messageId;
    protected String              _from;
    protected String              _to;
    protected Date                _date;
    protected boolean             _wasSigned;
    protected InternetHeaders     _headers;
    protected MimeBodyPart        _mimePart;

    /**
     * File-backed body parts collected by setMimePart. A set is used, so a part that is set twice
     * is held only once.
     */
    private final Set<FileBackedMimeBodyPart> _tempMimeFile = new HashSet<FileBackedMimeBodyPart>();

    protected ASObject() {

    }

    public String getMessageId() {
        return _messageId;
    }

    public void setMessageId(final String messageId) {
        _messageId = messageId;
    }

    public Date getMessageDate() {
        return _date;
    }

    protected void setDate(final Date date) {
        _date = date;
    }

    public String getFrom() {
        return _from;
    }


    public void setFrom(final String from) {
    	// Surrounding whitespace is stripped, and null is stored as null rather than rejected.
    	if(from != null){
    		_from = from.trim();
    	}
    	else{
    		_from = from;
    	}
    
    }


    public String getTo() {
        return _to;
    }

    public void setTo(final String to) {
    	if(to != null){
    		_to = to.trim();
    	}
    	else{
    		_to = to;
    	}
    	
    }

    /**
     * createHeaders clears the flag first, so the headers are rebuilt only once each time the flag
     * is set.
     */
    public InternetHeaders getInternetHeaders() throws MessagingException {
        if(_recreateHeaders){
            createHeaders();  
        }
        return _headers;
    }

    public MimeBodyPart getMimePart() {
        return _mimePart;
    }

    public void setMimePart(final MimeBodyPart mimePart) {
        _mimePart = mimePart;
        // Only file-backed parts need disposal. Replacing the part later does not remove an
        // earlier one from the set, so it is still disposed.
        if(_mimePart instanceof FileBackedMimeBodyPart){
            _tempMimeFile.add((FileBackedMimeBodyPart)_mimePart);
        }
    }

    protected void setRecreateHeaders(final boolean recreateHeaders) {
        _recreateHeaders = recreateHeaders;
    }

    protected void setInternetHeaders(final InternetHeaders headers) {
        _headers = headers;
    }

    /**
     * Needs a non-null message id, body part, date and headers object. The id gets angle brackets
     * only where they are missing: abc@host becomes <abc@host>, and <abc@host> stays as it is.
     */
    protected void createHeaders()throws MessagingException{
        _recreateHeaders = false;

        String mid = getMessageId();
        if(!mid.startsWith("<")){
            mid = "<" + mid;
        }

        if(!mid.endsWith(">")){
            mid = mid + ">";
        }

        _headers.setHeader("Message-Id", mid);
        _headers.setHeader("Content-Type", getMimePart().getContentType());
        MailDateFormat dateFormatter = new MailDateFormat();
        _headers.setHeader("Date", dateFormatter.format(_date));
    }

    public boolean wasSigned() {
        return _wasSigned;
    }

    public void setWasSigned(boolean wasSigned) {
        _wasSigned = wasSigned;
    }

    public abstract String getPackagingName();

    public abstract String getTransferEncoding();

    /**
     * A failure to dispose one part is logged (IOException) or printed (any other exception) and
     * does not stop the loop, so the remaining files are still disposed.
     */
    public void cleanupTempFiles() {
        for (Iterator iterator = _tempMimeFile.iterator(); iterator.hasNext();) {
            FileBackedMimeBodyPart fileBackedMimeBodyPart = (FileBackedMimeBodyPart) iterator.next();
            try {
                fileBackedMimeBodyPart.dispose();
            } catch (IOException e) {
                LOG.warn("could not dispose temporary MimeBodyPart. {}", e.toString());
            } catch(Exception e){
                e.printStackTrace();
            }
        }
    }


}
