/*
 * Builds ASObject instances in two directions: from a received MimeMessage, choosing between a
 * report and a message by content type, and from an outgoing XpMessage whose content and
 * attachments become the MIME body. Subclasses create the concrete ASReport and ASMessage objects,
 * and initASReport and initASMessage fill them in. Both run initASObject for the shared fields and
 * then hand off to the abstract header parsers. The report initializers build a disposition
 * notification that answers a given message, swapping its sender and recipient and copying its MDN
 * parameters.
 */
package de.seldadex.xmlpipe.as;

import de.seldadex.common.activation.SimpleFileDataSource;
import de.seldadex.common.activation.StreamDataSource;
import de.seldadex.xmlpipe.cpp.Profiles;
import de.seldadex.xmlpipe.mail.DispositionNotification;
import de.seldadex.xmlpipe.message.XpMessage;
import de.seldadex.xmlpipe.message.XpMessageAttachment;
import de.seldadex.xmlpipe.messenger.IdGenerator;
import de.seldadex.xmlpipe.messenger.ReferenceDateTask;
import de.seldadex.xmlpipe.security.CertificateUtility;
import de.seldadex.xmlpipe.security.smime.SMIMESigner;
import de.seldadex.xmlpipe.util.MimeMultipartUtils;

import jakarta.activation.DataHandler;
import jakarta.mail.BodyPart;
import jakarta.mail.Header;
import jakarta.mail.MessagingException;
import jakarta.mail.internet.ContentDisposition;
import jakarta.mail.internet.ContentType;
import jakarta.mail.internet.InternetHeaders;
import jakarta.mail.internet.MailDateFormat;
import jakarta.mail.internet.MimeBodyPart;
import jakarta.mail.internet.MimeMessage;
import jakarta.mail.internet.MimeMultipart;
import jakarta.mail.internet.MimeUtility;
import jakarta.mail.internet.SharedInputStream;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;

public abstract class ASObjectFactory {
    
    private final IdGenerator _idGenerator;
    /**
     * Supplies the date used when an incoming Date header is missing or cannot be parsed.
     */
    protected final ReferenceDateTask referenceDateTask;
    protected final CertificateUtility    _certificateUtility;
    protected final SMIMESigner           _smimeSigner;
    protected final Profiles _profiles;
    
    public ASObjectFactory(IdGenerator idGenerator
                         , ReferenceDateTask referenceDateTask
                         , CertificateUtility certificateUtility
                         , SMIMESigner smimeSigner
                         , Profiles profiles) {
        super();
        _idGenerator = idGenerator;
        this.referenceDateTask = referenceDateTask;
        _certificateUtility = certificateUtility;
        _smimeSigner = smimeSigner;
        _profiles = profiles;
    }

    /**
     * Copies the message's headers and content into a new body part, then dispatches.
     * multipart/report goes to createASReport. multipart/signed also goes there when any of its
     * direct parts is multipart/report, as in a signed message with parts multipart/report and
     * application/pkcs7-signature. Everything else goes to createASMessage. Base types are
     * compared in lower case, so Multipart/Report matches too.
     */
    public ASObject createASObject(final MimeMessage mimeMessage) throws ASException, MessagingException, IOException
    {
        ContentType contentType = new ContentType(mimeMessage.getContentType());
        InternetHeaders headers = MimeMultipartUtils.createIntenetHeaders(mimeMessage);

        MimeBodyPart mimePart = new MimeBodyPart();

        Object content = mimeMessage.getContent();
        // Stream content is wrapped in a data source that carries the full content type string
        // with its parameters. Other content is set with only the base type.
        if(content instanceof SharedInputStream){
        	mimePart.setDataHandler(new DataHandler(new StreamDataSource(contentType.toString(), (SharedInputStream)content)));
        }
        else{
        	mimePart.setContent(content, contentType.getBaseType());
        }
        if ( contentType.getBaseType().toLowerCase().equals("multipart/report"))
        {
            return createASReport( headers, contentType, mimePart);
        }
        else if(  contentType.getBaseType().toLowerCase().equals("multipart/signed")){
            
            // Only the top-level parts of the signed multipart are checked, so a report nested
            // deeper is treated as a message. Parts with no Content-Type are skipped.
            MimeMultipart mp = (MimeMultipart) mimePart.getContent();
            boolean isReport = false;
            for (int i = 0; i < mp.getCount(); i++) {
                BodyPart bp = mp.getBodyPart(i);
                String bpContentType = bp.getContentType();
                if(bpContentType != null){
                    ContentType bpContent = new ContentType(bpContentType);
                    if ( bpContent.getBaseType().toLowerCase().equals("multipart/report"))
                    {
                        isReport = true;
                        break;
                    }
                }
            }
            
            if(isReport){
                return createASReport( headers, contentType, mimePart);
            }
            else{
                return  createASMessage( headers, contentType, mimePart);
            }
        }
        else
        {
            return createASMessage( headers, contentType, mimePart);
        }
    }

    public abstract ASReport createASReport(InternetHeaders headers, ContentType contentType,
            MimeBodyPart mimePart) throws MessagingException, ASException;
    
    public abstract ASMessage createASMessage(InternetHeaders headers, ContentType contentType,
            MimeBodyPart mimePart) throws MessagingException, ASException;
     

    /**
     * The recreate flag is cleared so the received headers are kept exactly as they came. Only the
     * first value of each header is read. When there is no Message-Id, the id is left unset.
     */
    private void initASObject( final ASObject asObject, final InternetHeaders headers, final MimeBodyPart mimePart) throws MessagingException {
        asObject.setRecreateHeaders(false);
        asObject.setInternetHeaders(headers);
        asObject.setMimePart(mimePart);

        if(asObject.getInternetHeaders().getHeader("Message-Id") != null && asObject.getInternetHeaders().getHeader("Message-Id").length >0){
            String messageId = asObject.getInternetHeaders().getHeader("Message-Id")[0];
            // Angle brackets become spaces and are trimmed away, so <abc@host> becomes abc@host.
            asObject.setMessageId(messageId.replace('<', ' ').replace('>', ' ').trim());
        }
        // A missing or unparseable Date falls back to the reference date task's date.
        Date date = null;
        if(asObject.getInternetHeaders().getHeader("Date") != null && asObject.getInternetHeaders().getHeader("Date").length >0){
            MailDateFormat dateFormatter = new MailDateFormat();

            try {
                String[] dateString = asObject.getInternetHeaders().getHeader("Date");
                if(dateString != null && dateString.length > 0){
                    date = dateFormatter.parse(dateString[0]);
                }
                
            } catch (ParseException e1) {
                // unparseable date: the reference date is used below
            }
        }

        if(date != null){
            asObject.setDate(date);  
        }
        else{
            asObject.setDate(this.referenceDateTask.getReferenceDate());  
        }


        // Subclass parsing runs after the id, date, headers and body part are set, so it can read
        // them.
        parseASObjectHeaders(asObject);

        // Every received header is also copied onto the body part. addHeader appends rather than
        // replaces, so headers already on the part keep their values.
        Enumeration<?> headerElements = headers.getAllHeaders();
        while (headerElements.hasMoreElements())
        {
            Header header = (Header) headerElements.nextElement();
            asObject.getMimePart().addHeader(header.getName(),header.getValue());
        }


    }

    /**
     * initASObject runs first, so the report's init sees the id, date, headers and body part
     * already set.
     */
    protected void initASReport( final ASReport asReport, final InternetHeaders headers, final MimeBodyPart mimePart) throws MessagingException, ASException {
        initASObject(asReport, headers, mimePart);
        asReport.init();
    }

      
    
    /**
     * An MDN counts as requested exactly when Disposition-Notification-To has at least one value.
     * Its first value, together with the first Disposition-Notification-Options value (which may
     * be null), forms the MDN parameters. A blank address still sets the request flag, but the
     * parameters are then built from an empty string. Messaging errors are rethrown as ASException
     * 43002 with the original message text appended.
     */
    @SuppressWarnings("resource")
    protected void initASMessage(final ASMessage asMessage,final InternetHeaders headers, final MimeBodyPart mimePart) throws ASException {
        try{
            initASObject(asMessage, headers, mimePart);
            
            String dispositionNotificationTo = null;
            String []dispositionNotificaitonToFromHeader = asMessage.getInternetHeaders().getHeader("Disposition-Notification-To");
            if(dispositionNotificaitonToFromHeader != null && dispositionNotificaitonToFromHeader.length >0){
                dispositionNotificationTo = dispositionNotificaitonToFromHeader[0];
                asMessage.setMDNRequested(true);
            }
            else{
                asMessage.setMDNRequested(false);
            }
            String dispositionNotificationOptions = null;
             if(asMessage.getInternetHeaders().getHeader("Disposition-Notification-Options") != null && asMessage.getInternetHeaders().getHeader("Disposition-Notification-Options").length >0){
                 dispositionNotificationOptions = asMessage.getInternetHeaders().getHeader("Disposition-Notification-Options")[0];
             }
            if (StringUtils.isNotBlank(dispositionNotificationTo))
            {
                asMessage.setMDNParameters(new MDNParameters(dispositionNotificationTo,dispositionNotificationOptions));
            }
            else
            {
                asMessage.setMDNParameters(new MDNParameters(""));
            }
            
            parseASMessageHeaders(asMessage);
        }
        catch(MessagingException me){
            throw new ASException(43002, "Unable to reconstruct the message. " + me.getMessage());
        }
    }
    
    protected abstract void parseASObjectHeaders(ASObject as) throws MessagingException;
    
    protected abstract void parseASMessageHeaders(ASMessage asMessage) throws MessagingException;
    
    
    /**
     * Headers are marked for recreation, so they are written from the id, date and body content
     * type on the first getInternetHeaders call. With attachments, the body becomes a
     * multipart/related whose first part is the current content, followed by the attachments in
     * iterator order. Without attachments, the current content is the body itself. Each data
     * source is registered on the message, and any failure is wrapped as ASException 43000.
     */
    @SuppressWarnings("resource")
    protected void initASMessage(final ASMessage asMessage, final XpMessage message) throws ASException {
        
        asMessage.setRecreateHeaders(true);
        asMessage.setMessageId(message.getMessageId());
        asMessage.setInternetHeaders(new InternetHeaders());
        asMessage.setMimePart(new MimeBodyPart());
        asMessage.setDate(message.getMessageTimestamp());
        
        try{

            if(message.getAttachments().size() > 0)
            {
                MimeMultipart mp = new MimeMultipart("related");
                MimeBodyPart bp = new MimeBodyPart();
                SimpleFileDataSource dataSource = new SimpleFileDataSource(message.getCurrentContentType(),message.getCurrentContentReference());
                asMessage.addAttahmentDataSource(dataSource);
                bp.setDataHandler(new DataHandler(dataSource));
                // A text/xml type is rewritten as application/xml and keeps its parameters, so
                // text/xml; charset=UTF-8 becomes application/xml; charset=UTF-8. The prefix test
                // ignores case and the cut is by length, so TEXT/XML is rewritten as well.
                if(message.getCurrentContentType().toLowerCase().startsWith("text/xml")){
                    String ct = message.getCurrentContentType();
                    ct = ct.substring("text/xml".length());
                    ct = "application/xml" + ct; 
                    bp.setHeader("Content-Type", ct);
                }
                else{
                    bp.setHeader("Content-Type", message.getCurrentContentType());
                }
                // Each part declares the transfer encoding chosen by the subclass.
                bp.setHeader("Content-Transfer-Encoding", asMessage.getTransferEncoding());
                ContentDisposition disposition = new ContentDisposition();
                disposition.setDisposition("attachment");
                // The filename comes from the ProcessedOriginalFilename processing directive. A
                // blank or absent value leaves the filename parameter off.
                setFileName(disposition, message.getProcessingDirective("ProcessedOriginalFilename"));
                bp.setDisposition(disposition.toString());
              
                
                mp.addBodyPart(bp);

                Iterator<XpMessageAttachment> attachments = message.getAttachmentIterator();
                while (attachments.hasNext()) {
                    XpMessageAttachment attachment = attachments.next();

                    bp = new MimeBodyPart();
                    dataSource = new SimpleFileDataSource(attachment.getType(),attachment.getAttachment());
                    asMessage.addAttahmentDataSource(dataSource);
                    bp.setDataHandler(new DataHandler(dataSource));
                    
                    bp.addHeader("Content-Type", attachment.getType());
                    bp.addHeader("Content-Transfer-Encoding",asMessage.getTransferEncoding());
                    disposition = new ContentDisposition();
                    disposition.setDisposition("attachment");
                    // An attachment part is named after its file's name rather than after a
                    // processing directive.
                    setFileName(disposition, attachment.getAttachment().getName());
                    bp.setDisposition(disposition.toString());
                    mp.addBodyPart(bp);

                }

                // The body's Content-Type is taken from the multipart, so it carries the boundary
                // the multipart generated.
                asMessage.getMimePart().setContent(mp);
                asMessage.getMimePart().setHeader("Content-Type", mp.getContentType());
                
            }
            else{
                SimpleFileDataSource dataSource = new SimpleFileDataSource(message.getCurrentContentType(),message.getCurrentContentReference());
                asMessage.addAttahmentDataSource(dataSource);

                asMessage.getMimePart().setDataHandler(new DataHandler(dataSource));
                if(message.getCurrentContentType().toLowerCase().startsWith("text/xml")){
                    String ct = message.getCurrentContentType();
                    ct = ct.substring("text/xml".length());
                    ct = "application/xml" + ct; 
                    asMessage.getMimePart().setHeader("Content-Type",ct);
                }
                else{
                    asMessage.getMimePart().setHeader("Content-Type",message.getCurrentContentType());
                }
                asMessage.getMimePart().setHeader("Content-Transfer-Encoding",asMessage.getTransferEncoding());
                
                ContentDisposition disposition = new ContentDisposition();
                disposition.setDisposition("attachment");
                setFileName(disposition, message.getProcessingDirective("ProcessedOriginalFilename"));
                asMessage.getMimePart().setDisposition(disposition.toString());
            }
        }
        catch(Exception e){
            throw new ASException(43000, e);
        }
    }
    
    
    /**
     * Non-ASCII names are turned into an encoded word by MimeUtility.encodeText, while plain ASCII
     * names pass through unchanged. If the charset is unsupported, the raw name is used. A blank
     * or null name adds no parameter.
     */
    private void setFileName(final ContentDisposition disposition, final String fileName)
    {
        if(StringUtils.isNotBlank(fileName)){

            String encoded = fileName;
            try {
                encoded = MimeUtility.encodeText(fileName);
            } catch (UnsupportedEncodingException ex) {
                encoded = fileName;
            }

           
            disposition.setParameter("filename", encoded);
        }
    }

    
    /**
     * Fills a processed-disposition report that answers asMessage. Both recipient fields become
     * "rfc822; " followed by the original To address. The original id, MIC digest and MIC
     * algorithm are echoed back, and the report gets a freshly generated id. From and To are
     * swapped relative to the original, so the report is addressed back to its sender.
     */
    protected void initOKASReport(final ASReport asReport, final ASMessage asMessage, final String statusDescription){
        DispositionNotification mdn = new DispositionNotification();
        mdn.setReportingUA(getUserAgent());
        mdn.setOriginalRecipient("rfc822; " + asMessage.getTo());
        mdn.setFinalRecipient("rfc822; " + asMessage.getTo());
        mdn.setOriginalMessageID(asMessage.getMessageId());
        mdn.setDispositionType(ASReport.DispositionType.PROCESSED.getEnumValue());
        mdn.setReceivedContentMIC(asMessage.getMICDigest());
        mdn.setReceivedContentMICAlg(asMessage.getMICAlgorithm());

        asReport.setMessageId(_idGenerator.generateMessageId());
        asReport.setMDN(mdn);
        asReport.setMDNParameters(asMessage.getMDNParameters());

        asReport.setFrom(asMessage.getTo());
        asReport.setTo(asMessage.getFrom());
        asReport.setStatusDescription(statusDescription);
    }
    
    protected abstract String getUserAgent();
    

    /**
     * Works like initOKASReport but with a failed disposition, the given modifier and modifier
     * text, and one error entry per detail; a null detail list adds no errors. Both modifier
     * arguments are dereferenced, so they must not be null. No MIC is set on this report.
     */
    protected void initErrorASReport( final ASReport asReport, final ASMessage asMessage
                                    , final ASReport.DispositionModifier dispositionModifier
                                    , final ASReport.DispositionModifierExtension dispositionModifierExtension
                                    , final String statusDescription, final List<String> details)
    {
        DispositionNotification mdn = new DispositionNotification();
        mdn.setReportingUA(getUserAgent());
        mdn.setOriginalRecipient("rfc822; " + asMessage.getTo());
        mdn.setFinalRecipient("rfc822; " + asMessage.getTo());
        mdn.setOriginalMessageID(asMessage.getMessageId());
        mdn.setDispositionType(ASReport.DispositionType.FAILED.getEnumValue());
        mdn.setDispositionModifier(dispositionModifier.getEnumValue());
        mdn.setDispositionModifierText((dispositionModifierExtension.getEnumValue()));
        
        if (details != null)
        {
            for (String detail : details)
            {
                mdn.addError(detail);
            }
        }
        
        asReport.setMessageId(_idGenerator.generateMessageId());
        asReport.setMDN(mdn);
        asReport.setMDNParameters(asMessage.getMDNParameters());

        asReport.setFrom(asMessage.getTo());
        asReport.setTo(asMessage.getFrom());
        asReport.setStatusDescription(statusDescription);
    }

    /**
     * Throws IllegalArgumentException when the id generator, certificate utility or signer is
     * null. The reference date task and profiles are not checked.
     */
    public void afterPropertiesSet() {
        Assert.notNull(_idGenerator, "IdGenerator reference not set");
        Assert.notNull(_certificateUtility, "CertificateUtility reference not set");
        Assert.notNull(_smimeSigner, "SMIMESigner reference not set");
    }

    
}
